/*
 * Hosts Toup_000Fragment, the vote list, inside SingleFragmentActivity. createFragment builds it
 * through newInstance with position 0 and keeps a reference in mFragment. The navigation hooks
 * showPre and showNext and the init hooks initData and initView do nothing.
 */
package com.tc.xty.toup.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.tc.xty.ui.SingleFragmentActivity;

public class Toup_000Activity extends SingleFragmentActivity {
	private Toup_000Fragment mFragment;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	/**
	 * 得到fragment实例，可以传递数据
	 */
	public static Toup_000Fragment newInstance(int pos){

		Bundle args = new Bundle();
		args.putInt("pos",pos);
		Toup_000Fragment f = new Toup_000Fragment();
		f.setArguments(args);
		return f;
	}

	@Override
	protected Fragment createFragment() {

		mFragment= newInstance(0);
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
