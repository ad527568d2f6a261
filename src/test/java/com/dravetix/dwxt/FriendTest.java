/*
 * Covers the friend tab of MainActivity, FriendActivity and AddFriendActivity against StubServer:
 * paging and reloads of the friend list, the phone lookup checks and is-friend branches, adding
 * friends, the queue of request dialogs and location requests. Accounts are prepared through the
 * API by switching the cached login, and server.outbox lets a test read the pushes sent to a user,
 * each as a type and a body. vip marks an order paid, so paid paths open instead of PayActivity.
 */
package com.dravetix.dwxt;

import android.app.*;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.baidu.mapapi.map.TextureMapView;
import com.beidouzhixun.dingwei.R;
import com.dravetix.dwxt.activity.*;
import com.dravetix.dwxt.adapter.FriendAdapter;
import com.dravetix.dwxt.bean.eventbus.*;
import com.dravetix.dwxt.net.net.*;
import com.dravetix.dwxt.net.net.common.dto.*;
import com.dravetix.dwxt.net.net.common.vo.UserVO;
import com.dravetix.dwxt.net.net.constants.PayTypeEnum;
import com.dravetix.dwxt.store.LocalLocationStore;
import com.dravetix.dwxt.util.SharePreferenceUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import de.greenrobot.event.EventBus;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FriendTest extends AppTest {
    private static final String ME = "13800000001", B = "13900000001", C = "13900000002";
    private static final String TIP = "需先添加为好友", ASK = "需征求对方同意", PW = "abc123";
    /**
     * Kept so locateFriend can destroy the main screen while a request is in flight.
     */
    private ActivityController<MainActivity> ctl;

    /** ME asks each user, who accepts. */
    private static void follow(String... others) {
        signIn(ME);
        for (String o : others) {
            register(o, PW);
            api().requestFriend(new RequestFriendDto().setOtherUserName(o));
        }
        for (String o : others) {
            signIn(o);
            // Each other user has exactly one pending request, the one from ME, so item 0 of their
            // list is it.
            long id = api().requestFriendList(new FriendListDto()).getData().getContent().get(0).getId();
            api().processRequestFriend(new ProcessRequestFriendDto().setRequestId(id).setAccept(true));
        }
        signIn(ME);
    }

    private static void ask(String from) {
        signIn(from);
        api().requestFriend(new RequestFriendDto().setOtherUserName(ME));
    }

    private MainActivity main() {
        // The device is prepared before building, since deviceReady gives MainActivity its
        // location service and fix.
        deviceReady();
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        return ctl.get();
    }

    private View friendTab() {
        MainActivity main = main();
        main.findViewById(R.id.menu_friend).performClick();
        idle();
        // Fragment 1 is the friend tab once its menu item is clicked.
        return main.getSupportFragmentManager().getFragments().get(1).getView();
    }

    private static List<UserVO> rows(View tab) {
        return ((FriendAdapter) ((RecyclerView) tab.findViewById(R.id.recycler)).getAdapter()).getData();
    }

    private static View row(View tab, int i) {
        RecyclerView list = tab.findViewById(R.id.recycler);
        list.measure(0, 0);
        // Measures and lays out the list at a fixed 1000x5000 so its rows are created as child
        // views; without layout getChildAt finds none.
        list.layout(0, 0, 1000, 5000);
        return list.getChildAt(i);
    }

    private Intent started(Class<?> type) {
        // Takes the next started intent off the queue, so successive calls check starts in order.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void tap(String text) {
        ((AlertDialog) awaitDialog(text)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void locate(View tab, String phone) {
        ((EditText) tab.findViewById(R.id.etPhone)).setText(phone);
        tab.findViewById(R.id.tvLocation).performClick();
        // Each lookup here passes through the TIP dialog before any check.
        tap(TIP);
    }

    private static void vip() {
        // Creates an order for ME and marks it paid on the server, then signs in again so the
        // cached login data is fetched after payment.
        server.markOrderPaid(api().createOrder(new CreateOrderDto(1, PayTypeEnum.ALIPAY_APP, ME)).getData().getOrderNo());
        signIn(ME);
    }

    private static void settle() {
        // Moves the main looper's clock two seconds ahead, running the tasks delayed up to then.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void friendList() {
        // Eleven friends, phones 13900000010 to 13900000020; the first load shows ten rows and
        // load-more brings the eleventh.
        String[] others = new String[11];
        for (int i = 0; i < 11; i++) {
            others[i] = "139000000" + (10 + i);
        }
        follow(others);
        api().updateFriendRemark(new UpdateFriendRemarkDto().setOtherUserName(others[0]).setFriendRemark("Mum"));
        new LocalLocationStore(app).setLongitude(114.3);
        View tab = friendTab();
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        await(() -> rows(tab).size() == 10);
        // The loading dialog shown when the tab opened is gone once the rows arrive.
        assertFalse(loading.isShowing());
        // The tab's map centres on the longitude kept in LocalLocationStore.
        assertEquals(114.3, ((TextureMapView) tab.findViewById(R.id.bmapView)).getMap().getMapStatus().target.longitude, 0);
        assertTrue(shows(row(tab, 0), "Mum"));
        assertTrue(shows(row(tab, 1), "还未命名") && shows(row(tab, 1), others[1]));
        SmartRefreshLayout layout = tab.findViewById(R.id.swipeToLoadLayout);
        assertTrue(layout.autoLoadMore());
        settle();
        await(() -> rows(tab).size() == 11);
        settle();
        // With every friend loaded, another load-more does not start.
        assertFalse(layout.autoLoadMore());
        // Entry 0 stands for a pull-to-refresh; each other entry is an event posted on EventBus.
        // Each round deletes others[i] on the server, triggers the reload and waits for others[i +
        // 1] at the top.
        Object[] reloads = {null, new ApiFriendDeleteResponse(0, ""), new ApiUpdateFriendRemarkResponse(0, "", ""),
                new RequestFriendEvent(), new ProcessRequestFriendEvent(0, "")};
        for (int i = 0; i < reloads.length; i++) {
            api().deleteFriend(new DeleteFriendDto().setOtherUserName(others[i]));
            if (i == 0) {
                assertTrue(layout.autoRefresh());
                settle();
            } else {
                EventBus.getDefault().post(reloads[i]);
            }
            String first = others[i + 1];
            await(() -> first.equals(rows(tab).get(0).getUserName()));
        }
    }

    @Test
    public void emptyListInFriendActivity() {
        signIn(ME);
        Activity a = Robolectric.setupActivity(FriendActivity.class);
        assertEquals("我关注的人", ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString());
        View entry = a.findViewById(R.id.llExperienceLayout);
        await(() -> entry.getVisibility() == View.VISIBLE);
        entry.performClick();
        // An empty list shows an entry that opens LocationActivity with a masked phone number.
        assertEquals("159****9999", started(LocationActivity.class).getStringExtra("extra_bean"));
    }

    @Test
    public void findByPhoneChecks() {
        // This config turns on the add-friend tip, so the TIP dialog appears before each lookup.
        server.setConfig("dw_show_addfriend_tip", "true");
        signIn(ME);
        View tab = friendTab();
        // Three local checks: empty input, a number too short, and the signed-in user's own
        // number.
        for (String[] c : new String[][]{{"", "请输入手机号码"}, {"123", "请输入正确的手机号码"}, {ME, "请勿定位本用户号码"}}) {
            locate(tab, c[0]);
            awaitToast(c[1]);
        }
        locate(tab, B);
        // Without a paid order, looking up B leads to PayActivity.
        started(PayActivity.class);
    }

    @Test
    public void queryIsFriendBranches() {
        follow(B);
        register(C, PW);
        vip();
        View tab = friendTab();
        locate(tab, C);
        // C is registered but not a friend, so this dialog leads to AddFriendActivity with C's
        // phone filled in.
        tap("请先添加对方为好友");
        assertEquals(C, started(AddFriendActivity.class).getStringExtra("phone"));
        // An unknown number brings the invite-to-download dialog and sets ME's firstFree flag.
        locate(tab, "13900000099");
        awaitDialog("请先让好友下载");
        assertEquals(true, SharePreferenceUtils.get("firstFree" + ME, false));
        locate(tab, B);
        awaitDialog(ASK);
    }

    @Test
    public void addFriend() {
        register(B, PW);
        signIn(ME);
        View tab = friendTab();
        tab.findViewById(R.id.addContainer).performClick();
        started(PayActivity.class);
        vip();
        tab.findViewById(R.id.addContainer).performClick();
        tap(TIP);
        Activity add = Robolectric.buildActivity(AddFriendActivity.class, started(AddFriendActivity.class)).setup().get();
        ((EditText) add.findViewById(R.id.etPhone)).setText(B);
        add.findViewById(R.id.btnAdd).performClick();
        awaitToast("成功");
        // Entry 0 of B's outbox is the push for the new request.
        assertEquals("friend_request", server.outbox(B).get(0)[0]);
        signIn(B);
        assertEquals(ME, api().requestFriendList(new FriendListDto()).getData().getContent().get(0).getUserName());
    }

    private static void answer(String user, int button) {
        awaitDialog(user + " 正在请求关注").findViewById(button).performClick();
        idle();
    }

    @Test
    public void requestQueueSkipsAnsweredUser() {
        register(ME, PW);
        // Ten from B fill the first page, so C's request is on the second.
        for (int i = 0; i < 10; i++) {
            ask(B);
        }
        ask(C);
        signIn(ME);
        main();
        // B's request is accepted and C's denied; each user receives one push with the answer.
        answer(B, R.id.btnPositive);
        answer(C, R.id.btnNegative);
        await(() -> server.outbox(C).size() == 1 && server.outbox(B).size() == 1);
        assertTrue(server.outbox(B).get(0)[1].contains("ACCEPT") && server.outbox(C).get(0)[1].contains("DENIED"));
        signIn(B);
        assertEquals(ME, api().friendList(new FriendListDto()).getData().getContent().get(0).getUserName());
    }

    @Test
    public void locateFriend() {
        follow(B);
        View tab = friendTab();
        await(() -> rows(tab).size() == 1);
        View locate = row(tab, 0).findViewById(R.id.tvLocate);
        locate.performClick();
        tap(ASK);
        awaitToast("已发送请求");
        // Entry 1, because follow already put the friend_request push at entry 0.
        String[] push = server.outbox(B).get(1);
        assertTrue(push[0].equals("location_request") && push[1].contains("requestCode"));
        api().deleteFriend(new DeleteFriendDto().setOtherUserName(B));
        locate.performClick();
        tap(ASK);
        awaitToast("该用户不是您的好友");
        signIn(B);
        api().setShareMyLocation(new SetSharingLocationDto(false));
        signIn(ME);
        locate.performClick();
        awaitDialog("对方已关闭定位");
        // The screen closes before the check returns.
        assertNull(workerCrash(() -> {
            locate.performClick();
            ctl.destroy();
        }));
        // Destroying MainActivity also released the tab's map view.
        assertTrue(ReflectionHelpers.<Boolean>getField(tab.findViewById(R.id.bmapView), "destroyed"));
    }
}
