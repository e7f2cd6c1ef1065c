/*
 * Hosts a BusinessTravelFragment that is built by a static factory with position 0. The instance
 * is kept in mFragment, and the view, data and navigation hooks are empty.
 */
package com.tc.xty.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 类名称：BusinessTravelActivity
 * 功    能：出差情况
 */
public class BusinessTravelActivity extends SingleFragmentActivity{
    private BusinessTravelFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Storing pos in the arguments Bundle under "pos" lets the value survive when the framework
     * re-creates the fragment.
     */
    public static BusinessTravelFragment newInstance(int pos) {
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        BusinessTravelFragment fragment = new BusinessTravelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Fragment createFragment() {
        // Position 0 is the only value passed here.
        mFragment = newInstance(0);
        return mFragment;
    }

    @Override
    protected void initView() {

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
}
