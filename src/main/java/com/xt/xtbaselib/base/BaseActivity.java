/*
 * Pairs each activity's registration in the shared AppManager list, from onCreate to onDestroy, so
 * that the list holds activities that have not yet been destroyed. Subclasses must supply their
 * two setup steps and the showPre and showNext view handlers.
 */
package com.xt.xtbaselib.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.xt.xtbaselib.utils.AppManager;

/**
 * 所有界面的基类：onCreate 中先 initView() 再 initData()，并登记到 AppManager。
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * The simple name of the concrete subclass, taken per instance, e.g. for log tags.
     */
    protected final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        // This runs after super.onCreate and registration, and before initData, so data setup can
        // rely on whatever initView prepared.
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Removal comes before super.onDestroy, so the list drops the activity as its destruction
        // begins.
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    protected abstract void initView();

    protected abstract void initData();

    public abstract void showPre(View view);

    public abstract void showNext(View view);

    /**
     * 布局中返回按钮的 onClick
     */
    public void back(View view) {
        finish();
    }

    public Context getContext() {
        return this;
    }
}
