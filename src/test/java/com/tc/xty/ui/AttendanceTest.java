/*
 * Drives the attendance screens under Robolectric against a backend started anew for each test. A
 * test logs a user in, sets the next location fix through JVM system properties, builds an
 * activity and waits for its asynchronous loads. It then taps buttons and checks toasts, started
 * intents and services, locally stored values and the backend's tables. The check-in tests cover a
 * fix inside a range, one outside every range, location turned off, and a field user checking in
 * over Wi-Fi. The settings tests cover load, save, the auto-sign service and a save with the
 * backend stopped.
 */
package com.tc.xty.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jl.jlgtpt.R;
import com.tc.xty.TestServer;
import com.tc.xty.service.AutoSignService;
import com.tc.xty.utils.Constant;
import com.tc.xty.widget.CustomNumberPicker;
import com.tc.xty.widget.PositionDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.Set;
import java.util.function.Predicate;

import backend.Backend;

/** Attendance: check in (in range, out of range, location off, Wi-Fi), the records and the settings. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    /**
     * Shared application, used to reach system services and the shadow that records started
     * activities and services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // A fresh backend per test, so tables such as checkRecords start empty where the tests
        // expect it; tearDown stops it.
        backend = TestServer.start();
    }

    @After
    public void tearDown() {
        backend.stop();
        // These properties are JVM-wide, so clearing them keeps one test's fix out of the next
        // test.
        System.clearProperty("amap.latitude");
        System.clearProperty("amap.longitude");
        System.clearProperty("amap.address");
    }

    /** The location device's next fix. */
    static void locateAt(double lat, double lng, String address) {
        // All three must be set before the check-in screen is built, since checkInScreen waits for
        // this exact address to appear.
        System.setProperty("amap.latitude", String.valueOf(lat));
        System.setProperty("amap.longitude", String.valueOf(lng));
        System.setProperty("amap.address", address);
    }

    /** The check-in screen once the clock points are in and the location shown. */
    private CheckAttandanceActivity checkInScreen(String shownAddress) throws Exception {
        // setup() runs create, start and resume, so the screen sends its server and location
        // requests here.
        CheckAttandanceActivity a = Robolectric.buildActivity(CheckAttandanceActivity.class).setup().get();
        // The header shows the server time once the server has answered; the lambda yields null
        // until then, so waitFor keeps polling.
        TestServer.waitFor(() -> text(a, R.id.serverTimeKaoqin).startsWith("服务器当前时间") ? true : null);
        // Waits until the address label equals the expected text, so a click after this acts on
        // the fix set by locateAt.
        assertEquals(shownAddress, TestServer.waitFor(() -> shownAddress.equals(text(a, R.id.localAddress_kaoqin)) ? shownAddress : null));
        return a;
    }

    private static String text(android.app.Activity a, int id) {
        // The id must name a TextView on this screen; any other id fails with a cast or null
        // error.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String row(ListView list, int i, int id) {
        // Builds row i from the adapter with no view to reuse, so rows not laid out on screen can
        // be read too.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void checkInInsideRangeSavesAndShowsRecords() throws Exception {
        TestServer.login("1001", "zs1001");
        locateAt(39.9325, 116.4245, "唐山市丰润区钢厂路1号");  // about 60 m from K02's second range
        CheckAttandanceActivity a = checkInScreen("唐山市丰润区钢厂路1号");
        assertEquals("张三, 你好！", text(a, R.id.userName_kaoqin));
        // The two working periods are joined by two spaces; the label starts empty and fills once
        // the schedule arrives.
        assertEquals("08:00~12:00  13:30~17:30", TestServer.waitFor(() -> text(a, R.id.kaoqin_time).isEmpty() ? null : text(a, R.id.kaoqin_time)));
        // Locally stored keys are the user number plus a name, here under 1001_.
        assertEquals("1", Constant.queryLocalStoredValue(a, "1001_checkTimes"));
        assertEquals("13:30", Constant.queryLocalStoredValue(a, "1001_workStartP"));

        // Inside a range, the click saves a record and starts the records screen with flag Y.
        a.findViewById(R.id.imageBtn_kaoqin).performClick();
        Intent records = TestServer.nextStarted();
        assertEquals(CheckAttandanceDataActivity.class.getName(), records.getComponent().getClassName());
        assertEquals("Y", records.getStringExtra("flag"));
        // The saved record must name the clock point whose range held the fix, along with the
        // address shown.
        JSONObject saved = backend.table("checkRecords").getJSONObject(0);
        assertEquals("K02", saved.getString("clockNo"));
        assertEquals("唐山市丰润区钢厂路1号", saved.getString("address"));

        // Building the records screen from the started intent carries the flag over, which selects
        // the success message.
        CheckAttandanceDataActivity data = Robolectric.buildActivity(CheckAttandanceDataActivity.class, records).setup().get();
        assertEquals("打卡成功！", text(data, R.id.kaoqinData_msg));
        ListView list = (ListView) data.findViewById(R.id.listview_kaoqinData);
        TestServer.waitFor(() -> list.getAdapter());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("生产车间", row(list, 0, R.id.title));
        // The row shows the time part of factTime, which begins after the 11-character
        // date-and-space prefix.
        assertEquals(saved.getString("factTime").substring(11), row(list, 0, R.id.time));
    }

    @Test
    public void checkInOutsideEveryRangeShowsNearestDistance() throws Exception {
        TestServer.login("1002", "ls1002");
        locateAt(39.9087, 116.4075, "唐山市丰润区");  // about 850 m east of K01
        CheckAttandanceActivity a = checkInScreen("唐山市丰润区");
        a.findViewById(R.id.imageBtn_kaoqin).performClick();
        String toast = ShadowToast.getTextOfLatestToast();
        // Only the leading digit of the distance is fixed (8, matching about 850 m), because the
        // exact metres depend on the distance formula.
        assertTrue(toast, toast.startsWith("不在有效打卡范围内,离最近打卡点距离为8") && toast.endsWith(" 米，打卡无效！"));
        // Gives any late asynchronous work a moment, so the two negative checks below would catch
        // a screen started or a record saved by mistake.
        Thread.sleep(300);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(backend.table("checkRecords").isEmpty());
    }

    /** The clock ticker of the check-in page ends with the page. */
    @Test
    public void closedCheckInPageStopsItsClock() throws Exception {
        TestServer.login("1001", "zs1001");
        // Threads alive before the page are the baseline, so only threads the page starts are
        // counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<CheckAttandanceActivity> ctl = Robolectric.buildActivity(CheckAttandanceActivity.class).setup();
        // A thread counts as the clock when any frame of its stack belongs to
        // CheckAttandanceFragment.
        Predicate<Thread> clock = t -> Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().equals(CheckAttandanceFragment.class.getName()));
        // Exactly one such thread must be running while the page is open.
        TestServer.waitFor(() -> TestServer.threadsSince(before, clock) == 1 ? true : null);
        // Taking the page through pause, stop and destroy must end that thread.
        ctl.pause().stop().destroy();
        TestServer.waitFor(() -> TestServer.threadsSince(before, clock) == 0 ? true : null);
        assertEquals(0, TestServer.threadsSince(before, clock));
    }

    @Test
    public void locationOffAsksToTurnItOn() throws Exception {
        TestServer.login("1001", "zs1001");
        LocationManager lm = (LocationManager) app.getSystemService(LocationManager.class);
        // With both the GPS and network providers off, the screen shows a PositionDialog during
        // setup.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ActivityController<CheckAttandanceActivity> ctl = Robolectric.buildActivity(CheckAttandanceActivity.class).setup();
        PositionDialog dialog = (PositionDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The open button toasts a request and starts the system location settings.
        dialog.findViewById(R.id.go2_open).performClick();
        assertEquals("请开启GPS！", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // A pause and resume, as on returning from settings, with location still off; cancelling
        // the latest dialog gives up with a toast.
        ctl.pause().resume();
        ((PositionDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.cancel).performClick();
        assertEquals("无法获取您的位置信息，请您再次打开考勤页面，按照提示开启位置服务", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fieldUserChecksInByLocationAndOverWifi() throws Exception {
        TestServer.login("2002002", "sq2001");
        // This user is a field user, which changes what an out-of-range check-in does.
        assertEquals("Y", Constant.isOutUser(app));
        locateAt(39.9500, 116.4500, "唐山市路南区");  // outside every range
        CheckAttandanceActivity a = checkInScreen("唐山市路南区");
        // Out of every range, a field user still reaches the records screen, but with flag N, and
        // nothing is saved.
        a.findViewById(R.id.imageBtn_kaoqin).performClick();
        assertEquals("N", TestServer.nextStarted().getStringExtra("flag"));
        assertTrue(backend.table("checkRecords").isEmpty());

        // A connected Wi-Fi with a known network name; tapping the location icon refreshes the
        // shown address, which then names the network.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("JLGT-Office");
        shadowOf((WifiManager) app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        a.findViewById(R.id.image_location_kaoqin).performClick();
        assertTrue(text(a, R.id.localAddress_kaoqin).contains("JLGT-Office"));
        a.findViewById(R.id.imageBtn_kaoqin).performClick();
        Intent records = TestServer.nextStarted();
        assertEquals("Y", records.getStringExtra("flag"));
        JSONObject saved = backend.table("checkRecords").getJSONObject(0);
        assertEquals("02", saved.getString("checkStyle"));
        assertEquals("K01", saved.getString("clockNo"));

        CheckAttandanceDataActivity data = Robolectric.buildActivity(CheckAttandanceDataActivity.class, records).setup().get();
        ListView list = (ListView) data.findViewById(R.id.listview_kaoqinData);
        TestServer.waitFor(() -> list.getAdapter());
        assertEquals(1, list.getAdapter().getCount());
        // For this check-in the row's title is the saved address and its time is the whole
        // factTime, unlike the in-range row in the first test.
        assertEquals(saved.getString("address"), row(list, 0, R.id.title));
        assertEquals(saved.getString("factTime"), row(list, 0, R.id.time));
    }

    @Test
    public void noRecordsShowsNoData() throws Exception {
        TestServer.login("1002", "ls1002");
        // Opened without any intent extras, for a user with no records.
        CheckAttandanceDataActivity data = Robolectric.buildActivity(CheckAttandanceDataActivity.class).setup().get();
        ListView list = (ListView) data.findViewById(R.id.listview_kaoqinData);
        TestServer.waitFor(() -> list.getAdapter());
        // An empty result still gives one row, holding the no-data text, and the message line is
        // hidden.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("查无数据", row(list, 0, R.id.title));
        assertEquals(View.GONE, data.findViewById(R.id.kaoqinData_msg).getVisibility());
    }

    @Test
    public void settingsLoadSaveAndStartAutoSign() throws Exception {
        TestServer.login("1001", "zs1001");
        // setup() starts loading the saved settings; the picker reads 15 once they arrive.
        CheckAttandanceSetActivity a = Robolectric.buildActivity(CheckAttandanceSetActivity.class).setup().get();
        CustomNumberPicker on = (CustomNumberPicker) a.findViewById(R.id.remindOnMinitePicker);
        assertEquals(15, (int) TestServer.waitFor(() -> on.getValue() == 15 ? 15 : null));
        com.tc.xty.widget.EaseSwitchButton auto = (com.tc.xty.widget.EaseSwitchButton) a.findViewById(R.id.isAutoSwitcher);
        assertTrue(((com.tc.xty.widget.EaseSwitchButton) a.findViewById(R.id.isRemindOnDutySwitcher)).isSwitchOpen());
        // The loaded settings are mirrored to local storage under the user's prefix.
        assertEquals("15", Constant.queryLocalStoredValue(a, "1001_remindOnDuty"));

        // Turning auto sign on starts a service by action; the action must resolve to
        // AutoSignService.
        auto.performClick();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("xt.CHECKAUTOSIGN_SERVICE", service.getAction());
        assertEquals(AutoSignService.class.getName(), app.getPackageManager().resolveService(service, 0).serviceInfo.name);

        ((CustomNumberPicker) a.findViewById(R.id.remindOffMinitePicker)).setValue(20);
        a.findViewById(R.id.isShowLocationSwitcher).performClick();
        assertEquals("1", Constant.queryLocalStoredValue(a, "1001_showLocation"));
        a.findViewById(R.id.btn_checkSetSave).performClick();
        // Saving posts to the server and the toast comes asynchronously, hence the waitFor.
        assertEquals("保存成功！", TestServer.waitFor(ShadowToast::getTextOfLatestToast));
        assertEquals("1", Constant.queryLocalStoredValue(a, "1001_isAutoSign"));
        assertEquals("20", Constant.queryLocalStoredValue(a, "1001_remindOffDuty"));
        // Both the local copy and the backend's checkCustomSets row must hold the new values.
        JSONObject stored = backend.find("checkCustomSets", "checkPersonNo", "1001");
        assertEquals(1, stored.getIntValue("isAutoSign"));
        assertEquals(20, stored.getIntValue("remindOffDuty"));

        // A second tap turns auto sign off and stops the same service.
        auto.performClick();
        assertEquals("xt.CHECKAUTOSIGN_SERVICE", shadowOf(app).getNextStoppedService().getAction());
    }

    @Test
    public void settingsSaveWithTheServerUnreachableSaysSo() throws Exception {
        TestServer.login("1001", "zs1001");
        CheckAttandanceSetActivity a = Robolectric.buildActivity(CheckAttandanceSetActivity.class).setup().get();
        CustomNumberPicker on = (CustomNumberPicker) a.findViewById(R.id.remindOnMinitePicker);
        TestServer.waitFor(() -> on.getValue() == 15 ? true : null);
        // Stopping the backend after the load makes the save request fail, which must end in the
        // network-failure toast.
        backend.stop();
        a.findViewById(R.id.btn_checkSetSave).performClick();
        assertEquals("保存失败，检查网络是否通畅，稍后再试！", TestServer.waitFor(ShadowToast::getTextOfLatestToast));
    }
}
