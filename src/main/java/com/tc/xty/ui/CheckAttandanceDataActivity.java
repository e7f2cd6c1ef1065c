/*
 * Hosts a CheckAttandanceDataFragment and passes the launching intent's "flag" extra to it; the
 * SingleFragmentActivity hooks for view setup, data loading and previous/next are left empty.
 */
package com.tc.xty.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public class CheckAttandanceDataActivity  extends SingleFragmentActivity{

	public static CheckAttandanceDataFragment newInstance(String flag){
		Bundle args = new Bundle();
		args.putString("flag", flag);
		CheckAttandanceDataFragment fragment = new CheckAttandanceDataFragment();
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	protected void initView() {
		
	}

	@Override
	protected Fragment createFragment() {
		// A missing extra passes null, so the fragment shows no result banner.
		return newInstance(getIntent().getStringExtra("flag"));
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void showPre(View view) {
		
	}

	@Override
	public void showNext(View view) {
		
	}
	
}
