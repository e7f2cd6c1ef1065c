/*
 * Drives the HR screens under Robolectric against a back end that is started for each test with
 * employee 1001 logged in, then checks both what the views show and the rows the back end stored.
 * Each test opens an activity with open and fills fields directly through tv. It triggers actions
 * with click, tap or swipe. Because replies arrive after the triggering call returns, it waits
 * with waitText, waitShown, waitToast or count. A row fetched once from backend.table is re-read
 * after later actions, and it shows status changes made after the fetch, such as 03 after sending
 * and 02 after recall.
 */
package com.tc.xty.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jl.jlgtpt.R;
import com.tc.xty.TestServer;
import com.tc.xty.utils.HrRopManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

import backend.Backend;

/** Leave, late notes, business trips, overtime, off-time and salary, each against the back-end replacement. */
@RunWith(RobolectricTestRunner.class)
public class HrTest {

    /**
     * The server for the current test. Tests read and seed its tables, replace single routes with
     * route or rop, or stop it early so that requests get no reply.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Runs before login, so each test begins with a fresh server and employee 1001 signed in.
        // Tests that need another employee call login again themselves.
        backend = TestServer.start();
        TestServer.login("1001", "zs1001");
    }

    @After
    public void tearDown() {
        // Stops this test's server so the next setUp can start a new one.
        backend.stop();
    }

    private static <T extends Activity> T open(Class<T> type) {
        // setup() takes the activity through create, start and resume before it is returned. Data
        // the activity loads from the back end may still be missing, so callers wait for it with
        // the helpers below.
        return Robolectric.buildActivity(type).setup().get();
    }

    private static TextView tv(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    private static String text(Activity a, int id) {
        return tv(a, id).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void waitText(Activity a, int id, String want) throws Exception {
        // The lambda gives null until the TextView shows exactly want. The assertEquals after the
        // wait reads the text again, so a mismatch fails with both strings shown.
        TestServer.waitFor(() -> want.equals(text(a, id)) ? true : null);
        assertEquals(want, text(a, id));
    }

    private static void waitShown(Activity a, int id) throws Exception {
        // Waits on VISIBLE only. A view that stays INVISIBLE or GONE fails in the assertEquals
        // that follows the wait.
        TestServer.waitFor(() -> a.findViewById(id).getVisibility() == View.VISIBLE ? true : null);
        assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
    }

    private static void waitToast(String want) throws Exception {
        // Looks only at the latest toast, so an earlier toast with the same text also satisfies
        // the wait unless the test resets toasts first.
        TestServer.waitFor(() -> want.equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        assertEquals(want, ShadowToast.getTextOfLatestToast());
    }

    private static int count(Activity a, int id, int want) throws Exception {
        // The salary list is a ListView whose rows come from its adapter, so it is counted with
        // getAdapter().getCount(). Every other id is cast to LinearLayout and counted by its
        // children, so any other view type fails the cast.
        ViewGroupCount g = () -> id == R.id.salary_list_view ? ((ListView) a.findViewById(id)).getAdapter().getCount()
                : ((LinearLayout) a.findViewById(id)).getChildCount();
        // The count is read again after the wait and returned, so the caller's assertEquals
        // reports the actual size when the wait ended without reaching want.
        TestServer.waitFor(() -> g.get() == want ? true : null);
        return g.get();
    }

    /**
     * Lets count read the size the same way once for the wait and once for the return value.
     */
    private interface ViewGroupCount {
        int get();
    }

    /** A horizontal swipe across the view, as a finger makes it. */
    private static void swipe(Activity a, int id, float fromX, float toX) {
        // The events go straight to the view with y fixed at 5. A move to the midpoint at t+20
        // comes before the lift at t+40. From 400 to 100 is a leftward swipe and from 100 to 400 a
        // rightward one, and the tests use both to move between records.
        View v = a.findViewById(id);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 5, 0));
    }

    /** A finger's tap on the view; its click runs when the main looper takes it. */
    private static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 1, 1, 0));
        // Drains the main looper so the click posted by the UP event has run before tap returns.
        // Two tap calls in a row therefore deliver two clicks in turn.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Joins the string values of the keys with single spaces, so one assertEquals covers several
     * columns. For example, empNo 1001 and status 03 give "1001 03". A missing key gives null from
     * getString, and StringBuilder appends it as the text null.
     */
    private static String fields(JSONObject r, String... keys) {
        StringBuilder s = new StringBuilder();
        for (String k : keys) {
            s.append(s.length() > 0 ? " " : "").append(r.getString(k));
        }
        return s.toString();
    }

    @Test
    public void leaveTypesSaveBrowseRecallAndNew() throws Exception {
        VacationActivity a = open(VacationActivity.class);
        LinearLayout types = (LinearLayout) a.findViewById(R.id.h_vacation_btns);
        // count waits for the type buttons because they arrive from the back end after setup. The
        // description read before any click belongs to the first type.
        assertEquals(5, count(a, R.id.h_vacation_btns, 5));
        assertEquals("事假", ((TextView) types.getChildAt(0)).getText());
        assertEquals("不包含节假日", text(a, R.id.h_vacation_type_desc));
        // Clicking the fourth type changes the description and the approval steps. The second
        // step's row is built through the adapter.
        types.getChildAt(3).performClick();
        assertEquals("包含节假日", text(a, R.id.h_vacation_type_desc));
        ListView steps = (ListView) a.findViewById(R.id.h_vacation_approval_process);
        assertEquals("第2步审批", ((TextView) steps.getAdapter().getView(1, null, steps)).getText());

        // An empty start time is refused locally. The message is read without waiting and nothing
        // is sent.
        tv(a, R.id.start_date_time).setText("");
        click(a, R.id.action_save);
        assertEquals("开始时间不能为空。", text(a, R.id.msg));
        // An end before the start does reach the back end, which refuses it. The message arrives
        // with the reply, so waitText is needed, and the leaves table stays empty.
        tv(a, R.id.start_date_time).setText("2026年12月03日08:00");
        tv(a, R.id.end_date_time).setText("2026年12月02日17:00");
        click(a, R.id.action_save);
        waitText(a, R.id.msg, "操作失败：结束时间须晚于开始时间");
        assertTrue(backend.table("leaves").isEmpty());

        // With the start moved before the end, the save succeeds. The stored dates are converted
        // from the form's year年month月day日hh:mm into year-month-day hh:mm. The type id 1004 is the
        // one stored after the fourth button was chosen.
        tv(a, R.id.start_date_time).setText("2026年12月01日08:00");
        tv(a, R.id.h_vacation_desc).setText("回家探亲");
        click(a, R.id.action_save);
        waitShown(a, R.id.action_cancel);
        // first is kept and read again after later actions, so those checks see its later status.
        JSONObject first = backend.table("leaves").getJSONObject(0);
        assertEquals("1001 1004 2026-12-01 08:00 2026-12-02 17:00 回家探亲 03",
                fields(first, "empNo", "leaTypeId", "startDate", "endDate", "description", "status"));

        // nothing after it: the form starts a new request, saved as a second one
        swipe(a, R.id.scrollLinearLayout, 400, 100);
        // An empty description and a visible save button show that the swipe produced a blank
        // form, whose times are then filled in for the second request.
        waitText(a, R.id.h_vacation_desc, "");
        assertEquals(View.VISIBLE, a.findViewById(R.id.action_save).getVisibility());
        tv(a, R.id.start_date_time).setText("2026年12月05日08:00");
        tv(a, R.id.end_date_time).setText("2026年12月05日17:00");
        click(a, R.id.action_save);
        waitShown(a, R.id.action_cancel);
        // Saving the second request adds a row and leaves the first row's start, description and
        // status 03 unchanged.
        assertEquals(2, backend.table("leaves").size());
        assertEquals("2026-12-01 08:00 回家探亲 03", fields(first, "startDate", "description", "status"));
        // Cancelling the request just saved moves its row to status 02 and brings the save button
        // back.
        click(a, R.id.action_cancel);
        waitShown(a, R.id.action_save);
        assertEquals("02", backend.table("leaves").getJSONObject(1).getString("status"));

        // the one before it, recalled
        swipe(a, R.id.scrollLinearLayout, 100, 400);
        // The earlier request comes back with its stored start time and its type's description.
        // Cancelling it moves that row to 02 as well.
        waitText(a, R.id.h_vacation_desc, "回家探亲");
        assertEquals("2026年12月01日08:00", text(a, R.id.start_date_time));
        assertEquals("包含节假日", text(a, R.id.h_vacation_type_desc));
        click(a, R.id.action_cancel);
        waitShown(a, R.id.action_save);
        assertEquals("02", first.getString("status"));
    }

    @Test
    public void leaveSubmitTappedTwiceSavesOnce() throws Exception {
        VacationActivity a = open(VacationActivity.class);
        count(a, R.id.h_vacation_btns, 5);
        // Two real taps are made before the save reply arrives, and the test then checks that only
        // one leaves row results. After the cancel, that row's status is 02.
        tap(a, R.id.action_save);
        tap(a, R.id.action_save);
        waitShown(a, R.id.action_cancel);
        click(a, R.id.action_cancel);
        waitShown(a, R.id.action_save);
        assertEquals(1, backend.table("leaves").size());
        assertEquals("02", backend.table("leaves").getJSONObject(0).getString("status"));
    }

    @Test
    public void leaveSubmitWithoutTypesAsksForOne() throws Exception {
        // With every HR query refused, no leave type is available. Save is then refused locally
        // with a request to choose one, and nothing is stored.
        backend.route("/rop/hr", req -> Backend.fail("系统繁忙"));
        VacationActivity a = open(VacationActivity.class);
        click(a, R.id.action_save);
        assertEquals("请选择假别。", text(a, R.id.msg));
        assertTrue(backend.table("leaves").isEmpty());
    }

    @Test
    public void leaveSubmitRefusedByTheBackEndCanBeTriedAgain() throws Exception {
        VacationActivity a = open(VacationActivity.class);
        count(a, R.id.h_vacation_btns, 5);
        // The route is replaced only after the types have loaded, so the failure hits the save on
        // the /rop/erp path. Afterwards the button must be enabled again and keep its spaced
        // label, so the user can retry.
        backend.route("/rop/erp", req -> Backend.fail("系统繁忙"));
        click(a, R.id.action_save);
        waitText(a, R.id.msg, "操作失败：系统繁忙");
        assertTrue(a.findViewById(R.id.action_save).isEnabled());
        assertEquals("提    交", text(a, R.id.action_save));
    }

    @Test
    public void leaveTypesShownAgainWhenTheFormIsRebuilt() throws Exception {
        VacationActivity a = open(VacationActivity.class);
        count(a, R.id.h_vacation_btns, 5);
        FragmentManager fm = a.getSupportFragmentManager();
        Fragment form = fm.findFragmentById(R.id.fragmentContainer);
        // Detaching and re-attaching the form fragment rebuilds its view. The five type buttons
        // are then checked at once, with no wait.
        fm.beginTransaction().detach(form).commitNow();
        fm.beginTransaction().attach(form).commitNow();
        assertEquals(5, ((LinearLayout) a.findViewById(R.id.h_vacation_btns)).getChildCount());
    }

    @Test
    public void lateNotesListExplainAndRecall() throws Exception {
        LateActivity a = open(LateActivity.class);
        // Employee 1001 has unexplained late records, shown one at a time. The first shows a
        // delayed on-duty punch, and a rightward swipe moves to the next, which shows an early
        // off-duty punch.
        waitShown(a, R.id.main_context);
        assertEquals("2026-12-14 08:00:00", text(a, R.id.onduty_begin));
        assertEquals("延迟12分刷卡", text(a, R.id.card_onduty));
        swipe(a, R.id.main_context, 100, 400);
        assertEquals("2026-12-15 08:00:00", text(a, R.id.onduty_begin));
        assertEquals("提前20分刷卡", text(a, R.id.card_offduty));

        LinearLayout causes = (LinearLayout) a.findViewById(R.id.h_late_cause);
        // Picks the cause by its label text rather than by its position.
        for (int i = 0; i < causes.getChildCount(); i++) {
            if ("忘刷卡".contentEquals(((TextView) causes.getChildAt(i)).getText())) {
                causes.getChildAt(i).performClick();
            }
        }
        tv(a, R.id.h_vacation_desc).setText("下班忘记刷卡");
        // Sending updates record L002 on the server. explained becomes Y, and the chosen cause's
        // id and the typed remark are stored.
        click(a, R.id.action_save_and_send);
        waitText(a, R.id.late_msg, "送出成功");
        assertEquals(View.VISIBLE, a.findViewById(R.id.action_recall).getVisibility());
        JSONObject late = backend.find("lateRecords", "id", "L002");
        assertEquals("Y 17211289689e4be8bab0c029f3789b12 下班忘记刷卡", fields(late, "explained", "reasonId", "remark"));

        // the explained record leaves the list
        LateActivity again = open(LateActivity.class);
        // On a newly opened screen, the same swipe that reached L002 before leaves the first
        // record showing. This is because the explained record is no longer listed.
        waitShown(again, R.id.main_context);
        swipe(again, R.id.main_context, 100, 400);
        assertEquals("2026-12-14 08:00:00", text(again, R.id.onduty_begin));

        // Recalling from the first screen sets explained back to N. It also restores the submit
        // button's label and full opacity.
        click(a, R.id.action_recall);
        waitText(a, R.id.late_msg, "撤回成功");
        assertEquals(View.VISIBLE, a.findViewById(R.id.action_save_and_send).getVisibility());
        assertEquals("提交", text(a, R.id.action_save_and_send));
        assertEquals(1f, a.findViewById(R.id.action_save_and_send).getAlpha(), 0f);
        assertEquals("N", late.getString("explained"));

        // Employee 1002 has no late records here, so the empty tip replaces the main content.
        TestServer.login("1002", "ls1002");
        LateActivity none = open(LateActivity.class);
        waitShown(none, R.id.no_late_data_tip);
        assertEquals(View.GONE, none.findViewById(R.id.main_context).getVisibility());
    }

    @Test
    public void lateRecordWithoutAPunchIsShown() throws Exception {
        // The seeded record has only an off-duty punch. The missing on-duty punch is shown as
        // fixed text instead of a delay.
        backend.table("lateRecords").add(Backend.obj("id", "L009", "empno", "1002", "cardOffduty", "2026-12-16 17:02:00",
                "ondutyBegin", "2026-12-16 08:00:00", "ondutyEnd", "2026-12-16 17:00:00"));
        TestServer.login("1002", "ls1002");
        LateActivity a = open(LateActivity.class);
        waitShown(a, R.id.main_context);
        assertEquals("无刷卡记录", text(a, R.id.card_onduty));
        assertEquals("2026-12-16 08:00:00", text(a, R.id.onduty_begin));
    }

    @Test
    public void businessTripOptionsSaveSendCancelBrowse() throws Exception {
        BusinessTravelActivity a = open(BusinessTravelActivity.class);
        LinearLayout places = (LinearLayout) a.findViewById(R.id.h_business_trip_address_ll);
        LinearLayout tools = (LinearLayout) a.findViewById(R.id.h_business_trip_tools_ll);
        // Three places and the vehicles load from the back end. The start defaults to 08:00 of
        // some day, and the applicant defaults to the logged-in employee.
        assertEquals(3, count(a, R.id.h_business_trip_address_ll, 3));
        assertEquals("汽车", ((TextView) tools.getChildAt(2)).getText());
        assertTrue(text(a, R.id.start_date_time).endsWith("日08:00"));
        assertEquals("1001", text(a, R.id.business_trip_apply_man));

        // An empty applicant is refused locally. The unknown number 9999 is refused by the back
        // end, so only that case needs waitText, and neither case stores a trip.
        tv(a, R.id.business_trip_apply_man).setText("");
        click(a, R.id.business_trip_save_bar);
        assertEquals("请输入申请人", text(a, R.id.travel_msg));
        tv(a, R.id.business_trip_apply_man).setText("9999");
        click(a, R.id.business_trip_save_bar);
        waitText(a, R.id.travel_msg, "申请人工号不存在");
        assertTrue(backend.table("trips").isEmpty());

        // A trip for 1002 with the second place and second vehicle is stored as place 02 and
        // vehicle B. Its creatNo is the logged-in 1001 and its status is 01.
        tv(a, R.id.business_trip_apply_man).setText("1002");
        places.getChildAt(1).performClick();
        tools.getChildAt(1).performClick();
        tv(a, R.id.business_trip_desc).setText("参加展会");
        click(a, R.id.business_trip_save_bar);
        waitText(a, R.id.travel_msg, "保存成功");
        assertEquals(View.VISIBLE, a.findViewById(R.id.business_trip_send_bar).getVisibility());
        JSONObject trip = backend.table("trips").getJSONObject(0);
        assertEquals("1002 1001 02 B 参加展会 01", fields(trip, "empno", "creatNo", "place", "vehicle", "travelReason", "status"));

        // Sending moves the trip to 03 and replaces save with cancel. Cancelling then moves it to
        // 02 and shows save again.
        click(a, R.id.business_trip_send_bar);
        waitText(a, R.id.travel_msg, "送出成功");
        assertEquals(View.GONE, a.findViewById(R.id.business_trip_save_bar).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.business_trip_cancel_bar).getVisibility());
        assertEquals("03", trip.getString("status"));

        click(a, R.id.business_trip_cancel_bar);
        waitText(a, R.id.travel_msg, "撤回成功");
        assertEquals(View.VISIBLE, a.findViewById(R.id.business_trip_save_bar).getVisibility());
        assertEquals("02", trip.getString("status"));

        // none before it gives a new form; the next swipe shows the latest trip
        swipe(a, R.id.scrollLinearLayout, 100, 400);
        // The first swipe gives a blank form with the default applicant. The second swipe brings
        // back the stored trip for 1002.
        waitText(a, R.id.business_trip_apply_man, "1001");
        assertEquals("", text(a, R.id.business_trip_desc));
        swipe(a, R.id.scrollLinearLayout, 100, 400);
        waitText(a, R.id.business_trip_desc, "参加展会");
        assertEquals("1002", text(a, R.id.business_trip_apply_man));
    }

    @Test
    public void businessTripFormStaysOpenWhenItsOptionsCannotBeHad() throws Exception {
        // With the server stopped before the activity opens, the option queries get no reply. The
        // test waits until HrRopManager logs a null result, then idles the main looper so the form
        // is checked after that reply has been handled.
        backend.stop();
        BusinessTravelActivity a = open(BusinessTravelActivity.class);
        TestServer.waitFor(() -> ShadowLog.getLogsForTag("HrRopManager").stream()
                .anyMatch(l -> l.msg.endsWith("实际返回值：null")) ? true : null);
        Thread.sleep(100); // the reply is posted just after it is logged
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(a, R.id.start_date_time).endsWith("日08:00"));
        assertEquals("1001", text(a, R.id.business_trip_apply_man));
    }

    @Test
    public void businessTripSaveRefusedByTheBackEndShowsWhy() throws Exception {
        BusinessTravelActivity a = open(BusinessTravelActivity.class);
        count(a, R.id.h_business_trip_address_ll, 3);
        // The HR route fails only after the options have loaded, so the save gets the error. Its
        // text is shown as given, without the prefix the leave form adds.
        backend.route("/rop/hr", req -> Backend.fail("系统繁忙"));
        click(a, R.id.business_trip_save_bar);
        waitText(a, R.id.travel_msg, "系统繁忙");
    }

    @Test
    public void overtimeTypesSaveSendDrawBrowse() throws Exception {
        H_OvertimeApplyActivity a = open(H_OvertimeApplyActivity.class);
        LinearLayout types = (LinearLayout) a.findViewById(R.id.h_overtime_apply_type_ll);
        // Three overtime types load. Saving without hours is refused locally, so the message is
        // read at once.
        assertEquals(3, count(a, R.id.h_overtime_apply_type_ll, 3));
        click(a, R.id.overtime_apply_save_bar);
        assertEquals("请输入加班小时数", text(a, R.id.overtime_apply_msg));

        // The second type is stored as overTimeTypeId 2002. The row is found by its description
        // because the table already holds another overtime record.
        types.getChildAt(1).performClick();
        tv(a, R.id.overtime_apply_start_date_time).setText("2026年12月10日18:00");
        tv(a, R.id.overtime_apply_end_date_time).setText("2026年12月10日21:00");
        tv(a, R.id.overtime_apply_hours).setText("3");
        tv(a, R.id.overtime_apply_desc).setText("赶工");
        click(a, R.id.overtime_apply_save_bar);
        waitText(a, R.id.overtime_apply_msg, "祝您加班愉悦,保存成功");
        assertEquals("未送审", text(a, R.id.overtime_apply_status));
        JSONObject ot = backend.find("overtimes", "description", "赶工");
        assertEquals("1001 2002 3 2026-12-10 18:00 01", fields(ot, "empNo", "overTimeTypeId", "hours", "startDate", "status"));

        // Sending shows the in-review label and stores 03. Cancelling shows the not-sent label
        // again and stores 02.
        click(a, R.id.overtime_apply_send_bar);
        waitText(a, R.id.overtime_apply_status, "审核中");
        assertEquals(View.VISIBLE, a.findViewById(R.id.overtime_apply_cancel_bar).getVisibility());
        assertEquals("03", ot.getString("status"));
        click(a, R.id.overtime_apply_cancel_bar);
        waitText(a, R.id.overtime_apply_msg, "撤回成功");
        assertEquals("未送审", text(a, R.id.overtime_apply_status));
        assertEquals("02", ot.getString("status"));

        // The previous record is a finished twelve-hour request, and a finished record hides the
        // save button.
        click(a, R.id.overtime_apply_pre);
        waitText(a, R.id.overtime_apply_desc, "设备检修");
        assertEquals("12", text(a, R.id.overtime_apply_hours));
        assertEquals("审核结束", text(a, R.id.overtime_apply_status));
        assertEquals(View.GONE, a.findViewById(R.id.overtime_apply_save_bar).getVisibility());
        // Browsing forward reloads the recalled row from the back end. Its label now comes from
        // the stored status 02 and differs from the label shown right after the recall.
        click(a, R.id.overtime_apply_next);
        waitText(a, R.id.overtime_apply_desc, "赶工");
        assertEquals("已撤回", text(a, R.id.overtime_apply_status));
    }

    @Test
    public void overtimeSaveRefusedByTheBackEndShowsWhy() throws Exception {
        H_OvertimeApplyActivity a = open(H_OvertimeApplyActivity.class);
        count(a, R.id.h_overtime_apply_type_ll, 3);
        backend.route("/rop/hr", req -> Backend.fail("系统繁忙"));
        tv(a, R.id.overtime_apply_hours).setText("3");
        click(a, R.id.overtime_apply_save_bar);
        waitText(a, R.id.overtime_apply_msg, "系统繁忙");
    }

    @Test
    public void offtimeHoursLeftSaveSendBrowse() throws Exception {
        OfftimeActivity a = open(OfftimeActivity.class);
        // Employee 1001 starts with 12 hours left. The first save stores 9 hours with status 01,
        // and the screen shows the id the back end assigned to it.
        waitText(a, R.id.offtime_hashours, "12");
        assertEquals("未送审", text(a, R.id.offtime_statusname));
        click(a, R.id.offtime_saveBtn);
        waitToast("保存成功!");
        JSONObject off = backend.table("offtimes").getJSONObject(0);
        assertEquals(off.getString("t00hd031Id"), text(a, R.id.offtime_hd031Id));
        assertEquals("1001 9 01", fields(off, "empNo", "hours", "status"));
        // Sending moves the row to 03, and the status label follows.
        click(a, R.id.offtime_sendBtn);
        waitToast("送审成功");
        assertEquals("审核中", text(a, R.id.offtime_statusname));
        assertEquals("03", off.getString("status"));

        // a second day of nine hours is more than the three left
        click(a, R.id.offtime_add);
        // The remainder shown is 12 minus the 9 already requested, which is 3. A second nine-hour
        // day is refused with that remainder in the toast, and no row is added.
        waitText(a, R.id.offtime_hashours, "3");
        click(a, R.id.offtime_saveBtn);
        waitToast("补休时间超过剩余时间3小时");
        assertEquals(1, backend.table("offtimes").size());

        // A new screen opens on the latest request with its status and the 3 hours left. The
        // previous entry shows an empty id.
        OfftimeActivity b = open(OfftimeActivity.class);
        waitText(b, R.id.offtime_hd031Id, off.getString("t00hd031Id"));
        assertEquals("审核中", text(b, R.id.offtime_statusname));
        assertEquals("3", text(b, R.id.offtime_hashours));
        click(b, R.id.offtime_pre);
        waitText(b, R.id.offtime_hd031Id, "");
    }

    @Test
    public void offtimeWithNoHoursLeftIsRefused() throws Exception {
        // Employee 1002 has 0 hours left, so save is refused locally with a toast that is read
        // without waiting, and nothing is stored.
        TestServer.login("1002", "ls1002");
        OfftimeActivity a = open(OfftimeActivity.class);
        waitText(a, R.id.offtime_hashours, "0");
        click(a, R.id.offtime_saveBtn);
        assertEquals("没有补休时间，不能申请！", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.table("offtimes").isEmpty());
    }

    @Test
    public void salaryOfMonthAndPreviousAndNext() throws Exception {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1, and the month is printed without padding.
        // Adding -1 month also rolls the year back in January.
        String now = c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月";
        c.add(Calendar.MONTH, -1);
        String before = c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月";
        // The make-up pay item is keyed by four-digit year, dash and two-digit month from the same
        // Calendar. It is expected as the last of that month's 12 entries, against 10 for the
        // current month.
        backend.table("payItems").add(Backend.obj("empNo", "1001", "month", String.format("%tY-%<tm", c),
                "kind", "zhubukou", "name", "补发加班费", "amount", 300));

        SalaryActivity a = open(SalaryActivity.class);
        // Net pay 5359.5 is gross 6700 plus the deductions of -1340.5. The second entry's detail
        // is printed with two decimals.
        waitText(a, R.id.salary_in_card, "5359.5");
        assertEquals(now, text(a, R.id.year_and_month));
        assertEquals("6700", text(a, R.id.salary_defrayal));
        assertEquals("-1340.5", text(a, R.id.salary_deduct));
        ListView list = (ListView) a.findViewById(R.id.salary_list_view);
        assertEquals(10, count(a, R.id.salary_list_view, 10));
        assertEquals("5200.00", ((Map<?, ?>) list.getAdapter().getItem(1)).get("itemDetail"));

        // The left arrow goes back one month and reveals the right arrow. The right arrow comes
        // back to the current month. Pressed again there, it hides itself and the month stays the
        // same.
        click(a, R.id.icon_left);
        assertEquals(12, count(a, R.id.salary_list_view, 12));
        assertEquals(before, text(a, R.id.year_and_month));
        assertEquals("补发加班费", ((Map<?, ?>) list.getAdapter().getItem(11)).get("itemTitle"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.icon_right).getVisibility());

        click(a, R.id.icon_right);
        assertEquals(10, count(a, R.id.salary_list_view, 10));
        assertEquals(now, text(a, R.id.year_and_month));
        click(a, R.id.icon_right);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.icon_right).getVisibility());
        assertEquals(now, text(a, R.id.year_and_month));

        // each query's thread ends once its reply is sent
        TestServer.waitFor(() -> TestServer.threadsIn(HrRopManager.class) == 0 ? true : null);
        assertEquals(0, TestServer.threadsIn(HrRopManager.class));
    }

    @Test
    public void monthWithoutPayslipShowsNotYetPaid() throws Exception {
        SalaryActivity a = open(SalaryActivity.class);
        waitText(a, R.id.salary_in_card, "5359.5");
        // Once the current month has loaded, the payslip query returns an empty array. The
        // previous month then shows the not-yet-paid text, a gross of 0.0 and a hidden list.
        backend.rop("vrop.hr.011", p -> new JSONArray());
        click(a, R.id.icon_left);
        waitText(a, R.id.salary_in_card, "薪资尚未发放");
        assertEquals("0.0", text(a, R.id.salary_defrayal));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.salary_list_view).getVisibility());
    }
}
