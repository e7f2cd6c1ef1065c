/*
 * Builds a tabbed screen of app categories. initData requests all apps for the current user, and
 * the reply arrives on mHandler as a JSON object whose keys are category names and whose values
 * are app arrays. initPage turns each key, in iteration order, into a tab label and a
 * MoreAppActivity fragment. init then attaches the fragments to the ViewPager. Page changes
 * recolor the labels and slide an underline image that initTabLineWidth sizes to one tab's share
 * of the screen width. appStyles, textViews and mFragmentList share one index per category, and
 * both the tab clicks and the page callbacks rely on that.
 */
package com.tc.xty.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jl.jlgtpt.R;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.UserAppManager;
import com.xt.xtbaselib.base.BaseActivity;
import com.xt.xtbaselib.utils.L;

import java.util.ArrayList;
import java.util.List;

public class MoreAppTabActivity extends BaseActivity {
    private ImageView backBtn;
    private LinearLayout tabSwith;

    /**
     * Index of the selected page; onPageScrolled measures the underline position from it.
     */
    private int currentIndex; // 当前页卡索引
    private int screenWidth; // 屏幕宽度
    private ViewPager mPageVp; // 主页的ViewPager
    private ImageView mTabLineIv; // 标题栏动画

    private List<MoreAppActivity> mFragmentList = new ArrayList<MoreAppActivity>();
    private MoreAppActivity moreApp;
    private Activity activity;
    //应用分类
    private String[] appStyles = null;
    private List<TextView> textViews = new ArrayList<TextView>();
    /**
     * Number of categories, set from the reply. The screen width is divided by it to get the
     * underline's width and position.
     */
    private int TYLE_COUNT = 0;

    private MyFragmentAdapter mFragmentAdapter;

    @Override
    protected void initView() {

        setContentView(R.layout.moreapptab_activity);
        activity = this;
        tabSwith = (LinearLayout) this.findViewById(R.id.swith_tab);
        backBtn = (ImageView) this.findViewById(R.id.iv_moreapp_back);
    }

    @Override
    protected void initData() {

        // The reply arrives on mHandler with code 100 and drives all page setup, so the pager
        // stays empty until then.
        new UserAppManager(activity).queryAllApps(mHandler,
                Constant.getCurrentUserJid(this));

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    JSONObject applist = (JSONObject) msg.obj;
                    initPage(applist);
                    break;
            }
        }
    };

    private void initPage(JSONObject applist) {
        // The array is sized from the key count so that appStyles[index] fills in key iteration
        // order. index starts at -1 and is incremented first, so the first key gets 0.
        appStyles = new String[applist.size()];
        TYLE_COUNT = applist.size();
        int index = -1;
        for (String s : applist.keySet()) {
            index = index + 1;

            JSONArray apps = (JSONArray) applist.get(s);
            appStyles[index] = s;
            LinearLayout tablayout = new LinearLayout(this);
            LinearLayout.LayoutParams tableParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            tablayout.setBackgroundResource(R.drawable.guide_round_selector);
            tablayout.setGravity(Gravity.CENTER);
            tablayout.setOrientation(LinearLayout.HORIZONTAL);
            tablayout.setPadding(10, 25, 10, 25);
            tablayout.setLayoutParams(tableParam);
            tablayout.setTag(s);

            LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView badge = new TextView(this);
            badge.setLayoutParams(imgParam);
            badge.setGravity(Gravity.CENTER);
            // The first tab starts highlighted to match the pager's initial page 0.
            if (index == 0) {
                badge.setTextColor(Color.parseColor("#3388CC"));
            } else {
                badge.setTextColor(Color.parseColor("#000000"));
            }
            badge.setTextSize(15);
            badge.setText(appStyles[index]);
            textViews.add(badge);
            tablayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    for (int i = 0; i < appStyles.length; i++) {

                        // Compares references, which matches because the tag is the same String
                        // object stored into appStyles for this tab; the matching position selects
                        // the pager page.
                        if (v.getTag() == appStyles[i]) {

                            mPageVp.setCurrentItem(i);
                        }
                    }
                }
            });
            tablayout.addView(badge);
            tabSwith.addView(tablayout);


            // One fragment per category, added in the same order as its tab, so tab i and page i
            // refer to the same category.
            moreApp = new MoreAppActivity(apps);
            mFragmentList.add(moreApp);
        }

        mTabLineIv = (ImageView) this.findViewById(R.id.id_tab_line_iv);
        mPageVp = (ViewPager) this.findViewById(R.id.id_page_vp);
        // Fragment适配器
        init();
        // Sets screenWidth, which onPageScrolled uses to position the underline.
        initTabLineWidth();

    }

    private void init() {

        mFragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager(), mFragmentList);
        mPageVp.setAdapter(mFragmentAdapter);
        mPageVp.setCurrentItem(0);// 初始化显示第一页
        mPageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Every label is reset to black before the selected one turns blue, so only one
                // label is highlighted at a time.
                resetTextView();
                L.e("=======" + position);
                textViews.get(position).setTextColor(Color.parseColor("#3388CC"));
                currentIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTabLineIv
                        .getLayoutParams();
                Log.e("offset:", offset + "--" + currentIndex + "---" + position);

                // Worked example with a 1080-pixel screen and 3 categories (tab width 360). From
                // currentIndex 0 sliding right with offset 0.5, position is 0, so leftMargin =
                // 0.5*360 + 0 = 180. From currentIndex 2 sliding left with offset 0.5, position is
                // 1, so leftMargin = -0.5*360 + 720 = 540. The second term uses integer division,
                // so a 1000-pixel screen gives 333 per tab.
                if (currentIndex == position) {
                    layoutParams.leftMargin = (int) (offset * (screenWidth * 1.0 / TYLE_COUNT) + currentIndex * (screenWidth / (TYLE_COUNT)));
                } else if (currentIndex > position) {
                    layoutParams.leftMargin = (int) (-(1 - offset) * (screenWidth * 1.0 / TYLE_COUNT) + currentIndex * (screenWidth / (TYLE_COUNT)));
                }
                mTabLineIv.setLayoutParams(layoutParams);
            }


            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    private void resetTextView() {
        for (int i = 0; i < textViews.size(); i++) {
            TextView badge = textViews.get(i);
            badge.setTextColor(Color.BLACK);
        }
    }

    private void initTabLineWidth() {
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay()
                .getMetrics(dpMetrics);
        screenWidth = dpMetrics.widthPixels;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv
                .getLayoutParams();
        // One tab's width in pixels, for example 1080 / 4 = 270. With no categories the width is
        // 0, which avoids dividing by zero.
        lp.width = TYLE_COUNT == 0 ? 0 : screenWidth / (TYLE_COUNT);
        mTabLineIv.setLayoutParams(lp);
    }

    /**
     * Serves the fragments already built in initPage rather than creating pages on demand.
     */
    class MyFragmentAdapter extends FragmentPagerAdapter {
        List<MoreAppActivity> fragmentList = new ArrayList<MoreAppActivity>();

        public MyFragmentAdapter(FragmentManager fm, List<MoreAppActivity> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {

            return fragmentList.get(position);
        }

        @Override
        public int getCount() {

            return fragmentList.size();
        }
    }


    @Override
    public void showNext(View ivNext) {

    }

    @Override
    public void showPre(View ivBack) {

    }
}
