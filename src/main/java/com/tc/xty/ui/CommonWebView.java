/*
 * Shows a WebView that loads the url and title passed as intent extras and exposes a
 * JavascriptBean to its pages as AppObj. The hardware back key and back(View) share one rule:
 * pages whose url contains an inUrls entry close the activity, and other pages walk the WebView
 * history before finishing. onActivityResult turns results delivered to this activity into
 * JavaScript calls on the page, or hands a scan result back to the caller with code 200.
 */
package com.tc.xty.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jl.jlgtpt.R;
import com.tc.xty.utils.JavascriptBean;
import com.tc.xty.utils.WebPageUtil;
import com.xt.xtbaselib.base.BaseActivity;
import com.xt.xtbaselib.utils.L;
import com.xt.xtbaselib.utils.NetUtil;

public class CommonWebView extends BaseActivity {

	private TextView webPageTitle; // 每个功能界面 title
	private WebView mWebView;
	private String url = "";

	public final static int FILECHOOSER_RESULTCODE = 1;// 表单的结果回调
	/**
	 * Matched by substring, so the first entry also matches with any positionId appended.
	 */
	private static String[] inUrls = {
			"/pages/other/watch/public/watchList.html?positionId=", // 手表巡更
			"/pages/other/shanxi/public/scanProduct.html" // 单点展示录制
	};// 不需要返回上一页的URL

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		setContentView(R.layout.webpageload_activity);

		mWebView = (WebView) findViewById(R.id.webPaveView);
		webPageTitle = (TextView) findViewById(R.id.webPageTitle);
		// getExtras returns null when the intent has no extras, so callers must supply "appName"
		// and "url".
		Bundle extras = getIntent().getExtras();
		String title = extras.getString("appName");

		url = extras.getString("url");
		webPageTitle.setText(title);

		initWebView(url);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(String url) {

		// Registered before loadUrl so the first page can already call AppObj.
		mWebView.addJavascriptInterface(new JavascriptBean(this), "AppObj"); // 供js调用

		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);// 设置支持Js回调
		// The cache mode is chosen once, from connectivity at setup time.
		if (!NetUtil.isConnected(this)) {
			// 无网络时优先使用缓存
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} else {
			// 有网络时不使用缓存
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
		settings.setDomStorageEnabled(true);// 支持Html5 DOM存储
		settings.setDatabaseEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setSavePassword(true);
		settings.setSupportZoom(true);// 支持缩放。默认true
		settings.setGeolocationEnabled(true);

		settings.setUseWideViewPort(false);// 不使用宽视口
		settings.setBuiltInZoomControls(false);// 不显示缩放按钮
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setHorizontalScrollbarOverlay(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.requestFocus();
		mWebView.loadUrl(url);
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setWebViewClient(new MyWebViewClient(this));

		// Downloads are not handled inside the WebView; the url is opened with an ACTION_VIEW
		// intent.
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contenDisposition, String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

	}

	/**
	 * Keys other than back pass through. When there is no history left, back finishes the activity
	 * and also passes the event to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (isInUrl()) {
			finish();
			return true;
		}
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack(); // goBack()表示返回webView的上一页面
			return true;
		}
		finish();
		return super.onKeyDown(keyCode, event);
	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// The page title replaces the title taken from the "appName" extra.
			webPageTitle.setText(title);
		}
	}

	private class MyWebViewClient extends WebViewClient {

		private Context mContext;

		public MyWebViewClient(Context mContextIn) {
			this.mContext = mContextIn;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			Log.d(TAG, "URL地址:" + url);
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.i(TAG, "onPageFinished");
			super.onPageFinished(view, url);
		}

	}

	@Override
	public void back(View v) {
		if (isInUrl()) {
			finish();
			return;
		}
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}

	/**
	 * 判断当前页面是否是不需要返回上一页的URL
	 */
	public boolean isInUrl() {

		boolean isIn = false;
		for (String otherUrl : inUrls) {
			// Checks every entry and returns true if any one is contained in the current url; a
			// null url, such as before anything has loaded, gives false.
			if (mWebView.getUrl() != null && mWebView.getUrl().contains(otherUrl)) {
				isIn = true;
			}
		}
		return isIn;

	}

	/**
	 * 请求1：扫码结果返回给调用方；请求99：扫码结果交给页面指定的js函数；请求100：选中的人交给页面
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Calls the JavaScript function named by the "function" extra with codedContent, passed
		// through jsText, as one quoted argument; for example, "onScan" loads
		// javascript:onScan('...').
		if (requestCode == 99 && resultCode == RESULT_OK) {
			mWebView.loadUrl("javascript:" + data.getStringExtra("function") + "('" + WebPageUtil.jsText(data.getStringExtra("codedContent")) + "')");
		} else if (requestCode == 100 && data != null) {
			String members[] = data.getStringArrayExtra("newmembers");
			String nicknames[] = data.getStringArrayExtra("nicknames");
			if (members != null && members.length > 0) {
				mWebView.loadUrl("javascript:setAuditor('" + WebPageUtil.jsText(members[0]) + "','" + WebPageUtil.jsText(nicknames[0]) + "')");
			}
		} else if (resultCode == RESULT_OK) {

			L.e("========" + data.getStringExtra("codedContent"));
			setResult(200, data);
			finish();

		}
	}

	@Override
	public void showPre(View v) {

	}

	@Override
	public void showNext(View v) {

	}

}
