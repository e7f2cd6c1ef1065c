/*
 * Wraps a set of server endpoints for clock-in, attendance settings, subscriptions and account
 * actions. Each public method builds a JSON body, posts it through OkHttpUtil to the host returned
 * by getHost plus a fixed path, and hands the raw response text to the caller's Handler as a
 * Message whose what code names the call. Several methods share a what code, so a Handler serving
 * more than one of them cannot tell them apart by code alone. Only some failure callbacks send the
 * FAILURE text; the rest only log, and the Handler then receives nothing. The
 * saveCheckCustomSet(String) overload takes no Handler and stores the fetched settings through
 * Constant instead.
 */
package com.tc.xty.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.xt.xtbaselib.utils.L;
import com.xt.xtbaselib.utils.OkHttpUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckAttandanceManage {

	private static final String TAG = "CheckAttandanceManage";
	/**
	 * Set once by the constructor and passed to every getHost call and to
	 * Constant.saveUserCheckInfo.
	 */
	private Context context;
	
	/**
	 * Each path is appended directly to getHost's result, so every one starts with a slash.
	 */
	public static final String CLOCK_QUERY = "/public/appClockInfo/queryClockInfo.do";
	public static final String RECORD_SAVE = "/public/appClockInfo/saveCheckRecord.do";
	public static final String CUSTOM_SET_SAVE = "/public/appClockInfo/checkCustomSet.do";
	public static final String CUSTOM_SET_QUERY = "/public/appClockInfo/queryCustomSet.do";
	public static final String CHECKINFO_QUERY = "/public/appClockInfo/queryCheckInfo.do";
	public static final String CHECKRECORD_QUERY = "/public/appClockInfo/queryCheckRecord.do";
	public static final String VALID_CHECKRECORD = "/public/appClockInfo/validCheckRecord.do";
	public static final String QRCODE_LOGIN = "/public/frame/login.do";
	public static final String QUERY_SUBSCRIBE = "/public/subscribe/querySubscribe.do";
	public static final String MANAGE_SUBSCRIBE = "/public/subscribe/manageSubscribe.do";
	public static final String TODO_LIST = "/public/subscribe/taskToDoCount.do";
	public static final String USER_PWD_UPDATE = "/appuser/public/updatePwd.do";
	public static final String USER_QUIT_CHECK = "/appuser/public/quitCheck.do";
	/** 请求未到服务器时交给调用方的应答，与服务器的失败应答同形 */
	private static final String FAILURE = "{\"success\":false,\"message\":\"网络异常\"}";
	
	public CheckAttandanceManage(Context applicationContext) {
		this.context = applicationContext;
	}
	
	/**
	 * Uses its parameter, not the field; the host is looked up again on every request, so a
	 * changed LIFE_DOMAIN entry applies to the next call.
	 */
	public String getHost(Context context){
		return ServiceConfiguration.getConfguration(context, "LIFE_DOMAIN");
	}
	
	/** 查询打卡基本信息
	 */
	public void queryClockInfo(final Handler handler,String compId) {
		L.d(TAG, "查询话题....................");
		try {
			// Request body is {"compId": compId}.
			JSONObject jObj = new JSONObject();
			jObj.put("compId", compId);
			String request = jObj.toString();
			String url = getHost(context) + CheckAttandanceManage.CLOCK_QUERY;
			OkHttpUtil.post(url, request, new Callback() {
				public void onResponse(Call call, Response response) throws IOException {
					Message msg = new Message();
					// Code 200 is also used by querySubscribe, userPwdUpdate and userQuitCheck.
					msg.what = 200;
					// OkHttp calls onResponse for any HTTP reply, including error statuses, so the
					// body text is passed on whatever the status code.
					msg.obj = response.body().string();
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(Call call, IOException e) {
					// No message is sent here, so the Handler hears nothing when the request does
					// not reach the server.
					L.e("话题查询失败！", e);
				}
			});
		} catch (Exception e) {
			// Catches errors from building the body or starting the post; these are only logged,
			// and no message is sent.
			L.e(TAG, e);
		}
	}
	
	/** 保存记录信息
	 */
	public void saveRecordInfo(final Handler handler,JSONObject jObj) {
		L.d(TAG, "保存考勤记录....................");
		try {
			String request = jObj.toString();
			String url = getHost(context) + CheckAttandanceManage.RECORD_SAVE;
			OkHttpUtil.post(url, request, new Callback() {
				public void onResponse(Call call, Response response) throws IOException {
					Message msg = new Message();
					// Code 204 is shared with validCheck and qrcodeLogin.
					msg.what = 204;
					msg.obj = response.body().string();
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(Call call, IOException e) {
					L.e("保存考勤记录失败！", e);
					// Uses the same code, 204, as a server reply, so the Handler follows one path
					// and learns of the failure from success being false.
					handler.sendMessage(handler.obtainMessage(204, FAILURE));
				}
			});
		} catch (Exception e) {
			L.e(TAG, e);
		}
	}
	
	/** 考勤设置保存
	 */
	public void saveCheckCustomSet(final Handler handler,JSONObject jObj) {
		L.d(TAG, "保存考勤设置....................");
		try {
			String request = jObj.toString();
			String url = getHost(context) + CheckAttandanceManage.CUSTOM_SET_SAVE;
			OkHttpUtil.post(url, request, new Callback() {
				public void onResponse(Call call, Response response) throws IOException {
					Message msg = new Message();
					// Code 201 is shared with manageSubscribe.
					msg.what = 201;
					msg.obj = response.body().string();
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(Call call, IOException e) {
					L.e("保存考勤设置失败！", e);
					// Sends the same code, 201, as a reply, with the FAILURE text as its object.
					handler.sendMessage(handler.obtainMessage(201, FAILURE));
				}
			});
		} catch (Exception e) {
			L.e(TAG, e);
		}
	}
	
	/** 查看考勤设置
	 */
	public void queryCheckCustomSet(final Handler handler,JSONObject jObj) {
		L.d(TAG, "查询考勤设置....................");
		try {
			String request = jObj.toString();
			String url = getHost(context) + CheckAttandanceManage.CUSTOM_SET_QUERY;
			OkHttpUtil.post(url, request, new Callback() {
				public void onResponse(Call call, Response response) throws IOException {
					Message msg = new Message();
					// Code 202 is shared with taksToDoList.
					msg.what = 202;
					msg.obj = response.body().string();
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(Call call, IOException e) {
					L.e("查询考勤设置失败！", e);
				}
			});
		} catch (Exception e) {
			L.e(TAG, e);
		}
	}
	
	/** 查看个人考勤信息
	 */
	public void queryCheckInfo(final Handler handler,String compId,String userId) {
		L.d(TAG, "查询个人考勤信息....................");
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("compId", compId);
			jObj.put("empNo", userId);
			String request = jObj.toString();
			String url = getHost(context) + CheckAttandanceManage.CHECKINFO_QUERY;
			OkHttpUtil.post(url, request, new Callback() {
				public void onResponse(Call call, Response response) throws IOException {
					Message msg = new Message();
					// Code 203 is also used by queryCheckRecord.
					msg.what = 203;
					msg.obj = response.body().string();
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(Call call, IOException e) {
					L.e("查询考勤设置失败！", e);
				}
			});
		} catch (Exception e) {
			L.e(TAG, e);
		}
	}
	
	/** 查询个人考勤信息
	 */
	public void queryCheckRecord(final Handler handler,String date,String empNo) {
		L.d(TAG, "查询个人考勤信息....................");
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("date", date);
			jObj.put("empNo", empNo);
			String request = jObj.toString();
			String url = getHost(context) + CheckAttandanceManage.CHECKRECORD_QUERY;
			OkHttpUtil.post(url, request, new Callback() {
				public void onResponse(Call call, Response response) throws IOException {
					Message msg = new Message();
					// Same code, 203, as queryCheckInfo, though this reply comes from a different
					// endpoint.
					msg.what = 203;
					msg.obj = response.body().string();
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(Call call, IOException e) {
					L.e("查询考勤设置失败！", e);
				}
			});
		} catch (Exception e) {
			L.e(TAG, e);
		}
	}
	
	/** 打卡
	 */
	public void validCheck(final Handler handler,String compId,String userId,String flag,String content,String address,String deviceId) {
		L.d(TAG, "打卡....................");
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("compId", compId);
			jObj.put("flag", flag);
			jObj.put("content", content);
			jObj.put("address", address);
			jObj.put("empNo", userId);
			jObj.put("deviceId", deviceId);
			String request = jObj.toString();
			String url = getHost(context) + CheckAttandanceManage.VALID_CHECKRECORD;
			OkHttpUtil.post(url, request, new Callback() {
				public void onResponse(Call call, Response response) throws IOException {
					Message msg = new Message();
					msg.what = 204;
					msg.obj = response.body().string();
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(Call call, IOException e) {
					L.e("查询考勤设置失败！", e);
					// Sends code 204, like a reply, so a failed clock-in reaches the Handler as
					// success false.
					handler.sendMessage(handler.obtainMessage(204, FAILURE));
				}
			});
		} catch (Exception e) {
			L.e(TAG, e);
		}
	}
	
	/** 二维码登录
	 */
	public void qrcodeLogin(final Handler handler,String username,String password,String uuid) {
		L.d(TAG, "查询个人考勤信息....................");
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("username", username);
			jObj.put("password", password);	
			jObj.put("uuid", uuid);
			String request = jObj.toString();
			String url = getHost(context) + CheckAttandanceManage.QRCODE_LOGIN;
			OkHttpUtil.post(url, request, new Callback() {
				public void onResponse(Call call, Response response) throws IOException {
					Message msg = new Message();
					msg.what = 204;
					msg.obj = response.body().string();
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(Call call, IOException e) {
					L.e("查询考勤设置失败！", e);
				}
			});
		} catch (Exception e) {
			L.e(TAG, e);
		}
	}
	
	/**
	 * Posts {"empNo": userId, "compId": compId}; the reply arrives as code 200.
	 */
	public void querySubscribe(final Handler handler, String userId, String compId) {
		L.d(TAG, "查询个人订阅功能....................");
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("empNo", userId);
			jObj.put("compId", compId);	
			String request = jObj.toString();
			String url = getHost(context) + CheckAttandanceManage.QUERY_SUBSCRIBE;
			OkHttpUtil.post(url, request, new Callback() {
				public void onResponse(Call call, Response response) throws IOException {
					Message msg = new Message();
					msg.what = 200;
					msg.obj = response.body().string();
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(Call call, IOException e) {
					L.e("查询订阅信息失败！", e);
				}
			});
		} catch (Exception e) {
			L.e(TAG, e);
		}
		
	}
	
	/**
	 * Sends myChannel as a nested JSON array under its key, beside empNo; both reply and failure
	 * arrive as code 201.
	 */
	public void manageSubscribe(final Handler handler, String userId ,JSONArray myChannel) {
		L.d(TAG, "个人订阅设置....................");
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("empNo", userId);
			jObj.put("myChannel", myChannel);	
			String request = jObj.toString();
			String url = getHost(context) + CheckAttandanceManage.MANAGE_SUBSCRIBE;
			OkHttpUtil.post(url, request, new Callback() {
				public void onResponse(Call call, Response response) throws IOException {
					Message msg = new Message();
					msg.what = 201;
					msg.obj = response.body().string();
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(Call call, IOException e) {
					L.e("查询订阅信息失败！", e);
					handler.sendMessage(handler.obtainMessage(201, FAILURE));
				}
			});
		} catch (Exception e) {
			L.e(TAG, e);
		}
		
	}
	
	/**
	 * Posts empNo and compId to the to-do count path; the reply arrives as code 202.
	 */
	public void taksToDoList(final Handler handler, String userId, String compId) {
		L.d(TAG, "待处理消息查询....................");
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("empNo", userId);
			jObj.put("compId", compId);	
			String request = jObj.toString();
			String url = getHost(context) + CheckAttandanceManage.TODO_LIST;
			OkHttpUtil.post(url, request, new Callback() {
				public void onResponse(Call call, Response response) throws IOException {
					Message msg = new Message();
					msg.what = 202;
					msg.obj = response.body().string();
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(Call call, IOException e) {
					L.e("待处理消息查询失败！", e);
				}
			});
		} catch (Exception e) {
			L.e(TAG, e);
		}
		
	}
	
	/**
	 * Posts empNo, oldPwd and pwd; the reply arrives as code 200, and a failure sends no message.
	 */
	public void userPwdUpdate(final Handler handler, String userId , String oldPwd,String pwd) {
		L.d(TAG, "待处理消息查询....................");
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("empNo", userId);
			jObj.put("oldPwd", oldPwd);	
			jObj.put("pwd", pwd);	
			String request = jObj.toString();
			String url = getHost(context) + CheckAttandanceManage.USER_PWD_UPDATE;
			OkHttpUtil.post(url, request, new Callback() {
				public void onResponse(Call call, Response response) throws IOException {
					Message msg = new Message();
					msg.what = 200;
					msg.obj = response.body().string();
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(Call call, IOException e) {
					L.e("密码修改失败！", e);
				}
			});
		} catch (Exception e) {
			L.e(TAG, e);
		}
		
	}
	
	/**
	 * Posts {"empNo": userId} to the settings query path and caches the result locally instead of
	 * returning it. The outer try covers building the body; the inner try covers starting the
	 * post.
	 */
	public void saveCheckCustomSet(String userId) {
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("empNo", userId);
			try {
				String request = jObj.toString();
				String url = getHost(context) + CheckAttandanceManage.CUSTOM_SET_QUERY;
				OkHttpUtil.post(url, request, new Callback() {
					public void onResponse(Call call, Response response) throws IOException {
						try {
							// Throws JSONException when the body is not JSON or when success,
							// values, customSet or any of the five fields is missing; nothing is
							// stored then.
							JSONObject result = new JSONObject(response.body().string());
							if(result.getBoolean("success")){
								JSONObject values = result.getJSONObject("values");
								JSONObject customSet = values.getJSONObject("customSet");
								// All five ints are read before any save, so a missing field
								// stores none of them rather than a partial set.
								int isAutoSign = customSet.getInt("isAutoSign");
								int isRemindOnDuty = customSet.getInt("isRemindOnDuty");
								int isRemindOffDuty = customSet.getInt("isRemindOffDuty");
								int remindOnDuty = customSet.getInt("remindOnDuty");
								int remindOffDuty = customSet.getInt("remindOffDuty");
								// Keys are userId plus an underscore plus the field name; for
								// example userId "E01" and isAutoSign 1 store "1" under
								// "E01_isAutoSign".
								Constant.saveUserCheckInfo(context, userId + "_" + "isAutoSign", String.valueOf(isAutoSign));
								Constant.saveUserCheckInfo(context, userId + "_" + "isRemindOnDuty", String.valueOf(isRemindOnDuty));
								Constant.saveUserCheckInfo(context, userId + "_" + "isRemindOffDuty", String.valueOf(isRemindOffDuty));
								Constant.saveUserCheckInfo(context, userId + "_" + "remindOnDuty", String.valueOf(remindOnDuty));
								Constant.saveUserCheckInfo(context, userId + "_" + "remindOffDuty", String.valueOf(remindOffDuty));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Call call, IOException e) {
						L.e("查询考勤设置失败！", e);
					}
				});
			} catch (Exception e) {
				L.e(TAG, e);
			}
		} catch (Exception e) {
			L.e("考勤设置Handler异常", e);
		}
	}
	
	/**
	 * Posts empNo and life to the quit-check path; the reply arrives as code 200, and a failure
	 * sends no message.
	 */
	public void userQuitCheck(final Handler handler, String userId , String life) {
		L.d(TAG, "待处理消息查询....................");
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("empNo", userId);
			jObj.put("life", life);	
			String request = jObj.toString();
			String url = getHost(context) + CheckAttandanceManage.USER_QUIT_CHECK;
			OkHttpUtil.post(url, request, new Callback() {
				public void onResponse(Call call, Response response) throws IOException {
					Message msg = new Message();
					msg.what = 200;
					msg.obj = response.body().string();
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(Call call, IOException e) {
					L.e("密码修改失败！", e);
				}
			});
		} catch (Exception e) {
			L.e(TAG, e);
		}
		
	}
}
