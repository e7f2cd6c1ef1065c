/*
 * Base for screens that hold one fragment: onCreate sets the shared container layout, then asks
 * the subclass for its fragment.
 */
package com.tc.xty.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.jl.jlgtpt.R;
import com.xt.xtbaselib.base.BaseActivity;

/**
 * 只承载一个 Fragment 的界面，Fragment 由子类的 createFragment() 给出
 */
public abstract class SingleFragmentActivity extends BaseActivity {

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fragment);
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        // After recreation, such as rotation, the FragmentManager restores the fragment itself,
        // and adding another would stack a duplicate, so createFragment runs only on first
        // creation.
        if (fm.findFragmentById(R.id.fragmentContainer) == null) {
            fm.beginTransaction().add(R.id.fragmentContainer, createFragment()).commit();
        }
    }
}
