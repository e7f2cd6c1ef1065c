/*
 * Sends the user's app requests to LIFE_DOMAIN plus a fixed path and delivers the parsed reply to
 * a Handler. The three public methods share post, which differs only in path, appId and what code.
 * A reply that carries myapplist is saved to local configuration before the message is sent, so
 * readers of that setting already see the new list when the handler runs.
 */
package com.tc.xty.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.xt.xtbaselib.utils.L;
import com.xt.xtbaselib.utils.OkHttpUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 用户应用：全部应用（按分类）、添加与删除。添加或删除成功后更新本地的 myapplist
 */
public class UserAppManager {

	private static final String TAG = "UserAppManager";
	public static final String QUERY_ALL_APPS = "/public/userApp/queryAllApps.do";
	public static final String ADD_APP = "/public/userApp/addApp.do";
	public static final String DELETE_APP = "/public/userApp/deleteApp.do";

	private Context context;

	public UserAppManager(Context context) {
		this.context = context;
	}

	/** 全部应用，what 100，obj 为 分类名 → 应用数组 */
	public void queryAllApps(final Handler handler, String userId) {
		post(handler, QUERY_ALL_APPS, userId, null, 100);
	}

	/** 添加应用，what 200，obj 为 {flag} */
	public void addApp(final Handler handler, String userId, String appId) {
		post(handler, ADD_APP, userId, appId, 200);
	}

	/** 删除应用，what 300，obj 为 {flag} */
	public void deleteApp(final Handler handler, String userId, String appId, JSONObject app) {
		post(handler, DELETE_APP, userId, appId, 300);
	}

	private void post(final Handler handler, String path, String userId, String appId, final int what) {
		JSONObject jObj = new JSONObject();
		jObj.put("empNo", userId);
		// Null for the query call.
		jObj.put("appId", appId);
		String url = ServiceConfiguration.getConfguration(context, "LIFE_DOMAIN") + path;
		OkHttpUtil.post(url, jObj.toJSONString(), new Callback() {
			public void onResponse(Call call, Response response) throws IOException {
				// OrderedField keeps the server's key order, so the categories in appList arrive
				// in reply order; a reply without values fails on the next line and no message is
				// sent.
				JSONObject values = JSON.parseObject(response.body().string(), Feature.OrderedField).getJSONObject("values");
				if (values.containsKey("myapplist")) {
					// Stored as JSON text under the myapplist key.
					ServiceConfiguration.addConfguration(context, "myapplist", values.getJSONArray("myapplist").toJSONString());
				}
				Message msg = new Message();
				msg.what = what;
				// The query gets just the appList object; add and delete get the whole values
				// object.
				msg.obj = what == 100 ? values.getJSONObject("appList") : values;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(Call call, IOException e) {
				// Failures are only logged and the handler receives nothing, so callers must not
				// wait on a message.
				L.e(TAG, e);
			}
		});
	}
}
