/*
 * Looks up one product order and shows its fields. initData passes compId, singleNo and fireNo
 * from the launching intent to queryCompany, which posts them as JSON to queryProductOrder.do
 * under xtDomain. The OkHttp callbacks run off the main thread, so they only send handler a
 * Message: 100 with the raw body, or 999 on a network failure. handleMessage parses the body and
 * fills the thirteen TextViews through initPage. initView must run first, because it sets xtDomain
 * and the views.
 */
package com.tc.xty.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.jl.jlgtpt.R;
import com.tc.xty.utils.Constant;
import com.xt.xtbaselib.base.BaseActivity;
import com.xt.xtbaselib.utils.L;
import com.xt.xtbaselib.utils.OkHttpUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class CompanyInfoActivity extends BaseActivity {
	private String xtDomain;
	private TextView tv_compName, tv_pingming, tv_luhao, tv_paihao, tv_pihao,
			tv_guige, tv_lilun, tv_shengchanrq, tv_zhishu, tv_chuchangrq,
			tv_fahuoqy, tv_chehao, tv_kehu;

	/**
	 * A Handler built without a Looper is bound to the thread that creates it, here the activity's
	 * main thread, so handleMessage may update views.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				try {
					JSONObject dic = JSONObject.parseObject(msg.obj.toString());
					// Only "success" true fills the page, and the data is read from values.data.
					// An empty body or a reply without the flag counts as a failed query.
					// Parse errors are logged, and no toast is shown for them.
					if (dic != null && dic.getBooleanValue("success")) {
						// A reply whose values holds no data object passes null to initPage, which
						// then leaves every field as it was.
						initPage(dic.getJSONObject("values").getJSONObject(
								"data"));
					} else {
						Toast.makeText(getApplicationContext(), "查询失败！",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					L.e("==========" + e.getMessage());
				}

				break;
			// Code 999 from onFailure lands here, as would any code other than 100.
			default:
				Toast.makeText(getApplicationContext(), "查询失败！",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	@Override
	protected void initView() {
		setContentView(R.layout.activity_compinfo);
		xtDomain = Constant.getXtDomain(this);
		tv_compName = (TextView) findViewById(R.id.tv_compName);
		tv_pingming = (TextView) findViewById(R.id.tv_pingming);
		tv_luhao = (TextView) findViewById(R.id.tv_luhao);
		tv_paihao = (TextView) findViewById(R.id.tv_paihao);
		tv_pihao = (TextView) findViewById(R.id.tv_pihao);
		tv_guige = (TextView) findViewById(R.id.tv_guige);
		tv_lilun = (TextView) findViewById(R.id.tv_lilun);
		tv_shengchanrq = (TextView) findViewById(R.id.tv_shengchanrq);
		tv_zhishu = (TextView) findViewById(R.id.tv_zhishu);
		tv_chuchangrq = (TextView) findViewById(R.id.tv_chuchangrq);
		tv_fahuoqy = (TextView) findViewById(R.id.tv_fahuoqy);
		tv_chehao = (TextView) findViewById(R.id.tv_chehao);
		tv_kehu = (TextView) findViewById(R.id.tv_kehu);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		String compId = intent.getStringExtra("compId");
		String singleNo = intent.getStringExtra("singleNo");
		String fireNo = intent.getStringExtra("fireNo");
		JSONObject params = new JSONObject();
		params.put("compId", compId);
		params.put("singleNo", singleNo);
		params.put("fireNo", fireNo);
		queryCompany(handler,params);
	}

	/**
	 * Returns nothing: the outcome arrives later as a message on the given handler. The catch only
	 * sees errors thrown while the request is set up, and a failed call is reported through
	 * onFailure instead.
	 */
	public void queryCompany(final Handler handler,JSONObject params){
        L.d(TAG, "查询数据....................");
        try {
            String parameter = params.toString();
            String reqServicePath = xtDomain + "/public/productOrder/queryProductOrder.do";
            OkHttpUtil.post(reqServicePath,
                    parameter,new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // OkHttp calls onResponse for any HTTP reply, error statuses included,
                            // so such a reply also arrives as code 100 and is judged by its
                            // success flag.
                            Message msg = new Message();
                            msg.what=100;
                            msg.obj = response.body().string();
                            handler.sendMessage(msg);
                        }
                        @Override
                        public void onFailure(Call call, IOException e) {
                            L.e("查询数据失败！",e.getMessage());
                            Message msg = new Message();
                            msg.what=999;
                            handler.sendMessage(msg);
                        }
                    });
        } catch (Exception ex) {
            L.e(TAG, ex);
        }
    }
	
	/**
	 * Copies one response key into each view, and tv_compName receives compId. A missing key gives
	 * null, which a TextView shows as empty text.
	 */
	private void initPage(JSONObject dic){
		if(dic!=null){
			tv_compName.setText(dic.getString("compId"));
			tv_pingming.setText(dic.getString("prodTypeNo"));
			tv_luhao.setText(dic.getString("fireNo"));
			tv_paihao.setText(dic.getString("materialQualityNo"));
			tv_pihao.setText(dic.getString("singleNo"));
			tv_guige.setText(dic.getString("guige"));
			tv_lilun.setText(dic.getString("weight"));
			tv_shengchanrq.setText(dic.getString("createdate"));
			tv_zhishu.setText(dic.getString("piece"));
			tv_chuchangrq.setText(dic.getString("shipOutDate"));
			tv_fahuoqy.setText(dic.getString("siteNo"));
			tv_chehao.setText(dic.getString("carNo"));
			tv_kehu.setText(dic.getString("custNo"));
		}
	}
	@Override
	public void showPre(View view) {
	}
	@Override
	public void showNext(View view) {
	}
	@Override
	public void back(View view) {
		// Result code 200 tells the starting activity that the page was left through the back
		// control.
		setResult(200);
		finish();
	}
	
	@Override 
	 public boolean onKeyDown(int keyCode, KeyEvent event) { 
	 // The back key ends the page with the same result 200 as back(), and the event is still
	 // passed on to the superclass afterwards. The home key case changes nothing.
	 switch(keyCode){ 
		case KeyEvent.KEYCODE_BACK: 
			setResult(200);
			this.finish();
		 break; 
	 case KeyEvent.KEYCODE_HOME: 
		 break; 
	 } 
	 return super.onKeyDown(keyCode, event); 
	 }
	
}
