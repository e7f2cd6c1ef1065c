/*
 * Stacks a hidden header, a list and a list footer to give pull-to-refresh and load-more. A
 * downward drag that starts with the list at its top is intercepted; the header shows while
 * dragging, and a release past the header height calls onRefresh. Scrolling near the end of the
 * list, or tapping the footer, calls onLoadMore. The loaded, loading and refreshing flags gate
 * both calls and stay set until the owner reports back through notifyDidRefresh, notifyDidDataLoad
 * or notifyDidLoadMore. No load-more can start before the first notifyDidDataLoad.
 */
package com.tc.xty.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、滑到底部自动加载更多的列表容器。notifyDid* 的参数为 true 表示列表为空。
 */
public class TopicV2PullDownView extends LinearLayout implements AbsListView.OnScrollListener {

    public interface OnPullDownListener {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView header;
    private final TextView footer;
    private final TopicV2ScrollOverListView listView;
    /**
     * 50 dp in pixels; e.g. density 2 gives 100 px. A pull must exceed it to refresh.
     */
    private final int headerHeight;
    private final int touchSlop;
    private OnPullDownListener listener;
    private boolean autoFetchMore;
    /** 距底部第几条时自动加载 */
    private int bottomIndex;
    /**
     * loaded stays false until the first notifyDidDataLoad; loading and refreshing each block a
     * second request while one is under way.
     */
    private boolean loaded, loading, refreshing;
    /** 上次加载更多时的条数，条数不变不再重复加载 */
    private int fetchedAt;
    /**
     * The Y of the last ACTION_DOWN seen in onInterceptTouchEvent; all pull distances are measured
     * from it.
     */
    private float downY;

    public TopicV2PullDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setVisibility(GONE);
        addView(header, LayoutParams.MATCH_PARENT, headerHeight);
        listView = new TopicV2ScrollOverListView(context);
        addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, 20, 0, 20);
        footer.setText("加载中...");
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap passes the list's current count, which includes the footer row. It goes
                // through the same gating flags as a scroll.
                fetchMore(listView.getCount());
            }
        });
        // Added with no data and not selectable, so item clicks skip the footer; it is added here,
        // before any adapter can be set.
        listView.addFooterView(footer, null, false);
        listView.setOnScrollListener(this);
    }

    public TopicV2ScrollOverListView getListView() {
        return listView;
    }

    public void setOnPullDownListener(OnPullDownListener listener) {
        this.listener = listener;
    }

    public void enableAutoFetchMore(boolean enable, int index) {
        autoFetchMore = enable;
        bottomIndex = index;
    }

    public void notifyDidDataLoad(boolean isEmpty) {
        loaded = true;
        // Resetting fetchedAt lets onScroll fetch again even when the new list is no longer than
        // it was at the last fetch.
        fetchedAt = 0;
        notifyDidLoadMore(isEmpty);
    }

    public void notifyDidRefresh(boolean isEmpty) {
        // refreshing is cleared before the data-load call so that fetchMore is allowed again
        // afterwards.
        refreshing = false;
        header.setVisibility(GONE);
        notifyDidDataLoad(isEmpty);
    }

    public void notifyDidLoadMore(boolean isEmpty) {
        loading = false;
        footer.setText(isEmpty ? "暂无话题" : "加载更多");
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
        // This fires when the visible rows reach within bottomIndex of the total; e.g. first 5,
        // visible 10, total 16 and bottomIndex 1 gives 15 >= 15. Because onScroll runs on every
        // scroll step, totalCount > fetchedAt stops repeat requests at the same count.
        if (autoFetchMore && totalCount > fetchedAt && first + visibleCount >= totalCount - bottomIndex) {
            fetchMore(totalCount);
        }
    }

    private void fetchMore(int count) {
        // Without a listener, before the first data load, or during a load or refresh, the request
        // is dropped and nothing changes.
        if (listener != null && loaded && !loading && !refreshing) {
            fetchedAt = count;
            loading = true;
            footer.setText("加载中...");
            listener.onLoadMore();
        }
    }

    /** 列表已在顶部 */
    private boolean atTop() {
        // The list counts as at the top when row 0 is first and its top edge is not above the
        // list. An empty list also counts.
        return listView.getFirstVisiblePosition() == 0
                && (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // downY is taken on every down, so each gesture measures from its own start.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        // Only a downward move beyond the touch slop, with the list at its top, is taken; taps and
        // normal list scrolling still reach the list. Once this returns true, onTouchEvent
        // receives the rest of the gesture.
        return ev.getAction() == MotionEvent.ACTION_MOVE && !refreshing && listener != null
                && ev.getY() - downY > touchSlop && atTop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The pull is half the finger travel, so the finger must move more than twice the header
        // height; e.g. a 100 px header needs more than 200 px.
        int pull = (int) (ev.getY() - downY) / 2;
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            header.setVisibility(VISIBLE);
            header.setText(pull > headerHeight ? "松开刷新" : "下拉刷新");
        } else if (ev.getAction() == MotionEvent.ACTION_UP && pull > headerHeight && !refreshing && listener != null) {
            refreshing = true;
            header.setText("正在刷新...");
            listener.onRefresh();
        } else if (ev.getAction() != MotionEvent.ACTION_DOWN) {
            // A cancel, or an up event short of the threshold, hides the header again; after a
            // refresh starts, the header stays visible until notifyDidRefresh.
            header.setVisibility(GONE);
        }
        // Returning true keeps this view receiving the gesture through to its final up event.
        return true;
    }
}
