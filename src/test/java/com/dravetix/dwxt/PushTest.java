/*
 * Simulates push messages by broadcasting the push receiver's intent with a message type and a
 * JSON body, then checks the dialogs and screens each type produces. The fake server keeps an
 * outbox per user. deliver replays one entry from it and bean parses one with Gson, so a test
 * makes real requests through api() and then delivers what the server queued. showing finds
 * dialogs by visible text, and owner maps a dialog back to its activity. Users A, B and C are
 * registered before every test.
 */
package com.dravetix.dwxt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;

import com.baidu.mapapi.model.LatLng;
import com.beidouzhixun.dingwei.R;
import com.dravetix.dwxt.activity.*;
import com.dravetix.dwxt.bean.*;
import com.dravetix.dwxt.bean.eventbus.PushRequestSosListEvent;
import com.dravetix.dwxt.net.net.common.dto.*;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Robolectric.setupActivity;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {
    private static final String A = "13900000001", B = "13900000002", C = "13900000003", WHO = "{\"userName\":\"" + B + "\"}";
    /**
     * Counts PushRequestSosListEvent posts once this test registers with EventBus.
     */
    private int sos;

    @Before
    public void users() {
        for (String u : new String[]{A, B, C}) {
            register(u, "abc123");
        }
    }

    @Subscribe
    public void on(PushRequestSosListEvent e) {
        sos++;
    }

    /**
     * Sent to this package only. The title extra carries the message type and the message extra
     * the JSON.
     */
    private void push(String type, String json) {
        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.TITLE", type).putExtra("cn.jpush.android.MESSAGE", json));
        idle();
    }

    private void deliver(String user, int i) {
        String[] p = server.outbox(user).get(i);
        push(p[0], p[1]);
    }

    /**
     * A negative index picks the newest outbox entry.
     */
    private static <T> T bean(String user, int i, Class<T> c) {
        List<String[]> box = server.outbox(user);
        return new Gson().fromJson(box.get(i < 0 ? box.size() - 1 : i)[1], c);
    }

    /**
     * fan asks to follow user, and user accepts using the request id from its newest push.
     */
    private static void follow(String fan, String user) {
        signIn(fan);
        api().requestFriend(new RequestFriendDto().setOtherUserName(user));
        answer(user, true);
    }

    private static void answer(String user, boolean accept) {
        signIn(user);
        api().processRequestFriend(new ProcessRequestFriendDto().setRequestId(bean(user, -1, JPushBean.class).getId()).setAccept(accept));
    }

    /**
     * Keeps only dialogs still showing whose view contains the text, so dismissed dialogs from
     * earlier steps are ignored.
     */
    private static List<Dialog> showing(String text) {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && shows(d.getWindow().getDecorView(), text)).toList();
    }

    private static Dialog dialog(String text) {
        await(() -> !showing(text).isEmpty());
        return showing(text).get(0);
    }

    private static void click(String text, int which) {
        ((AlertDialog) dialog(text)).getButton(which).performClick();
        idle();
    }

    /**
     * A dialog's context wraps the activity it was created from, and the base context identifies
     * that screen.
     */
    private static Object owner(Dialog d) {
        return ((ContextWrapper) d.getContext()).getBaseContext();
    }

    /**
     * Both screen types read the other user's name from extra_bean.
     */
    private static Activity open(Class<? extends Activity> c, String user) {
        return buildActivity(c, new Intent().putExtra("extra_bean", user)).setup().get();
    }

    @Test
    public void friendRequest() {
        for (String u : new String[]{B, C}) {
            signIn(u);
            api().requestFriend(new RequestFriendDto().setOtherUserName(A));
        }
        signIn(A);
        setupActivity(FriendActivity.class);
        // B's request is A's outbox entry 0 and C's is entry 1. Accepting sends B one message and
        // refusing sends C one, and only B ends up with A as a friend.
        deliver(A, 0);
        click(B + " 正在请求关注你", BUTTON_POSITIVE);
        await(() -> server.outbox(B).size() == 1);
        deliver(A, 1);
        click(C + " 正在请求关注你", BUTTON_NEGATIVE);
        await(() -> server.outbox(C).size() == 1);
        signIn(B);
        assertEquals(A, api().friendList(new FriendListDto()).getData().getContent().get(0).getUserName());
        signIn(C);
        assertTrue(api().friendList(new FriendListDto()).getData().getContent().isEmpty());
    }

    @Test
    public void friendRequestResult() {
        signIn(A);
        FriendActivity screen = setupActivity(FriendActivity.class);
        api().requestFriend(new RequestFriendDto().setOtherUserName(B));
        api().requestFriend(new RequestFriendDto().setOtherUserName(C));
        // B accepts and C refuses, so A's outbox holds the acceptance and then the refusal.
        answer(B, true);
        answer(C, false);
        signIn(A);
        deliver(A, 0);
        dialog("你的关注请求已被（" + B + "）同意");
        await(() -> shows(screen.getWindow().getDecorView(), B));
        deliver(A, 1);
        dialog("你的关注请求已被（" + C + "）拒绝");
        int n = ShadowDialog.getShownDialogs().size();
        // A result message carrying only otherUserName opens no new dialog.
        push("friend_request_result", "{\"otherUserName\":\"" + B + "\"}");
        assertEquals(n, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void locationRequest() {
        follow(B, A);
        signIn(B);
        // Set by B so that A's reply carries the remark back to B.
        api().updateFriendRemark(new UpdateFriendRemarkDto().setOtherUserName(A).setFriendRemark("妈妈"));
        // Cleared so that A's outbox entry i matches the i-th request.
        server.clearAllOutboxes();
        api().requestLocation(new RequestLocationDto(A, 0));
        api().requestLocation(new RequestLocationDto(A, 0));
        signIn(A);
        setupActivity(FriendActivity.class);
        for (int i = 0; i < 2; i++) {
            deliver(A, i);
            // The first request is allowed and the second refused, and each answer adds one
            // message to B's outbox.
            click(B + " 请求获取您的位置，是否允许", i == 0 ? BUTTON_POSITIVE : BUTTON_NEGATIVE);
            int n = i + 1;
            await(() -> server.outbox(B).size() == n);
        }
        ReplyAskForFriendLocationMsg yes = bean(B, 0, ReplyAskForFriendLocationMsg.class);
        assertTrue(yes.getAgreement() && A.equals(yes.getFriendUserName()) && "妈妈".equals(yes.getFriendRemark()));
        assertFalse(bean(B, 1, ReplyAskForFriendLocationMsg.class).getAgreement());
    }

    @Test
    public void locationReply() {
        follow(A, B);
        server.clearAllOutboxes();
        for (int i = 0; i < 2; i++) {
            signIn(A);
            api().requestLocation(new RequestLocationDto(B, 0));
            signIn(B);
            String code = bean(B, i, RequestAskForFriendLocationMsg.class).getRequestCode();
            api().replyLocationRequest(new ReplyLocationRequestDto(A, code, i == 0));
        }
        signIn(A);
        FriendActivity screen = setupActivity(FriendActivity.class);
        deliver(A, 0);
        // Agreement opens LocationActivity for B with extra_type 0, and with no remark set it
        // shows the unnamed label followed by B. The refusal dialog's button starts nothing.
        click(B + " 同意了您的查看位置请求", BUTTON_POSITIVE);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(B, next.getStringExtra("extra_bean"));
        assertEquals(0, next.getIntExtra("extra_type", -1));
        assertTrue(shows(buildActivity(LocationActivity.class, next).setup().get().getWindow().getDecorView(), "还未命名：" + B));
        deliver(A, 1);
        click(B + " 拒绝了您的查看位置请求", BUTTON_POSITIVE);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void sosAndSafe() {
        setupActivity(FriendActivity.class);
        // Registered after the screen is up. The counter rises by one for each sos and safe push.
        EventBus.getDefault().register(this);
        push("sos", WHO);
        Dialog d = dialog(B + "正在向你求助");
        assertEquals(1, sos);
        // The negative button alone must close the dialog.
        d.findViewById(R.id.btnNegative).performClick();
        assertFalse(d.isShowing());
        push("safe", WHO);
        dialog(B + "已安全");
        assertEquals(2, sos);
    }

    @Test
    public void sharingStops() {
        follow(A, B);
        follow(A, C);
        signIn(A);
        // solo, both and loc show B, and loc starts history and remark screens for B for a result.
        // other shows C.
        Activity other = open(LocationActivity.class, C), solo = open(LocationActivity.class, B);
        Activity both = open(LocationAndHistoryActivity.class, B), loc = open(LocationActivity.class, B);
        HistoryActivity.start(loc, B, null, 0);
        Intent hi = shadowOf(loc).getNextStartedActivityForResult().intent;
        FriendUpdateRemarkActivity.start(loc, B, null, new LatLng(30, 120));
        Activity hist = buildActivity(HistoryActivity.class, hi).setup().get();
        Activity fur = buildActivity(FriendUpdateRemarkActivity.class, shadowOf(loc).getNextStartedActivityForResult().intent).setup().get();
        server.clearAllOutboxes();
        signIn(B);
        api().setShareMyLocation(new SetSharingLocationDto(false));
        // The same sharing-off message is delivered twice, yet exactly five dialogs show: one per
        // screen about B, none for other, so a repeat does not stack dialogs.
        deliver(A, 0);
        deliver(A, 0);
        List<Dialog> shown = showing("关闭了共享位置");
        assertEquals(5, shown.size());
        // Confirming finishes each screen. The history and remark screens return RESULT_OK, and
        // loc finishes once it receives that result.
        for (Activity a : new Activity[]{solo, both, hist, fur}) {
            ((AlertDialog) shown.stream().filter(d -> owner(d) == a).findFirst().get()).getButton(BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(a.isFinishing());
        }
        assertEquals(Activity.RESULT_OK, shadowOf(hist).getResultCode());
        assertEquals(Activity.RESULT_OK, shadowOf(fur).getResultCode());
        shadowOf(loc).receiveResult(hi, Activity.RESULT_OK, null);
        assertTrue(loc.isFinishing());
        assertFalse(other.isFinishing());
    }

    @Test
    public void destroyedScreens() {
        // One FriendActivity is destroyed before the push. Only the live one may show the safe
        // dialog, and only once.
        ActivityController<FriendActivity> gone = buildActivity(FriendActivity.class).setup();
        FriendActivity live = setupActivity(FriendActivity.class);
        gone.pause().stop().destroy();
        push("safe", WHO);
        assertSame(live, owner(showing(B + "已安全").get(0)));
        assertEquals(1, showing(B + "已安全").size());
    }
}
