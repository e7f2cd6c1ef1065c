/*
 * Contacts search screen that only hosts SearchFragment; view setup, data loading and
 * previous/next paging are empty here, so the search term and results are handled by the fragment.
 */
package com.tc.xty.ui;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 通讯录搜索页，搜索词由 extras 的 searchContext 带入，SearchFragment 自行读取
 */
public class SearchActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new SearchFragment();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void showPre(View view) {

    }

    @Override
    public void showNext(View view) {

    }
}
