/*
 * Drives the poll screens under Robolectric: the list, creating, voting with likes and comments,
 * the manage list, the summary, editing, the results, and the maker's comment screen. Every test
 * gets a fresh backend from TestServer in setUp, logged in as 1001, and that backend is stopped in
 * tearDown. Small helpers open screens with the poll id extra, idle the main looper so list rows
 * get laid out, and poll TestServer.waitFor until a text or toast appears. Assertions read both
 * the views and the backend's "toupPolls" table. In that table each poll keeps its votes in
 * "tp101" and its comments in "tp102".
 */
package com.tc.xty.toup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jl.jlgtpt.R;
import com.tc.xty.TestServer;
import com.tc.xty.ui.MainActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;

/** Polls: the list, creating, voting with likes and comments, and managing my polls, as user 1001 张三. */
@RunWith(RobolectricTestRunner.class)
public class ToupTest {

    /**
     * The backend is replaced per test in setUp. Tests read and change its tables directly to seed
     * data or to check what the screens sent.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // The backend starts with three seeded polls, tp1 to tp3. The counts asserted below rely
        // on that seed.
        backend = TestServer.start();
        TestServer.login("1001", "zs1001");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Runs create, start and resume on the screen through setup, then one layout pass. A null
     * pollId leaves out the extra, which is how the create and manage screens are opened.
     */
    private static <T extends Activity> T open(Class<T> type, String pollId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
        if (pollId != null) {
            i.putExtra("touP001Id", pollId);
        }
        T a = Robolectric.buildActivity(type, i).setup().get();
        layout();
        return a;
    }

    /** Runs the main looper a little so that posted layout passes happen. */
    private static void layout() {
        // Advances the paused main looper by 100 ms and runs what was posted in that window.
        // ListView children only exist after their layout pass, so getChildAt depends on this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The text of a view of a screen or of a row. */
    private static String text(Object root, int id) {
        // root must be either an Activity or a View, and the found view must be a TextView, or a
        // ClassCastException is thrown. String.valueOf turns null text into "null".
        View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return String.valueOf(((TextView) v).getText());
    }

    /** Waits until the view shows the text, then lays the screen out again. */
    private static void waitText(Object root, int id, String want) throws Exception {
        // waitFor treats a non-null result as done, so a false check is mapped to null to keep it
        // polling. The assertEquals afterwards gives a readable failure if the wait timed out. The
        // extra layout lets rows added by the update appear.
        TestServer.waitFor(() -> want.equals(text(root, id)) ? true : null);
        assertEquals(want, text(root, id));
        layout();
    }

    private static void await(java.util.concurrent.Callable<Boolean> check) throws Exception {
        // Fails with no message if waitFor gives up and returns null.
        assertTrue(TestServer.waitFor(() -> check.call() ? true : null) != null);
    }

    private static void waitToast(String want) throws Exception {
        await(() -> want.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static View row(Activity a, int list, int i) {
        // getChildAt counts only laid-out rows, starting from the first visible one. It returns
        // null before layout, which is why callers run layout() first.
        return ((ListView) a.findViewById(list)).getChildAt(i);
    }

    /** Types the text into the latest dialog's input, if any, and presses its OK button. */
    private static void confirm(String input) {
        // Takes the most recent dialog, so the caller must have just opened one. With a null input
        // only OK is pressed, and a non-null input requires the dialog's custom view to be an
        // EditText.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (input != null) {
            ((EditText) shadowOf(d).getView()).setText(input);
        }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        layout();
    }

    private JSONObject poll(String id) {
        // Returns the backend's own object for the poll. Later reads of it see changes the screens
        // make after it was fetched.
        return backend.find("toupPolls", "touP001Id", id);
    }

    private static int rows(ListView lv) {
        // LoadListView adds a footer, which getCount includes. For example, 15 polls plus one
        // footer gives a count of 16, while rows returns 15.
        return lv.getCount() - lv.getFooterViewsCount();
    }

    @Test
    public void listFromGridSearchesPagesRefreshesAndOpensMenu() throws Exception {
        // The list is reached the way a user reaches it: each grid tile is built with a null
        // convertView, and the icon of the tile whose label reads the poll entry is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.main_app_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View app = grid.getAdapter().getView(i, null, grid);
            if ("投票".equals(text(app, R.id.tv_item))) {
                app.findViewById(R.id.msg_icon).performClick();
            }
        }
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(Toup_000Activity.class.getName(), start.getComponent().getClassName());
        // The controller is built from the intent that main started, so any extras it carries
        // reach the list screen. The controller is kept so the test can pause and resume the list
        // later.
        ActivityController<Toup_000Activity> ctl = Robolectric.buildActivity(Toup_000Activity.class, start).setup();
        Toup_000Activity a = ctl.get();
        LoadListView lv = (LoadListView) a.findViewById(R.id.toup_000_lv);
        // Rows load in the background. All three seeded polls are visible, and the third of them
        // is closed.
        await(() -> lv.getAdapter() != null && rows(lv) == 3);
        View first = lv.getAdapter().getView(0, null, lv);
        assertEquals("年会节目投票", text(first, R.id.toup_000_item_top));
        assertEquals("由李四发起", text(first, R.id.toup_000_item_cretEmp));
        assertEquals("2030-12-31 17:00:00截止", text(first, R.id.toup_000_item_topEndDate));
        assertEquals("未投票", text(first, R.id.toup_000_item_status));
        // For a closed poll, the end-date field shows the closed text instead of a time.
        assertEquals("投票已关闭", text(lv.getAdapter().getView(2, null, lv), R.id.toup_000_item_topEndDate));
        first.findViewById(R.id.toup_item_ll).performClick();
        Intent vote = shadowOf(a).getNextStartedActivity();
        assertEquals(Toup_002Activity.class.getName(), vote.getComponent().getClassName());
        assertEquals("tp1", vote.getStringExtra("touP001Id"));

        // coming back after voting elsewhere shows the new state
        poll("tp1").getJSONArray("tp101").add(Backend.obj("touP101Id", "x", "touP002Id", "tp1b", "userId", "1001"));
        ctl.pause().resume();
        await(() -> "已投票".equals(text(lv.getAdapter().getView(0, null, lv), R.id.toup_000_item_status)));
        // a closed poll's row, scrolled away and reused for this open one, takes the default colours
        View reused = lv.getAdapter().getView(0, lv.getAdapter().getView(2, null, lv), lv);
        assertEquals(a.getResources().getColor(R.color.black), ((TextView) reused.findViewById(R.id.toup_000_item_top)).getCurrentTextColor());
        assertEquals(((TextView) first.findViewById(R.id.toup_000_item_cretEmp)).getCurrentTextColor(),
                ((TextView) reused.findViewById(R.id.toup_000_item_status)).getCurrentTextColor());

        ((EditText) a.findViewById(R.id.query)).setText("食堂");
        await(() -> rows(lv) == 1);
        assertEquals("食堂菜品满意度", text(lv.getAdapter().getView(0, null, lv), R.id.toup_000_item_top));

        // Twelve more polls plus the three seeded make 15. The first page shows 10 rows. A scroll
        // with firstVisible 0, visible 11 and total 11, followed by IDLE, asks for the next page,
        // which brings the total to 15.
        for (int i = 0; i < 12; i++) {
            backend.table("toupPolls").add(Backend.obj("touP001Id", "n" + i, "top", "批量" + i, "cretEmp", "李四", "cretEmpId", "1002",
                    "topEndDate", "2030-01-01 17:00:00", "compId", "C01", "status", "投票中", "tp101", new JSONArray()));
        }
        ((EditText) a.findViewById(R.id.query)).setText("");
        await(() -> rows(lv) == 10);
        lv.onScroll(lv, 0, 11, 11);
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> rows(lv) == 15);
        // The last poll added, number 11, is expected at index 14, so the next page is appended in
        // insertion order.
        assertEquals("批量11", text(lv.getAdapter().getView(14, null, lv), R.id.toup_000_item_top));

        // The menu's first entry opens the create screen, and its approve entry is hidden. The
        // menu is opened a second time to reach the entry that opens the manage list.
        a.findViewById(R.id.iv_toup_myformmore).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("发起投票", text(menu, R.id.tv_audit_all));
        assertEquals(View.GONE, menu.findViewById(R.id.tv_audit_ok).getVisibility());
        menu.findViewById(R.id.tv_audit_all).performClick();
        assertEquals(Toup_001Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.iv_toup_myformmore).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_audit_un).performClick();
        assertEquals(Toup_100Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void createSavesEveryFieldAndReturnsToList() throws Exception {
        // Opened with no poll id. Clicking add grows the option list from four rows to five, keeps
        // text already typed in the rows, and numbers the new row's hint.
        Toup_001Activity a = open(Toup_001Activity.class, null);
        ((EditText) a.findViewById(R.id.toup_001_top)).setText("部门聚餐时间");
        ((EditText) a.findViewById(R.id.toup_001_topName)).setText("选一个时间");
        ((EditText) row(a, R.id.toup_001_lv, 0).findViewById(R.id.toup_001_item)).setText("周五");
        ((EditText) row(a, R.id.toup_001_lv, 1).findViewById(R.id.toup_001_item)).setText("周六");
        a.findViewById(R.id.toup_001_addItem_bar).performClick();
        layout();
        ListView lv = (ListView) a.findViewById(R.id.toup_001_lv);
        assertEquals(5, lv.getChildCount());
        assertEquals("周五", text(row(a, R.id.toup_001_lv, 0), R.id.toup_001_item));
        EditText fifth = (EditText) row(a, R.id.toup_001_lv, 4).findViewById(R.id.toup_001_item);
        assertEquals("选项5", String.valueOf(fifth.getHint()));
        fifth.setText("周日");
        a.findViewById(R.id.toup_001_topEndDate).performClick();
        // The date dialog's view has its DatePicker as first child. updateDate takes a zero-based
        // month, so 0 is January. After OK the field shows the picked day with 17:00 appended.
        ViewGroup picker = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((DatePicker) picker.getChildAt(0)).updateDate(2031, 0, 15);
        confirm(null);
        assertEquals("2031年01月15日17:00", text(a, R.id.toup_001_topEndDate));
        ((ViewGroup) a.findViewById(R.id.toup_001_topType)).getChildAt(1).performClick();
        ((ViewGroup) a.findViewById(R.id.toup_001_isTopMark)).getChildAt(1).performClick();
        ((ViewGroup) a.findViewById(R.id.toup_001_isComment)).getChildAt(1).performClick();

        // The second button of each radio group was picked above: multiple choice, anonymous, and
        // no comments. The end time is saved in yyyy-MM-dd form with 17:00:00.
        a.findViewById(R.id.toup_001_save_bar).performClick();
        waitToast("发起投票成功");
        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals(Toup_000Activity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP returns to the list already on the back stack instead of stacking a new one.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The new poll is expected at index 0, ahead of the three seeded ones.
        JSONObject p = backend.table("toupPolls").getJSONObject(0);
        assertEquals("部门聚餐时间|选一个时间|2031-01-15 17:00:00|多选|不记名|不允许|投票中|1001|C01", String.join("|", p.getString("top"),
                p.getString("topName"), p.getString("topEndDate"), p.getString("topType"), p.getString("isTopMark"),
                p.getString("isComment"), p.getString("status"), p.getString("cretEmpId"), p.getString("compId")));
        // Rows 0, 1 and 4 were filled and rows 2 and 3 left empty, so only three options are
        // saved, in row order.
        assertEquals("[周五, 周六, 周日]", p.getJSONArray("tp002listvo").stream().map(o -> ((JSONObject) o).getString("item")).collect(java.util.stream.Collectors.toList()).toString());
    }

    @Test
    public void createChecksEachEmptyFieldAndSendsNothing() throws Exception {
        // Each click must stop at the first empty field, in this order: topic, content, options,
        // end date. One filled option, here in row 2, is enough to pass the options check.
        Toup_001Activity a = open(Toup_001Activity.class, null);
        View save = a.findViewById(R.id.toup_001_save_bar);
        save.performClick();
        assertEquals("投票主题不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.toup_001_top)).setText("主题");
        save.performClick();
        assertEquals("投票内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.toup_001_topName)).setText("内容");
        save.performClick();
        assertEquals("投票选项不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) row(a, R.id.toup_001_lv, 2).findViewById(R.id.toup_001_item)).setText("甲");
        ((TextView) a.findViewById(R.id.toup_001_topEndDate)).setText("");
        save.performClick();
        assertEquals("截止时间不能为空", ShadowToast.getTextOfLatestToast());
        // Gives any stray request time to land. The table must still hold only the three seeded
        // polls.
        Thread.sleep(300);
        layout();
        assertEquals(3, backend.table("toupPolls").size());
    }

    @Test
    public void voteSeveralOptionsShowsCountsAndPercentagesAndLikeToggles() throws Exception {
        // tp1 is seeded with one voter and one vote, and it allows several choices.
        Toup_002Activity a = open(Toup_002Activity.class, "tp1");
        waitText(a, R.id.toup_002_ticketTotal, "1人已投1票");
        assertEquals("记名投票|多选|投票中|投票将于2030-12-31 17:00:00关闭", String.join("|", text(a, R.id.toup_002_isTopMark),
                text(a, R.id.toup_002_topType), text(a, R.id.toup_002_status), text(a, R.id.toup_002_topEndDate)));
        // Before the user votes, the vote-count column is blank.
        assertEquals("", text(row(a, R.id.toup_002_lv, 0), R.id.toup_002_item_002_rite));
        row(a, R.id.toup_002_lv, 0).performClick();
        row(a, R.id.toup_002_lv, 1).performClick();
        assertEquals("投票", text(a, R.id.toup_002_save_bar));
        // a picked row drawn again (scrolled out and back) is still checked
        ListView options = (ListView) a.findViewById(R.id.toup_002_lv);
        // Redrawing a row with itself as convertView must keep its pick. A tag of "1" marks it as
        // checked.
        View again = options.getAdapter().getView(0, row(a, R.id.toup_002_lv, 0), options);
        assertEquals("1", String.valueOf(again.findViewById(R.id.toup_002_item_002_select).getTag()));
        a.findViewById(R.id.toup_002_save_bar).performClick();
        assertEquals("确定投票操作？投票后,不可变动！", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        confirm(null);
        // Two picks add two entries to the one seeded vote: 2 voters and 3 votes. Row 0 has 2 of
        // 3, shown as 66.6700%, and row 1 has 1 of 3, shown as 33.3300%. A zero count shows a bare
        // 0%.
        waitText(a, R.id.toup_002_ticketTotal, "2人已投3票");
        assertEquals("已投票", text(a, R.id.toup_002_save_bar));
        assertEquals("2票,66.6700%", text(row(a, R.id.toup_002_lv, 0), R.id.toup_002_item_002_rite));
        assertEquals("1票,33.3300%", text(row(a, R.id.toup_002_lv, 1), R.id.toup_002_item_002_rite));
        assertEquals("0票,0%", text(row(a, R.id.toup_002_lv, 2), R.id.toup_002_item_002_rite));
        assertEquals(3, poll("tp1").getJSONArray("tp101").size());

        // The like button toggles: the first click gives one like with a cancel label, the second
        // removes it. tp102 still holds only the seeded comment, so likes are not stored there.
        a.findViewById(R.id.toup_002_zan_bar).performClick();
        waitText(a, R.id.toup_002_zan_bar, "赞(1),取消");
        a.findViewById(R.id.toup_002_zan_bar).performClick();
        waitText(a, R.id.toup_002_zan_bar, "赞(0)");
        assertEquals(1, poll("tp1").getJSONArray("tp102").size());
    }

    @Test
    public void commentReplyToAuthorAndDeleteMyOwn() throws Exception {
        Toup_002Activity a = open(Toup_002Activity.class, "tp1");
        // tp1 starts with one seeded comment.
        waitText(a, R.id.toup_002_pingl_bar, "评论(1)");
        a.findViewById(R.id.toup_002_comments).performClick();
        confirm("我选唱歌");
        waitText(a, R.id.toup_002_pingl_bar, "评论(2)");
        assertEquals("张三说", text(row(a, R.id.toup_002_lv_comments, 1), R.id.toup_userNo));

        // Clicking a commenter's name switches the input into reply mode. The saved reply points
        // at that comment, c1, and its author, 1003.
        row(a, R.id.toup_002_lv_comments, 0).findViewById(R.id.toup_userNo).performClick();
        assertEquals("回复王五:", String.valueOf(((TextView) a.findViewById(R.id.toup_002_comments)).getHint()));
        a.findViewById(R.id.toup_002_comments).performClick();
        confirm("回复王五:同意");
        waitText(a, R.id.toup_002_pingl_bar, "评论(3)");
        assertEquals("张三回复:王五", text(row(a, R.id.toup_002_lv_comments, 2), R.id.toup_userNo));
        JSONObject reply = poll("tp1").getJSONArray("tp102").getJSONObject(2);
        assertEquals("c1|1003", reply.getString("touP102Id_p") + "|" + reply.getString("userId_p"));
        // Clicking the comment-count bar leaves reply mode and restores the plain hint.
        a.findViewById(R.id.toup_002_pingl_bar).performClick();
        assertEquals("写评论...", String.valueOf(((TextView) a.findViewById(R.id.toup_002_comments)).getHint()));

        // Only the user's own comments respond to a long click. Deleting the user's first comment,
        // row 1, leaves the seeded comment and the reply.
        assertFalse(row(a, R.id.toup_002_lv_comments, 0).findViewById(R.id.toup_comments).isLongClickable());
        row(a, R.id.toup_002_lv_comments, 1).findViewById(R.id.toup_comments).performLongClick();
        confirm(null);
        waitText(a, R.id.toup_002_pingl_bar, "评论(2)");
        assertEquals("小品好看|回复王五:同意", text(row(a, R.id.toup_002_lv_comments, 0), R.id.toup_comments) + "|"
                + text(row(a, R.id.toup_002_lv_comments, 1), R.id.toup_comments));
    }

    @Test
    public void singleChoiceVotesOnceAndClosedPollTakesNoVoteNorComment() throws Exception {
        // tp2 is single choice, so clicking row 1 replaces the pick of row 0. The count becomes 2
        // voters and 2 votes, and row 1 has 1 of 2, shown as 50.0000%.
        Toup_002Activity a = open(Toup_002Activity.class, "tp2");
        waitText(a, R.id.toup_002_ticketTotal, "1人已投1票");
        row(a, R.id.toup_002_lv, 0).performClick();
        row(a, R.id.toup_002_lv, 1).performClick();
        a.findViewById(R.id.toup_002_save_bar).performClick();
        confirm(null);
        waitText(a, R.id.toup_002_ticketTotal, "2人已投2票");
        assertEquals("1票,50.0000%", text(row(a, R.id.toup_002_lv, 1), R.id.toup_002_item_002_rite));
        // A second vote by the same user is refused with a toast, and the vote count stays at 2.
        row(a, R.id.toup_002_lv, 2).performClick();
        a.findViewById(R.id.toup_002_save_bar).performClick();
        confirm(null);
        waitToast("您已投过票,不能重复投票");
        assertEquals(2, poll("tp2").getJSONArray("tp101").size());

        // Clearing the recorded dialogs lets the null check below prove that saving on a closed
        // poll opens no confirm dialog.
        ShadowAlertDialog.reset();
        Toup_002Activity closed = open(Toup_002Activity.class, "tp3");
        waitText(closed, R.id.toup_002_save_bar, "投票已关闭");
        assertEquals("糟糕,此投票已被发布者锁定,不可评论...", String.valueOf(((TextView) closed.findViewById(R.id.toup_002_comments)).getHint()));
        row(closed, R.id.toup_002_lv, 0).performClick();
        closed.findViewById(R.id.toup_002_save_bar).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The comment dialog still opens on a closed poll, but sending is refused with a toast,
        // and nothing is stored for tp3.
        closed.findViewById(R.id.toup_002_comments).performClick();
        confirm("去烧烤");
        waitToast("此投票已被发布者锁定,不可评论...");
        assertTrue(poll("tp3").getJSONArray("tp101").isEmpty() && poll("tp3").getJSONArray("tp102").isEmpty());
    }

    @Test
    public void manageListOpensSummaryAndItsScreens() throws Exception {
        // m1 belongs to 1001 but has no creator name. The manage list then shows 1001's two polls:
        // tp2 and m1.
        backend.table("toupPolls").add(Backend.obj("touP001Id", "m1", "top", "无名投票", "cretEmpId", "1001",
                "topEndDate", "2030-01-01 17:00:00", "compId", "C01", "status", "投票中", "tp101", new JSONArray()));
        Toup_100Activity a = open(Toup_100Activity.class, null);
        ListView lv = (ListView) a.findViewById(R.id.toup_000_lv);
        await(() -> lv.getAdapter() != null && rows(lv) == 2);
        // Waits until no ToupRopManager thread is running, so no request is still in flight while
        // the rows are read.
        await(() -> TestServer.threadsIn(ToupRopManager.class) == 0);
        assertEquals("投票管理", text(a, R.id.toup_title));
        View mine = lv.getAdapter().getView(0, null, lv);
        // In this list the status column shows the poll's vote count instead of a vote state.
        assertEquals("食堂菜品满意度|1票", text(mine, R.id.toup_000_item_top) + "|" + text(mine, R.id.toup_000_item_status));
        mine.findViewById(R.id.toup_item_ll).performClick();
        Intent summary = shadowOf(a).getNextStartedActivity();
        assertEquals("tp2", summary.getStringExtra("touP001Id"));
        // the row reused for a poll without a creator's name opens that poll
        lv.getAdapter().getView(1, mine, lv).findViewById(R.id.toup_item_ll).performClick();
        assertEquals("m1", shadowOf(a).getNextStartedActivity().getStringExtra("touP001Id"));

        // The summary screen is built from the intent the row click started. It shows totals for
        // votes, reads, comments, likes and shares.
        Toup_101Activity s = Robolectric.buildActivity(Toup_101Activity.class, summary).setup().get();
        waitText(s, R.id.toup_101_top, "食堂菜品满意度");
        assertEquals("1|1|1|1|0", String.join("|", text(s, R.id.toup_101_ticketTotal), text(s, R.id.toup_101_readTotal),
                text(s, R.id.toup_101_commentTotal), text(s, R.id.toup_101_zhanTotal), text(s, R.id.toup_101_shareTotal)));
        // The first three bars work on this poll and pass its id. The new-poll bar opens the
        // create screen with no id.
        int[] bars = {R.id.toup_101_xiugai, R.id.toup_101_toupiao, R.id.toup_101_pinglun, R.id.toup_101_newtoup_bar};
        Class<?>[] screens = {Toup_102Activity.class, Toup_103Activity.class, Toup_104Activity.class, Toup_001Activity.class};
        for (int i = 0; i < bars.length; i++) {
            s.findViewById(bars[i]).performClick();
            Intent next = shadowOf(s).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(i < 3 ? "tp2" : null, next.getStringExtra("touP001Id"));
        }
    }

    @Test
    public void createQueryAnswersWhenTheServerIsDown() throws Exception {
        // A one-element array lets the anonymous handler store the message, which waitFor then
        // returns once it is set.
        String[] got = new String[1];
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                got[0] = m.what + " " + m.obj;
            }
        };
        // With the backend stopped, the request fails. The manager must still post a message with
        // what set to 500 and a JSON error body.
        backend.stop();
        new ToupRopManager(RuntimeEnvironment.getApplication()).getToup_001Info(h, "1001", "2031年01月15日17:00", 1);
        assertEquals("500 {\"success\":false,\"message\":\"未知错误\"}", TestServer.waitFor(() -> got[0]));
    }

    @Test
    public void editClosesAndReopensMyPoll() throws Exception {
        // While tp2 is open, its reopen bar is hidden and its three options are listed.
        Toup_102Activity a = open(Toup_102Activity.class, "tp2");
        waitText(a, R.id.toup_102_topt, "食堂菜品满意度");
        assertEquals("投票中|2030-12-31 17:00:00|3", text(a, R.id.toup_102_status) + "|" + text(a, R.id.toup_102_topEndDate)
                + "|" + ((ListView) a.findViewById(R.id.toup_102_lv)).getChildCount());
        assertEquals(View.GONE, a.findViewById(R.id.toup_102_open_bar).getVisibility());
        ((EditText) a.findViewById(R.id.toup_102_topName)).setText("请为十二月菜品打分");
        ((ViewGroup) a.findViewById(R.id.toup_102_isComment)).getChildAt(1).performClick();
        a.findViewById(R.id.toup_102_save_bar).performClick();
        waitToast("修改成功");
        // Only the content and the comment setting change. The end date and the three options must
        // come back as they were.
        JSONObject p = poll("tp2");
        assertEquals("请为十二月菜品打分|不允许|2030-12-31 17:00:00|3|满意", p.getString("topName") + "|" + p.getString("isComment") + "|"
                + p.getString("topEndDate") + "|" + p.getJSONArray("tp002listvo").size() + "|" + p.getJSONArray("tp002listvo").getJSONObject(0).getString("item"));

        // Closing shows the reopen bar and hides save. Reopening shows the close bar again. p was
        // fetched before these steps, and its status still follows them.
        a.findViewById(R.id.toup_102_close_bar).performClick();
        waitText(a, R.id.toup_102_status, "投票已关闭");
        assertEquals(View.VISIBLE, a.findViewById(R.id.toup_102_open_bar).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.toup_102_save_bar).getVisibility());
        assertEquals("投票已关闭", p.getString("status"));
        a.findViewById(R.id.toup_102_open_bar).performClick();
        waitText(a, R.id.toup_102_status, "投票中");
        assertEquals(View.VISIBLE, a.findViewById(R.id.toup_102_close_bar).getVisibility());
        assertEquals("投票中", p.getString("status"));
    }

    @Test
    public void resultsAndLikesAndCommentsOfMyPoll() throws Exception {
        // tp2's results: anonymous, single choice, with row 0 holding its one seeded vote, 1 of 1,
        // shown as 100.0000%.
        Toup_103Activity r = open(Toup_103Activity.class, "tp2");
        waitText(r, R.id.toup_103_topType, "单选");
        assertEquals("不记名投票|已投0票", text(r, R.id.toup_103_isTopMark) + "|" + text(r, R.id.toup_103_ticketTotal));
        assertEquals("1票,100.0000%", text(row(r, R.id.toup_103_lv, 0), R.id.toup_002_item_002_rite));
        assertEquals("0票,0%", text(row(r, R.id.toup_103_lv, 1), R.id.toup_002_item_002_rite));

        Toup_104Activity a = open(Toup_104Activity.class, "tp2");
        waitText(a, R.id.toup_104_pingl_bar, "评论(1)");
        assertEquals("食堂菜品满意度|赞(1)", text(a, R.id.toup_104_top) + "|" + text(a, R.id.toup_104_zan_bar));
        // Sending an empty comment only shows a toast.
        a.findViewById(R.id.toup_104_send_bar).performClick();
        assertEquals("您还没写评论呢...", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.toup_104_comments)).setText("谢谢反馈");
        a.findViewById(R.id.toup_104_send_bar).performClick();
        waitText(a, R.id.toup_104_pingl_bar, "评论(2)");
        // Clicking the first commenter's name makes the next send a reply to that person.
        row(a, R.id.toup_104_lv_comments, 0).findViewById(R.id.toup_userNo).performClick();
        ((EditText) a.findViewById(R.id.toup_104_comments)).setText("会改进");
        a.findViewById(R.id.toup_104_send_bar).performClick();
        waitText(a, R.id.toup_104_pingl_bar, "评论(3)");
        assertEquals("张三回复:李四", text(row(a, R.id.toup_104_lv_comments, 2), R.id.toup_userNo));

        // the maker may delete another's comment here
        row(a, R.id.toup_104_lv_comments, 0).findViewById(R.id.toup_comments).performLongClick();
        confirm(null);
        waitText(a, R.id.toup_104_pingl_bar, "评论(2)");
        // The maker's like adds to the seeded one, giving two likes and a cancel label.
        a.findViewById(R.id.toup_104_zan_bar).performClick();
        waitText(a, R.id.toup_104_zan_bar, "赞(2),取消");
    }
}
