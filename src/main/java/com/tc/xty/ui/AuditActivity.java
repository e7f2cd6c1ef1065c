/*
 * Hosts the approval list web page in a WebView and lets the user switch its status filter.
 * initView builds the list address from the domain in Constant.getXtDomain with status=un and
 * finds the views; initData then registers JavascriptBean as AppObj, loads the page, and wires the
 * back arrow and the filter menu. Each filter item rewrites the shared url field with status all,
 * un or al and reloads the page. Back navigation, by arrow or by key, closes the activity on the
 * list page and steps back in web history elsewhere.
 */
package com.tc.xty.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jl.jlgtpt.R;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.JavascriptBean;
import com.tc.xty.utils.WebPageUtil;
import com.xt.xtbaselib.base.BaseActivity;

/**
 * 我的审批-列表
 */
public class AuditActivity extends BaseActivity {
	private static final String TAG = AuditActivity.class.getSimpleName();
	WebView mWebView;
	ImageView mGoBack;
	TextView mMobiTitle;
	private ImageView auditmore;
	String url;
	String title;
	private PopupWindow popupWindow;
	/**
	 * Set in initView and reused by every filter item to rebuild the list address.
	 */
	private String xtDomain = "";
	@Override
	public void showNext(View view) {
	}

	@Override
	public void showPre(View view) {
	}

	@Override
	protected void initView() {
		setContentView(R.layout.at_activity_myauditlist);
		xtDomain = Constant.getXtDomain(AuditActivity.this);

		url = xtDomain + "/pages/oa/oaMMyAuditList.html" + "?status=un";

		mWebView = (WebView) findViewById(R.id.wv_auditlist);
		mMobiTitle = (TextView) findViewById(R.id.tv_title);
		mGoBack = (ImageView) findViewById(R.id.go_back_topics);
		auditmore = (ImageView) findViewById(R.id.iv_auditmore);
	}

	@Override
	protected void initData() {
		// Registered before showWebPage because a WebView exposes an added interface only to pages
		// loaded after the call.
		mWebView.addJavascriptInterface(new JavascriptBean(AuditActivity.this),
				"AppObj");
		WebPageUtil.showWebPage(AuditActivity.this, mWebView, url, true);
		mGoBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// A null URL, before anything has loaded, also closes the activity; the list page
				// is matched by its path, whatever its status query.
				if(mWebView.getUrl() == null || mWebView.getUrl().contains("/pages/oa/oaMMyAuditList.html")){
					finish();
				}else{
					mWebView.goBack();
				}
			}
		});
		
		auditmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initPopWindow();
			}
		});
	}

	protected void initPopWindow() {
		View popView = LayoutInflater.from(AuditActivity.this).inflate(
				R.layout.at_popwindow_myaudits, null);
		// 300 pixels wide; being focusable, with a background drawable and outside touches
		// enabled, lets a tap outside the popup dismiss it.
		popupWindow = new PopupWindow(popView, 300,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setContentView(popView);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		TextView tv_audit_all = (TextView) popView.findViewById(R.id.tv_audit_all);
		TextView tv_audit_un = (TextView) popView.findViewById(R.id.tv_audit_un);
		TextView tv_audit_ok = (TextView) popView.findViewById(R.id.tv_audit_ok);
		tv_audit_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 url = xtDomain + "/pages/oa/oaMMyAuditList.html" + "?status=all";
				WebPageUtil.showWebPage(getApplicationContext(), mWebView,
						url, false);
				popupWindow.dismiss();
			}
		});
		tv_audit_un.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {				
				 url = xtDomain + "/pages/oa/oaMMyAuditList.html" + "?status=un";
				WebPageUtil.showWebPage(getApplicationContext(), mWebView,
						url, false);
				popupWindow.dismiss();
			}
		});
		tv_audit_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				url = xtDomain + "/pages/oa/oaMMyAuditList.html" + "?status=al";
				WebPageUtil.showWebPage(getApplicationContext(), mWebView,
						url, false);
				popupWindow.dismiss();
			}
		});
		// A new popup is built on every tap of the more icon and anchored below it.
		popupWindow.showAsDropDown(auditmore);
	}

	/**
	 * 後退鍵事件：
	 * 
	 * 在列表页时关闭页面，否则网页后退
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only applies when the WebView has history: on the list page the activity finishes and
		// the key still goes to super, elsewhere the page steps back and the event is consumed.
		// With no history the key goes straight to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			if (mWebView.getUrl().contains("/pages/oa/oaMMyAuditList.html")) {
				AuditActivity.this.finish();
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
				// Only index 0 is sent, so a multi-selection passes just its first member;
				// nicknames is read at that same index.
				for (int i = 0; i <1; i++) {
					String account = WebPageUtil.jsText(members[i]);
					String name = WebPageUtil.jsText(nicknames[i]);
					// Both values pass through WebPageUtil.jsText before going between single
					// quotes; for example, account A01 and name Li give
					// javascript:setAuditor('A01','Li').
					mWebView.loadUrl("javascript:setAuditor('" + account
							+ "','" + name + "')");
				}
			}
		}
	}
}
