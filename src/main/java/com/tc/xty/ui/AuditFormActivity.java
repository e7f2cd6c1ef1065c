/*
 * Hosts the approval form list web page, with a menu that leads to AuditMyFormActivity. Unlike
 * AuditActivity, initView does the loading itself: it builds the address from
 * Constant.getXtDomain, finds the views, registers JavascriptBean as AppObj and shows the page,
 * while initData only wires the more icon and the back arrow. Back navigation by arrow or key
 * closes the activity on the form list page and steps back in web history elsewhere. A result with
 * request code 100 passes the first chosen member to the page's setAuditor.
 */
package com.tc.xty.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jl.jlgtpt.R;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.JavascriptBean;
import com.tc.xty.utils.WebPageUtil;
import com.xt.xtbaselib.base.BaseActivity;

public class AuditFormActivity extends BaseActivity {
	private static final String TAG = AuditFormActivity.class.getSimpleName();
	WebView mWebView;
	LinearLayout at_menu;
	ImageView mGoBack;
	ImageView iv_formmore;
	String url;
	String title;
	View parent,popView;
	PopupWindow popupWindow;
	private String xtDomain = "";
	@Override
	public void showNext(View view) {
	}

	@Override
	public void showPre(View view) {
	}

	@Override
	protected void initView() {
		setContentView(R.layout.at_activity_formlist);
		xtDomain = Constant.getXtDomain(AuditFormActivity.this);

		url = xtDomain + "/pages/oa/oaMAuditFormList.html";
		
		Log.d(TAG, title + " ****  " + url);
		mWebView = (WebView) findViewById(R.id.wv_formlist);
		iv_formmore = (ImageView) findViewById(R.id.iv_myformmore);
		at_menu = (LinearLayout) findViewById(R.id.at_menu);
		mGoBack = (ImageView) findViewById(R.id.go_back_topics);
		// Registered before showWebPage because a WebView exposes an added interface only to pages
		// loaded after the call.
		mWebView.addJavascriptInterface(new JavascriptBean(AuditFormActivity.this),
				"AppObj");
		WebPageUtil.showWebPage(AuditFormActivity.this, mWebView, url, true);
	}

	// 初始化一个自定义窗口实例
	private void initPopWindow() {
		View popView = LayoutInflater.from(AuditFormActivity.this).inflate(
				R.layout.at_popwindow_myforms, null);
		// 300 pixels wide; being focusable, with a background drawable and outside touches
		// enabled, lets an outside tap dismiss it. A new popup is built on every tap of the more
		// icon.
		popupWindow = new PopupWindow(popView, 300,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setContentView(popView);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		TextView tv_myform_all = (TextView) popView.findViewById(R.id.tv_myform_all);
		tv_myform_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The menu's single item opens AuditMyFormActivity, then dismisses the popup.
				Intent it = new Intent(getApplicationContext(), AuditMyFormActivity.class);
				startActivity(it);
				popupWindow.dismiss();
			}
		});
		// 显示PopupWindow窗口，相对iv_formmore定位
		popupWindow.showAsDropDown(iv_formmore);
	}

	@Override
	protected void initData() {
		iv_formmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initPopWindow();
			}
		});
		mGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A null URL, before any page has loaded, also closes the activity; any other page
				// steps back in the WebView history.
				if (mWebView.getUrl() == null || mWebView.getUrl().contains("/pages/oa/oaMAuditFormList.html")) {
					finish();
				} else {
					mWebView.goBack();
				}
			}
		});
	}

	/**
	 * 後退鍵事件：
	 *
	 * 在列表页时关闭页面，否则网页后退
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the form list page the activity finishes and the key still reaches super; elsewhere
		// the page steps back and the event is consumed. Without history the key goes straight to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			if (mWebView.getUrl().contains("/pages/oa/oaMAuditFormList.html")) {
				AuditFormActivity.this.finish();
			} else {
				mWebView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && data != null) {
			String members[] = data.getStringArrayExtra("newmembers");
			String nicknames[] = data.getStringArrayExtra("nicknames");
			if (members != null && members.length > 0) {
				// Only index 0 is used, so just the first chosen member is sent; nicknames is read
				// at the same index as members.
				for (int i = 0; i <1; i++) {
					String account = WebPageUtil.jsText(members[i]);
					String name = WebPageUtil.jsText(nicknames[i]);
					// Both values are escaped with WebPageUtil.jsText before going between single
					// quotes; for example, A01 and Li give javascript:setAuditor('A01','Li').
					mWebView.loadUrl("javascript:setAuditor('" + account
							+ "','" + name + "')");
				}
			}
		}
	}

}
