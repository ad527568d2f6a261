/*
 * Registers an account through the API, signs in through the login screen, then opens MainActivity
 * on a prepared device. It checks that login stores the user name in CacheUtils and that no dialog
 * MainActivity has shown contains the text WXPayEntryActivity.
 */
package com.dravetix.dwxt;

import android.content.Intent;
import android.widget.EditText;

import com.beidouzhixun.dingwei.R;
import com.dravetix.dwxt.activity.LoginActivity;
import com.dravetix.dwxt.net.net.CacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    @Test
    public void logInOpensMainWithoutWeChatNotice() {
        register("13800000001", "abc123");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.account_edt)).setText("13800000001");
        ((EditText) login.findViewById(R.id.pwd_edt)).setText("abc123");
        login.findViewById(R.id.ivLogin).performClick();
        // Login sends its request off the main thread, so the looper is pumped until the screen
        // either starts another activity or finishes.
        await(() -> shadowOf(login).getNextStartedActivity() != null || login.isFinishing());
        assertEquals("13800000001", CacheUtils.getLoginData().getUserName());

        deviceReady();
        Intent main = new Intent(login, MainActivity.class);
        Robolectric.buildActivity(MainActivity.class, main).setup();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(shows(dialog.getWindow().getDecorView(), "WXPayEntryActivity"));
        }
    }
}
