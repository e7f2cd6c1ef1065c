/*
 * Hosts a single H_OvertimeApplyFragment created at position 0 and sends the base activity's
 * previous and next buttons to it as findData(2) and findData(3). mFragment is assigned only in
 * createFragment, so both buttons depend on that call having run.
 */
package com.tc.xty.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public class H_OvertimeApplyActivity extends SingleFragmentActivity {

	private H_OvertimeApplyFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Puts the position into the fragment's arguments under "pos".
	 */
	public static H_OvertimeApplyFragment newInstance(int pos) {
		Bundle args = new Bundle();
		args.putInt("pos", pos);
		H_OvertimeApplyFragment fragment = new H_OvertimeApplyFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected Fragment createFragment() {
		mFragment = newInstance(0);
		return mFragment;
	}

	@Override
	public void showPre(View v) {
		mFragment.findData(2);
	}

	@Override
	public void showNext(View v) {
		mFragment.findData(3);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {

	}

}
