/*
 * Hosts a single CheckAttandanceFragment created with position 0; its view setup, data loading and
 * next/previous hooks do nothing.
 */
package com.tc.xty.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public class CheckAttandanceActivity extends SingleFragmentActivity {
	
	/**
	 * Puts pos into the arguments Bundle, which the framework keeps when it re-creates the
	 * fragment.
	 */
	public static CheckAttandanceFragment newInstance(int pos){
		
		Bundle args=new Bundle();
		args.putInt("pos", pos);
		CheckAttandanceFragment fragment=new CheckAttandanceFragment();
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected Fragment createFragment() {
		return CheckAttandanceActivity.newInstance(0);
	}

	@Override
	public void showNext(View v) {
	}

	@Override
	public void showPre(View v) {
	}
}
