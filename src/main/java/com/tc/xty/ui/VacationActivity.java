/*
 * Shows a VacationFragment as the single fragment of its screen and keeps the instance it creates.
 */
package com.tc.xty.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 请假申请内容显示
 * 
 */
public class VacationActivity extends SingleFragmentActivity {
	private VacationFragment mVacationFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Fragment createFragment() {
		// SingleFragmentActivity asks for its fragment here; the new instance is also stored in
		// mVacationFragment.
		mVacationFragment = new VacationFragment();
		return mVacationFragment;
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
