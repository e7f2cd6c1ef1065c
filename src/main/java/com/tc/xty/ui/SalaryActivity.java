/*
 * Salary query screen whose content comes entirely from SalaryFragment; the activity's own setup
 * and next/previous callbacks do nothing.
 */
package com.tc.xty.ui;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 工资查询
 */
public class SalaryActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new SalaryFragment();
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
	}

	@Override
	public void showNext(View v) {
	}

	@Override
	public void showPre(View v) {
	}
}
