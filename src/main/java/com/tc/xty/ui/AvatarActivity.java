/*
 * Hosts an AvatarFragment through SingleFragmentActivity's createFragment hook. Its view, data and
 * navigation overrides are left empty.
 */
package com.tc.xty.ui;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 类名称：AvatarActivity
 * 功    能：使用个人头像
 */
public class AvatarActivity extends SingleFragmentActivity {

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

    @Override
    protected Fragment createFragment() {
        // Each call returns a fresh fragment instance.
        return new AvatarFragment();
    }
}
