/*
 * Checks the app's notices when a reset server no longer knows the signed-in token and when a
 * stopped server leaves calls unanswered.
 */
package com.dravetix.dwxt;

import com.dravetix.dwxt.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BackendTest extends AppTest {

    @Test
    public void unknownTokenShowsNoticeOnMain() {
        signIn("13800000001");
        server.reset();
        deviceReady();
        Robolectric.setupActivity(MainActivity.class);
        awaitToast("登录失效，请退出重新登录！");
    }

    @Test
    public void callWithoutReplyReachesFailureBranch() {
        signIn("13800000001");
        // Restarted in finally, because every later test shares this static server.
        server.stop();
        try {
            Robolectric.setupActivity(SettingActivity.class);
            awaitToast("请求失败，请重试");
        } finally {
            server.start();
        }
    }
}
