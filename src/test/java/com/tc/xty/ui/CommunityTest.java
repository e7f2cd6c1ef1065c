/*
 * Exercises the topics screen end to end under Robolectric. Each test starts a backend, logs in
 * user 1001 and opens the screen from the main app grid. It then drives the list, the popups, the
 * dialogs and pull-to-refresh, checking both the rows and the backend's tables. Helpers find a
 * topic's position by the start of its text, then scroll its row into view. They wait for any next
 * page to land before returning the row, because a later page redraws the rows. Errors that RxJava
 * reports from avatar loads are collected and must be empty at tearDown. The last test also drives
 * TopicManager directly, uploading a picture and publishing a topic with it.
 */
package com.tc.xty.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jl.jlgtpt.R;
import com.tc.xty.TestServer;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.TopicManager;
import com.tc.xty.widget.TopicV2PullDownView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.Backend;

/** The topics screen opened from the app grid: list and paging, like, comment, delete, copy, pictures. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    private Backend backend;
    /**
     * Set by open(); the helpers below need open() to have run first.
     */
    private CommunityActivity activity;
    private ListView list;
    /** Errors of the avatar loads, which the app leaves to RxJava (a crash on a device). */
    private final List<Throwable> errors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = TestServer.start();
        // Installed before any screen loads, so no avatar error reaches RxJava's default handler.
        RxJavaPlugins.setErrorHandler(errors::add);
        TestServer.login("1001", "zs1001");
    }

    @After
    public void tearDown() {
        backend.stop();
        // Reset before the assertion, so the global handler is restored even when the check below
        // fails.
        RxJavaPlugins.reset();
        assertTrue(errors.toString(), errors.isEmpty());
    }

    /** Taps 话题 in the app grid (logged in as 张三). */
    private void open() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.main_app_grid);
        // Tiles are built from the grid's adapter; clicking the icon of the tile labelled 话题
        // starts the topics screen.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            if ("话题".equals(((TextView) tile.findViewById(R.id.tv_item)).getText().toString())) {
                tile.findViewById(R.id.msg_icon).performClick();
            }
        }
        // The intent the main screen started is passed to a new CommunityActivity, since
        // Robolectric does not launch it by itself.
        activity = Robolectric.buildActivity(CommunityActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        list = ((TopicV2PullDownView) activity.findViewById(R.id.pull_refresh_list)).getListView();
        // More than one child means at least one topic row besides the footer.
        TestServer.waitFor(() -> list.getChildCount() > 1 ? true : null);
    }

    /** The list position of the topic whose text starts with the words given, or -1. */
    private int position(String text) {
        // Stops before the last position, the footer row, which holds no topic.
        for (int i = 0; i < list.getCount() - 1; i++) {
            if (item(i).optString("topicContext").startsWith(text)) {
                return i;
            }
        }
        return -1;
    }

    /** A listed topic as the screen holds it. */
    private org.json.JSONObject item(int position) {
        // Items are org.json objects, unlike the fastjson objects in the backend's tables.
        return (org.json.JSONObject) list.getItemAtPosition(position);
    }

    /** The row of that topic, scrolled into view; null when not listed. */
    private View row(String text) throws Exception {
        int i = position(text);
        if (i < 0) {
            return null;
        }
        // Selecting scrolls the row on screen; idling the main looper for 100 ms lets layout and
        // any end-of-list fetch begin.
        list.setSelection(i);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // a next page fetched on reaching the end redraws the rows: let it land first
        TextView footer = (TextView) list.getAdapter().getView(list.getCount() - 1, null, list);
        // While the footer shows the loading text a page is in flight, so the lambda yields null
        // until that text changes.
        TestServer.waitFor(() -> "加载中...".equals(footer.getText().toString()) ? null : true);
        // Children are indexed from the first visible position: position 5 with first visible 3 is
        // child 2.
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    private static void addTopics(Backend b, int n) {
        // Each added topic is by user 1003, with texts 话题1, 话题2 and so on, so tests can find the
        // topics by text.
        for (int i = 1; i <= n; i++) {
            b.table("topics").add(Backend.obj("topicId", "n" + i, "userNo", "1003", "userName", "王五",
                    "publishDate", "2026-12-16", "topicContext", "话题" + i));
        }
    }

    /** Taps the topic's comment icon and then the popup's choice (赞/取消 or 评论). */
    private TextView popup(String topic, int choice) throws Exception {
        // The comment icon opens a popup with the like and comment choices; tapping a choice must
        // close it.
        row(topic).findViewById(R.id.community_list_comment_image).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView item = (TextView) pop.getContentView().findViewById(choice);
        item.performClick();
        assertFalse(pop.isShowing());
        return item;
    }

    private String zans(String topic) throws Exception {
        TableLayout zans = (TableLayout) row(topic).findViewById(R.id.community_huati_zan_table);
        // An empty table means no likes; otherwise the second cell of the first row holds the line
        // naming who liked it.
        return zans.getChildCount() == 0 ? "" : ((TextView) ((TableRow) zans.getChildAt(0)).getChildAt(1)).getText().toString();
    }

    private boolean hasTopic(String id) {
        // Reads the backend, not the screen.
        return backend.find("topics", "topicId", id) != null;
    }

    private void scrollToEnd(int count) throws Exception {
        // Selecting the second-to-last row, which is the last topic, reaches the end and fetches
        // the next page; count topics plus the footer are then expected, so 12 gives 13 rows.
        list.setSelection(list.getCount() - 2);
        TestServer.waitFor(() -> list.getCount() == count + 1 ? true : null);
        assertEquals(count + 1, list.getCount());
    }

    @Test
    public void listsTopicsNewestFirstLoadsNextPageAndRefreshes() throws Exception {
        // Nine added topics plus the three the backend already holds make 12; the first page shows
        // 10 of them plus the footer, 11 rows.
        addTopics(backend, 9);
        open();
        assertEquals(11, list.getCount());
        View first = list.getChildAt(0);
        // Newest first: the last topic added, 话题9, leads the list.
        assertEquals("话题9", ((TextView) first.findViewById(R.id.community_list_item_content)).getText());
        assertEquals("王五", ((TextView) first.findViewById(R.id.community_list_userName)).getText());

        scrollToEnd(12);
        // An older topic held by the backend is reachable once the second page has arrived.
        assertNotNull(row("食堂新开了面食窗口"));

        // Brings the top of the list into view before the pull gesture.
        row("话题9");
        addTopics(backend, 10);
        TopicV2PullDownView pull = (TopicV2PullDownView) activity.findViewById(R.id.pull_refresh_list);
        // A down, two moves and an up at x 100; dragging from y 10 to 300 goes far enough to
        // release into a refresh.
        float[] ys = {10, 40, 300, 300};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], 100, ys[i], 0));
        }
        // The header shows the refreshing text at once; after the reload it is hidden and the list
        // is back to one page of 11 rows.
        assertEquals("正在刷新...", ((TextView) pull.getChildAt(0)).getText());
        TestServer.waitFor(() -> row("话题10") != null ? true : null);
        assertEquals(View.GONE, pull.getChildAt(0).getVisibility());
        assertEquals(11, list.getCount());
    }

    @Test
    public void reloadAfterALikeStartsPagingAgainFromPageTwo() throws Exception {
        addTopics(backend, 9);
        open();
        scrollToEnd(12);
        // A like reloads the list to the first page of 11 rows; paging must then start again from
        // page two and reach 12 topics plus the footer.
        popup("话题9", R.id.tv_pop_zan);
        TestServer.waitFor(() -> list.getCount() == 11 ? true : null);
        scrollToEnd(12);
    }

    @Test
    public void likeThenUnlike() throws Exception {
        open();
        // One topic already carries a like by another user, the other has none.
        assertEquals("李四 觉得赞！", zans("食堂新开了"));
        assertEquals("", zans("今天的炼钢车间"));

        // The first tap's choice reads 赞 (like); the screen's item then gets one zanList entry and
        // the backend a praise for t2.
        assertEquals("赞", popup("今天的炼钢车间", R.id.tv_pop_zan).getText());
        TestServer.waitFor(() -> item(position("今天的炼钢车间")).optJSONArray("zanList").length() == 1 ? true : null);
        assertEquals("张三 觉得赞！", zans("今天的炼钢车间"));
        assertEquals("张三", backend.find("praises", "topicId", "t2").getString("userName"));

        // Once liked, the same choice reads 取消 (cancel) and removes the like from both the item
        // and the backend, leaving the other topic's like.
        assertEquals("取消", popup("今天的炼钢车间", R.id.tv_pop_zan).getText());
        TestServer.waitFor(() -> item(position("今天的炼钢车间")).optJSONArray("zanList").length() == 0 ? true : null);
        assertEquals("", zans("今天的炼钢车间"));
        assertNull(backend.find("praises", "topicId", "t2"));
        assertEquals("李四 觉得赞！", zans("食堂新开了"));
    }

    @Test
    public void commentNeedsTextAndShowsUnderTheTopic() throws Exception {
        open();
        // The comment choice shows the input box; sending it empty gives a toast and leaves the
        // two existing replies unchanged.
        popup("今天的炼钢车间", R.id.tv_pop_comment);
        View box = activity.findViewById(R.id.re_edittext);
        assertEquals(View.VISIBLE, box.getVisibility());
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入评论", ShadowToast.getTextOfLatestToast());
        assertEquals(2, backend.table("replies").size());

        ((EditText) activity.findViewById(R.id.et_comment)).setText(" 干得漂亮 ");
        // The text is sent without its surrounding spaces, as the shown and stored reply below
        // prove, and the box hides after sending.
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals(View.GONE, box.getVisibility());
        // The reply table is rebuilt after the reload, so it is looked up anew on each poll.
        TableLayout replies = TestServer.waitFor(() -> {
            TableLayout t = (TableLayout) row("今天的炼钢车间").findViewById(R.id.community_huati_comment_tableList);
            return t.getChildCount() > 0 ? t : null;
        });
        TableRow reply = (TableRow) replies.getChildAt(0);
        assertEquals("张三：", ((TextView) reply.getChildAt(0)).getText());
        assertEquals("干得漂亮", ((TextView) reply.getChildAt(1)).getText());
        assertEquals("1001", backend.find("replies", "replyContext", "干得漂亮").getString("userNo"));

        // a topic deleted meanwhile: the server's message is shown
        backend.table("topics").remove(backend.find("topics", "topicId", "t2"));
        popup("今天的炼钢车间", R.id.tv_pop_comment);
        ((EditText) activity.findViewById(R.id.et_comment)).setText("还在吗");
        activity.findViewById(R.id.btn_send).performClick();
        // Waits for the deleted topic's row to vanish, then reads the toast that came with it.
        assertEquals("话题已删除", TestServer.waitFor(() -> row("今天的炼钢车间") == null ? ShadowToast.getTextOfLatestToast() : null));
    }

    @Test
    public void copyAndDeleteMyTopicOnly() throws Exception {
        open();
        // A long press on one's own topic offers copy and delete.
        TextView mine = (TextView) row("周末组织爬山").findViewById(R.id.community_list_item_content);
        mine.performLongClick();
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        TextView copy = (TextView) dlg.findViewById(R.id.tv_content1);
        assertEquals("复制", copy.getText());
        copy.performClick();
        assertFalse(dlg.isShowing());
        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy puts the topic's full text on the clipboard.
        assertEquals("周末组织爬山，有一起的吗？", cmb.getPrimaryClip().getItemAt(0).getText().toString());

        // someone else's topic, also in a row that showed mine before, offers no dialog
        row("今天的炼钢车间").findViewById(R.id.community_list_item_content).performLongClick();
        // Rebinding the other user's topic into the view that showed one's own checks that a
        // reused row drops the long-press dialog, so no new dialog must appear.
        int others = list.getPositionForView(row("今天的炼钢车间"));
        View reused = list.getAdapter().getView(others, row("周末组织爬山"), list);
        reused.findViewById(R.id.community_list_item_content).performLongClick();
        assertSame(dlg, ShadowAlertDialog.getLatestAlertDialog());

        // Rebinding position 0 into that same view restores the long-press that offers delete.
        list.getAdapter().getView(0, reused, list);
        mine.performLongClick();
        AlertDialog del = ShadowAlertDialog.getLatestAlertDialog();
        TextView delete = (TextView) del.findViewById(R.id.tv_content2);
        assertEquals("删除", delete.getText());
        delete.performClick();
        TestServer.waitFor(() -> row("周末组织爬山") == null ? true : null);
        // Deleting t3 removes its replies as well, while t2 stays.
        assertFalse(hasTopic("t3"));
        assertNull(backend.find("replies", "topicId", "t3"));
        assertTrue(hasTopic("t2"));
    }

    @Test
    public void deleteMyCommentOnly() throws Exception {
        open();
        TableLayout others = (TableLayout) row("周末组织爬山").findViewById(R.id.community_huati_comment_tableList);
        // A comment row of another user gets no click listener.
        assertFalse(others.getChildAt(0).hasOnClickListeners());

        TableLayout replies = (TableLayout) row("食堂新开了").findViewById(R.id.community_huati_comment_tableList);
        // One's own comment opens a dialog whose second item deletes it; with r1 gone the table
        // hides, and r2 stays.
        replies.getChildAt(0).performClick();
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        dlg.findViewById(R.id.tv_content2).performClick();
        TestServer.waitFor(() -> replies.getVisibility() == View.GONE ? true : null);
        assertNull(backend.find("replies", "replyId", "r1"));
        assertNotNull(backend.find("replies", "replyId", "r2"));
    }

    @Test
    public void pictureOpensZoomScreen() throws Exception {
        open();
        // A topic without a picture hides its image view.
        assertEquals(View.GONE, row("食堂新开了").findViewById(R.id.community_list_item_image).getVisibility());
        ImageView picture = (ImageView) row("今天的炼钢车间").findViewById(R.id.community_list_item_image);
        assertEquals(View.VISIBLE, picture.getVisibility());
        picture.performClick();
        Intent zoom = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicImageZoomActivity.class.getName(), zoom.getComponent().getClassName());
        // The zoom screen gets picture URLs built from the backend base and the topic upload
        // folder.
        assertEquals(backend.base() + "/upload/topic/t2.png", zoom.getStringArrayExtra("imageUrls")[0]);

        TopicImageZoomActivity screen = Robolectric.buildActivity(TopicImageZoomActivity.class, zoom).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
        assertEquals(1, pager.getAdapter().getCount());
        ImageView image = (ImageView) pager.findViewById(R.id.iv_zoom);
        // The pager's image gets a drawable once the download completes.
        assertNotNull(TestServer.waitFor(image::getDrawable));
    }

    /** The README's example: a picture uploaded, a topic published with its name, shown first with it. */
    @Test
    public void postedTopicWithAPictureComesFirst() throws Exception {
        // The picture is written into the app's upload directory, creating the folders first.
        File picture = new File(Constant.UPLOAD_IMAGE_DIR, "topic-test.png");
        picture.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        // Its bytes are kept to compare later with what the server serves.
        byte[] png = Files.readAllBytes(picture.toPath());
        Map<Integer, Object> replies = new HashMap<>();
        // TopicManager reports through this handler; each message's what maps to its obj, so 201
        // carries the uploaded name and 202 marks that publishing is done.
        Handler handler = new Handler(msg -> {
            replies.put(msg.what, msg.obj);
            return true;
        });
        TopicManager topics = new TopicManager(RuntimeEnvironment.getApplication());
        topics.sendImage(Collections.singletonList(Uri.fromFile(picture)), handler);
        String name = (String) TestServer.waitFor(() -> replies.get(201));
        // sent: the picture goes, and so do the folders made for it
        for (File f = picture; f != null && f.delete(); f = f.getParentFile()) {
        }
        // Publishes with the uploaded file name and the label 车间, which the backend stores under
        // labels.
        topics.publish(handler, "新车间投产了", "1001", "张三", name, "车间");
        TestServer.waitFor(() -> replies.get(202));
        assertEquals("车间", backend.find("topics", "topicContext", "新车间投产了").getString("labels"));

        open();
        View first = list.getChildAt(0);
        assertEquals("新车间投产了", ((TextView) first.findViewById(R.id.community_list_item_content)).getText());
        first.findViewById(R.id.community_list_item_image).performClick();
        String url = shadowOf(activity).getNextStartedActivity().getStringArrayExtra("imageUrls")[0];
        assertEquals(backend.base() + "/upload/topic/" + name, url);
        // The bytes the server serves must equal the file written above, so the picture makes the
        // full round trip.
        assertArrayEquals(png, new URL(url).openStream().readAllBytes());
    }
}
