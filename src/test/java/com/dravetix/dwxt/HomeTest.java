/*
 * Drives MainActivity under Robolectric through its tab bar, the location permission and GPS
 * prompts, fix uploads, the background service and the compass tab. start fixes the order of
 * setup: sign in, deviceReady, a faked GPS fix and geocoder answer from place, and only then open.
 * The fields a and ctl hold the current activity. sm, dir and air are set only by openCompass.
 * Time moves forward through pass on the main looper, and last reads back what the server stored.
 */
package com.dravetix.dwxt;

import android.app.*;
import android.hardware.*;
import android.location.*;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.*;
import com.beidouzhixun.dingwei.R;
import com.dravetix.dwxt.bean.eventbus.PayResultEvent;
import com.dravetix.dwxt.fragment.*;
import com.dravetix.dwxt.net.net.common.dto.*;
import com.dravetix.dwxt.net.net.constants.PayTypeEnum;
import com.dravetix.dwxt.store.LocalLocationStore;
import com.dravetix.dwxt.util.SharePreferenceUtils;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.*;

import de.greenrobot.event.EventBus;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {
    /**
     * ME is the signed-in account. ADDR is the only address line the faked geocoder returns, so
     * stored and uploaded addresses are compared against it. TIPS is text of a dialog shown once a
     * fix is handled. FINE is the permission each test grants or denies.
     */
    private static final String ME = "13800000005", ADDR = "洪山区", TIPS = "本软件需要双方安装", FINE = "android.permission.ACCESS_FINE_LOCATION";
    private MainActivity a;
    private ActivityController<MainActivity> ctl;
    private SensorManager sm;
    private Sensor dir, air;

    /**
     * A negative lat leaves no GPS fix, so start(-1) suits tests that must not depend on location.
     */
    private void start(double lat) {
        signIn(ME);
        deviceReady();
        place(lat);
        open();
    }

    private void open() {
        // setup() runs create, start and resume, so anything the activity requests or shows at
        // launch is already pending when the test continues.
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        a = ctl.get();
    }

    private ShadowLocationManager lm() {
        return shadowOf((LocationManager) app.getSystemService("location"));
    }

    /**
     * Only the latitude varies. Longitude 114.3 and altitude 20.6 are fixed, which is why the
     * compass expects 114.300000° and 21 m, that is 20.6 rounded.
     */
    private void place(double lat) {
        var fix = new Location("gps");
        fix.setLatitude(lat);
        fix.setLongitude(114.3);
        fix.setAltitude(20.6);
        // A negative latitude clears the GPS last known location instead of storing a fix, so
        // later polls find nothing.
        lm().setLastKnownLocation("gps", lat < 0 ? null : fix);
        var ad = new Address(Locale.CHINA);
        ad.setAddressLine(0, ADDR);
        ad.setAdminArea("湖北省");
        ad.setLocality("武汉市");
        // Every reverse-geocode lookup answers with the single address ADDR, whatever the
        // coordinates.
        shadowOf(LocationClient.getGeocoder(app)).setFromLocation(List.of(ad));
    }

    /**
     * Returns the first attached fragment of that type, or null when the tab was never created.
     * Class.cast passes null through.
     */
    private <T extends Fragment> T tab(Class<T> type) {
        return type.cast(a.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().orElse(null));
    }

    private BaiduMap map() {
        return ((MapView) a.findViewById(R.id.bmapView)).getMap();
    }

    private double lat() {
        return map().getMapStatus().target.latitude;
    }

    /**
     * Flattens the server's latest stored location to address plus latitude, e.g. ADDR followed by
     * 30.5, or "" when nothing was uploaded, so await can poll it with a plain string comparison.
     */
    private static String last() {
        var h = api().lastLocation(new LastLocationDto()).getData();
        return h == null ? "" : h.getAddress() + h.getLatituide();
    }

    /**
     * Drains queued main-looper work so the resulting fragments, dialogs or started intents are in
     * place.
     */
    private void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private int color(int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Button -1 is DialogInterface.BUTTON_POSITIVE.
     */
    private static void press(Dialog d) {
        ((AlertDialog) d).getButton(-1).performClick();
        idle();
    }

    /**
     * Advances the main looper's clock, firing the delayed tasks due within that many minutes.
     */
    private static void pass(int minutes) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    @Test
    public void tabs() {
        start(-1);
        // Tab colours are text colours: -1 is opaque white for the selected tab, and 0xFF8F9190 is
        // grey for the others.
        assertEquals(-1, color(R.id.tv_menu_home));
        assertEquals(0xFF8F9190, color(R.id.tv_menu_me));
        click(R.id.menu_me);
        assertFalse(tab(SettingFragment.class).isHidden());
        assertTrue(tab(HomeFragment.class).isHidden());
        // With fine location denied, the friend tab is not created and a permission dialog shows
        // instead.
        shadowOf(app).denyPermissions(FINE);
        click(R.id.menu_friend);
        awaitDialog("需要定位权限");
        assertNull(tab(FriendFragment.class));
        shadowOf(app).grantPermissions(FINE);
        click(R.id.menu_home);
        click(R.id.llGoLocation);
        assertFalse(tab(FriendFragment.class).isHidden());
        assertEquals(-1, color(R.id.tv_menu_friend));
        // Back press only toasts and keeps the activity alive.
        a.onBackPressed();
        assertEquals("后台运行", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void locate() {
        // Preset to true so the later assertion proves the app overwrote it with false.
        SharePreferenceUtils.put("save_is_city_free", true);
        signIn(ME);
        deviceReady();
        place(30.5);
        // Denied permission plus a disabled GPS provider make launch show the GPS dialog, whose
        // button leads to the permission request.
        shadowOf(app).denyPermissions(FINE);
        lm().setProviderEnabled("gps", false);
        open();
        awaitDialog("GPS未打开");
        press(ShadowDialog.getShownDialogs().get(0));
        var asked = shadowOf(a).getLastRequestedPermission();
        // Only the low 16 bits of the request code are compared with 100.
        assertEquals(100, asked.requestCode & 0xffff);
        // Denying every entry leads to the failure dialog. Its positive button starts an activity
        // carrying this app's package: URI.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        press(awaitDialog("授权失败"));
        var settings = shadowOf(a).getNextStartedActivity();
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        shadowOf(app).grantPermissions(FINE);
        lm().setProviderEnabled("gps", true);
        // Returning from that activity, with the permission and GPS now on, makes the app locate
        // again. The map centres on 30.5 and the fix and address land in LocalLocationStore.
        shadowOf(a).receiveResult(settings, 0, null);
        idle();
        assertEquals(30.5, lat(), 0);
        var s = new LocalLocationStore(app);
        assertEquals(ADDR + "30.5/114.3/20.6", s.getAddress() + s.getLatitude() + "/" + s.getLongitude() + "/" + s.getAltitude());
        await(() -> last().equals(ADDR + 30.5));
        awaitDialog(TIPS);
        assertFalse((Boolean) SharePreferenceUtils.get("save_is_city_free", true));
        // Moves the map to a default status so that againLocation visibly re-centres it on the
        // stored fix.
        map().animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().build()));
        click(R.id.againLocation);
        assertEquals(30.5, lat(), 0);
        click(R.id.sos);
        assertTrue(shadowOf(a).getNextStartedActivity().getComponent().getClassName().endsWith("SafeHelperActivity"));
        click(R.id.tvExperience);
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("extra_type", 0));
        // A successful payment event on EventBus hides the experience label.
        EventBus.getDefault().post(new PayResultEvent().setSucces(true));
        assertFalse(shows(a.findViewById(R.id.tvExperience), "定位体验"));
    }

    @Test
    public void vipWithoutFix() {
        signIn(ME);
        server.markOrderPaid(api().createOrder(new CreateOrderDto(1, PayTypeEnum.ALIPAY_APP, ME)).getData().getOrderNo());
        SharePreferenceUtils.put("isFirstInMain", false);
        // Latitude 0 is not negative, so place still stores a fix, at the equator.
        start(0);
        awaitDialog(TIPS);
        assertFalse(shows(a.findViewById(R.id.tvExperience), "定位体验"));
    }

    /**
     * Moves the fix, backdates save_time by ago ms and lets one minute pass. save_time must change
     * exactly when up is true, and in that case the server must then hold the new latitude.
     */
    private void tick(double lat, int ago, boolean up) {
        place(lat);
        long t = System.currentTimeMillis() - ago;
        SharePreferenceUtils.put("save_time", t);
        pass(1);
        assertEquals(up, t != (Long) SharePreferenceUtils.get("save_time", 0L));
        await(() -> !up || last().equals(ADDR + lat));
    }

    @Test
    public void uploadRule() {
        // The free-city list matches the geocoded province and city, so no dialog should follow
        // the first upload.
        server.setFreeCities("湖北省武汉市");
        start(30.5);
        await(() -> last().equals(ADDR + 30.5));
        await(() -> (Boolean) SharePreferenceUtils.get("save_is_city_free", false));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        // Worked sequence: 30.51 with save_time just set gives no upload, and the same point with
        // save_time 61 s back uploads. 30.51018, about 20 m from the uploaded 30.51, gives none.
        // 30.51036, about 40 m from 30.51 but only 20 m from 30.51018, uploads, so distance is
        // taken from the last uploaded fix.
        tick(30.51, 0, false);
        tick(30.51, 61000, true);
        tick(30.51018, 61000, false);
        tick(30.51036, 61000, true);
    }

    @Test
    public void background() throws Exception {
        start(30.5);
        // Two services have been started by the time the activity is up.
        assertEquals(2, shadowOf(app).getAllStartedServices().size());
        place(30.6);
        pass(1);
        assertEquals(30.6, lat(), 0);
        // With the fix gone and the server reset, no toast appears within nine minutes. The
        // login-expired toast appears only after the tenth.
        place(-1);
        server.reset();
        pass(9);
        // Gives off-main-thread work time to post its results before the looper is drained.
        Thread.sleep(500);
        idle();
        assertNull(ShadowToast.getLatestToast());
        pass(1);
        awaitToast("登录失效，请退出重新登录！");
        // The service keeps asking after the screen is gone; the fix must not reach it.
        ctl.destroy();
        place(30.7);
        pass(1);
        assertEquals(30.6, new LocalLocationStore(app).getLatitude(), 0);
    }

    /**
     * Registers fake orientation and pressure sensors before the compass tab opens. sense and dial
     * rely on the sm, dir and air set here.
     */
    private void openCompass() {
        sm = (SensorManager) a.getSystemService("sensor");
        dir = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        air = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(sm).addSensor(dir);
        shadowOf(sm).addSensor(air);
        click(R.id.menu_gps);
    }

    /**
     * Sends one reading to every registered listener and returns the label it updates: pressure
     * for air, direction for anything else.
     */
    private String sense(Sensor s, float v) {
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, new float[]{v}).setTimestamp(1).build());
        return text(s == air ? R.id.tvAirPressure : R.id.tvDirection);
    }

    private float dial() {
        return ReflectionHelpers.getField(a.findViewById(R.id.mCompassView), "mDegree");
    }

    @Test
    public void compass() {
        start(30.5);
        openCompass();
        assertTrue(shows(tab(CompassFragment.class).getView(), ADDR));
        // Latitude and longitude show six decimals, and altitude 20.6 shows as 21.
        assertEquals("北纬 30.500000°东经 114.300000°海拔 21米", text(R.id.tvLatitude) + text(R.id.tvLongitude) + text(R.id.tvAltitude));
        assertEquals("气压 1013.25hPa", sense(air, 1013.25f));
        // The first reading puts the dial at 100. A reading of 100.3 then still shows 100° and
        // leaves the dial at 100.0.
        sense(dir, 100f);
        assertEquals("东100°100.0", sense(dir, 100.3f) + dial());
        // rightText toggles a hold. While its label is red, the direction text stays at 100°
        // although the dial follows to 200. A second tap turns it white and the text follows
        // again.
        click(R.id.rightText);
        assertEquals(0xFFFF0000, color(R.id.tvRight));
        assertEquals("东100°200.0", sense(dir, 200f) + dial());
        click(R.id.rightText);
        assertEquals(-1, color(R.id.tvRight));
        assertEquals("西北300°", sense(dir, 300f));
    }

    @Test
    public void compassSectors() {
        start(-1);
        openCompass();
        String got = "";
        // Boundaries: 22.5 is still north and 23.5 north-east, 67.5 north-east and 68.5 east,
        // 337.5 north and 336.5 north-west. The degree shown is rounded half up, e.g. 22.5 as 23.
        for (float d : new float[]{22.5f, 23.5f, 67.5f, 68.5f, 337.5f, 336.5f}) {
            got += sense(dir, d);
        }
        assertEquals("北23°东北24°东北68°东69°北338°西北337°", got);
    }

    @Test
    public void appStart() {
        // The crash reporter already holds the application context before any activity starts.
        assertSame(app, CrashReport.getContext());
        start(-1);
        // Launch writes a non-empty custom map style file directly into the app's files directory.
        var style = new File(MapView.getCustomMapStylePath());
        assertTrue(style.getParentFile().equals(app.getFilesDir()) && style.length() > 0);
    }
}
