/*
 * Exercises the task, daily report and plan screens against the back end, with user 1001 logged in
 * before each test. Activities are built with Robolectric, results between screens are handed back
 * with receiveResult, and every asynchronous load is awaited through TestServer.waitFor, which
 * runs the main looper for up to 10 s. Helpers build rows through the adapter, tap them, imitate a
 * scroll to the end to load the next page, and drive popups, date dialogs and the member picker.
 * Assertions check both what the screens show and what the back end stored.
 */
package com.tc.xty.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jl.jlgtpt.R;
import com.tc.xty.TestServer;
import com.tc.xty.summaryDaily.DailyActivity;
import com.tc.xty.summaryDaily.DailyAddActivity;
import com.tc.xty.summaryDaily.DailyOtherActivity;
import com.tc.xty.task.ui.ChildTaskActivity;
import com.tc.xty.task.ui.TaskDetailActivity;
import com.tc.xty.task.ui.TaskEditActivity;
import com.tc.xty.task.ui.TaskMembersActivity;
import com.tc.xty.task.ui.TaskRelayActivity;
import com.tc.xty.task.ui.TaskmanagerActivity;
import com.tc.xty.ui.GroupContactsActivity;
import com.tc.xty.ui.GroupEnterpriseContactActivity;
import com.tc.xty.ui.PlanEditActivity;
import com.tc.xty.ui.PlanOtherActivity;
import com.tc.xty.ui.PlanOwnerActivity;
import com.tc.xty.utils.LoadListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import backend.Backend;

/** Tasks, daily reports and plans, through their screens against the back-end replacement. */
@RunWith(RobolectricTestRunner.class)
public class TaskDailyPlanTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestServer.start();
        // Login leaves a started activity and possibly toasts behind; the next two lines clear
        // both, so each test only sees what its own screens produce.
        TestServer.login("1001", "zs1001");
        ShadowToast.reset();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // The intent is copied and pointed at type, so the extras of an intent recorded for
        // another screen still reach the new activity; setup brings it up to visible.
        return Robolectric.buildActivity(type, new Intent(intent).setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** The list once its adapter holds count rows. */
    private static <T extends ListView> T rows(View list, int count) throws Exception {
        ListView l = (ListView) list;
        // Footer rows are subtracted, so count means data rows. If the count never matches,
        // waitFor gives null after 10 s and the caller's next use fails.
        return TestServer.waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() - l.getFooterViewsCount() == count ? (T) l : null);
    }

    private static View row(AdapterView<?> list, int position) {
        // Asks the adapter for a fresh view, so a row can be read even when it is not laid out; it
        // is not the view the list displays.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(AdapterView<?> list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static void tap(AdapterView<?> list, int position) {
        // The position is also passed as the row id.
        list.performItemClick(row(list, position), position, position);
    }

    private static void scrollToEnd(LoadListView list) {
        int n = list.getAdapter().getCount();
        // Reports every row as visible, then state 0, the idle state, which are the calls a real
        // scroll to the end makes; in these tests that loads the next page.
        list.onScroll(list, 0, n, n);
        list.onScrollStateChanged(list, 0);
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static View popup() {
        // The content of the last popup window shown, such as the task filter menu.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The next toast shown. */
    private static String toast() throws Exception {
        // Waits for any toast, then resets, so the next call waits for a new toast instead of
        // returning the same text.
        String text = TestServer.waitFor(ShadowToast::getTextOfLatestToast);
        ShadowToast.reset();
        return text;
    }

    private static void finished(Activity act) throws Exception {
        // waitFor treats null as not ready, so false is mapped to null; if the activity never
        // finishes, the result stays null and the test fails.
        assertTrue(TestServer.waitFor(() -> act.isFinishing() ? true : null));
    }

    /** The activity the caller started for a result, run with its intent. */
    private static <T extends Activity> T started(Activity caller, Class<T> type) {
        // Each call takes the caller's next started-for-result request and checks its class before
        // starting it with that intent.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Picks people of 生产部 (rows of the given positions) in the member picker the caller opened. */
    private static void pick(Activity caller, int... people) throws Exception {
        // The caller first opens the contacts hub, and the hub's department entry then opens the
        // picker for result.
        Intent hubIntent = shadowOf(caller).getNextStartedActivityForResult().intent;
        GroupContactsActivity hub = start(GroupContactsActivity.class, hubIntent);
        hub.findViewById(R.id.tv_dept_contact).performClick();
        GroupEnterpriseContactActivity picker = started(hub, GroupEnterpriseContactActivity.class);
        // The picker first lists 3 entries; tapping the first opens a list of 10 people, whose
        // given positions are then ticked.
        ListView list = rows(picker.findViewById(R.id.enterprise_contact_listview), 3);
        tap(list, 0);
        rows(list, 10);
        for (int p : people) {
            tap(list, p);
        }
        picker.findViewById(R.id.btn_save).performClick();
        // Results are passed back by hand, picker to hub and then hub to caller, each with the
        // intent that started that screen.
        shadowOf(hub).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        shadowOf(caller).receiveResult(hubIntent, Activity.RESULT_OK, shadowOf(hub).getResultIntent());
    }

    /** Sets the date in the open date dialog and presses its first button (选择). */
    private static void pickDate(int year, int month, int day) {
        // DatePicker months count from 0, so the month is passed as month - 1; e.g. 2030, 1, 5
        // sets January 5.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the click before the caller reads the date text.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until actual gives expected (10 s at most), then checks it. */
    private static void expect(String expected, Callable<String> actual) throws Exception {
        // Runtime exceptions count as not ready, since the view may not exist yet during a load.
        // The final call repeats the check, so a mismatch fails with both values shown.
        TestServer.waitFor(() -> {
            try {
                return expected.equals(actual.call()) ? true : null;
            } catch (RuntimeException e) {
                return null;
            }
        });
        assertEquals(expected, actual.call());
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        // Formatted as yyyy-MM-dd; e.g. offset -3 gives the date three days back, as the daily
        // list shows it.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    @Test
    public void taskListFiltersSearchesPagesAndOpens() throws Exception {
        TaskmanagerActivity act = Robolectric.buildActivity(TaskmanagerActivity.class).setup().get();
        // The first page holds 10 tasks.
        LoadListView list = rows(act.findViewById(R.id.task_listview), 10);
        assertEquals("编写年度计划", text(list, 0, R.id.task_title));
        // The row text joins the leader, the completion rate and the due date.
        assertEquals("张三 20% 2025-12-31", text(list, 0, R.id.task_cont));
        scrollToEnd(list);
        // The scroll loads a second page of 2 tasks, giving 12 rows.
        assertEquals("设备巡检01", text(rows(list, 12), 11, R.id.task_title));

        act.findViewById(R.id.task_type).performClick();
        // The task_anpai entry changes the label and narrows the list to 2 tasks; task_end then
        // gives 1, and task_all brings back the first page of 10.
        popup().findViewById(R.id.task_anpai).performClick();
        assertEquals("我安排的", text(act, R.id.task_type_dec));
        assertEquals("收集数据", text(rows(list, 2), 0, R.id.task_title));
        act.findViewById(R.id.task_type).performClick();
        popup().findViewById(R.id.task_end).performClick();
        assertEquals("安全培训", text(rows(list, 1), 0, R.id.task_title));
        act.findViewById(R.id.task_type).performClick();
        popup().findViewById(R.id.task_all).performClick();
        rows(list, 10);
        ((EditText) act.findViewById(R.id.query)).setText("巡检1");
        // The query filters the loaded tasks down to 2 rows.
        assertEquals("设备巡检11", text(rows(list, 2), 0, R.id.task_title));

        tap(list, 1);
        // The second row opens its task through the taskId extra.
        assertEquals("t10", shadowOf(act).getNextStartedActivity().getStringExtra("taskId"));
        act.findViewById(R.id.task_add).performClick();
        assertEquals(TaskEditActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newTaskTakesPickedLeaderAndDateAndDetailEditsIt() throws Exception {
        TaskEditActivity edit = Robolectric.buildActivity(TaskEditActivity.class).setup().get();
        // A new task starts with the logged-in user as leader and today as its due date.
        assertEquals("张三", text(edit, R.id.task_leader_name));
        assertEquals(day(0), text(edit, R.id.task_complete_date));
        // The save handler is called directly, with null as the clicked view.
        edit.save(null);
        assertEquals("标题不能为空！", toast());

        ((EditText) edit.findViewById(R.id.task_title_dec)).setText(" 修订操作规程 ");
        edit.findViewById(R.id.task_leader).performClick();
        // The leader picker is asked for a single choice.
        assertTrue(shadowOf(edit).peekNextStartedActivityForResult().intent.getBooleanExtra("isSignleChecked", false));
        // Row 1 of the department list becomes the leader.
        pick(edit, 1);
        assertEquals("李四", text(edit, R.id.task_leader_name));
        edit.findViewById(R.id.task_complete).performClick();
        // The date dialog sets 2030-01-05, and the field shows it in yyyy-MM-dd form.
        pickDate(2030, 1, 5);
        assertEquals("2030-01-05", text(edit, R.id.task_complete_date));
        edit.save(null);
        finished(edit);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The title was typed with spaces around it, so finding it by the bare title shows that it
        // was stored trimmed. Leader and creator are stored as user numbers, and the status as A.
        JSONObject task = backend.find("tasks", "title", "修订操作规程");
        assertEquals("1002 李四 2030-01-05 1001 A", task.getString("leader") + " " + task.getString("leaderName") + " "
                + task.getString("completeTime") + " " + task.getString("creater") + " " + task.getString("status"));

        TaskDetailActivity detail = start(TaskDetailActivity.class, new Intent().putExtra("taskId", task.getString("uuid")));
        // The detail loads asynchronously; a non-empty completion rate marks that the load is
        // done.
        TestServer.waitFor(() -> text(detail, R.id.task_completeRate).isEmpty() ? null : true);
        // This expects the leader, the creator, the date, 0% and counts of 0 child tasks and 0
        // members.
        assertEquals("李四 张三 2030-01-05 0% 0 0", text(detail, R.id.task_leader_name) + " " + text(detail, R.id.tv_createrName) + " "
                + text(detail, R.id.task_complete_date) + " " + text(detail, R.id.task_completeRate) + " "
                + text(detail, R.id.tv_subsize) + " " + text(detail, R.id.tv_members));
        ((EditText) detail.findViewById(R.id.task_title_dec)).setText("修订安全操作规程");
        detail.save(null);
        assertEquals("保存成功！", toast());
        // The test expects find to give the stored object itself, so the saved title shows without
        // a new lookup.
        assertEquals("修订安全操作规程", task.getString("title"));
    }

    @Test
    public void detailReportsProgressAndManagesMembers() throws Exception {
        TaskDetailActivity detail = start(TaskDetailActivity.class, new Intent().putExtra("taskId", "t12"));
        // Task t12 starts with one work record.
        ListView records = rows(detail.findViewById(R.id.workrecord_listview), 1);
        assertEquals("张三  更新了进度：20%", text(records, 0, R.id.tv_empprocess));
        assertEquals("03-01 09:30", text(records, 0, R.id.tv_time));
        // The delete button is visible for this user on this task.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bt_delete).getVisibility());

        detail.findViewById(R.id.iv_addworkrecords).performClick();
        TaskRelayActivity relay = started(detail, TaskRelayActivity.class);
        SeekBar bar = (SeekBar) relay.findViewById(R.id.sb_process);
        // The progress bar opens at the task's current 20%.
        assertEquals(20, bar.getProgress());
        bar.setProgress(60);
        // Moving the bar updates the percent label at once.
        assertEquals("60%", text(relay, R.id.tv_rateNum));
        ((EditText) relay.findViewById(R.id.et_content)).setText("完成第二稿");
        relay.findViewById(R.id.bt_relayadd).performClick();
        assertEquals("保存工作成功！", toast());
        assertTrue(relay.isFinishing());
        // After the result is handed back, the detail reloads: 2 records with the new one first,
        // and a rate of 60%.
        shadowOf(detail).receiveResult(relay.getIntent(), Activity.RESULT_OK, shadowOf(relay).getResultIntent());
        assertEquals("完成第二稿", text(rows(records, 2), 0, R.id.tv_content));
        assertEquals("60%", text(detail, R.id.task_completeRate));

        detail.findViewById(R.id.ll_members).performClick();
        TaskMembersActivity members = started(detail, TaskMembersActivity.class);
        ListView list = rows(members.findViewById(R.id.member_listview), 1);
        assertEquals("王五", text(list, 0, R.id.tv_member));
        members.findViewById(R.id.member_add).performClick();
        // Two more people are picked, making 3 members.
        pick(members, 1, 2);
        assertEquals("添加成功！", toast());
        assertEquals("孙七", text(rows(list, 3), 2, R.id.tv_member));
        ((EditText) members.findViewById(R.id.query)).setText("李");
        // The query narrows the members to 1.
        assertEquals("李四", text(rows(list, 1), 0, R.id.tv_member));
        ((EditText) members.findViewById(R.id.query)).setText("");
        // With the query cleared, all 3 members show again; deleting row 0 through its icon leaves
        // 2, both on screen and in the stored member list.
        row(rows(list, 3), 0).findViewById(R.id.iv_delete).performClick();
        assertEquals("删除成功！", toast());
        assertEquals("李四", text(rows(list, 2), 0, R.id.tv_member));
        assertEquals(2, backend.find("tasks", "uuid", "t12").getJSONArray("memberList").size());
    }

    @Test
    public void detailChildTasksAddFilterAndDeleteWithParent() throws Exception {
        TaskDetailActivity detail = start(TaskDetailActivity.class, new Intent().putExtra("taskId", "t12"));
        // Opening the child list waits until the child count of 1 has loaded.
        TestServer.waitFor(() -> "1".equals(text(detail, R.id.tv_subsize)) ? true : null);
        detail.findViewById(R.id.ll_childs).performClick();
        ChildTaskActivity childs = started(detail, ChildTaskActivity.class);
        ListView list = rows(childs.findViewById(R.id.task_listview), 1);
        assertEquals("李四 0% 2025-09-30", text(list, 0, R.id.task_cont));
        tap(list, 0);
        assertEquals("t13", shadowOf(childs).getNextStartedActivity().getStringExtra("taskId"));

        childs.findViewById(R.id.task_add).performClick();
        // The child list's add button opens the edit screen for a result.
        TaskEditActivity edit = started(childs, TaskEditActivity.class);
        ((EditText) edit.findViewById(R.id.task_title_dec)).setText("整理数据");
        edit.save(null);
        // Saving a child puts the parent's taskId in the result.
        assertEquals("t12", TestServer.waitFor(() -> shadowOf(edit).getResultIntent()).getStringExtra("taskId"));
        backend.find("tasks", "uuid", "t13").remove("title"); // the reload brings a child without a title
        shadowOf(childs).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        // The untitled sibling's row still renders, and the new child shows as row 1.
        assertEquals("整理数据", text(rows(list, 2), 1, R.id.task_title));
        ((EditText) childs.findViewById(R.id.query)).setText("整理");
        // Filtering by title leaves 1 row, and tapping it opens the new child's id.
        assertEquals(1, list.getAdapter().getCount());
        tap(list, 0);
        assertEquals(backend.find("tasks", "title", "整理数据").getString("uuid"), shadowOf(childs).getNextStartedActivity().getStringExtra("taskId"));

        detail.delete(null);
        // Confirming the dialog deletes the parent; both children, the old one and the new one,
        // are gone from the back end as well.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("删除成功！", toast());
        assertTrue(detail.isFinishing());
        assertNull(backend.find("tasks", "uuid", "t13"));
        assertNull(backend.find("tasks", "title", "整理数据"));
    }

    @Test
    public void detailOffersEditingOnlyToItsLeaderAndCreator() throws Exception {
        // 安全培训: made by 李四, led by 张三 and finished
        TaskDetailActivity detail = start(TaskDetailActivity.class, new Intent().putExtra("taskId", "t14"));
        // Waits for the load, marked by the rate reaching 100%.
        TestServer.waitFor(() -> "100%".equals(text(detail, R.id.task_completeRate)) ? true : null);
        // For this task the save, delete and add-record controls are INVISIBLE, which keeps their
        // space in the layout.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.bt_save).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.bt_delete).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.iv_addworkrecords).getVisibility());
        detail.findViewById(R.id.ll_members).performClick();
        // The members row opens no screen.
        assertNull(shadowOf(detail).getNextStartedActivityForResult());
        detail.save(null);
        // Calling the handlers directly still ends in refusal toasts, for both save and delete.
        assertEquals("保存失败！只有创建人才能修改任务！", toast());
        detail.delete(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("删除失败！只有创建人才能删除任务！", toast());
    }

    @Test
    public void dailyShowsTenDaysAPageAndWritesOrMakesUpADay() throws Exception {
        ActivityController<DailyActivity> daily = Robolectric.buildActivity(DailyActivity.class).setup();
        DailyActivity act = daily.get();
        // The first page holds 10 days, today first.
        LoadListView list = rows(act.findViewById(R.id.daily_listview), 10);
        // Row 3 is three days back with no report, so it shows the placeholder text and the open
        // marker.
        assertEquals("张三 无日报内容 " + day(-3), text(list, 3, R.id.daily_user) + " " + text(list, 3, R.id.daily_cont) + " " + text(list, 3, R.id.daily_date));
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.daily_open).getVisibility());

        act.add(null);
        // The intent recorded by add() starts the editor for today.
        DailyAddActivity add = start(DailyAddActivity.class, shadowOf(act).getNextStartedActivity());
        assertEquals("请填写今天的日报", text(add, R.id.daily_title));
        add.findViewById(R.id.daily_save).performClick();
        // Empty content is refused with a toast.
        assertEquals("请填写日报内容！", toast());
        ((EditText) add.findViewById(R.id.daily_descript)).setText("巡检三号高炉");
        add.findViewById(R.id.daily_save).performClick();
        assertEquals("保存日报成功！", toast());
        assertTrue(add.isFinishing());
        // Pausing and resuming makes the list reload, after which today's row shows the new
        // report.
        daily.pause().resume();
        TestServer.waitFor(() -> "巡检三号高炉".equals(text(list, 0, R.id.daily_cont)) ? true : null);

        // Tapping the empty past day opens the editor to make it up. substring(5) drops the yyyy-
        // part, so the title uses MM-dd.
        tap(list, 3);
        add = start(DailyAddActivity.class, shadowOf(act).getNextStartedActivity());
        assertEquals("补交" + day(-3).substring(5) + "的日报", text(add, R.id.daily_title));
        ((EditText) add.findViewById(R.id.daily_descript)).setText("补：设备点检");
        add.findViewById(R.id.daily_save).performClick();
        finished(add);
        daily.pause().resume();
        TestServer.waitFor(() -> "补：设备点检".equals(text(list, 3, R.id.daily_cont)) ? true : null);
        // Once the day is filled, its open marker hides and a tap on the row starts nothing.
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.daily_open).getVisibility());
        tap(list, 3);
        assertNull(shadowOf(act).getNextStartedActivity());
        scrollToEnd(list);
        // The scroll loads the next 10 days; row 19 is 19 days back.
        assertEquals(day(-19), text(rows(list, 20), 19, R.id.daily_date));
        act.findViewById(R.id.daily_Other).performClick();
        assertEquals(DailyOtherActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dailyOtherShowsColleaguesReportsOfTheChosenDay() throws Exception {
        DailyOtherActivity act = Robolectric.buildActivity(DailyOtherActivity.class).setup().get();
        // The list starts empty for today's date.
        ListView list = rows(act.findViewById(R.id.daily_other_listview), 0);
        assertEquals(day(0), text(act, R.id.daily_other_date));
        act.findViewById(R.id.daily_other_date_lay).performClick();
        // Picking a day reloads the list; the chosen date shows and 2 colleagues' reports appear.
        pickDate(2025, 3, 3);
        assertEquals("2025-03-03", text(act, R.id.daily_other_date));
        rows(list, 2);
        assertEquals("李四 检修二号轧机", text(list, 0, R.id.daily_user) + " " + text(list, 0, R.id.daily_cont));
        assertEquals("王五", text(list, 1, R.id.daily_user));
        // Colleagues' rows show no open marker.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.daily_open).getVisibility());
    }

    @Test
    public void planOwnerPagesSearchesAndOpensAColleaguesPlans() throws Exception {
        PlanOwnerActivity act = Robolectric.buildActivity(PlanOwnerActivity.class).setup().get();
        // The first page holds 10 people.
        LoadListView list = rows(act.findViewById(R.id.listview_plan_ower), 10);
        scrollToEnd(list);
        // The scroll brings a second page, giving 16 rows.
        assertEquals("杨八", text(rows(list, 16), 15, R.id.empname));
        ((EditText) act.findViewById(R.id.query)).setText("李");
        // The query narrows the list to one person, and tapping that row passes their number and
        // name as extras.
        tap(rows(list, 1), 0);
        Intent open = shadowOf(act).getNextStartedActivity();
        assertEquals("1002 李四", open.getStringExtra("empNo") + " " + open.getStringExtra("empname"));

        act.add(null);
        // Row 2 of the picker opens that person's plans, with their number and name as extras.
        pick(act, 2);
        open = shadowOf(act).getNextStartedActivity();
        assertEquals("1005 孙七", open.getStringExtra("empNo") + " " + open.getStringExtra("empname"));

        PlanOtherActivity other = start(PlanOtherActivity.class, new Intent().putExtra("empNo", "1002").putExtra("empname", "李四"));
        assertEquals("李四的日程", text(other, R.id.plan_other_title));
        // On someone else's plan screen the add button is gone.
        assertEquals(View.GONE, other.findViewById(R.id.plan_add).getVisibility());
        ListView plans = rows(other.findViewById(R.id.plan_listview), 1);
        assertEquals("08:30 晨会", text(plans, 0, R.id.item_plan));
        // Cleared so the null check below only sees a start caused by the tap.
        shadowOf(other).clearNextStartedActivities();
        tap(plans, 0);
        // Tapping a colleague's plan opens nothing.
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    /** A page the server refuses ends the loading footer, so the user can scroll for it again. */
    @Test
    public void planOwnerPageRefusedEndsLoading() throws Exception {
        PlanOwnerActivity act = Robolectric.buildActivity(PlanOwnerActivity.class).setup().get();
        LoadListView list = rows(act.findViewById(R.id.listview_plan_ower), 10);
        // From here on, the user query route answers with a failure.
        backend.route("/public/AppUserLogin/queryUsers.do", req -> Backend.fail("查询失败"));
        scrollToEnd(list);
        // The last adapter row is the loading footer.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(View.VISIBLE, footer.getVisibility());
        // The footer hides once the failed page's answer arrives.
        TestServer.waitFor(() -> footer.getVisibility() == View.GONE ? true : null);
        assertEquals(View.GONE, footer.getVisibility());
    }

    @Test
    public void ownPlansAreAddedEditedAndDeleted() throws Exception {
        PlanOtherActivity other = start(PlanOtherActivity.class, new Intent().putExtra("empNo", "1001").putExtra("empname", "张三"));
        ListView plans = rows(other.findViewById(R.id.plan_listview), 0);
        // On the user's own plan screen, showNext moves to tomorrow.
        other.showNext(null);
        assertEquals(day(1), text(other, R.id.plan_date));
        other.findViewById(R.id.plan_add).performClick();
        PlanEditActivity edit = started(other, PlanEditActivity.class);
        // A new plan has no delete button.
        assertEquals(View.GONE, edit.findViewById(R.id.delete_plan).getVisibility());
        // replaceFirst turns the first dash into 年 and replace turns the remaining one into 月, so
        // yyyy-MM-dd becomes yyyy年MM月dd日 and a space; the start time defaults to 08:00.
        String date = day(1).replaceFirst("-", "年").replace("-", "月") + "日 ";
        assertEquals(date + "08:00", text(edit, R.id.star_plan));
        edit.save(null);
        assertEquals("标题不能为空！", toast());
        ((EditText) edit.findViewById(R.id.title_plan)).setText("周例会");
        ((EditText) edit.findViewById(R.id.adr_plan)).setText("三楼会议室");
        // The click flips the open switch to off, which is stored as opentype 0 and later shown as
        // 关.
        edit.findViewById(R.id.open_type).performClick();
        edit.save(null);
        finished(edit);
        JSONObject plan = backend.find("plans", "title", "周例会");
        // The stored start is tomorrow at 08:00:00, with seconds added.
        assertEquals(day(1) + " 08:00:00 0 三楼会议室", plan.getString("start") + " " + plan.getString("opentype") + " " + plan.getString("planaddress"));

        // Passes result code 200, the same code the editor sets after a delete (checked below),
        // with no data.
        shadowOf(other).receiveResult(edit.getIntent(), 200, null);
        assertEquals("08:00 周例会", text(rows(plans, 1), 0, R.id.item_plan));
        // The user's own plans show the open_add view.
        assertEquals(View.VISIBLE, row(plans, 0).findViewById(R.id.open_add).getVisibility());
        tap(plans, 0);
        edit = started(other, PlanEditActivity.class);
        PlanEditActivity loaded = edit;
        // Editing waits for the loaded address, so the load cannot overwrite the text typed next.
        TestServer.waitFor(() -> "三楼会议室".equals(text(loaded, R.id.adr_plan)) ? true : null);
        assertEquals("关", text(edit, R.id.open_type));
        ((EditText) edit.findViewById(R.id.title_plan)).setText("周例会（改）");
        // The repeat control is stored as repeated 1 with repeatedtype 0.
        edit.findViewById(R.id.repeated).performClick();
        edit.save(null);
        finished(loaded);
        plan = backend.find("plans", "uuid", plan.getString("uuid"));
        assertEquals("周例会（改） 1 0", plan.getString("title") + " " + plan.getString("repeated") + " " + plan.getString("repeatedtype"));
        // With repeat on, the next day also lists the edited plan; expect waits while that day
        // reloads.
        other.showNext(null);
        expect("08:00 周例会（改）", () -> text(plans, 0, R.id.item_plan));

        // Reopening with the same intent loads the plan again, this time for deleting.
        edit = start(PlanEditActivity.class, edit.getIntent());
        PlanEditActivity deleting = edit;
        TestServer.waitFor(() -> "三楼会议室".equals(text(deleting, R.id.adr_plan)) ? true : null);
        edit.delete(null);
        finished(deleting);
        // The delete ends with result 200, and no stored plan title starts with 周例会 any longer.
        assertEquals(200, shadowOf(edit).getResultCode());
        assertTrue(backend.table("plans").stream().noneMatch(p -> ((JSONObject) p).getString("title").startsWith("周例会")));
    }

    @Test
    public void planThatFailsToLoadClosesItsDialogAndSaysSo() throws Exception {
        // An unknown uuid makes the load fail; the toast appears and the latest dialog is no
        // longer showing.
        start(PlanEditActivity.class, new Intent().putExtra("uuid", "gone"));
        assertEquals("查询日程失败！", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void planWithoutStartTimeIsRefused() throws Exception {
        // An empty uuid opens an editor with no start time.
        PlanEditActivity edit = start(PlanEditActivity.class, new Intent().putExtra("uuid", ""));
        assertEquals("", text(edit, R.id.star_plan));
        ((EditText) edit.findViewById(R.id.title_plan)).setText("出差");
        edit.save(null);
        // Save is refused, and the screen stays open.
        assertEquals("开始时间不能为空", toast());
        assertFalse(edit.isFinishing());
        edit.findViewById(R.id.star_plan).performClick();
        // Confirming the time dialog with its defaults fills the field; the pattern requires every
        // part to have fixed digits, e.g. two-digit hours.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String start = TestServer.waitFor(() -> text(edit, R.id.star_plan).isEmpty() ? null : text(edit, R.id.star_plan));
        assertTrue(start, start.matches("\\d{4}年\\d{2}月\\d{2}日 \\d{2}:\\d{2}"));
    }
}
