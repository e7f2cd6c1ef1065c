package com.tc.xty.ui;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 迟到说明
 */
public class LateActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new LateFragment();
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
