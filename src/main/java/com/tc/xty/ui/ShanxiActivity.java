/*
 * Opens a web page for the current user, then opens an order page for the code that page returns.
 * initView starts the first page with request code 100. A result code of 200 opens the order page
 * with codedContent as billNo, again for a result, and any other result code finishes the
 * activity.
 */
package com.tc.xty.ui;

import android.content.Intent;
import android.view.View;

import com.tc.xty.utils.Constant;
import com.xt.xtbaselib.base.BaseActivity;

import java.io.Serializable;

public class ShanxiActivity extends BaseActivity implements Serializable{
	private static final long serialVersionUID = 1240228718216940685L;
	/**
	 * Both paths are appended to the domain read in initView.
	 */
	private String URL1="/pages/other/shanxi/public/scanProduct.html";
	private String URL2="/pages/other/shanxi/public/orderInfo.html";
	private String xtDomain;

	@Override
	protected void initView() {
		xtDomain=Constant.getXtDomain(this);
		Intent intent=new Intent(this, CommonWebView.class);
		intent.putExtra("appName", "配货列表");
		// The current user's jid is passed as empNo on both pages.
		intent.putExtra("url",   xtDomain+URL1+"?empNo="+Constant.getCurrentUserJid(this));
		startActivityForResult(intent, 100);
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
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each code-200 result opens another order page, so this loop lasts until a page returns
		// any other code.
		if(resultCode==200)
		{
			String codedContent=data.getStringExtra("codedContent");
			Intent intent=new Intent(this, CommonWebView.class);
			intent.putExtra("appName", "配货列表");
			intent.putExtra("url",  xtDomain+URL2+"?billNo="+codedContent+"&empNo="+Constant.getCurrentUserJid(this));			
			startActivityForResult(intent, 100);	
		}else
		{
			finish();
		}
		
	}
}
