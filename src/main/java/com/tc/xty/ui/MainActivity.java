package com.tc.xty.ui;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jl.jlgtpt.R;
import com.tc.xty.adapter.MainPagerV2Adapter;
import com.xt.xtbaselib.base.BaseActivity;

/**
 * 主界面：底部标签（消息、通讯录、应用、我），应用页为应用宫格
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private static final int[] TAB_IDS = { R.id.main_tab_message, R.id.main_tab_contact, R.id.main_tab_app, R.id.main_tab_me };

	private GridView mAppGrid;
	private View mTabContent;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_main);
		mAppGrid = (GridView) findViewById(R.id.main_app_grid);
		mTabContent = findViewById(R.id.main_tab_content);
		for (int id : TAB_IDS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void initData() {
		selectTab(R.id.main_tab_app);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 更多应用中增删应用后返回，宫格按最新的 myapplist 重建
		mAppGrid.setAdapter(new MainPagerV2Adapter(this));
	}

	@Override
	public void onClick(View v) {
		selectTab(v.getId());
	}

	private void selectTab(int tabId) {
		if (tabId == R.id.main_tab_app) {
			mAppGrid.setVisibility(View.VISIBLE);
			mTabContent.setVisibility(View.GONE);
		} else {
			Fragment fragment = createTabFragment(tabId);
			if (fragment == null) {
				return;
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.main_tab_content, fragment).commit();
			mTabContent.setVisibility(View.VISIBLE);
			mAppGrid.setVisibility(View.GONE);
		}
		for (int id : TAB_IDS) {
			((TextView) findViewById(id)).setTextColor(id == tabId ? Color.parseColor("#3388CC") : Color.BLACK);
		}
	}

	/**
	 * 消息、通讯录、我 三个标签页的 Fragment
	 */
	private Fragment createTabFragment(int tabId) {
		switch (tabId) {
		case R.id.main_tab_message:
			MessageFragment message = new MessageFragment();
			message.setOnNeedTodoMessageListener(new MessageFragment.OnNeedTodoMessageListener() {
				@Override
				public void messageNum(int num) {
					// 消息标签上显示待办数
					((TextView) findViewById(R.id.main_tab_message)).setText(num > 0
							? getString(R.string.tab_message) + "(" + num + ")" : getString(R.string.tab_message));
				}
			});
			return message;
		case R.id.main_tab_contact:
			return new ContactListFragment();
		case R.id.main_tab_me:
			return new AboutMeFragment();
		default:
			return null;
		}
	}

	@Override
	public void showPre(View view) {
	}

	@Override
	public void showNext(View view) {
	}
}
