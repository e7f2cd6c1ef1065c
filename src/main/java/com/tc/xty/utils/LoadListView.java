/*
 * ListView that watches its own scrolling and asks its ILoadListener for more data once scrolling
 * stops at the bottom, showing a loading footer meanwhile. The caller must call loadComplete when
 * the page arrives, or no further load is triggered.
 */
package com.tc.xty.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 滑到底部时加载下一页的 ListView
 */
public class LoadListView extends ListView implements AbsListView.OnScrollListener {

    public interface ILoadListener {
        void onLoad();
    }

    private final TextView footer;
    private ILoadListener listener;
    private boolean isLoading;
    private int lastVisibleItem;
    /**
     * Both are updated on every scroll callback and read when the scroll state changes.
     */
    private int totalItemCount;

    public LoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, 20, 0, 20);
        footer.setText("正在加载...");
        footer.setVisibility(GONE);
        // Not selectable, so tapping the footer is not an item click.
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    public void setInterface(ILoadListener listener) {
        this.listener = listener;
    }

    /**
     * 加载完毕，隐藏底部
     */
    public void loadComplete() {
        isLoading = false;
        footer.setVisibility(GONE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible 10 and 5 visible give 15, which equals a total of 15 items, so
        // the end has been reached.
        this.lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // isLoading blocks repeated loads until loadComplete; without a listener nothing happens.
        if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE && !isLoading && listener != null) {
            isLoading = true;
            footer.setVisibility(VISIBLE);
            listener.onLoad();
        }
    }
}
