/*
 * Robolectric tests that drive the sign-up, login, logout and account-deletion screens through
 * their real views: they type into fields by id, click, and then check the toast, dialog and
 * started intent that follow, plus what remains in CacheUtils, LocalLocationStore and
 * SharePreferenceUtils. Each later screen is built from the intent the previous screen started, so
 * the flows follow the app's own navigation.
 */
package com.dravetix.dwxt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.beidouzhixun.dingwei.R;

import com.dravetix.dwxt.activity.LoginActivity;
import com.dravetix.dwxt.activity.ProtocolActivity;
import com.dravetix.dwxt.activity.RegisterActivity;
import com.dravetix.dwxt.net.net.CacheUtils;
import com.dravetix.dwxt.store.LocalLocationStore;
import com.dravetix.dwxt.util.SharePreferenceUtils;



import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;


import java.util.Arrays;
import java.util.Comparator;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountFlowTest extends AppTest {
    private static final String PHONE = "13800000002";

    /**
     * idText alternates a view id with its text, as in type(a, R.id.account_edt, "123",
     * R.id.pwd_edt, ""); an odd count fails on the last pair.
     */
    private static void type(Activity a, Object... idText) {
        for (int i = 0; i < idText.length; i += 2) {
            ((TextView) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
        }
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static RegisterActivity openRegister() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.rightText);
        // Building the screen from the intent LoginActivity actually started gives
        // RegisterActivity the same extras the link would give it.
        return Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    private static void submit(RegisterActivity r, String account, String pw, String confirm) {
        type(r, R.id.account_edt, account, R.id.pwd_edt, pw, R.id.con_edt, confirm);
        click(r, R.id.ivRegister);
    }

    private static LoginActivity started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, i).setup().get();
    }

    private MainActivity meTab() {
        // Signing in and preparing the device happen before MainActivity is created, so it starts
        // already signed in as PHONE.
        signIn(PHONE);
        deviceReady();
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        click(m, R.id.menu_me);
        idle();
        return m;
    }

    private static AlertDialog confirm(String text) {
        // Clicks the positive button of the dialog found by its text, then idles so the effects of
        // the click run before the caller checks them.
        AlertDialog d = (AlertDialog) awaitDialog(text);
        d.getButton(BUTTON_POSITIVE).performClick();
        idle();
        return d;
    }

    @Test
    public void checksRunInOrder() {
        RegisterActivity r = openRegister();
        // Each submit breaks several rules, and the test expects the first check's toast: the
        // second submit has account "123" and password "a!", yet the empty-confirmation message
        // wins.
        submit(r, "", "a!", "b");
        awaitToast("账号不能为空");
        submit(r, "123", "a!", "");
        awaitToast("确认密码不能为空");

        LoginActivity l = Robolectric.setupActivity(LoginActivity.class);
        type(l, R.id.account_edt, "", R.id.pwd_edt, "a!");
        click(l, R.id.ivLogin);
        awaitToast("账号不能为空");
        type(l, R.id.account_edt, "123", R.id.pwd_edt, "");
        click(l, R.id.ivLogin);
        awaitToast("密码不能为空");
    }

    @Test
    public void register() {
        RegisterActivity r = openRegister();
        CheckBox box = r.findViewById(R.id.cbAgreement);
        Spanned text = (Spanned) box.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // The spans are sorted by where they start, so link 0 comes first in reading order and
        // must open ProtocolActivity with type 0, and link 1 with type 1.
        Arrays.sort(spans, Comparator.comparingInt(text::getSpanStart));
        for (int type = 0; type < 2; type++) {
            spans[type].onClick(box);
            Intent i = shadowOf(r).getNextStartedActivity();
            assertEquals(ProtocolActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(type, i.getIntExtra("type", -1));
        }
        submit(r, PHONE, "abc123", "abc123");
        // The fields are valid but the agreement box is unchecked, so registration is refused;
        // once the box is checked, the same filled fields register.
        awaitToast("请勾选同意《用户协议》和《隐私政策》");
        box.setChecked(true);
        click(r, R.id.ivRegister);
        awaitToast("注册成功!");
        assertTrue(r.isFinishing());

        RegisterActivity again = openRegister();
        ((CheckBox) again.findViewById(R.id.cbAgreement)).setChecked(true);
        submit(again, PHONE, "abc123", "abc123");
        awaitToast("该账号已注册");
        assertFalse(again.isFinishing());
    }

    @Test
    public void smsCode() {
        // The flag is written before the screen is created, and the test expects the code row to
        // be visible as soon as the screen opens.
        SharePreferenceUtils.put("need_sms_verification_code", true);
        RegisterActivity r = openRegister();
        assertEquals(View.VISIBLE, r.findViewById(R.id.cvCode).getVisibility());
        TextView get = r.findViewById(R.id.tvGetSmsCode);
        // Seven digits fail the phone check; a valid number starts a countdown of digits followed
        // by s and makes the button unclickable.
        type(r, R.id.account_edt, "1380000");
        get.performClick();
        awaitToast("请输入正确的手机号码");
        type(r, R.id.account_edt, PHONE);
        get.performClick();
        awaitToast("验证码已发送");
        assertTrue(get.getText().toString().matches("\\d+s"));
        assertFalse(get.isClickable());

        String code = server.smsCode(PHONE);
        ((CheckBox) r.findViewById(R.id.cbAgreement)).setChecked(true);
        // The wrong code is chosen so it cannot equal the real one: "111111" if the server sent
        // "000000", otherwise "000000".
        type(r, R.id.etSmsCode, code.equals("000000") ? "111111" : "000000");
        submit(r, PHONE, "abc123", "abc123");
        awaitToast("验证码错误");
        type(r, R.id.etSmsCode, code);
        click(r, R.id.ivRegister);
        awaitToast("注册成功!");
    }

    @Test
    public void loginFailureThenAutoLogin() {
        register(PHONE, "abc123");
        LoginActivity l = Robolectric.setupActivity(LoginActivity.class);
        type(l, R.id.account_edt, PHONE, R.id.pwd_edt, "abc124");
        click(l, R.id.ivLogin);
        awaitToast("用户名或密码错误");
        // After a failed login the password field is cleared and the latest dialog is no longer
        // showing.
        assertEquals("", ((TextView) l.findViewById(R.id.pwd_edt)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With credentials cached, a fresh LoginActivity signs in without any input, finishes and
        // opens MainActivity.
        CacheUtils.setUserNamePassword(PHONE, "abc123");
        LoginActivity auto = Robolectric.setupActivity(LoginActivity.class);
        await(auto::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(auto).getNextStartedActivity().getComponent().getClassName());
        assertEquals(PHONE, CacheUtils.getLoginData().getUserName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void logout() {
        MainActivity m = meTab();
        LocalLocationStore store = new LocalLocationStore(app);
        store.setLatitude(30);
        store.setLongitude(120);
        store.setAddress("x");
        SharePreferenceUtils.put("is_sos", true);
        SharePreferenceUtils.put("save_time", 5L);
        click(m, R.id.tvLogout);
        confirm("是否退出登录？");
        assertTrue(m.isFinishing());
        assertEquals("", CacheUtils.getUserPassword().getUserName() + CacheUtils.getUserPassword().getPassword());
        // The trailing space shows that the address came back empty, and both coordinates reset to
        // 0.0.
        assertEquals("0.0 0.0 ", store.getLatitude() + " " + store.getLongitude() + " " + store.getAddress());
        // Reading is_sos with default true and getting false means logout wrote false; save_time
        // falling back to -1L means it was removed.
        assertFalse((Boolean) SharePreferenceUtils.get("is_sos", true));
        assertEquals(-1L, SharePreferenceUtils.get("save_time", -1L));
        // The login screen that follows starts nothing and stays open, because the cleared
        // credentials leave nothing to sign in with.
        LoginActivity l = started(m);
        idle();
        assertNull(shadowOf(l).getNextStartedActivity());
        assertFalse(l.isFinishing());
    }

    @Test
    public void deleteAccount() {
        MainActivity m = meTab();
        click(m, R.id.tvDeleteAccount);
        confirm("账号注销后");
        AlertDialog d = (AlertDialog) awaitDialog("注销账号");
        // The input of the second dialog is the first child of its custom view; a different number
        // keeps the dialog open.
        EditText name = (EditText) ((ViewGroup) d.findViewById(android.R.id.custom)).getChildAt(0);
        name.setText("13800000009");
        d.getButton(BUTTON_POSITIVE).performClick();
        awaitToast("账号输入错误");
        assertTrue(d.isShowing());
        name.setText(PHONE);
        d.getButton(BUTTON_POSITIVE).performClick();
        awaitToast("注销成功，该账号已永久删除！");
        assertFalse(d.isShowing());
        assertTrue(m.isFinishing());
        assertEquals("", CacheUtils.getUserPassword().getUserName());

        // Signing in again with the old password fails, so the account no longer exists on the
        // server.
        LoginActivity l = started(m);
        type(l, R.id.account_edt, PHONE, R.id.pwd_edt, "abc123");
        click(l, R.id.ivLogin);
        awaitToast("用户名或密码错误");
    }
}
