/*
 * Exercises the settings tab of MainActivity and the screens it opens: the location-sharing switch
 * and user label, feedback form, protocol pages, about, share and the emergency-call screen. main
 * signs in A and launches MainActivity, and me switches it to the settings tab. open clicks a
 * view, asserts which activity was started and builds that activity from the exact intent. Server
 * state is arranged through api() and server before the screen opens, and status waits for the
 * asynchronous switch label before checking the icon.
 */
package com.dravetix.dwxt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.*;

import com.beidouzhixun.dingwei.R;
import com.dravetix.dwxt.activity.*;
import com.dravetix.dwxt.net.net.common.dto.*;
import com.dravetix.dwxt.net.net.constants.PayTypeEnum;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import static android.Manifest.permission.CALL_PHONE;
import static android.content.Intent.ACTION_CALL;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MeTest extends AppTest {
    private static final String A = "13800000001", B = "13800000002";

    private MainActivity main() {
        signIn(A);
        deviceReady();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private MainActivity me() {
        MainActivity main = main();
        click(main, R.id.menu_me);
        idle();
        return main;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String title(Activity a) {
        return text(a, R.id.toolbar_title);
    }

    private static int res(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String user(Activity a) {
        // Name, state text and state colour as six hex digits with alpha masked off, e.g. 8F9190
        // for an ordinary user and F4C31F for a VIP.
        return String.format("%s %s %06X", text(a, R.id.tvUserName), text(a, R.id.tvUserState), a.<TextView>findViewById(R.id.tvUserState).getCurrentTextColor() & 0xFFFFFF);
    }

    private static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        click(from, id);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Building from the captured intent hands its extras to the new screen.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static Button yes(String text) {
        return ((AlertDialog) awaitDialog(text)).getButton(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * The label is awaited first because the switch state arrives asynchronously. Only then is the
     * drawable checked.
     */
    private static void status(Activity a, boolean on) {
        await(() -> text(a, R.id.tvLocationStatus).equals(on ? "（位置可被查看）" : "（位置不被查看）"));
        assertEquals(on ? R.drawable.ic_switch_check : R.drawable.ic_switch_default, res(a, R.id.ivTrackSwitch));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void sharingSwitch() {
        // B asks to follow A and A accepts, so B is the friend who must be told when A stops
        // sharing.
        register(A, "abc123");
        signIn(B);
        api().requestFriend(new RequestFriendDto().setOtherUserName(A));
        signIn(A);
        long id = api().requestFriendList(new FriendListDto()).getData().getContent().get(0).getId();
        api().processRequestFriend(new ProcessRequestFriendDto().setRequestId(id).setAccept(true));
        // Cleared so that the first entry in B's outbox is the sharing notice.
        server.clearOutbox(B);
        MainActivity m = me();
        status(m, true);
        assertEquals(A + " 普通用户 8F9190", user(m));
        click(m, R.id.ivTrackSwitch);
        // Turning sharing off needs confirmation. The server then pushes B a sharing_location
        // message naming A, and refuses B's location and history requests.
        yes("是否关闭位置数据？").performClick();
        status(m, false);
        assertEquals("sharing_location", server.outbox(B).get(0)[0]);
        assertTrue(server.outbox(B).get(0)[1].contains(A));
        signIn(B);
        assertFalse(api().requestLocation(new RequestLocationDto(A, 0)).success());
        assertFalse(api().queryLocationHistory(new QueryLocationHistoryDto().setDay("2026-01-01").setOtherUserName(A)).success());
        signIn(A);
        // Turning sharing back on is expected to complete without a confirmation dialog.
        click(m, R.id.ivTrackSwitch);
        status(m, true);
        assertTrue(api().isUserLocationShared(new IsUserLocationSharedDto(A)).getData());
    }

    @Test
    public void leaveBeforeReplies() {
        signIn(A);
        deviceReady();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // Each screen is destroyed right after starting a request, before its reply arrives.
        // workerCrash must yield null both for the initial load and for the switch change.
        assertNull(workerCrash(() -> {
            click(first.get(), R.id.menu_me);
            idle();
            first.destroy();
        }));
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        click(second.get(), R.id.menu_me);
        status(second.get(), true);
        assertNull(workerCrash(() -> {
            click(second.get(), R.id.ivTrackSwitch);
            yes("是否关闭位置数据？").performClick();
            idle();
            second.destroy();
        }));
    }

    @Test
    public void vipOffAndFailures() {
        signIn(A);
        // A paid order makes A a VIP, shown in gold, and sharing is switched off before launch.
        server.markOrderPaid(api().createOrder(new CreateOrderDto(1, PayTypeEnum.ALIPAY_APP, A)).getData().getOrderNo());
        api().setShareMyLocation(new SetSharingLocationDto(false));
        MainActivity m = me();
        status(m, false);
        assertEquals(A + " VIP用户 F4C31F", user(m));
        // First failure: after a server reset the toggle gives the login-expired toast. Second
        // failure: with the server stopped it gives the request-failed toast.
        server.reset();
        click(m, R.id.ivTrackSwitch);
        await(() -> ShadowToast.showedToast("登录失效，请重新登录"));
        server.stop();
        try {
            click(m, R.id.ivTrackSwitch);
            awaitToast("请求失败，请重试");
        } finally {
            // Restarted even if the toast never shows, so later steps reach the server.
            server.start();
        }
        // Neither failed toggle changed the switch.
        status(m, false);
    }

    @Test
    public void feedback() {
        FeedbackActivity f = open(me(), R.id.feedback, FeedbackActivity.class);
        assertEquals("意见反馈 提交", title(f) + " " + text(f, R.id.tvRight));
        EditText phone = f.findViewById(R.id.etPhone), content = f.findViewById(R.id.etContent);
        // Validation order: an empty phone, then a seven-digit phone, then a valid phone with
        // empty content, each with its own toast.
        for (String[] s : new String[][]{{"", "请输入你的手机号码"}, {"1380000", "请输入正确的手机号码"}, {A, "请输入你的意见描述"}}) {
            phone.setText(s[0]);
            click(f, R.id.rightText);
            assertEquals(s[1], ShadowToast.getTextOfLatestToast());
        }
        content.setText("好用");
        click(f, R.id.rightText);
        awaitDialog("加载中");
        // The form clears exactly 700 ms after submission. At 699 ms the phone is still there, and
        // one more millisecond empties both fields.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(699));
        assertEquals(A, phone.getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("", phone.getText().toString() + content.getText());
        assertEquals("感谢您的意见！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void protocol() throws Exception {
        MainActivity m = me();
        ProtocolActivity p = open(m, R.id.protocolRelative, ProtocolActivity.class);
        ShadowWebView web = shadowOf((WebView) p.findViewById(R.id.webView));
        assertEquals("用户协议 file:///android_asset/protocol.html", title(p) + " " + web.getLastLoadedUrl());
        // The page reads app name, company and support number through the DuanZiObject bridge, and
        // the asset must call all three getters.
        ProtocolActivity.JsInterface js = (ProtocolActivity.JsInterface) web.getJavascriptInterface("DuanZiObject");
        assertEquals("好友定位 示例科技有限公司 10000", js.getAppName() + " " + js.getCompanyName() + " " + js.getKeFuQQ());
        String html = new String(app.getAssets().open("protocol.html").readAllBytes(), "UTF-8");
        for (String get : new String[]{"AppName", "CompanyName", "KeFuQQ"}) assertTrue(html.contains("DuanZiObject.get" + get + "()"));
        click(p, R.id.bt_ok);
        assertTrue(p.isFinishing());
        p = open(m, R.id.privacyRelative, ProtocolActivity.class);
        assertEquals("隐私协议", title(p));
        // The privacy page uses the same activity, with name and company passed in the URL query.
        assertTrue(shadowOf((WebView) p.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("?n=好友定位&gs=示例科技有限公司"));
    }

    @Test
    public void about() {
        AboutActivity a = open(me(), R.id.about, AboutActivity.class);
        assertEquals(R.mipmap.ic_launcher, res(a, R.id.ivIcon));
        assertEquals("关于我们 好友定位 版本 1.0", title(a) + " " + text(a, R.id.tvAppName) + " " + text(a, R.id.tvVersion));
        click(a, R.id.ivReturn);
        assertTrue(a.isFinishing());
    }

    @Test
    public void share() {
        ShareActivity s = open(me(), R.id.shareApp, ShareActivity.class);
        click(s, R.id.btnShare);
        // The share button starts an intent that wraps, in EXTRA_INTENT, an ACTION_SEND whose text
        // starts with the app name.
        Intent send = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue((send.getAction() + send.getStringExtra(Intent.EXTRA_TEXT)).startsWith(Intent.ACTION_SEND + "好友定位："));
    }

    /**
     * Drains the looper, then describes the next started intent as action and data, or returns
     * null when nothing was started.
     */
    private static String dialed(Activity a) {
        idle();
        Intent call = shadowOf(a).getNextStartedActivity();
        return call == null ? null : call.getAction() + " " + call.getDataString();
    }

    @Test
    public void safetyNumbers() {
        SafeHelperActivity s = open(main(), R.id.sos, SafeHelperActivity.class);
        // Each number asks for CALL_PHONE, and the answer is fed back as the result of the
        // permission-request intent, with its names and results extras. 119 is denied and must not
        // dial, while 120 is granted and dials tel:120.
        for (int id : new int[]{R.id.tv119, R.id.tv120}) {
            click(s, id);
            idle();
            assertEquals(CALL_PHONE, shadowOf(s).getLastRequestedPermission().requestedPermissions[0]);
            String extra = "android.content.pm.extra.REQUEST_PERMISSIONS_";
            Intent reply = new Intent().putExtra(extra + "NAMES", new String[]{CALL_PHONE}).putExtra(extra + "RESULTS", new int[]{id == R.id.tv119 ? PERMISSION_DENIED : PERMISSION_GRANTED});
            shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivity(), Activity.RESULT_OK, reply);
            assertEquals(id == R.id.tv119 ? null : ACTION_CALL + " tel:120", dialed(s));
        }
        // With the permission already held, 110 first asks for confirmation on a red positive
        // button.
        shadowOf(app).grantPermissions(CALL_PHONE);
        click(s, R.id.tvCallPolice);
        Button yes = yes("是否确认拨打110？");
        assertEquals("是 " + Color.RED, yes.getText() + " " + yes.getCurrentTextColor());
        yes.performClick();
        assertEquals(ACTION_CALL + " tel:110", dialed(s));
    }

    @Test
    public void hosts() {
        signIn(A);
        // The sharing switch also works when hosted by SettingActivity, and FriendActivity shows
        // its own title and swipe layout.
        status(Robolectric.setupActivity(SettingActivity.class), true);
        FriendActivity f = Robolectric.setupActivity(FriendActivity.class);
        assertEquals("我关注的人", title(f));
        assertNotNull(f.findViewById(R.id.swipeToLoadLayout));
    }
}
