/*
 * Robolectric tests of the app's start path, each run against a new backend that setUp starts with
 * TestServer.start and tearDown stops. Tests either build activities and read the intent they
 * start, or first put preferences into the state an earlier run or login leaves, through storeUser
 * or TestServer.login. Replies from the backend arrive asynchronously. Tests therefore pass
 * TestServer.waitFor a supplier that returns null until the expected state appears. Preferences
 * and configuration are read back through the shared application context.
 */
package com.tc.xty.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.jl.jlgtpt.R;
import com.tc.xty.TestServer;
import com.tc.xty.domain.User;
import com.tc.xty.utils.AsyncAppHandler;
import com.tc.xty.utils.CheckVersionTask;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.ServiceConfiguration;
import com.tc.xty.widget.EaseSwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;

/** The start path: splash, login, the main screen's app grid and the more-apps switches. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The Robolectric application context, used for every preference and configuration read and
     * write in these tests.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // A new backend for each test, so tickets, tables and users from one test never reach the
        // next.
        backend = TestServer.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * setup() takes the splash screen through create, start and resume. The intent it goes on to
     * start is then taken from TestServer.nextStarted.
     */
    private Intent splash() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return TestServer.nextStarted();
    }

    /** A user stored by an earlier run, with the conf that run loaded. */
    private void storeUser(String userNo) {
        // Loads the configuration first, then the user number, then the IM appkey.
        // storedUserWithoutImKeyLogsInAgain shows that without the appkey, splash goes to login
        // even with a stored user number.
        CheckVersionTask.initConfiguration(ctx, null, null);
        ServiceConfiguration.addConfguration(ctx, Constant.PREF_USER_JID, userNo);
        IMPrefsTools.setStringPrefs(ctx, "appkey", "jlgtpt");
    }

    @Test
    public void splashOpensLoginForNewUserAndLoadsConf() throws Exception {
        assertEquals(LoginActivity.class.getName(), splash().getComponent().getClassName());
        // An empty domain is mapped to null so that waitFor keeps polling until the configuration
        // load has written the backend's base address.
        assertEquals(backend.base(), TestServer.waitFor(() -> "".equals(Constant.getXtDomain(ctx)) ? null : Constant.getXtDomain(ctx)));
    }

    @Test
    public void splashOpensMainForStoredUserAndLoginWhenQuit() throws Exception {
        storeUser("1002");
        assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());
        // The sleep and the main-looper idle let a delayed reply to the stored user be delivered.
        // The null check then shows that it opened no further screen for 1002.
        Thread.sleep(1000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // 1004 has left the company: the quit-check reply opens the login screen over the main one
        storeUser("1004");
        // Both started screens are collected in a set, so the test passes in either order of the
        // main and login starts.
        java.util.Set<String> opened = new java.util.HashSet<>();
        opened.add(splash().getComponent().getClassName());
        opened.add(TestServer.nextStarted().getComponent().getClassName());
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(MainActivity.class.getName(), LoginActivity.class.getName())), opened);
    }

    @Test
    public void storedUserWithoutImKeyLogsInAgain() throws Exception {
        // Only the user number is stored. There is no configuration load and no appkey.
        ServiceConfiguration.addConfguration(ctx, Constant.PREF_USER_JID, "1002");
        assertEquals(LoginActivity.class.getName(), splash().getComponent().getClassName());
    }

    @Test
    public void emptyFieldShowsMessageAndSendsNothing() throws Exception {
        // Only the user number is filled in. The password stays empty.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user_no)).setText("1001");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入工号和密码！", ShadowToast.getTextOfLatestToast());
        // Gives a request, if one were sent, time to reach the backend before the tickets table is
        // checked for emptiness.
        Thread.sleep(300);
        assertTrue(backend.table("tickets").isEmpty());
        // Null and empty both count as no stored user.
        assertEquals("", Constant.getCurrentUserJid(ctx) == null ? "" : Constant.getCurrentUserJid(ctx));
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user_no)).setText("1001");
        ((EditText) login.findViewById(R.id.login_password)).setText("wrong");
        login.findViewById(R.id.login_btn).performClick();
        // The toast only appears once the server's refusal comes back, so it is polled rather than
        // read at once.
        assertEquals("工号或密码错误！", TestServer.waitFor(ShadowToast::getTextOfLatestToast));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(Constant.getCurrentUserJid(ctx));
    }

    /** Two logins handled before either reply is delivered: each gets its own, and a refused ticket login gives null. */
    @Test
    public void loginRequestsEachGetTheirOwnReply() throws Exception {
        // The configuration must be loaded before AsyncAppHandler can reach the backend.
        CheckVersionTask.initConfiguration(ctx, null, null);
        AtomicInteger posted = new AtomicInteger();
        // Counts every message put on the main queue through sendMessageAtTime, which Handler's
        // send and post methods end in. The test can then tell when both replies are queued
        // without running them.
        Handler main = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                posted.incrementAndGet();
                return super.sendMessageAtTime(msg, uptimeMillis);
            }
        };
        Map<String, Object> replies = new HashMap<>();
        AsyncAppHandler<String> app = new AsyncAppHandler<>(main, ctx);
        // Each reply is stored under the name of the service that produced it.
        app.setListener(replies::put);
        app.start();
        User good = new User("1001", null);
        good.setPassWord("zs1001");
        User wrong = new User("1001", null);
        wrong.setPassWord("wrong");
        // loginFirst gets the right password and login the wrong one, both for user 1001.
        app.queueRemoteService("loginFirst", Collections.<Object>singletonList(good));
        app.queueRemoteService("login", Collections.<Object>singletonList(wrong));
        // Polls for up to ten seconds until two messages are posted. The main looper is not idled
        // here, so both replies sit in the queue and neither is delivered yet.
        for (long end = System.currentTimeMillis() + 10000; posted.get() < 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // Idling runs the two queued messages, delivering both replies to the listener in one
        // pass.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(replies.get("loginFirst") instanceof org.json.JSONObject);
        assertTrue(((org.json.JSONObject) replies.get("loginFirst")).has("ticket"));
        // containsKey separates a reply that arrived as null from a reply that never arrived.
        assertTrue(replies.containsKey("login"));
        assertNull(replies.get("login"));
    }

    @Test
    public void goodLoginStoresUserAndOpensMain() throws Exception {
        Intent main = TestServer.login("1001", "zs1001");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Checks the clear-task bit on the intent that opens the main screen.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("1001", Constant.getCurrentUserJid(ctx));
        assertEquals("zs1001", Constant.getCurrentUserPassword(ctx));
        assertEquals("张三", Constant.getCurrentUser(ctx).getName());
        assertEquals("建龙钢铁", Constant.getCurrentUserCompanyName(ctx));
        assertEquals("N", Constant.isOutUser(ctx));
        assertEquals("1", ServiceConfiguration.getConfguration(ctx, "PREF_USER_ROLE"));
        assertEquals("Y", Constant.getFaceCheck(ctx));
        assertEquals("C01", ServiceConfiguration.getConfguration(ctx, "PRIVATE_CONTACT_ORG_ROOT_ID"));
        // The stored app list holds 16 entries after this login.
        assertEquals(16, JSONArray.parseArray(ServiceConfiguration.getConfguration(ctx, "myapplist")).size());
        assertEquals("jlgtpt", IMPrefsTools.getStringPrefs(ctx, "appkey"));
    }

    @Test
    public void gridShowsAppsWithLateBadgeAndOpensThem() throws Exception {
        TestServer.login("1001", "zs1001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.main_app_grid);
        ListAdapter apps = grid.getAdapter();
        // The 16 stored apps plus one more entry make 17. The last entry, at position 16, opens
        // MoreAppTabActivity below.
        assertEquals(17, apps.getCount());
        android.view.View late = apps.getView(1, null, grid);
        assertEquals("迟到说明", ((android.widget.TextView) late.findViewById(R.id.tv_item)).getText());
        // The badge on the entry at position 1 is set after a backend reply, so the test waits
        // until it becomes visible.
        TestServer.waitFor(() -> late.findViewById(R.id.msg_notify).getVisibility() == android.view.View.VISIBLE ? true : null);
        assertEquals(android.view.View.VISIBLE, late.findViewById(R.id.msg_notify).getVisibility());

        // The entry at position 0 opens the attendance screen with the app's name as an extra.
        apps.getView(0, null, grid).findViewById(R.id.msg_icon).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("com.tc.xty.ui.CheckAttandanceActivity", open.getComponent().getClassName());
        assertEquals("考勤打卡", open.getStringExtra("appName"));

        apps.getView(16, null, grid).findViewById(R.id.msg_icon).performClick();
        assertEquals(MoreAppTabActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchingAnAppOffAndOnShowsInGridOnReturn() throws Exception {
        TestServer.login("1001", "zs1001");
        ActivityController<MainActivity> mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        MoreAppTabActivity more = Robolectric.buildActivity(MoreAppTabActivity.class).setup().get();
        // Waits until the app list view can be found on the more-apps screen.
        ListView list = TestServer.waitFor(() -> (ListView) more.findViewById(R.id.lv_applist));
        android.view.View row = list.getAdapter().getView(1, null, list);
        assertEquals("迟到说明", ((android.widget.TextView) row.findViewById(R.id.tv_appdesc)).getText());
        EaseSwitchButton late = (EaseSwitchButton) row.findViewById(R.id.bt_appbtn);
        assertTrue(late.isSwitchOpen());

        // The first click switches the app off. Once the stored list no longer contains it, a
        // pause and resume makes the main screen reload its grid: 17 entries become 16.
        late.performClick();
        TestServer.waitFor(() -> ServiceConfiguration.getConfguration(ctx, "myapplist").contains("迟到说明") ? null : true);
        mainCtl.pause().resume();
        assertEquals(16, ((GridView) mainCtl.get().findViewById(R.id.main_app_grid)).getAdapter().getCount());

        // The second click switches it back on, so the stored list contains it again and the grid
        // returns to 17.
        late.performClick();
        TestServer.waitFor(() -> ServiceConfiguration.getConfguration(ctx, "myapplist").contains("迟到说明") ? true : null);
        mainCtl.pause().resume();
        assertEquals(17, ((GridView) mainCtl.get().findViewById(R.id.main_app_grid)).getAdapter().getCount());
    }

    @Test
    public void moreAppsOfACompanyWithoutAppsShowNoTabs() throws Exception {
        TestServer.login("1001", "zs1001");
        // The apps table is emptied after login, so the more-apps screen gets no apps. Both its
        // pager and its tab strip then stay empty.
        backend.table("apps").clear();
        MoreAppTabActivity more = Robolectric.buildActivity(MoreAppTabActivity.class).setup().get();
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) more.findViewById(R.id.id_page_vp);
        assertEquals(0, TestServer.waitFor(pages::getAdapter).getCount());
        assertEquals(0, ((android.view.ViewGroup) more.findViewById(R.id.swith_tab)).getChildCount());
    }
}
