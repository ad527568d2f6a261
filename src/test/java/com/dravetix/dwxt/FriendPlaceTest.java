/*
 * Drives the screens for one followed friend B as seen by A: the location screen, the history
 * screen, the combined screen, the remark editor and the panorama screen. follow and at build
 * server state by switching the cached login between the two accounts, moving the server clock and
 * posting B's locations. Screens are started from a bare host activity through their static start
 * methods and then built from the intent they fired. Assertions read shown texts, toasts, dialogs
 * and the map's overlays and status.
 */
package com.dravetix.dwxt;

import android.app.*;
import android.content.*;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.mapapi.map.*;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.beidouzhixun.dingwei.R;
import com.dravetix.dwxt.activity.*;
import com.dravetix.dwxt.bean.eventbus.LocationAndHistorySwitchEvent;
import com.dravetix.dwxt.net.net.common.dto.*;
import com.dravetix.dwxt.store.LocalLocationStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.Calendar;

import de.greenrobot.event.EventBus;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FriendPlaceTest extends AppTest {
    /**
     * A is the signed-in viewer; B is the friend whose place is shown.
     */
    static final String A = "13800000001", B = "13800000002";
    /**
     * follow accepts request id ++req, so the first follow in a test accepts id 1 and a second
     * one, as in remark, accepts id 2.
     */
    int req;

    /**
     * Registers B, has A request B, signs in as B to accept, and ends signed in as A, as every
     * account-switching helper here does.
     */
    void follow() {
        register(B, "abc123");
        signIn(A);
        api().requestFriend(new RequestFriendDto().setOtherUserName(B));
        signIn(B);
        api().processRequestFriend(new ProcessRequestFriendDto().setRequestId(++req).setAccept(true));
        signIn(A);
    }

    /**
     * Moves the server clock by day days from now (negative for past days) and posts each latitude
     * as one of B's locations at longitude 120.15 with address 西湖; for example at(-1, 31.0) posts
     * one point dated yesterday.
     */
    void at(int day, double... lats) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, day);
        server.setTime(c.getTimeInMillis());
        signIn(B);
        for (double lat : lats)
            api().addLocation(new AddLocationDto().setLatituide(lat).setLogituide(120.15).setAddress("西湖"));
        signIn(A);
    }

    static <T extends Activity> T open(Activity from, Class<T> c) {
        // Built from the intent the previous activity started, so the extras set by the real start
        // method reach the screen.
        return Robolectric.buildActivity(c, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * offlineAndDemo shows that type 1 opens a fixed address without the manage entry, while type
     * 0 loads B.
     */
    static LocationActivity loc(int type) {
        Activity h = Robolectric.setupActivity(Activity.class);
        LocationActivity.start(h, B, "小明", type);
        return open(h, LocationActivity.class);
    }

    LocationActivity located() {
        // follow runs only when no request has been accepted yet in this test, so tests that
        // followed already do not request twice.
        if (req == 0) follow();
        at(0, 30.25);
        LocationActivity la = loc(0);
        see(la, "位置：西湖");
        return la;
    }

    static boolean has(Activity a, String t) {
        return shows(a.getWindow().getDecorView(), t);
    }

    static void see(Activity a, String t) {
        await(() -> has(a, t));
    }

    static BaiduMap map(Activity a) {
        return ((MapView) a.findViewById(R.id.bmapView)).getMap();
    }

    static double first(BaiduMap m) {
        // Expects the first overlay to be the track polyline and reads the latitude of its first
        // point.
        return ((PolylineOptions) m.getOverlays().get(0)).getPoints().get(0).latitude;
    }

    static void awaitLat(BaiduMap m, double lat) {
        // Waits until the map centre's latitude is within 1e-9 degrees of the given value.
        await(() -> m.getMapStatus() != null && Math.abs(m.getMapStatus().target.latitude - lat) < 1e-9);
    }

    static <T extends Activity> T click(T a, int id) {
        a.findViewById(id).performClick();
        idle();
        return a;
    }

    static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    static void submit(Activity a, String remark) {
        ((EditText) a.findViewById(R.id.etName)).setText(remark);
        click(a, R.id.tvConfirm);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    void offline() {
        // Clears the active network so connectivity checks find none.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @Test
    public void friendLocation() {
        follow();
        loc(0);
        // B has posted no location yet, so this first open only gives the no-location toast.
        awaitToast("该好友暂未使用定位");
        LocationActivity la = located();
        assertTrue(has(la, "小明：" + B) && has(la, "管理"));
        awaitLat(map(la), 30.25);
        // A single posted point yields exactly one overlay.
        assertEquals(1, map(la).getOverlays().size());
    }

    @Test
    public void offlineAndDemo() {
        offline();
        LocationActivity off = loc(0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(off, R.id.tvNavi);
        assertTrue(ShadowToast.showedToast("请连接网络"));
        // The no-location toast is the latest, so it came after the network toast; with two toasts
        // in total, the demo screen adds none.
        assertEquals("该好友暂未使用定位", toast());
        LocationActivity demo = loc(1);
        see(demo, "位置：北京市朝阳区北沙滩大屯路甲1号亚奥国际酒店");
        assertFalse(has(demo, "管理"));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void navigate() {
        LocationActivity la = located();
        click(la, R.id.tvNavi);
        press(BUTTON_POSITIVE);
        // The geo URI repeats the shown point as lat,lng for both the position and the query.
        assertEquals("geo:30.25,120.15?q=30.25,120.15", shadowOf(la).getNextStartedActivity().getDataString());
        // With checkActivities on, a start that resolves to no activity fails, which leads to the
        // no-navigation-app toast.
        shadowOf(app).checkActivities(true);
        click(la, R.id.tvNavi);
        press(BUTTON_POSITIVE);
        assertEquals("未找到可用的地图导航应用", toast());
    }

    @Test
    public void share() {
        LocationActivity la = located();
        click(la, R.id.tvShare);
        press(BUTTON_POSITIVE);
        // Sharing goes through a chooser, so the send intent is the chooser's EXTRA_INTENT.
        Intent send = shadowOf(la).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches(".*西湖.*30.25.*120.15.*"));
    }

    @Test
    public void remark() {
        LocationActivity la = located();
        click(la, R.id.tvManage);
        press(BUTTON_POSITIVE);
        FriendUpdateRemarkActivity r = open(la, FriendUpdateRemarkActivity.class);
        see(r, B);
        see(r, "小明");
        awaitLat(map(r), 30.25);
        // An empty remark and a five-character one are both rejected with a toast before any
        // request, the latter for the four-character limit.
        submit(r, "");
        assertEquals("请输入姓名备注", toast());
        submit(r, "小明小明小");
        assertEquals("姓名备注在四字以内", toast());
        // With the friendship deleted on the server, the next submit fails with the not-a-friend
        // toast; follow restores it by accepting request id 2.
        api().deleteFriend(new DeleteFriendDto().setOtherUserName(B));
        submit(r, "老王");
        awaitToast("该用户不是您的好友");
        follow();
        submit(r, "老王");
        awaitToast("修改成功");
        assertTrue(r.isFinishing() && has(la, "老王：" + B));
    }

    @Test
    public void delete() {
        follow();
        deviceReady();
        // The friend list in MainActivity is opened first, so the deletion below can be seen
        // bringing it down to zero rows.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.menu_friend);
        RecyclerView list = main.findViewById(R.id.recycler);
        await(() -> list.getAdapter().getItemCount() == 1);
        LocationActivity la = located();
        click(la, R.id.tvManage);
        // The negative button of the manage dialog leads to the delete confirmation.
        press(BUTTON_NEGATIVE);
        awaitDialog("是否删除该朋友？");
        press(BUTTON_POSITIVE);
        awaitToast("删除成功");
        assertTrue(la.isFinishing());
        await(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void history() {
        follow();
        // Today gets two of B's points and yesterday one.
        at(0, 30.25, 30.27);
        at(-1, 31.0);
        LocationActivity la = click(loc(0), R.id.tvHistory);
        HistoryActivity h = open(la, HistoryActivity.class);
        BaiduMap m = map(h);
        // The map centres on the midpoint of today's points, (30.25 + 30.27) / 2 = 30.26; the
        // polyline starts at 30.25 and overlay 2 is a marker at 30.27.
        awaitLat(m, 30.26);
        assertEquals(30.25, first(m), 0);
        assertEquals(30.27, ((MarkerOptions) m.getOverlays().get(2)).getPosition().latitude, 0);
        click(h, R.id.tvDay2);
        awaitLat(m, 31.0);
        click(h, R.id.tvDay3);
        // Day 3 has no points, so a toast is shown and every overlay is removed.
        awaitToast("没有找到前日历史轨迹记录");
        assertTrue(m.getOverlays().isEmpty());
        // A RESULT_OK coming back from history finishes the location screen as well.
        shadowOf(la).receiveResult(new Intent(la, HistoryActivity.class), Activity.RESULT_OK, null);
        assertTrue(la.isFinishing());
    }

    @Test
    public void zoomRule() {
        follow();
        // Day i gets the points 30 and 30 + d[i], so the centre is 30 + d[i] / 2; spans of 0.0181,
        // 0.0179 and 0 give zoom 13, 14 and 20, so the level changes between 0.0179 and 0.0181 and
        // a single spot gives 20.
        double[] d = {0.0181, 0.0179, 0};
        for (int i = 0; i < 3; i++)
            at(-i, 30, 30 + d[i]);
        HistoryActivity h = open(click(loc(0), R.id.tvHistory), HistoryActivity.class);
        int[] days = {R.id.tvDay1, R.id.tvDay2, R.id.tvDay3};
        float[] zooms = {13, 14, 20};
        for (int i = 0; i < 3; i++) {
            click(h, days[i]);
            awaitLat(map(h), 30 + d[i] / 2);
            assertEquals(zooms[i], map(h).getMapStatus().zoom, 0);
        }
    }

    @Test
    public void daySelection() {
        // The demo history of type 1 uses fixed points, so no follow or posted locations are
        // needed.
        HistoryActivity h = open(click(loc(1), R.id.tvHistory), HistoryActivity.class);
        BaiduMap m = map(h);
        assertEquals(40.001015, first(m), 0);
        click(h, R.id.tvDay2);
        assertEquals(39.994341, first(m), 0);
        MapStatus s = m.getMapStatus();
        // Clicking the day already selected leaves the same MapStatus object in place.
        click(h, R.id.tvDay2);
        assertSame(s, m.getMapStatus());
    }

    @Test
    public void combined() {
        follow();
        at(0, 30.25);
        // extra_bean carries B's phone; B has no remark yet, hence the unnamed title.
        Intent i = new Intent(app, LocationAndHistoryActivity.class).putExtra("extra_bean", B);
        Activity a = Robolectric.buildActivity(LocationAndHistoryActivity.class, i).setup().get();
        see(a, "还未命名  -  " + B);
        see(a, "管理");
        see(a, "位置：西湖");
        // Switch event 1 shows the history view and event 0 the location view again, checked by
        // which text is present.
        EventBus.getDefault().post(new LocationAndHistorySwitchEvent(1));
        idle();
        assertTrue(has(a, "今日") && !has(a, "位置：西湖"));
        EventBus.getDefault().post(new LocationAndHistorySwitchEvent(0));
        idle();
        assertTrue(!has(a, "今日") && has(a, "位置：西湖"));
        click(a, R.id.rightText);
        press(BUTTON_POSITIVE);
        submit(open(a, FriendUpdateRemarkActivity.class), "老王");
        see(a, "老王  -  " + B);
    }

    static LatLng bd(double lat, double lng) {
        // Uses the same converter from plain coordinates, so the expected latitude matches the one
        // the view was given.
        return new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(new LatLng(lat, lng)).convert();
    }

    static PanoramaView pano(LatLng p) {
        Activity h = Robolectric.setupActivity(Activity.class);
        PanoramaActivity.start(h, p);
        PanoramaActivity a = open(h, PanoramaActivity.class);
        see(a, "街景");
        return a.findViewById(R.id.panorama);
    }

    @Test
    public void streetView() {
        PanoramaView v = pano(new LatLng(30.25, 120.15));
        assertEquals(bd(30.25, 120.15).latitude, v.getLatitude(), 0);
        new LocalLocationStore(app).setLatitude(31);
        // With no point passed, the screen uses the latitude kept in LocalLocationStore; only the
        // latitude is compared.
        assertEquals(bd(31, 0).latitude, pano(null).getLatitude(), 0);
        Activity h = Robolectric.setupActivity(Activity.class);
        PanoramaActivity.start(h, null);
        ActivityController<PanoramaActivity> c = Robolectric.buildActivity(PanoramaActivity.class, shadowOf(h).getNextStartedActivity()).setup();
        PanoramaFragment f = (PanoramaFragment) c.get().getSupportFragmentManager().getFragments().get(0);
        c.destroy();
        // The SDK may report a load after the screen has closed.
        f.onLoadPanoramaEnd("{}");
        f.onLoadPanoramaError("");
        offline();
        // Offline, the panorama view is hidden and a toast explains why.
        assertEquals(View.GONE, pano(new LatLng(30.25, 120.15)).getVisibility());
        assertEquals("网络未连接", toast());
    }
}
