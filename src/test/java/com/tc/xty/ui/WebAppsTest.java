/*
 * Robolectric tests of the screens that show web pages: the messages tab, the to-do list, news
 * channels, and pages that call back into the app through the JavascriptBean registered as
 * "AppObj". Each test starts a new backend and resets static state in setUp, then logs in as user
 * 1001. Helpers read the address a WebView last loaded through its shadow, fetch its bridge
 * object, and check that a ticket found in an address belongs to the expected employee in the
 * backend's tickets table. A bridge call is checked by the javascript: address the app loads back
 * into the page.
 */
package com.tc.xty.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jl.jlgtpt.R;
import com.tc.xty.TestServer;
import com.tc.xty.utils.CheckAttandanceManage;
import com.tc.xty.utils.JavascriptBean;
import com.tc.xty.utils.MobiLoginManager;
import com.tc.xty.utils.ServiceConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.function.Predicate;

import backend.Backend;

/** Messages tab, to-do list, news subscriptions and the web apps with their AppObj bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebAppsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestServer.start();
        // Clears a system property so that a value left by an earlier test does not carry over.
        System.clearProperty("camera.frame");
        // the ticket cache is static: a ticket of an earlier test's server is unknown to this one
        Field last = MobiLoginManager.class.getDeclaredField("lastAccessTime");
        last.setAccessible(true);
        // The null target works because the field is static.
        last.set(null, 0L);
        // Every test below starts logged in as 1001.
        TestServer.login("1001", "zs1001");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * setClass points the given intent at the activity type while keeping its extras. setup() then
     * brings the activity up to resumed.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static WebView web(Activity act, int id) {
        return (WebView) act.findViewById(id);
    }

    private static String loaded(Activity act, int id) {
        // This is null until the WebView has loaded something, which lets callers poll it with
        // waitFor.
        return shadowOf(web(act, id)).getLastLoadedUrl();
    }

    private static JavascriptBean bridge(Activity act, int id) {
        // The bridge object the activity registered under the name "AppObj".
        return (JavascriptBean) shadowOf(web(act, id)).getJavascriptInterface("AppObj");
    }

    private String ticketOf(String url, String empNo) {
        // Replaces the whole address with the value of its ticket parameter, up to the next '&' or
        // the end. For example, "…?empCode=1001&ticket=abc&x=1" gives "abc".
        String ticket = url.replaceAll(".*ticket=([^&]*).*", "$1");
        // The backend must have issued this ticket to the given employee.
        assertEquals(empNo, backend.find("tickets", "ticket", ticket).getString("empNo"));
        return ticket;
    }

    /** Taps the messages tab and waits for the to-do count on it. */
    private static String messagesTab(MainActivity main) throws Exception {
        main.findViewById(R.id.main_tab_message).performClick();
        TextView tab = (TextView) main.findViewById(R.id.main_tab_message);
        // The tab text gains a bracketed count only after the to-do reply arrives, as in 消息(2).
        // The test waits until a '(' appears.
        return TestServer.waitFor(() -> tab.getText().toString().contains("(") ? tab.getText().toString() : null);
    }

    /** Opens the to-do list; its page is the user's, with a ticket of his. */
    private void todoListIsOf(String empNo) throws Exception {
        TaskToDoList act = start(TaskToDoList.class, new Intent());
        // Waits for the page load, then checks that the address carries the employee number and is
        // followed by a ticket of that employee.
        String url = TestServer.waitFor(() -> loaded(act, R.id.to_do_list_webView));
        assertTrue(url, url.startsWith(backend.base() + "/mobileoffice/taskList.html?empCode=" + empNo + "&ticket="));
        ticketOf(url, empNo);
    }

    @Test
    public void messagesTabShowsTodoCountAndOpensItsEntries() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // User 1001 has two open items. The count shows both in the tab label and on the red
        // point.
        assertEquals("消息(2)", messagesTab(main));
        assertEquals("2", ((TextView) main.findViewById(R.id.small_red_point)).getText().toString());

        main.findViewById(R.id.need_todo).performClick();
        assertEquals(TaskToDoList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.message).performClick();
        assertEquals(LastNewsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.done).performClick();
        // The processed-work screen is only started after a wait, so the next started activity is
        // polled.
        Intent done = TestServer.waitFor(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(CommonWebView.class.getName(), done.getComponent().getClassName());
        assertEquals("已处理工作", done.getStringExtra("appName"));
        String url = done.getStringExtra("url");
        assertTrue(url, url.startsWith(backend.base() + "/mobileoffice/msgProcessed.html?empCode=1001&ticket="));
        ticketOf(url, "1001");
    }

    @Test
    public void todoListOpensTaskPageWithUserAndTicket() throws Exception {
        todoListIsOf("1001");
    }

    @Test
    public void todoListStaysOnOtherKeysAndListensOnceForDownloads() throws Exception {
        ActivityController<TaskToDoList> ctl = Robolectric.buildActivity(TaskToDoList.class, new Intent(ctx, TaskToDoList.class)).setup();
        TaskToDoList act = ctl.get();
        TestServer.waitFor(() -> loaded(act, R.id.to_do_list_webView));
        // A key other than back must leave the screen open.
        act.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(act.isFinishing());
        // After one pause and resume, act.receiver must appear exactly once among the registered
        // receivers. Resuming must not register it a second time.
        ctl.pause().resume();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.broadcastReceiver == act.receiver).count());
    }

    @Test
    public void processedWorkOnItsBuiltInAddressGoesOverHttps() throws Exception {
        // With this configuration entry emptied, the processed-work address falls back to a
        // built-in https one.
        ServiceConfiguration.addConfguration(ctx, "MOBILE_OFFICE_TASK_PROCESSED_LIST", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        messagesTab(main);
        main.findViewById(R.id.done).performClick();
        String url = TestServer.waitFor(() -> shadowOf(main).getNextStartedActivity()).getStringExtra("url");
        assertTrue(url, url.startsWith("https://portal.example/de/msgProcessed.html?empCode=1001&ticket="));
    }

    @Test
    public void todoItemsOfTheEmployeeAsked() throws Exception {
        String[] reply = new String[1];
        // The callback keeps the reply string that the handler receives as msg.obj.
        new CheckAttandanceManage(ctx).taksToDoList(new Handler(msg -> {
            reply[0] = (String) msg.obj;
            return true;
        }), "1001", "");
        // Waits for the reply, then reads the count and the title of the second item from its
        // "values" object.
        JSONObject values = JSON.parseObject(TestServer.waitFor(() -> reply[0])).getJSONObject("values");
        assertEquals(2, values.getIntValue("count"));
        assertEquals("出差审批：王五 北京2天", values.getJSONArray("todos").getJSONObject(1).getString("title"));
    }

    @Test
    public void nextUserAfterLogoutGetsOwnCountAndTodoList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("消息(2)", messagesTab(main));
        // Waits until the logout button exists and has its click listener before pressing it.
        main.findViewById(R.id.main_tab_me).performClick();
        TestServer.waitFor(() -> main.findViewById(R.id.btn_logout) != null && main.findViewById(R.id.btn_logout).hasOnClickListeners() ? true : null);
        main.findViewById(R.id.btn_logout).performClick();

        // After 1002 logs in, the count and the to-do list must be 1002's own, with none of 1001's
        // state carried over.
        TestServer.login("1002", "ls1002");
        assertEquals("消息(1)", messagesTab(Robolectric.buildActivity(MainActivity.class).setup().get()));
        todoListIsOf("1002");
    }

    private static int tabs(LastNewsActivity act) {
        ViewPager pager = (ViewPager) act.findViewById(R.id.lastNews_viewFlipper);
        // Before the channels load, the pager has no adapter. That counts as zero tabs.
        return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    private static String tabName(LastNewsActivity act, int i) {
        // The first child of the horizontal scroll view holds one label per tab, in tab order.
        ViewGroup labels = (ViewGroup) ((ViewGroup) act.findViewById(R.id.horizontalScrollView1)).getChildAt(0);
        return ((TextView) labels.getChildAt(i)).getText().toString();
    }

    @Test
    public void newsTabsFollowSubscribeAndUnsubscribe() throws Exception {
        org.robolectric.android.controller.ActivityController<LastNewsActivity> ctl = Robolectric.buildActivity(LastNewsActivity.class).setup();
        LastNewsActivity news = ctl.get();
        TestServer.waitFor(() -> tabs(news) == 2 ? true : null);
        assertEquals("通知公告", tabName(news, 1));
        WebView first = (WebView) ((ViewPager) news.findViewById(R.id.lastNews_viewFlipper)).getChildAt(0);
        // The first tab's page gets the user's number, channel id 1, name and company in its
        // address.
        assertTrue(shadowOf(first).getLastLoadedUrl().startsWith(backend.base() + "/pages/oa/public/infomation.html?empNo=1001&typeId=1&empName=张三&compId=C01"));
        news.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(news.isFinishing());

        news.findViewById(R.id.subscribeImageAdd).performClick();
        Intent edit = shadowOf(news).getNextStartedActivity();
        // The channel editor is built from the intent that the subscribe icon started.
        ChannelActivity channels = Robolectric.buildActivity(ChannelActivity.class, edit).setup().get();
        ListView mine = (ListView) channels.findViewById(R.id.channel_my);
        ListView more = (ListView) channels.findViewById(R.id.channel_more);
        assertEquals("行业资讯", more.getAdapter().getItem(0));
        // Subscribing to the first channel in "more" takes "mine" from 2 to 3 channels. Removing
        // the first of "mine" brings it back to 2, so the backend stores channels 2 and 3 for
        // 1001.
        more.performItemClick(null, 0, 0);
        TestServer.waitFor(() -> mine.getAdapter().getCount() == 3 ? true : null);
        mine.performItemClick(null, 0, 0);
        TestServer.waitFor(() -> mine.getAdapter().getCount() == 2 ? true : null);
        assertEquals("[\"2\",\"3\"]", backend.db.getJSONObject("newsSubscriptions").getJSONArray("1001").toString());
        channels.finish();
        // Closing the editor reports result code 200 with isChanged set, which tells the news
        // screen to reload.
        assertEquals(200, shadowOf(channels).getResultCode());
        assertTrue(shadowOf(channels).getResultIntent().getBooleanExtra("isChanged", false));

        // After a pause and resume, the tabs are rebuilt from the new subscriptions: the former
        // second tab moves to position 0 and the new channel takes position 1.
        ctl.pause().resume();
        TestServer.waitFor(() -> tabs(news) == 2 && "行业资讯".equals(tabName(news, 1)) ? true : null);
        assertEquals("通知公告", tabName(news, 0));
        assertEquals("行业资讯", tabName(news, 1));
    }

    @Test
    public void webViewBridgeHandsThePickedMemberToThePageAndGoesHome() throws Exception {
        // The page address and title come straight from the url and appName extras.
        CommonWebView act = start(CommonWebView.class, new Intent().putExtra("appName", "报表").putExtra("url", backend.base() + "/pages/other/maolian/public/report.html"));
        assertEquals(backend.base() + "/pages/other/maolian/public/report.html", loaded(act, R.id.webPaveView));
        assertEquals("报表", ((TextView) act.findViewById(R.id.webPageTitle)).getText().toString());
        JavascriptBean bean = bridge(act, R.id.webPaveView);

        // selectEmp opens the contact picker with single choice set.
        bean.selectEmp();
        Intent pick = shadowOf(act).getNextStartedActivity();
        assertEquals(GroupContactsActivity.class.getName(), pick.getComponent().getClassName());
        assertTrue(pick.getBooleanExtra("isSignleChecked", false));
        // The picked member comes back with a nickname that contains an apostrophe. The app
        // escapes it with a backslash, so the javascript: call keeps both arguments intact.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("newmembers", new String[]{"1002"}).putExtra("nicknames", new String[]{"O'Neil"}));
        assertEquals("javascript:setAuditor('1002','O\\'Neil')", loaded(act, R.id.webPaveView));
        // A volume key leaves the screen open. Only backHome from the page finishes it.
        act.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(act.isFinishing());
        bean.backHome();
        assertTrue(act.isFinishing());
    }

    private static PopupWindow popup(Activity act, int moreId) {
        // Taps the screen's "more" icon, then takes the popup window shown last.
        act.findViewById(moreId).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void auditScreensLoadListsFilterAndSetThePickedAuditor() throws Exception {
        AuditActivity audit = start(AuditActivity.class, new Intent());
        String list = backend.base() + "/pages/oa/oaMMyAuditList.html";
        // The audit list opens on status=un. The popup's "all" entry reloads the same page with
        // status=all.
        assertEquals(list + "?status=un", loaded(audit, R.id.wv_auditlist));
        popup(audit, R.id.iv_auditmore).getContentView().findViewById(R.id.tv_audit_all).performClick();
        assertEquals(list + "?status=all", loaded(audit, R.id.wv_auditlist));
        bridge(audit, R.id.wv_auditlist).selectEmp();
        Intent pick = shadowOf(audit).getNextStartedActivity();
        shadowOf(audit).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("newmembers", new String[]{"1002"}).putExtra("nicknames", new String[]{"O'Neil"}));
        assertEquals("javascript:setAuditor('1002','O\\'Neil')", loaded(audit, R.id.wv_auditlist));

        AuditFormActivity forms = start(AuditFormActivity.class, new Intent());
        assertEquals(backend.base() + "/pages/oa/oaMAuditFormList.html", loaded(forms, R.id.wv_formlist));
        bridge(forms, R.id.wv_formlist).selectEmp();
        shadowOf(forms).receiveResult(shadowOf(forms).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("newmembers", new String[]{"1002"}).putExtra("nicknames", new String[]{"O'Neil"}));
        assertEquals("javascript:setAuditor('1002','O\\'Neil')", loaded(forms, R.id.wv_formlist));
        // The form list's popup opens AuditMyFormActivity, built here from that intent. It opens
        // on status=100. Its own popup entry switches to status=300 and closes the popup.
        popup(forms, R.id.iv_myformmore).getContentView().findViewById(R.id.tv_myform_all).performClick();
        Intent mine = shadowOf(forms).getNextStartedActivity();
        AuditMyFormActivity my = Robolectric.buildActivity(AuditMyFormActivity.class, mine).setup().get();
        assertEquals(backend.base() + "/pages/oa/oaMMyFormList.html?status=100", loaded(my, R.id.wv_myformlist));
        assertTrue(web(my, R.id.wv_myformlist).getSettings().getJavaScriptEnabled());
        PopupWindow menu = popup(my, R.id.iv_myformmore);
        assertEquals("审批中", ((TextView) menu.getContentView().findViewById(R.id.tv_audit_ok)).getText().toString());
        menu.getContentView().findViewById(R.id.tv_audit_ok).performClick();
        assertEquals(backend.base() + "/pages/oa/oaMMyFormList.html?status=300", loaded(my, R.id.wv_myformlist));
        assertFalse(menu.isShowing());
    }

    @Test
    public void warehouseOpensOnlyThePagesTheUserMayUse() throws Exception {
        WarehouseActivity act = start(WarehouseActivity.class, new Intent());
        // Taps the report entry on each poll until a screen starts, because the entries only open
        // once the user's permissions have arrived.
        Intent report = TestServer.waitFor(() -> {
            act.findViewById(R.id.mange_report_ll).performClick();
            return shadowOf(act).getNextStartedActivity();
        });
        assertEquals(CommonWebView.class.getName(), report.getComponent().getClassName());
        assertEquals(backend.base() + "/pages/other/maolian/public/report.html", report.getStringExtra("url"));
        act.findViewById(R.id.warehouse_out_ll).performClick();
        Intent out = shadowOf(act).getNextStartedActivity();
        // The warehouse-out page gets the user number and password as u and p.
        assertEquals(backend.base() + "/weight/jlwb/warehouse/web/wh12WareOut.html?u=1001&p=zs1001", out.getStringExtra("url"));
        CommonWebView page = start(CommonWebView.class, out);
        // scanData starts the scanner. The camera helpers make it read a code and return the
        // result, and the code is then passed to the named page function.
        bridge(page, R.id.webPaveView).scanData("onScan");
        MeTest.cameraSees("KW-000123");
        MeTest.scan(page, shadowOf(page).getNextStartedActivity());
        assertEquals("javascript:onScan('KW-000123')", loaded(page, R.id.webPaveView));
        // a scanned address keeps its %-escapes: the javascript: address is decoded once
        bridge(page, R.id.webPaveView).scanData("onScan");
        // Here the scan result is delivered directly. "%20" arrives in the page call as "%2520":
        // its '%' is written as "%25", and the single decode of the javascript: address turns it
        // back into "%20".
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("function", "onScan").putExtra("codedContent", "https://wh.example/kw?id=A%2001"));
        assertEquals("javascript:onScan('https://wh.example/kw?id=A%252001')", loaded(page, R.id.webPaveView));
        assertFalse(page.isFinishing());

        act.findViewById(R.id.warehouse_back_product_ll).performClick();
        // The returns entry opens nothing and only shows a toast, because this user lacks that
        // permission.
        assertNull(shadowOf(act).getNextStartedActivity());
        assertEquals("请联系管理员开通权限！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void watchWindowTakesTheAddressThePageHandsOverPlaysAndClears() throws Exception {
        WatchActivity empty = start(WatchActivity.class, new Intent());
        empty.findViewById(R.id.iv_add2).performClick();
        Intent list = shadowOf(empty).getNextStartedActivity();
        // With no stored address, position 2's add button opens the watch list for position 2 with
        // the user and company.
        assertEquals(backend.base() + "/pages/other/watch/public/watchList.html?positionId=2&empNo=1001&compId=C01", list.getStringExtra("url"));

        CommonWebView page = start(CommonWebView.class, list);
        page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(page.isFinishing());
        // playUrl stores the address under PLAY_POS_ plus the given position, finishes the page
        // and starts the watch screen.
        bridge(page, R.id.webPaveView).playUrl("rtsp://127.0.0.1:8554/store", "2");
        assertTrue(page.isFinishing());
        assertEquals("rtsp://127.0.0.1:8554/store", PreferenceManager.getDefaultSharedPreferences(ctx).getString("PLAY_POS_2", null));
        WatchActivity watch = Robolectric.buildActivity(WatchActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // Position 2 now has an address, so its add button is hidden while position 1's stays
        // visible.
        assertEquals(View.GONE, watch.findViewById(R.id.iv_add2).getVisibility());
        assertEquals(View.VISIBLE, watch.findViewById(R.id.iv_add1).getVisibility());
        View play = watch.findViewById(R.id.iv_play2);
        // The play button is pressed only if playback has not already hidden it. Either way, the
        // video view must hold the stored address.
        if (play.getVisibility() == View.VISIBLE) {
            play.performClick();
        }
        assertEquals("rtsp://127.0.0.1:8554/store", shadowOf((VideoView) watch.findViewById(R.id.vv_play2)).getVideoURIString());

        WatchActivity again = start(WatchActivity.class, new Intent());
        // clearConf removes the stored address and brings back position 2's add button in place of
        // its play button.
        again.clearConf(null);
        assertEquals("清除成功！", ShadowToast.getTextOfLatestToast());
        assertNull(PreferenceManager.getDefaultSharedPreferences(ctx).getString("PLAY_POS_2", null));
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_add2).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.iv_play2).getVisibility());
    }

    @Test
    public void closedWatchScreenStopsItsNetSpeedTimer() throws Exception {
        // Threads that existed before the screen opened are left out of the counts below.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<WatchActivity> ctl = Robolectric.buildActivity(WatchActivity.class).setup();
        // A java.util.Timer thread that is given no name of its own is named "Timer-" plus a
        // number.
        Predicate<Thread> timer = t -> t.getName().startsWith("Timer-");
        // Opening the screen adds exactly one timer thread. Destroying the screen must remove it
        // again.
        TestServer.waitFor(() -> TestServer.threadsSince(before, timer) == 1 ? true : null);
        ctl.get().findViewById(R.id.iv_add1).performClick();
        ctl.pause().stop().destroy();
        TestServer.waitFor(() -> TestServer.threadsSince(before, timer) == 0 ? true : null);
        assertEquals(0, TestServer.threadsSince(before, timer));
    }

    @Test
    public void productScanOpensTheOrderOfTheScannedBill() throws Exception {
        ShanxiActivity act = start(ShanxiActivity.class, new Intent());
        // The screen starts the product scan page as soon as it opens, passing the user number.
        Intent scanPage = shadowOf(act).getNextStartedActivity();
        assertEquals(backend.base() + "/pages/other/shanxi/public/scanProduct.html?empNo=1001", scanPage.getStringExtra("url"));
        CommonWebView page = Robolectric.buildActivity(CommonWebView.class, scanPage).setup().get();
        bridge(page, R.id.webPaveView).scanSxTwoCode();
        // The camera reads the bill number. The scan page then finishes with result code 200.
        MeTest.cameraSees("SX20240305001");
        MeTest.scan(page, shadowOf(page).getNextStartedActivity());
        assertTrue(page.isFinishing());
        assertEquals(200, shadowOf(page).getResultCode());
        // The scan page's result is handed back to the first screen, which then opens the order
        // page for the scanned bill number.
        shadowOf(act).receiveResult(scanPage, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals(backend.base() + "/pages/other/shanxi/public/orderInfo.html?billNo=SX20240305001&empNo=1001",
                shadowOf(act).getNextStartedActivity().getStringExtra("url"));
    }
}
