/*
 * Hosts a new CheckAttandanceSetFragment as the single fragment of a SingleFragmentActivity, built
 * through newInstance. The navigation and init hooks it overrides do nothing.
 */
package com.tc.xty.ui;

import android.support.v4.app.Fragment;
import android.view.View;

public class CheckAttandanceSetActivity extends SingleFragmentActivity
{
    @Override
    protected Fragment createFragment() {
        return newInstance();
    }

    public static CheckAttandanceSetFragment newInstance(){
        return new CheckAttandanceSetFragment();
    }

    @Override
    public void showPre(View view)
    {

    }

    @Override
    public void showNext(View view)
    {

    }

    @Override
    protected void initView()
    {

    }

    @Override
    protected void initData()
    {

    }
}
