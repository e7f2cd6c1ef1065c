/*
 * Builds a horizontally scrolling row of text labels for a ViewPager. A tap on a label sets the
 * pager's current item and then calls performLabelClick, which colors the chosen label, centers it
 * and records its index for getCourPosition. setSomeParam must run first; until then
 * performLabelClick returns without doing anything. No pager listener is registered here, so
 * swiping between pages moves the selection only if a caller passes the page to performLabelClick.
 */
package com.tc.xty.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可横向滚动的标签栏，与 ViewPager 同步：点标签翻到对应页，翻页时标签随之选中
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {

    private LinearLayout labels;
    private ViewPager viewPager;
    private int courPosition = 0;

    public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    /**
     * @param count 一屏显示的标签数；标签多于此数时显示左右箭头（可为 null）
     */
    public void setSomeParam(ViewPager viewPager, ImageView leftImage, ImageView rightImage, String[] titles,
            int count, Context context) {
        this.viewPager = viewPager;
        // Removing the old views lets setSomeParam run again with new titles without stacking
        // label rows; a HorizontalScrollView holds one direct child.
        removeAllViews();
        labels = new LinearLayout(context);
        addView(labels);
        // Each label gets the screen width divided by count; e.g. 720 px with count 4 gives 180 px
        // labels. count must be above zero.
        int width = context.getResources().getDisplayMetrics().widthPixels / count;
        for (int i = 0; i < titles.length; i++) {
            // The index is copied into a final local so that each listener keeps its own position.
            final int position = i;
            TextView label = new TextView(context);
            label.setText(titles[i]);
            label.setGravity(Gravity.CENTER);
            label.setPadding(0, 20, 0, 20);
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SyncHorizontalScrollView.this.viewPager.setCurrentItem(position);
                    performLabelClick(position);
                }
            });
            labels.addView(label, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // Arrows show only when the labels overflow one screen, e.g. 5 titles with count 4. Null
        // image views are skipped.
        int arrows = titles.length > count ? View.VISIBLE : View.GONE;
        if (leftImage != null) {
            leftImage.setVisibility(arrows);
        }
        if (rightImage != null) {
            rightImage.setVisibility(arrows);
        }
    }

    /**
     * 选中第 position 个标签并滚动到它
     */
    public void performLabelClick(int position) {
        // Calls made before setSomeParam, and out-of-range indexes, leave the colors, scroll and
        // courPosition unchanged.
        if (labels == null || position < 0 || position >= labels.getChildCount()) {
            return;
        }
        courPosition = position;
        for (int i = 0; i < labels.getChildCount(); i++) {
            ((TextView) labels.getChildAt(i)).setTextColor(i == position ? Color.parseColor("#3388CC") : Color.BLACK);
        }
        View label = labels.getChildAt(position);
        // This centers the label: its left edge minus half the free space. For example, a label at
        // 540 px with width 180 px in a 720 px view gives 540 - 270 = 270. HorizontalScrollView
        // keeps the target within its scroll range.
        smoothScrollTo(label.getLeft() - (getWidth() - label.getWidth()) / 2, 0);
    }

    public int getCourPosition() {
        return courPosition;
    }
}
