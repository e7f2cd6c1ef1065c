/*
 * Hosts Toup_001Fragment, the screen opened by the 发起投票 popup entry in Toup_000Fragment.
 * createFragment builds it through newInstance with position 0 and keeps a reference in mFragment.
 * Its navigation and init hooks are empty.
 */
package com.tc.xty.toup.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.tc.xty.ui.SingleFragmentActivity;

public class Toup_001Activity extends SingleFragmentActivity {
	private Toup_001Fragment mFragment;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 得到fragment实例
	 */
	public static Toup_001Fragment newInstance(int pos) {

		Bundle args = new Bundle();
		args.putInt("pos", pos);
		Toup_001Fragment f = new Toup_001Fragment();
		f.setArguments(args);
		return f;
	}

	@Override
	protected Fragment createFragment() {
		mFragment = newInstance(0);
		return mFragment;
	}

	@Override
	public void showPre(View v) {

	}

	@Override
	public void showNext(View v) {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {

	}
}
