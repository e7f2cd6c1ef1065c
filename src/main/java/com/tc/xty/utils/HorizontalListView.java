/*
 * Lays adapter views out left to right and scrolls them by shifting every child's translationX by
 * offset. fillViews rebuilds all children whenever the adapter is set or reports a change.
 * onLayout measures and places them, applies a pending setSelection and clamps the offset again.
 * Touches go through a GestureDetector: drags change offset, and taps hit-test the children and
 * fire item clicks.
 */
package com.tc.xty.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向排列、可左右滑动的列表（通讯录的层级导航）
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Pixels scrolled from the left, kept between 0 and content width minus view width.
     */
    private int offset;
    /**
     * Position to reveal on the next layout; -1 means none.
     */
    private int selection = -1;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }
    };
    private final GestureDetector detector;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the view receive the rest of the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which moves the content left.
                scrollToOffset((int) distanceX + offset);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Children keep their layout positions and are only translated, so the tap is
                // turned into content coordinates before it is compared with getLeft and getRight.
                float x = e.getX() + offset;
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // The adapter must not be null here.
        adapter.registerDataSetObserver(observer);
        fillViews();
    }

    @Override
    public View getSelectedView() {
        return selection < 0 ? null : getChildAt(selection);
    }

    /**
     * 滑动到使该项可见
     */
    @Override
    public void setSelection(int position) {
        selection = position;
        requestLayout();
    }

    private void fillViews() {
        // Views are not recycled: every child is created anew with a null convertView.
        removeAllViewsInLayout();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            addViewInLayout(child, -1, generateDefaultLayoutParams(), true);
        }
        requestLayout();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Width is unconstrained, so each child takes its natural width; height is forced to
            // the view's height.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        if (selection >= 0 && selection < getChildCount()) {
            View child = getChildAt(selection);
            // Aligns the chosen child's right edge with the view's right edge: a child ending at
            // 500 in a 300-wide view gives offset 200, and a child already in view gives 0.
            offset = Math.max(0, child.getRight() - (right - left));
            selection = -1;
        }
        scrollToOffset(offset);
    }

    private void scrollToOffset(int x) {
        // Content width is the right edge of the last child.
        int width = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight();
        // Example: content 800, view 300 and request 600 give 500; content narrower than the view
        // always gives 0.
        offset = Math.max(0, Math.min(x, width - getWidth()));
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationX(-offset);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
