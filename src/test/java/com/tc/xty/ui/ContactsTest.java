/*
 * Robolectric tests drive the contact screens against a local test backend that each test starts
 * and logs into as user 1001 before building any activity, and stops afterwards. Each test opens a
 * screen, acts on it through view clicks, adapter calls, scroll callbacks and key events, then
 * checks the started intents, clipboard text, toasts, result intents, backend tables or worker
 * threads. Static helpers find rows in list views, drawing off-screen rows through the adapter,
 * tap them, report a scroll to the end so a paged list loads its next page, and build a context
 * menu item with adapter menu info. Thread checks take a snapshot of live threads first and then
 * count only the later worker threads by name.
 */
package com.tc.xty.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jl.jlgtpt.R;
import com.tc.xty.TestServer;
import com.tc.xty.domain.EaseUser;
import com.tc.xty.domain.User;
import com.tc.xty.utils.AsyncEnterpriseContactHandler;
import com.tc.xty.utils.LoadListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Set;

import backend.Backend;

/** Contacts tab, enterprise contacts, contact profile, search, member picker and other companies. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * The Robolectric application context, used for the clipboard service and for the explicit
     * intents given to buildActivity.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Handle from TestServer.start; tests use it to edit employee records, reroute a path, query
     * tables and stop the server in tearDown.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // A server is started for each test before logging in, and tearDown stops it, so one
        // test's edits to records or routes stay out of later tests.
        backend = TestServer.start();
        TestServer.login("1001", "zs1001");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The list once its adapter holds count rows (rows laid out). */
    private static <T extends ListView> T rows(T list, int count) throws Exception {
        // Footer views are subtracted, so a LoadListView's loading footer is not counted: a first
        // page of 10 rows plus one footer gives an adapter count of 11, and 11 - 1 = 10. The
        // lambda yields null until the count matches and at least one child is laid out, so the
        // list is returned only when it is ready.
        return TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == count
                && list.getChildCount() > 0 ? list : null);
    }

    /** The row shown at position, drawn by the list's adapter when it lies below the screen. */
    private static View row(AdapterView<?> list, int position) {
        // Children are indexed from the first visible position, so position 5 with first visible 2
        // reads child 3; when that is null the adapter draws a new view with no view to recycle.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return row != null ? row : list.getAdapter().getView(position, null, list);
    }

    private static String text(AdapterView<?> list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static void tap(AdapterView<?> list, int position) {
        // The row's position is also passed as its item id.
        list.performItemClick(row(list, position), position, position);
    }

    /** Scrolls a load list to its bottom, as the user does to load the next page. */
    private static void scrollToEnd(LoadListView list) {
        // Reporting first visible 0 with n visible rows out of n total tells the list its last row
        // is on screen.
        int n = list.getAdapter().getCount();
        list.onScroll(list, 0, n, n);
        // Scroll state 0 is SCROLL_STATE_IDLE; it is reported after the position, so the list
        // stops scrolling with its last row already visible.
        list.onScrollStateChanged(list, 0);
    }

    /** The context menu's "复制联系方式" item as chosen on a long-pressed row. */
    private static MenuItem copyItem(AdapterView<?> list, int position) {
        View row = row(list, position);
        // The item id is Menu.FIRST, and the overridden getMenuInfo supplies the
        // AdapterContextMenuInfo a real long press would attach, with the row, its position, and
        // the position again as id.
        return new RoboMenuItem(Menu.FIRST) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(row, position, position);
            }
        };
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass returns the same intent, so the caller's extras reach the activity; setup takes
        // it through create, start and resume.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    @Test
    public void contactsTabOpensCompanyDepartmentAndSearch() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_contact).performClick();
        // Polled because the contact tab's company entry may not exist right after the tab is
        // clicked.
        View company = TestServer.waitFor(() -> main.findViewById(R.id.rl_comp_contact));
        company.performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each later call sees
        // only newer starts.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(EnterpriseContactActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("ROOT", open.getStringExtra("ARG_FROM_ORG"));

        TextView dept = (TextView) main.findViewById(R.id.tv_dept_contact);
        assertEquals("建龙钢铁", dept.getText().toString());
        dept.performClick();
        assertEquals("C01", shadowOf(main).getNextStartedActivity().getStringExtra("ARG_FROM_ORG"));

        EditText query = (EditText) main.findViewById(R.id.query);
        // Typing alone starts SearchActivity with the typed text, and the field is then empty, as
        // asserted.
        query.setText("王");
        open = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("王", open.getStringExtra("searchContext"));
        assertEquals("", query.getText().toString());
    }

    @Test
    public void enterpriseTreeDrillsPagesCopiesAndGoesBack() throws Exception {
        EnterpriseContactActivity act = start(EnterpriseContactActivity.class,
                new Intent().putExtra("ARG_FROM_ORG", "ROOT").putExtra("LIFE_USER_Y_N", "N"));
        LoadListView list = (LoadListView) act.findViewById(R.id.enterprise_contact_listview);
        AdapterView<?> path = (AdapterView<?>) act.findViewById(R.id.enterprise_conatct_hlistview);
        // The root level lists two organisations.
        assertEquals("建龙钢铁", text(rows(list, 2), 0, R.id.item_org_dept_name));

        // The first tap opens the company's three departments and adds a second entry to the path
        // bar. The next tap opens a department's first page of 10 employees, titled name, two
        // spaces, then post.
        tap(list, 0);
        assertEquals("技术部", text(rows(list, 3), 2, R.id.item_org_dept_name));
        assertEquals(2, path.getAdapter().getCount());
        tap(list, 0);
        assertEquals("张三  车间主任", text(rows(list, 10), 0, R.id.title));
        assertEquals(3, path.getAdapter().getCount());
        // Scrolling to the end loads the second page: 12 rows, so the last index is 11.
        scrollToEnd(list);
        rows(list, 12);
        assertEquals("沈六", ((User) list.getAdapter().getItem(11)).getName());

        // The forged copy item on row 1 puts the mobile number of 李四 on the clipboard, after his
        // name and "的电话：".
        act.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, copyItem(list, 1));
        assertEquals("李四的电话：13800001002",
                ((ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        // Row 0 now opens the profile with the serialized User whose jid is 1001.
        tap(list, 0);
        Intent profile = shadowOf(act).getNextStartedActivity();
        assertEquals("1001", ((User) profile.getSerializableExtra("ARG_FROM_USER")).getJid());

        // Back goes up one level to the three departments and drops the last path entry. Tapping
        // the first path entry then jumps to the root, and back at the root finishes the activity.
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        rows(list, 3);
        assertEquals(2, path.getAdapter().getCount());
        tap(path, 0);
        assertEquals("建龙物流", text(rows(list, 2), 1, R.id.item_org_dept_name));
        assertEquals(1, path.getAdapter().getCount());
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(act.isFinishing());
    }

    /** The employee list of the company's first department, opened from the root. */
    private static LoadListView firstDepartment(EnterpriseContactActivity act) throws Exception {
        // Each rows call waits for a level to load before the next tap, so the tap lands on the
        // new level and not on the one before it.
        LoadListView list = (LoadListView) act.findViewById(R.id.enterprise_contact_listview);
        tap(rows(list, 2), 0);
        tap(rows(list, 3), 0);
        return rows(list, 10);
    }

    @Test
    public void employeeWithoutPostNameIsListed() throws Exception {
        // The record of employee 1001 loses its postName field; the title keeps the name and the
        // two-space separator with nothing after it.
        backend.employee("1001").remove("postName");
        LoadListView list = firstDepartment(start(EnterpriseContactActivity.class,
                new Intent().putExtra("ARG_FROM_ORG", "ROOT").putExtra("LIFE_USER_Y_N", "N")));
        assertEquals("张三  ", text(list, 0, R.id.title));
    }

    /** Resuming the screen and loading pages leave one request thread, not one per resume or page. */
    @Test
    public void enterpriseContactsKeepOneRequestThread() throws Exception {
        // The snapshot lets workersSince count only threads created during this test.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<EnterpriseContactActivity> ctl = Robolectric.buildActivity(EnterpriseContactActivity.class,
                new Intent().putExtra("ARG_FROM_ORG", "ROOT").putExtra("LIFE_USER_Y_N", "N")).setup();
        LoadListView list = firstDepartment(ctl.get());
        // A pause and resume runs onResume again; one worker must remain after it and after the
        // next page loads.
        ctl.pause().resume();
        scrollToEnd(list);
        rows(list, 12);
        // Waited for because thread starts and exits take time to show in the live thread set.
        TestServer.waitFor(() -> workersSince(before) == 1 ? true : null);
        assertEquals(1, workersSince(before));
    }

    /**
     * The User carries only jid, name and mobile; the email, department, post and landline checked
     * in the profile rows come from the backend.
     */
    private static User user(String jid, String name, String mobile) {
        User user = new User();
        user.setJid(jid);
        user.setName(name);
        user.setMobile(mobile);
        return user;
    }

    @Test
    public void profileShowsDetailsAvatarAndStartsCallSmsMail() throws Exception {
        ContactProfileActivity act = start(ContactProfileActivity.class,
                new Intent().putExtra("ARG_FROM_USER", user("1001", "张三", "13800001001")));
        assertEquals("张三", ((TextView) act.findViewById(R.id.tv_contact_name)).getText().toString());
        // The phone field shows the jid, not the mobile, as asserted.
        assertEquals("1001", ((TextView) act.findViewById(R.id.tv_contact_phone)).getText().toString());
        ListView detail = rows((ListView) act.findViewById(R.id.user_profile_listview), 5);
        // Pairs of {value, label} in row order: mail, department, post, landline, mobile.
        String[][] expected = { { "1001@jlgt.example", "E-mail" }, { "生产部", "部门" }, { "车间主任", "职位" },
                { "0311-80001001", "座机" }, { "13800001001", "手机" } };
        for (int i = 0; i < 5; i++) {
            assertArrayEquals(expected[i], new String[] { text(detail, i, R.id.title), text(detail, i, R.id.telphone_number) });
        }

        // Row 0 sends mail with ACTION_SENDTO, row 3 dials the landline, the call button starts
        // ACTION_CALL for the mobile, and the message button opens smsto with a body of the name
        // and a colon.
        tap(detail, 0);
        Intent mail = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:1001@jlgt.example", mail.getDataString());
        tap(detail, 3);
        assertEquals("tel:0311-80001001", shadowOf(act).getNextStartedActivity().getDataString());
        act.findViewById(R.id.ll_calling).performClick();
        Intent call = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800001001", call.getDataString());
        act.findViewById(R.id.ll_send_message).performClick();
        Intent sms = shadowOf(act).getNextStartedActivity();
        assertEquals("smsto:13800001001", sms.getDataString());
        assertEquals("张三:", sms.getStringExtra("sms_body"));

        View avatar = act.findViewById(R.id.tv_avatar);
        String photo = backend.base() + "/hr/emp/photoFile.do?empNo=1001";
        // The click is repeated inside the wait, since the photo address may not be loaded yet;
        // each attempt takes the next started intent and accepts it only when its data is the
        // photo URL.
        Intent view = TestServer.waitFor(() -> {
            avatar.performClick();
            Intent i = shadowOf(act).getNextStartedActivity();
            return i != null && photo.equals(i.getDataString()) ? i : null;
        });
        assertEquals("image/*", view.getType());
        // the photo is kept for the next time the profile opens
        File cached = new File(Environment.getExternalStorageDirectory(), "jlgtpt/1001.jpg");
        assertNotNull(TestServer.waitFor(() -> cached.length() > 0 ? true : null));
    }

    @Test
    public void profileRebuiltOnRotationShowsEachDetailOnceWithItsIcon() throws Exception {
        ActivityController<ContactProfileActivity> profile = Robolectric.buildActivity(ContactProfileActivity.class,
                new Intent(ctx, ContactProfileActivity.class).putExtra("ARG_FROM_USER", user("1001", "张三", "13800001001"))).setup();
        rows((ListView) profile.get().findViewById(R.id.user_profile_listview), 5);

        // recreate rebuilds the activity as a rotation does, so profile.get() now returns a new
        // instance and the list is looked up again.
        profile.recreate();
        ListView detail = TestServer.waitFor(() -> {
            ListView list = (ListView) profile.get().findViewById(R.id.user_profile_listview);
            return list.getAdapter() != null ? list : null;
        });
        assertEquals(5, detail.getAdapter().getCount());
        // The view for row 0, the email row, is passed in as the recycled view for row 3, the
        // landline row; the redrawn row must show the call icon and hide the mail icon.
        View landline = detail.getAdapter().getView(3, detail.getAdapter().getView(0, null, detail), detail);
        assertEquals(View.VISIBLE, landline.findViewById(R.id.image_phone_call).getVisibility());
        assertEquals(View.GONE, landline.findViewById(R.id.iv_email_send_img).getVisibility());
    }

    @Test
    public void avatarWithoutPhotoAddressOpensNothing() throws Exception {
        // An empty jid gives the avatar no photo address to open.
        ContactProfileActivity act = start(ContactProfileActivity.class, new Intent().putExtra("ARG_FROM_USER", user("", "张三", "13800001001")));
        act.findViewById(R.id.tv_avatar).performClick();
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    /** The worker threads of the contact screens started since the snapshot and still alive. */
    private static long workersSince(Set<Thread> before) {
        // Threads are matched by the exact name "AsyncEnterpriseContactHandler".
        return TestServer.threadsSince(before, t -> t.getName().equals("AsyncEnterpriseContactHandler"));
    }

    @Test
    public void closedPickerAndProfileEndTheirWorkerThreads() throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<GroupEnterpriseContactActivity> picker = Robolectric.buildActivity(GroupEnterpriseContactActivity.class,
                new Intent(ctx, GroupEnterpriseContactActivity.class).putExtra("ARG_FROM_ORG", "ROOT").putExtra("LIFE_USER_Y_N", "N")).setup();
        ListView list = rows((ListView) picker.get().findViewById(R.id.enterprise_contact_listview), 2);
        tap(list, 0);
        rows(list, 3);
        // The picker is destroyed after drilling one level, then a profile is loaded and
        // destroyed; both must end their workers, so the count falls back to 0.
        picker.pause().stop().destroy();
        ActivityController<ContactProfileActivity> profile = Robolectric.buildActivity(ContactProfileActivity.class,
                new Intent(ctx, ContactProfileActivity.class).putExtra("ARG_FROM_USER", user("1002", "李四", "13800001002"))).setup();
        rows((ListView) profile.get().findViewById(R.id.user_profile_listview), 5);
        profile.pause().stop().destroy();
        TestServer.waitFor(() -> workersSince(before) == 0 ? true : null);
        assertEquals(0, workersSince(before));
    }

    @Test
    public void profileOfShortNumberShowsMessageInsteadOfCalling() throws Exception {
        ContactProfileActivity act = start(ContactProfileActivity.class,
                new Intent().putExtra("ARG_FROM_USER", user("1017", "朱九", "66017")));
        ListView detail = rows((ListView) act.findViewById(R.id.user_profile_listview), 5);
        // Mobile 66017 has five digits; tapping the mobile row or the call button both toast the
        // same message and start no intent.
        tap(detail, 4);
        assertEquals("找不到电话呢....", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        act.findViewById(R.id.ll_calling).performClick();
        assertEquals("找不到电话呢....", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void searchShowsTopThreeThenPagesAndOpensProfile() throws Exception {
        SearchActivity act = start(SearchActivity.class, new Intent().putExtra("searchContext", "10"));
        // The top results list shows three entries, with the post name in the number field.
        ListView top = rows((ListView) act.findViewById(R.id.search_ec_listview), 3);
        assertEquals("张三", text(top, 0, R.id.title));
        assertEquals("车间主任", text(top, 0, R.id.telphone_number));
        assertEquals(0, ((ListView) act.findViewById(R.id.search_mc_listview)).getAdapter().getCount());

        act.findViewById(R.id.enterprise_contact_more_tv).performClick();
        LoadListView more = rows((LoadListView) act.findViewById(R.id.search_more_plv), 10);
        // Tapping "more" shows the paged list of 10 and hides the top list; one scroll brings it
        // to 16, so the last index is 15.
        assertTrue(more.isShown() && !top.isShown());
        scrollToEnd(more);
        rows(more, 16);
        assertEquals("朱九", text(more, 15, R.id.title));

        tap(more, 15);
        Intent profile = shadowOf(act).getNextStartedActivity();
        assertEquals(ContactProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("1017", ((User) profile.getSerializableExtra("ARG_FROM_USER")).getJid());

        ((EditText) act.findViewById(R.id.query)).setText("李");
        top = rows((ListView) act.findViewById(R.id.search_ec_listview), 1);
        assertEquals("李四", text(top, 0, R.id.title));
    }

    @Test
    public void searchRepliesReachTheirOwnListsWhenMoreIsTappedAtOnce() throws Exception {
        // No query comes in with the intent; typing and then tapping "more" at once puts both
        // requests in flight, and each reply must fill its own list.
        SearchActivity act = start(SearchActivity.class, new Intent());
        ((EditText) act.findViewById(R.id.query)).setText("10");
        act.findViewById(R.id.enterprise_contact_more_tv).performClick();
        ListView top = (ListView) act.findViewById(R.id.search_ec_listview);
        // Checked through the adapter count, not rows, because the top list is hidden once "more"
        // is shown and may lay out no children.
        TestServer.waitFor(() -> top.getAdapter() != null && top.getAdapter().getCount() == 3 ? true : null);
        assertEquals("张三", ((User) top.getAdapter().getItem(0)).getName());
        assertTrue(rows((LoadListView) act.findViewById(R.id.search_more_plv), 10).isShown());
    }

    @Test
    public void searchKeepsOneWorkerAndShowsResultsAfterRotation() throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<SearchActivity> ctl = Robolectric.buildActivity(SearchActivity.class,
                new Intent(ctx, SearchActivity.class).putExtra("searchContext", "10")).setup();
        rows((ListView) ctl.get().findViewById(R.id.search_ec_listview), 3);
        // Two pause and resume cycles must still leave one worker; after recreate the new instance
        // must search, and destroying it ends its worker.
        ctl.pause().resume().pause().resume();
        assertEquals(1, workersSince(before));
        ctl.recreate();
        ((EditText) ctl.get().findViewById(R.id.query)).setText("李");
        assertEquals("李四", text(rows((ListView) ctl.get().findViewById(R.id.search_ec_listview), 1), 0, R.id.title));
        ctl.pause().stop().destroy();
        TestServer.waitFor(() -> workersSince(before) == 0 ? true : null);
        assertEquals(0, workersSince(before));
    }

    /**
     * The intent the hub sent with startActivityForResult, kept so a test can hand the picker's
     * result back to the hub.
     */
    private Intent pickerIntent;

    /** The picker the hub opens from its company entry, started as the hub starts it. */
    private GroupEnterpriseContactActivity openPicker(GroupContactsActivity hub) {
        hub.findViewById(R.id.rl_comp_contact).performClick();
        // The copy goes to start, whose setClass changes it, so the stored intent stays as the hub
        // sent it.
        pickerIntent = shadowOf(hub).getNextStartedActivityForResult().intent;
        return start(GroupEnterpriseContactActivity.class, new Intent(pickerIntent));
    }

    /** Checks or unchecks an org row's box and waits until the picked people number count. */
    private static void checkOrg(GroupEnterpriseContactActivity act, ListView list, int position, int count) throws Exception {
        row(list, position).findViewById(R.id.checkbox).performClick();
        // users is a private field read by reflection; its size is polled because checking an org
        // fills it only after that org's people arrive.
        java.lang.reflect.Field users = GroupEnterpriseContactActivity.class.getDeclaredField("users");
        users.setAccessible(true);
        TestServer.waitFor(() -> ((java.util.List<?>) users.get(act)).size() == count ? true : null);
    }

    @Test
    public void pickerReturnsWholeDepartmentsToCaller() throws Exception {
        GroupContactsActivity hub = Robolectric.buildActivity(GroupContactsActivity.class).setup().get();
        GroupEnterpriseContactActivity act = openPicker(hub);
        ListView list = rows((ListView) act.findViewById(R.id.enterprise_contact_listview), 2);
        // Checking the second root org gives 1 person. Inside the first org, department 0 adds 12
        // (13), department 2 adds 2 (15), and unchecking department 0 removes its 12, leaving 3:
        // 朱九, 韩七 and 杨八.
        checkOrg(act, list, 1, 1);
        tap(list, 0);
        rows(list, 3);
        checkOrg(act, list, 0, 13);
        checkOrg(act, list, 2, 15);
        checkOrg(act, list, 0, 3);
        act.findViewById(R.id.btn_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        Intent data = shadowOf(act).getResultIntent();
        assertArrayEquals(new String[] { "1017", "1015", "1016" }, data.getStringArrayExtra("newmembers"));
        assertArrayEquals(new String[] { "朱九", "韩七", "杨八" }, data.getStringArrayExtra("nicknames"));

        // The hub passes the picker's members on as its own result and finishes.
        shadowOf(hub).receiveResult(pickerIntent, Activity.RESULT_OK, data);
        assertTrue(hub.isFinishing());
        assertArrayEquals(new String[] { "1017", "1015", "1016" }, shadowOf(hub).getResultIntent().getStringArrayExtra("newmembers"));
    }

    @Test
    public void pickerKeepsEachCheckedDepartmentsOwnPeople() throws Exception {
        GroupContactsActivity hub = Robolectric.buildActivity(GroupContactsActivity.class).setup().get();
        GroupEnterpriseContactActivity act = openPicker(hub);
        ListView list = rows((ListView) act.findViewById(R.id.enterprise_contact_listview), 2);
        tap(list, 0);
        rows(list, 3);
        row(list, 0).findViewById(R.id.checkbox).performClick(); // 生产部, then 技术部 before its people come
        // With 生产部 and 技术部 checked, 12 + 2 = 14; unchecking 生产部 leaves 2.
        checkOrg(act, list, 2, 14);
        checkOrg(act, list, 0, 2);
        // The new row for 人事部 must not keep the recycled 技术部 row's tick. Position 2 is then
        // redrawn from it, and unchecking it leaves 0 picked.
        View reused = list.getAdapter().getView(1, row(list, 2), list); // 技术部's row shown for 人事部
        assertTrue(!((CheckBox) reused.findViewById(R.id.checkbox)).isChecked());
        list.getAdapter().getView(2, reused, list);
        checkOrg(act, list, 2, 0);

        // Inside 生产部 only the tapped 李四 is picked, so the save returns 1002 alone.
        tap(list, 0);
        tap(rows(list, 10), 1);
        act.findViewById(R.id.btn_save).performClick();
        assertArrayEquals(new String[] { "1002" }, shadowOf(act).getResultIntent().getStringArrayExtra("newmembers"));
    }

    @Test
    public void pickerPagesAnOrgOpenedByNameIgnoresOtherKeysAndSavesAfterGoingBack() throws Exception {
        GroupContactsActivity hub = Robolectric.buildActivity(GroupContactsActivity.class).setup().get();
        GroupEnterpriseContactActivity act = openPicker(hub);
        LoadListView list = rows((LoadListView) act.findViewById(R.id.enterprise_contact_listview), 2);
        AdapterView<?> path = (AdapterView<?>) act.findViewById(R.id.enterprise_conatct_hlistview);
        tap(list, 0);
        rows(list, 3);
        // Clicking the name text, not the checkbox, opens the department, whose employees then
        // page from 10 to 12.
        row(list, 0).findViewById(R.id.item_org_dept_name).performClick();
        rows(list, 10);
        scrollToEnd(list);
        assertEquals("沈六", ((EaseUser) rows(list, 12).getAdapter().getItem(11)).getNick());

        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // The volume key leaves the path at three entries; back returns to the departments, and
        // saving from there still returns RESULT_OK.
        act.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume);
        assertEquals(3, path.getAdapter().getCount());
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        rows(list, 3);
        act.findViewById(R.id.btn_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());

        // The hub ignores the volume key too.
        hub.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume);
        assertTrue(!hub.isFinishing());
    }

    @Test
    public void singlePickerKeepsOneCheckedAndEmptySaveAsksForSomeone() throws Exception {
        // The isSignleChecked flag goes to the hub and is passed on to the picker in the intent it
        // starts.
        GroupContactsActivity hub = start(GroupContactsActivity.class, new Intent().putExtra("isSignleChecked", true));
        GroupEnterpriseContactActivity act = openPicker(hub);
        ListView list = rows((ListView) act.findViewById(R.id.enterprise_contact_listview), 2);
        act.findViewById(R.id.btn_save).performClick();
        assertEquals("请选择联系人！", ShadowToast.getTextOfLatestToast());
        assertTrue(!act.isFinishing());

        // Org rows hide their checkbox in single mode; tapping employee 0 and then 1 leaves only
        // 李四 picked.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.checkbox).getVisibility());
        tap(list, 0);
        tap(rows(list, 3), 0);
        assertEquals("张三", text(rows(list, 10), 0, R.id.name));
        tap(list, 0);
        tap(list, 1);
        act.findViewById(R.id.btn_save).performClick();
        assertArrayEquals(new String[] { "1002" }, shadowOf(act).getResultIntent().getStringArrayExtra("newmembers"));
        assertArrayEquals(new String[] { "李四" }, shadowOf(act).getResultIntent().getStringArrayExtra("nicknames"));
    }

    /** Taps a company and confirms the dialog; returns the toast shown. */
    private static String join(ListView list, int position) throws Exception {
        // Cleared so that an earlier toast is not taken as this join's reply.
        ShadowToast.reset();
        tap(list, position);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returns the first toast text that appears after the positive button is clicked.
        return TestServer.waitFor(ShadowToast::getTextOfLatestToast);
    }

    @Test
    public void otherCompaniesPageFilterAndAskToJoin() throws Exception {
        OtherCompanyActivity act = Robolectric.buildActivity(OtherCompanyActivity.class).setup().get();
        // The first page holds 10 companies; scrolling gives 12, so the last index is 11.
        LoadListView list = rows((LoadListView) act.findViewById(R.id.listview_other_company), 10);
        assertEquals("建龙物流", text(list, 0, R.id.item_other_company));
        scrollToEnd(list);
        assertEquals("承德钢铁", text(rows(list, 12), 11, R.id.item_other_company));

        ((EditText) act.findViewById(R.id.query)).setText("物流");
        rows(list, 1);
        assertEquals("申请加入成功，请等待审核通过！", join(list, 0));
        assertEquals("1001", backend.find("compJoins", "compId", "C02").getString("userNo"));
        assertEquals("已申请加入该企业，请等待审核！", join(list, 0));
        assertEquals(1, backend.table("compJoins").size());
    }

    /** A page the server refuses ends the loading footer, so the user can scroll for it again. */
    @Test
    public void otherCompaniesPageRefusedEndsLoading() throws Exception {
        OtherCompanyActivity act = Robolectric.buildActivity(OtherCompanyActivity.class).setup().get();
        LoadListView list = rows((LoadListView) act.findViewById(R.id.listview_other_company), 10);
        // From now on queryCompany replies with a failure, so the next page request fails.
        backend.route("/public/AppUserLogin/queryCompany.do", req -> Backend.fail("查询失败"));
        scrollToEnd(list);
        // The footer is the adapter's last item; it shows right after the scroll and must go GONE
        // once the failure arrives.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(View.VISIBLE, footer.getVisibility());
        TestServer.waitFor(() -> footer.getVisibility() == View.GONE ? true : null);
        assertEquals(View.GONE, footer.getVisibility());
    }

    /** Requests queued at once, as the profile queues them, each get their own reply. */
    @Test
    public void eachQueuedRequestGetsItsOwnReply() throws Exception {
        java.util.Map<String, Object> got = new java.util.HashMap<>();
        // The listener stores each reply in the map under the name of the call that produced it.
        AsyncEnterpriseContactHandler<String> handler = new AsyncEnterpriseContactHandler<>(new Handler(), ctx);
        handler.setListener(got::put);
        handler.start();
        // getLooper is called after start and before any request is queued.
        handler.getLooper();
        // Two requests of different kinds are queued back to back; each reply must be stored under
        // its own call name: 王五 for getUserDetail, null for getPhotoByJid.
        handler.queueRemoteService("getUserDetail", java.util.Arrays.<Object>asList("1003"));
        handler.queueRemoteService("getPhotoByJid", java.util.Arrays.<Object>asList("1002"));
        Thread.sleep(1000);
        TestServer.waitFor(() -> got.size() == 2 ? true : null);
        assertEquals("王五", ((User) got.get("getUserDetail")).getName());
        assertNull(got.get("getPhotoByJid"));
        // Quitting ends the worker thread so that it does not outlive the test.
        handler.quit();
    }
}
