/*
 * Supplies ShareAppFragment as this SingleFragmentActivity's fragment; the other base-class hooks
 * are left empty.
 */
package com.tc.xty.ui;

import android.support.v4.app.Fragment;
import android.view.View;

public class ShareAppActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {		
		return new ShareAppFragment();
	}

	@Override
	protected void initView() {
		
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void showNext(View view) {
		
	}

	@Override
	public void showPre(View view) {
		
	}

}
