/*
 * Checks PayActivity, the VIP purchase screen: the product grid, which payment buttons show,
 * failure toasts, order polling until paid, refunded or closed, and the effects of a paid order on
 * the main screens. The fake server's clock is pinned to t, so pay can predict each order number.
 * state reads the server's private st object to inspect stored orders and users. ctl holds the
 * current PayActivity, and close destroys it after each test.
 */
package com.dravetix.dwxt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.beidouzhixun.dingwei.R;
import com.beidouzhixun.dingwei.wxapi.WXPayEntryActivity;
import com.dravetix.dwxt.activity.AddFriendActivity;
import com.dravetix.dwxt.activity.PayActivity;
import com.dravetix.dwxt.help.VipHelper;
import com.dravetix.dwxt.net.net.CacheUtils;
import com.dravetix.dwxt.net.net.constants.FeatureEnum;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PurchaseTest extends AppTest {
    private static final String ME = "13800000001";
    /**
     * Taken once per test instance. Both the predicted order numbers and the VIP expiry are
     * computed from it.
     */
    private final long t = System.currentTimeMillis();
    private ActivityController<PayActivity> ctl;

    @After
    public void close() {
        if (ctl != null) {
            ctl.destroy();
        }
    }

    private PayActivity open(Intent intent) {
        ctl = Robolectric.buildActivity(PayActivity.class, intent).setup();
        return ctl.get();
    }

    private PayActivity openWithProducts() {
        signIn(ME);
        PayActivity pay = open(new Intent(app, PayActivity.class));
        // The three products load asynchronously.
        await(() -> grid(pay).getChildCount() == 3);
        return pay;
    }

    private static RecyclerView grid(Activity a) {
        return a.findViewById(R.id.recycler);
    }

    /** Which cells show checked, e.g. "100". */
    private static String checks(Activity a) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < grid(a).getChildCount(); i++) {
            // A cell counts as 1 only when its background is exactly 0xFF1565C0, and any other
            // colour counts as 0.
            s.append(((ColorDrawable) grid(a).getChildAt(i).getBackground()).getColor() == 0xFF1565C0 ? 1 : 0);
        }
        return s.toString();
    }

    /** Taps the channel button; the order number is the server's (its clock is fixed at t). */
    private String pay(Activity a, int button, int seq) {
        server.setTime(t);
        a.findViewById(button).performClick();
        awaitDialog("正在同步支付数据,请稍后...");
        // t, then three zeros, then seq, e.g. seq 2 gives t followed by 0002. Tests pass 1 for the
        // first order and 2 for the second.
        return t + "000" + seq;
    }

    /**
     * Reflection into the server's st object, e.g. its orders or users map.
     */
    private static <T> T state(String field) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(server, "st"), field);
    }

    private static void click(Dialog d) {
        ((AlertDialog) d).getButton(BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Reads a MainActivity fragment field by name and returns that fragment's view.
     */
    private static View frag(MainActivity main, String field) {
        return ReflectionHelpers.<Fragment>getField(main, field).getView();
    }

    @Test
    public void productsAndChannels() {
        // The wxappId config shows btnWxPay, and disableAlipay hides btnAlipay.
        server.setConfig("wxappId", "wx1");
        server.setConfig("disableAlipay", "true");
        PayActivity pay = openWithProducts();
        assertEquals(3, ((GridLayoutManager) grid(pay).getLayoutManager()).getSpanCount());
        assertTrue(shows(grid(pay).getChildAt(0), "月度会员") && shows(grid(pay).getChildAt(2), "98.00"));
        // The first product starts checked. Tapping the third moves the mark from "100" to "001".
        assertEquals("100", checks(pay));
        grid(pay).getChildAt(2).performClick();
        await(() -> "001".equals(checks(pay)));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.btnWxPay).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.btnAlipay).getVisibility());
    }

    @Test
    public void failedListRetries() {
        signIn(ME);
        // After the reset the product request fails. With nothing selected the pay button only
        // toasts, and once signed in again the dialog's button reloads the list.
        server.reset();
        PayActivity pay = open(new Intent(app, PayActivity.class));
        Dialog d = awaitDialog("商品数据初始化失败，请重试！");
        assertEquals(View.GONE, pay.findViewById(R.id.btnWxPay).getVisibility());
        pay.findViewById(R.id.btnAlipay).performClick();
        awaitToast("请选择商品");
        signIn(ME);
        click(d);
        await(() -> grid(pay).getChildCount() == 3);
    }

    @Test
    public void payFailures() {
        server.setConfig("wxappId", "wx1");
        PayActivity pay = openWithProducts();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo on = cm.getActiveNetworkInfo();
        // No network gives one toast. With the network restored, btnWxPay reports the app missing
        // or too old, and after a reset the order request gets the login-expired toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        pay.findViewById(R.id.btnAlipay).performClick();
        awaitToast("请连接网络");
        shadowOf(cm).setActiveNetworkInfo(on);
        pay.findViewById(R.id.btnWxPay).performClick();
        awaitToast("未安装微信或微信版本过低");
        server.reset();
        pay.findViewById(R.id.btnAlipay).performClick();
        awaitToast("登录失效，请重新登录");
    }

    @Test
    public void paidOrderMakesVip() {
        signIn(ME);
        deviceReady();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_me).performClick();
        main.findViewById(R.id.menu_friend).performClick();
        idle();
        // For this non-VIP user the add button opens PayActivity.
        main.findViewById(R.id.addContainer).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
        PayActivity pay = open(next);
        await(() -> grid(pay).getChildCount() == 3);
        grid(pay).getChildAt(2).performClick();
        ((TextView) pay.findViewById(R.id.etPhone)).setText("13900000000");
        String no = pay(pay, R.id.btnAlipay, 1);
        Object order = PurchaseTest.<Map<String, Object>>state("orders").get(no);
        assertEquals("ALIPAY_APP 13900000000", ReflectionHelpers.getField(order, "payType") + " " + ReflectionHelpers.getField(order, "phone"));
        // Not VIP until the server marks the order paid. The polling screen then shows the success
        // dialog, returns RESULT_OK and finishes.
        assertFalse(VipHelper.isVip());
        server.markOrderPaid(no);
        click(awaitDialog("开通VIP成功"));
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertTrue(pay.isFinishing());
        assertTrue(VipHelper.isVip() && CacheUtils.canUse(FeatureEnum.LOCATION));
        long expire = CacheUtils.getLoginData().getUserFeatures().get(0).getExpireTime();
        // One year after t: 365 × 86,400,000 = 31,536,000,000 ms.
        assertEquals(t + 365 * 86_400_000L, expire);
        assertEquals(View.GONE, frag(main, "homeFragment").findViewById(R.id.tvExperience).getVisibility());
        assertEquals("VIP用户", ((TextView) frag(main, "settingFragment").findViewById(R.id.tvUserState)).getText().toString());
        // As a VIP, the same button now prompts to add a friend first and leads to
        // AddFriendActivity.
        frag(main, "friendFragment").findViewById(R.id.addContainer).performClick();
        click(awaitDialog("获取好友位置需先添加为好友"));
        assertEquals(AddFriendActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refundedAndClosed() {
        PayActivity pay = openWithProducts();
        // A refund and a close each end polling with their own dialog, and neither grants VIP.
        server.setOrderStatus(pay(pay, R.id.btnAlipay, 1), "REFUNDED");
        awaitDialog("已退款");
        server.setOrderStatus(pay(pay, R.id.btnAlipay, 2), "CLOSED");
        awaitDialog("交易已关闭");
        assertFalse(VipHelper.isVip());
    }

    @Test
    public void abandonedOrder() {
        PayActivity pay = openWithProducts();
        pay(pay, R.id.btnAlipay, 1);
        Dialog d = ShadowDialog.getLatestDialog();
        // Back dismisses the sync dialog, and after destroy the polling flag must be false.
        d.onBackPressed();
        assertFalse(d.isShowing());
        ctl.destroy();
        // Cleared so close does not destroy the activity a second time.
        ctl = null;
        assertFalse(ReflectionHelpers.<AtomicBoolean>getField(pay, "polling").get());
    }

    @Test
    public void paidButFeaturesFail() {
        PayActivity pay = openWithProducts();
        String no = pay(pay, R.id.btnAlipay, 1);
        // Both changes are made while holding the server's monitor, so a poll served under the
        // same lock sees the paid order and the removed user together. Fetching the user's
        // features then fails.
        synchronized (server) {
            server.markOrderPaid(no);
            PurchaseTest.<Map<String, Object>>state("users").put(ME, null);
        }
        awaitDialog("支付成功,获取信息出错,请重启软件");
        assertFalse(VipHelper.isVip());
    }

    @Test
    public void weChatEntry() throws Exception {
        String name = app.getPackageName() + ".wxapi.WXPayEntryActivity";
        // The payment callback activity must be exported under the app's package, and it finishes
        // right after create.
        assertTrue(app.getPackageManager().getActivityInfo(new ComponentName(app, name), 0).exported);
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class).create().get().isFinishing());
    }
}
