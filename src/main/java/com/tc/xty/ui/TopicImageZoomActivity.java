/*
 * Shows a swipeable full-screen pager of zoomable images taken from the launching Intent. onCreate
 * reads the "imageUrls" array and the starting "index", builds a ViewPager in code and sets it as
 * the content. Its adapter creates one ImageZoomFragment per URL and then jumps to the starting
 * page.
 */
package com.tc.xty.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.jl.jlgtpt.R;
import com.xt.xtbaselib.base.BaseActivity;

public class TopicImageZoomActivity extends BaseActivity {

    private ViewPager mViewPager;

    ImageView imageSingleIv;


    @Override
    protected void initView() {
        // Android accepts a window feature request only before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void showPre(View v) {

    }

    @Override
    public void showNext(View v) {

    }

    private String[] imageUrls;
    private int currentIdx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        imageUrls = intent.getStringArrayExtra("imageUrls");
        // getInt returns 0 when "index" is absent, so the pager then opens on the first image.
        currentIdx = intent.getExtras().getInt("index");
        mViewPager = new ViewPager(this);
        // The pager is created in code, so it is given an id for the fragment adapter to attach
        // its pages to.
        mViewPager.setId(R.id.viewPager);
        setContentView(mViewPager);
        FragmentManager fragmentManager = getSupportFragmentManager();

        // The state adapter destroys off-screen fragments and keeps only their saved state, so
        // memory stays bounded for long image lists.
        mViewPager.setAdapter(new FragmentStatePagerAdapter(fragmentManager) {
            @Override
            public int getCount() {
                return imageUrls.length;
            }

            @Override
            public Fragment getItem(int position) {
                String imageUrl = imageUrls[position];
                return new ImageZoomFragment(imageUrl);
            }
        });
        // false jumps straight to the starting image without a scroll animation.
        mViewPager.setCurrentItem(currentIdx, false);

    }
}
