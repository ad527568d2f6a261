/*
 * Base for the Robolectric tests: starts the shared StubServer once per JVM, resets it before each
 * test, and clears static app state after each test. Helpers sign in through the API, give
 * MainActivity what it needs from the device, pump the main looper and search view trees for text.
 * Network calls run on worker threads, so tests act first and then call await, which idles the
 * main looper until a condition holds or ten seconds pass.
 */
package com.dravetix.dwxt;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.dravetix.dwxt.activity.BaseActivity;
import com.dravetix.dwxt.net.net.CacheUtils;
import com.dravetix.dwxt.net.net.DataResponse;
import com.dravetix.dwxt.net.net.HttpUtils;
import com.dravetix.dwxt.net.net.common.CommonApiService;
import com.dravetix.dwxt.net.net.common.dto.AccountDto;
import com.dravetix.dwxt.net.net.common.vo.LoginVO;
import com.dravetix.dwxt.service.LocationService;
import com.dravetix.dwxt.util.listener.LocationListenerManager;
import com.dravetix.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the backend stand-in in-process on 18080, reset for each test, and the host's
 * parts that Robolectric leaves out (the bound location service, a location fix).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so one server on port 18080 serves every subclass and every test instance in the
     * JVM.
     */
    protected static final StubServer server = new StubServer(18080);
    /**
     * JUnit creates a new instance for each test while the static server stays up, so this flag
     * keeps start from running twice.
     */
    private static boolean started;
    protected Application app;

    @Before
    public void startServer() {
        if (!started) {
            server.start();
            started = true;
        }
        server.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Static fields outlive a single test in the same JVM; clearing them gives the next test a new
     * EventBus default, no registered location listeners, an empty activity list and no leftover
     * progress dialog.
     */
    @After
    public void dropStaticState() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.<List<?>>getField(LocationListenerManager.getInstance(), "listeners").clear();
        ReflectionHelpers.<List<?>>getStaticField(MyApplication.class, "activityList").clear();
        ReflectionHelpers.setStaticField(BaseActivity.class, "progressDialog", null);
    }

    protected static CommonApiService api() {
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }

    protected static void register(String phone, String password) {
        // The reply is not checked, so callers may register a phone that already exists.
        api().register(new AccountDto(phone, password, null));
    }

    /**
     * Registers and signs in through the backend, keeping the login as LoginApi does.
     */
    protected static void signIn(String phone) {
        register(phone, "abc123");
        // Every helper account uses the password abc123, so the register above and this login
        // match.
        DataResponse<LoginVO> reply = api().login(new AccountDto(phone, "abc123", null));
        CacheUtils.setUserNamePassword(phone, "abc123");
        // The reply's data is cached after the credentials, matching what the app keeps after its
        // own login.
        CacheUtils.setLoginData(reply.getData());
    }

    /**
     * What a device gives MainActivity: location permissions, GPS on, a fix and the bound
     * location service.
     */
    protected void deviceReady() {
        // Permissions are granted on the application's shadow, so any check made through this
        // application sees them as granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The service is created through Robolectric and its binder registered, so a later
        // bindService for LocationService connects to this instance.
        LocationService service = Robolectric.setupService(LocationService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class), service.onBind(new Intent()));
    }

    /**
     * Runs the steps while the backend holds its replies, then lets them go and waits for the
     * worker threads the steps started; returns what one of them threw, or null.
     */
    protected static Throwable workerCrash(Runnable steps) {
        // Holds the exception from any thread that has no handler of its own; if several throw,
        // the last one stored is returned.
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash.set(e));
        // Snapshot of live threads taken before the steps, so threads the steps start can be told
        // apart afterwards.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // The steps run while this thread holds the server's monitor, which is released only once
        // they return.
        synchronized (server) {
            steps.run();
        }
        try {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // Only new threads with the default Thread- name prefix are joined, each for at
                // most ten seconds; one still running after that is not waited for any longer.
                if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                    t.join(10000);
                }
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } finally {
            // The previous handler is restored even when joining is interrupted, so later tests do
            // not write into this test's reference.
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        // Runs the callbacks the workers posted back to the main looper before the caught
        // exception is returned.
        idle();
        return crash.get();
    }

    protected static void idle() {
        // Runs the tasks due now on the paused main looper; tasks scheduled later stay queued.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds (network calls run on other threads).
     */
    protected static void await(BooleanSupplier condition) {
        // Wall-clock deadline, since the awaited work runs on real threads that the looper clock
        // does not move.
        long end = System.currentTimeMillis() + 10000;
        idle();
        // The condition is tested once before any deadline check, so one that already holds
        // returns at once; otherwise it sleeps 20 ms and idles again each round.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
    }

    protected static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static Dialog awaitDialog(String text) {
        // Requires the latest dialog to be showing and to contain the text, then returns whatever
        // is latest at that moment.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Whether a visible TextView under the view holds the text.
     */
    protected static boolean shows(View view, String text) {
        // A hidden view hides its whole subtree; the match below is by substring, so a short text
        // also matches any longer text containing it.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
