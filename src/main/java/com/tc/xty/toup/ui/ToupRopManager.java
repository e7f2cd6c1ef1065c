/*
 * Sends vote requests to a remote service, each on its own background thread, and reports the JSON
 * reply to the caller's Handler as a Message whose what code marks the kind of call. The
 * constructor reads the base host from configuration once. Every method except getToup_001Info
 * adds its endpoint path to that host, while getToup_001Info posts a wrapped method envelope to a
 * separately configured URL. All but the two list queries add the current user's encrypted
 * password and log their arguments through maskPwd. A null reply becomes a success=false object,
 * while an exception is only logged and sends nothing to the Handler.
 */
package com.tc.xty.toup.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tc.xty.utils.Constant;
import com.tc.xty.utils.EncryptUtils;
import com.tc.xty.utils.HttpTools;
import com.tc.xty.utils.ServiceConfiguration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 投票Rop请求
 */
public class ToupRopManager {
	/**
	 * 查询投票请求的接口
	 */
	public final static String LIFE_TOUP_QUERY_000_PAGE_URL = "/public/appoatoup/query000mytoup.do";
	/**
	 * 创建投票
	 */
	public final static String LIFE_TOUP_SAVE_001_URL = "/public/appoatoup/save001mytoup.do";
	/**
	 * 当前登录人是否已投票
	 */
	public final static String LIFE_TOUP_QUERY_002_PAGE_URL = "/public/appoatoup/query002mytoup.do";
	/**
	 * 投票列表查询的，我参与的投票/我创建的投票
	 */
	public final static String LIFE_TOUP_QUERY_100_PAGE_URL = "/public/appoatoup/query100mytoup.do";
	public final static String LIFE_TOUP_SAVE_002_PAGE_URL = "/public/appoatoup/save002mytoup.do";
	public final static String LIFE_TOUP_ZAN_002_PAGE_URL = "/public/appoatoup/zan002mytoup.do";
	public final static String LIFE_TOUP_SEND_002_PAGE_URL = "/public/appoatoup/send002mytoup.do";
	public final static String LIFE_TOUP_OPENORCOLSETOUP_102_URL = "/public/appoatoup/openorcolsetoup102.do";
	/**
	 * 修改
	 */
	public final static String LIFE_TOUP_UPDATE_102_URL = "/public/appoatoup/update102.do";
	private static final String TAG = ToupRopManager.class.getSimpleName();
	/**
	 * Kept so the current user's password, id and name, and the 001 URL, are read from it when
	 * each request runs rather than at construction.
	 */
	private Context mContext;

	/**
	 * Reads LIFE_DOMAIN, stores it in host and returns it. Calling it again changes the base for
	 * requests whose threads have not yet built their URL.
	 */
	public String getHost(Context context) {
		host = ServiceConfiguration.getConfguration(context, "LIFE_DOMAIN");
		return host;
	}

	/**
	 * Calls getHost so that host is set before any request method can run.
	 */
	public ToupRopManager(Context mContext) {
		this.mContext = mContext;
		getHost(mContext);
	}

	/**
	 * Field initializers run before the constructor body, so this empty default is assigned first
	 * and then replaced by getHost in the constructor, even though it is written after it.
	 */
	private String host = "";

	/**
	 * 日志输出用：复制请求参数并隐藏其中的密码
	 */
	private static String maskPwd(JSONObject json) {
		try {
			// Works on a copy parsed from the text form so the outgoing args keep the real
			// encrypted value. Only a top-level pwd key is replaced, and nested ones are left as
			// they are. On any failure the log line gets an empty string instead of the arguments.
			JSONObject copy = new JSONObject(json.toString());
			if (copy.has("pwd")) {
				copy.put("pwd", "***");
			}
			return copy.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 投票查询
	 * 
	 * @param mHandler
	 * @param userId
	 * @param compId
	 * @param page
	 * @param searchString
	 */
	public void getToup_000Info(final Handler mHandler, final String userId,
			final String compId, final int page, final String searchString) {
		new Thread(new Runnable() {
			public void run() {
				// Each call gets a new thread with its own Looper, so the blocking HTTP call never
				// runs on the caller's thread.
				Looper.prepare();
				JSONObject rlt = null;
				try {
					JSONObject args = new JSONObject();
					args.put("userId", userId);
					args.put("compId", compId);
					// page is sent as a string here, so page 2 becomes "2", while getToup_100Info
					// sends it as a number.
					args.put("page", String.valueOf(page));
					args.put("searchString", searchString);
					Log.i(TAG, "发起投票，查询参数：" + args);
					String url = host + LIFE_TOUP_QUERY_000_PAGE_URL;
					Log.i(TAG, "投票列表查询，ROP代理地址：" + url);
					rlt = HttpTools.httpPost(url, args);
					Log.i(TAG, "投票列表查询，全部返回值：" + rlt);
					Log.i(TAG, "投票列表查询，实际返回值：" + rlt);
					// httpPost may return null. This substitute makes sure the handler always gets
					// an object with success and message keys.
					if (rlt == null) {
						rlt = new JSONObject();
						rlt.put("success", false);
						rlt.put("message", "未知错误");
					}
					Message message = new Message();
					// getToup_100Info also uses 501, so a handler receiving both cannot tell the
					// replies apart by what alone.
					message.what = 501;
					message.obj = rlt;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, "投票列表查询，异常原因：" + e.getLocalizedMessage());
				}
				// quitSafely lets loop() return once the queue is empty, so the thread ends after
				// the reply is sent.
				Looper.myLooper().quitSafely();
				// Because quit was already requested, loop handles whatever is pending and
				// returns, which lets run end.
				Looper.loop(); // 进入loop中的循环，查看消息队列
			}
		}).start();
	}

	/**
	 * 查询投票
	 * 
	 * @param mHandler
	 * @param userId
	 * @param compId
	 * @param page
	 * @param searchString
	 */
	public void getToup_100Info(final Handler mHandler, final String userId,
			final String compId, final int page, final String searchString) {
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				JSONObject rlt = null;
				try {
					JSONObject args = new JSONObject();
					args.put("compId", compId);
					args.put("userId", userId);
					// page goes in as an int here, unlike the string form in getToup_000Info.
					args.put("page", page);
					args.put("searchString", searchString);
					Log.i(TAG, "发起投票，查询参数：" + args);
					String url = host + LIFE_TOUP_QUERY_100_PAGE_URL;
					Log.i(TAG, "投票列表查询，ROP代理地址：" + url);
					rlt = HttpTools.httpPost(url, args);
					Log.i(TAG, "投票列表查询，全部返回值：" + rlt);
					Log.i(TAG, "投票列表查询，实际返回值：" + rlt);
					if (rlt == null) {
						rlt = new JSONObject();
						rlt.put("success", false);
						rlt.put("message", "未知错误");
					}
					Message message = new Message();
					// Same code as getToup_000Info.
					message.what = 501;
					message.obj = rlt;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, "投票列表查询，异常原因：" + e.getLocalizedMessage());
				}
				Looper.myLooper().quitSafely();
				Looper.loop(); // 进入loop中的循环，查看消息队列
			}
		}).start();
	}
	
	/**
	 * 创建投票所需要的基本信息
	 * @param mHandler
	 * @param cretEmpId
	 * @param topEndDate
	 * @param flag
	 */
	public void getToup_001Info(final Handler mHandler, final String cretEmpId,final String topEndDate,final int flag) {
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				JSONObject rlt = null;
				JSONObject args = null;// 请求参数
				try {
					// 参数封装成JSONObject对象
					JSONObject method = new JSONObject();// 方法
					// Unlike the other calls, the body is an envelope
					// {"method":{"methodKey","valKey","params"}} with the arguments nested under
					// params.
					method.put("methodKey", "vrop.hr.toup001.query");// 方法名称
					method.put("valKey", "queryRecord");// 默认
					args = new JSONObject();// 参数
					args.put("cretEmpId", cretEmpId);
					args.put("pwd", EncryptUtils.doEncryptMethod(Constant.getCurrentUserPassword(mContext)));
					args.put("flag", flag);
					args.put("topEndDate", topEndDate);
					method.put("params", args);// 方法里面的请求传参
					Log.i(TAG, "发起投票，查询参数：" + maskPwd(args));
					// 拼接url请求
					JSONObject jsonSend = new JSONObject();
					jsonSend.put("method", method);
					// Read from the VROP_HR_HRMETHOD_URL setting on every call, not taken from
					// host.
					String url = ServiceConfiguration.getConfguration(mContext, "VROP_HR_HRMETHOD_URL");
					Log.i(TAG, "发起投票查询，ROP代理地址：" + url);
					rlt = HttpTools.httpPost(url, jsonSend);
					Log.i(TAG, "发起投票查询，全部返回值：" + rlt);
					// A null response, or one without values.queryRecord, is answered with a
					// success=false object that keeps the server's message, if any.
					JSONObject values = rlt == null ? null : rlt.optJSONObject("values");
					// For example, a reply of {"values":{"queryRecord":{"a":1}}} passes on
					// {"a":1}, and a reply of {"message":"x"} becomes {success:false,message:"x"}.
					if (values != null && values.optJSONObject("queryRecord") != null) {
						rlt = values.getJSONObject("queryRecord");
					} else {
						String msg = rlt == null ? "未知错误" : rlt.optString("message", "未知错误");
						rlt = new JSONObject();
						rlt.put("success", false);
						rlt.put("message", msg);
					}
					Log.i(TAG, "发起投票查询，实际返回值：" + rlt);
					Message message = new Message();
					// getToup_002Info, and through it getToup_102Info, use the same 500 code.
					message.what = 500;
					message.obj = rlt;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, "发起投票查询，异常原因：" + e.getLocalizedMessage());
				}
				Looper.myLooper().quitSafely();
				Looper.loop(); // 进入loop中的循环，查看消息队列
			}
		}).start();
	}
	
	/**
	 * Posts the caller's vote model to the save001 endpoint and replies with code 200.
	 */
	public void saveToup_001Info(final Handler mHandler,final JSONObject myModel) {
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				JSONObject rlt = null;
				JSONObject args = null;// 请求参数
				try {
					// 参数封装成JSONObject对象
					args = myModel;
					// args is the caller's own myModel, so the encrypted pwd is written into that
					// object and stays there after the call.
					args.put("pwd", EncryptUtils.doEncryptMethod(Constant.getCurrentUserPassword(mContext)));
					Log.i(TAG, "发起投票保存，参数：" + maskPwd(args));
					String url = host + LIFE_TOUP_SAVE_001_URL;
					Log.i(TAG, "发起投票保存查询，ROP代理地址：" + url);
					rlt = HttpTools.httpPost(url, args);
					Log.i(TAG, "发起投票保存查询，全部返回值：" + rlt);
					Log.i(TAG, "发起投票保存查询，实际返回值：" + rlt);
					if(rlt == null){
						rlt = new JSONObject();
						rlt.put("success", false);
						rlt.put("message", "未知错误");
					}
					Message message = new Message();
					message.what = 200;
					message.obj = rlt;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, "投票列表查询，异常原因：" + e.getLocalizedMessage());
				}
				Looper.myLooper().quitSafely();
				Looper.loop(); // 进入loop中的循环，查看消息队列
			}
		}).start();
	}
	
	/**
	 * Sends touP001Id with the current user's jid as cretEmpId to the query002 endpoint and
	 * replies with code 500.
	 */
	public void getToup_002Info(final Handler mHandler,final String touP001Id) {
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				JSONObject rlt = null;
				JSONObject args = null;// 请求参数
				try {
					// 参数封装成JSONObject对象
					args = new JSONObject();
					args.put("pwd", EncryptUtils.doEncryptMethod(Constant.getCurrentUserPassword(mContext)));
					args.put("cretEmpId", Constant.getCurrentUserJid(mContext));
					args.put("touP001Id", touP001Id);
					Log.i(TAG, "发起投票，查询参数：" + maskPwd(args));
					String url = host + LIFE_TOUP_QUERY_002_PAGE_URL;
					Log.i(TAG, "投票列表查询，ROP代理地址：" + url);
					rlt = HttpTools.httpPost(url, args);
					Log.i(TAG, "投票列表查询，全部返回值：" + rlt);
					Log.i(TAG, "投票列表查询，实际返回值：" + rlt);
					if(rlt == null){
						rlt = new JSONObject();
						rlt.put("success", false);
						rlt.put("message", "未知错误");
					}
					Message message = new Message();
					message.what = 500;
					message.obj = rlt;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, "投票列表查询，异常原因：" + e.getLocalizedMessage());
				}
				Looper.myLooper().quitSafely();
				Looper.loop(); // 进入loop中的循环，查看消息队列
			}
		}).start();
	}
	
	/**
	 * Posts the given items as the tp002listvo array together with the current user's identity,
	 * and replies with code 200.
	 */
	public void toup_002save(final Handler mHandler,final ArrayList<JSONObject> itemList_OnClick) {
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				JSONObject rlt = null;
				JSONObject args = null;// 请求参数
				JSONArray jsonArray = null;
				try {
					args = new JSONObject();
					args.put("pwd", EncryptUtils.doEncryptMethod(Constant.getCurrentUserPassword(mContext)));
					args.put("cretEmpId", Constant.getCurrentUserJid(mContext));
					// Joins jid and name with an underscore, so jid "u1" and name "n1" give
					// "u1_n1".
					args.put("cretEmpIdName", Constant.getCurrentUserJid(mContext)+"_"+Constant.getCurrentUserName(mContext));
					jsonArray = new JSONArray();
					// Items keep their list order. An empty list sends an empty array. A null list
					// throws, the catch below logs it, and no Message is sent.
					for (JSONObject jsonObject : itemList_OnClick) {
						jsonArray.put(jsonObject);
					}
					args.put("tp002listvo", jsonArray);
					Log.i(TAG, "发起投票，参数：" + maskPwd(args));
					String url = host + LIFE_TOUP_SAVE_002_PAGE_URL;
					Log.i(TAG, "投票列表查询，ROP代理地址：" + url);
					rlt = HttpTools.httpPost(url, args);
					Log.i(TAG, "投票列表查询，全部返回值：" + rlt);
					Log.i(TAG, "投票列表查询，实际返回值：" + rlt);
					if(rlt == null){
						rlt = new JSONObject();
						rlt.put("success", false);
						rlt.put("message", "未知错误");
					}
					Message message = new Message();
					message.what = 200;
					message.obj = rlt;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, "投票列表查询，异常原因：" + e.getLocalizedMessage());
				}
				Looper.myLooper().quitSafely();
				Looper.loop(); // 进入loop中的循环，查看消息队列
			}
		}).start();
	}
	
	/**
	 * 投票-赞
	 * @param mHandler
	 * @param json
	 */
	public void toup_002zan(final Handler mHandler,final JSONObject json) {
		// The encrypted pwd is added to the caller's json object itself before it is posted. The
		// reply uses code 201.
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				JSONObject rlt = null;
				JSONObject args = null;// 请求参数
				try {
					// 参数封装成JSONObject对象
					args = json;
					args.put("pwd", EncryptUtils.doEncryptMethod(Constant.getCurrentUserPassword(mContext)));
					Log.i(TAG, "发起投票-赞，参数：" + maskPwd(args));
					String url = host + LIFE_TOUP_ZAN_002_PAGE_URL;
					Log.i(TAG, "投票列表-赞查询，ROP代理地址：" + url);
					rlt = HttpTools.httpPost(url, args);
					Log.i(TAG, "投票列表-赞查询，全部返回值：" + rlt);
					Log.i(TAG, "投票列表-赞查询，实际返回值：" + rlt);
					if(rlt == null){
						rlt = new JSONObject();
						rlt.put("success", false);
						rlt.put("message", "未知错误");
					}
					Message message = new Message();
					message.what = 201;
					message.obj = rlt;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, "投票列表-赞查询，异常原因：" + e.getLocalizedMessage());
				}
				Looper.myLooper().quitSafely();
				Looper.loop(); // 进入loop中的循环，查看消息队列
			}
		}).start();
	}
	/**
	 * 投票-评论
	 * @param mHandler
	 * @param json
	 */
	public void toup_002send(final Handler mHandler,final JSONObject json) {
		// Same flow as toup_002zan, with pwd written into the caller's json and its own code 202.
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				JSONObject rlt = null;
				JSONObject args = null;// 请求参数
				try {
					// 参数封装成JSONObject对象
					args = json;
					args.put("pwd", EncryptUtils.doEncryptMethod(Constant.getCurrentUserPassword(mContext)));
					Log.i(TAG, "发起投票-评论，参数：" + maskPwd(args));
					String url = host + LIFE_TOUP_SEND_002_PAGE_URL;
					Log.i(TAG, "投票-评论查询，ROP代理地址：" + url);
					rlt = HttpTools.httpPost(url, args);
					Log.i(TAG, "投票-评论查询，全部返回值：" + rlt);
					Log.i(TAG, "投票-评论查询，实际返回值：" + rlt);
					if(rlt == null){
						rlt = new JSONObject();
						rlt.put("success", false);
						rlt.put("message", "未知错误");
					}
					Message message = new Message();
					message.what = 202;
					message.obj = rlt;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, "投票-评论列表查询，异常原因：" + e.getLocalizedMessage());
				}
				Looper.myLooper().quitSafely();
				Looper.loop(); // 进入loop中的循环，查看消息队列
			}
		}).start();
	}
	/**
	 * 
	 * @param mHandler
	 * @param toup001uuid
	 */
	public void getToup_102Info(final Handler mHandler,final String toup001uuid) {
		// Delegates with the id as touP001Id, so the query002 endpoint and code 500 apply here
		// too.
		getToup_002Info(mHandler, toup001uuid);
	}

	/**
	 * 投票主办方【修改】-关闭与开启
	 * 
	 * @param mHandler
	 * @param touP001Id
	 * @param status
	 */
	public void openOrColseToup_102(final Handler mHandler,
			final String touP001Id, final String status) {
		// status is passed through unchanged with the vote id and user identity, and the reply
		// comes back with code 200.
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				JSONObject rlt = null;
				JSONObject args = null;// 请求参数
				try {
					// 参数封装成JSONObject对象
					args = new JSONObject();
					args.put("pwd", EncryptUtils.doEncryptMethod(Constant.getCurrentUserPassword(mContext)));
					args.put("cretEmpId", Constant.getCurrentUserJid(mContext));
					args.put("cretEmpIdName", Constant.getCurrentUserJid(mContext)+"_"+Constant.getCurrentUserName(mContext));
					args.put("touP001Id", touP001Id);
					args.put("status", status);
					Log.i(TAG, "投票主办方【修改】-关闭与开启，参数：" + maskPwd(args));
					String url = host + LIFE_TOUP_OPENORCOLSETOUP_102_URL;
					Log.i(TAG, "投票主办方【修改】-关闭与开启，ROP代理地址：" + url);
					rlt = HttpTools.httpPost(url, args);
					Log.i(TAG, "投票主办方【修改】-关闭与开启，全部返回值：" + rlt);
					Log.i(TAG, "投票主办方【修改】-关闭与开启，实际返回值：" + rlt);
					if (rlt == null) {
						rlt = new JSONObject();
						rlt.put("success", false);
						// The fallback message in this method and toup_update_102 differs from the
						// other methods.
						rlt.put("message", "网络错误,稍后再试...");
					}
					Message message = new Message();
					message.what = 200;
					message.obj = rlt;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, "投票主办方【修改】-关闭与开启，异常原因：" + e.getLocalizedMessage());
				}
				Looper.myLooper().quitSafely();
				Looper.loop(); // 进入loop中的循环，查看消息队列
			}
		}).start();
	}
	/**
	 * 投票主办方【修改】-修改
	 * 
	 * @param mHandler
	 * @param myModel
	 */
	public void toup_update_102(final Handler mHandler,final JSONObject myModel) {
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				JSONObject rlt = null;
				JSONObject args = null;// 请求参数
				try {
					// 参数封装成JSONObject对象
					args = myModel;
					// Writes pwd, cretEmpId and cretEmpIdName into the caller's myModel, replacing
					// any values already there under those keys.
					args.put("pwd", EncryptUtils.doEncryptMethod(Constant.getCurrentUserPassword(mContext)));
					args.put("cretEmpId", Constant.getCurrentUserJid(mContext));
					args.put("cretEmpIdName", Constant.getCurrentUserJid(mContext)+"_"+Constant.getCurrentUserName(mContext));
					Log.i(TAG, "投票主办方【修改】-修改，参数：" + maskPwd(args));
					String url = host + LIFE_TOUP_UPDATE_102_URL;
					Log.i(TAG, "投票主办方【修改】-修改，ROP代理地址：" + url);
					rlt = HttpTools.httpPost(url, args);
					Log.i(TAG, "投票主办方【修改】-修改，全部返回值：" + rlt);
					Log.i(TAG, "投票主办方【修改】-修改，实际返回值：" + rlt);
					if (rlt == null) {
						rlt = new JSONObject();
						rlt.put("success", false);
						rlt.put("message", "网络错误,稍后再试...");
					}
					Message message = new Message();
					// This is the same 200 code used by both save calls and openOrColseToup_102.
					message.what = 200;
					message.obj = rlt;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, "投票主办方【修改】-关闭与开启，异常原因：" + e.getLocalizedMessage());
				}
				// As in the other methods, loop returns once the pending queue is handled and the
				// thread finishes.
				Looper.myLooper().quitSafely();
				Looper.loop(); // 进入loop中的循环，查看消息队列
			}
		}).start();
	}
}
