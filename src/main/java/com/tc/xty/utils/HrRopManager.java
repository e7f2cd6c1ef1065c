/*
 * Runs the app's HR remote calls. Each public method starts its own worker thread and builds a
 * request of the form {"method":{"methodKey","valKey","params"}}. It posts that request with
 * HttpTools.httpPost to a proxy URL looked up in ServiceConfiguration, then hands the result to
 * the caller's Handler as Message.obj under a fixed what code. Many calls add the current user's
 * password after encrypting it with EncryptUtils, and those calls log their parameters only
 * through withoutPwd. Replies are unwrapped from values.<valKey>, either directly or through
 * valueOrFailure, which builds a success=false object instead; any exception is only logged.
 */
package com.tc.xty.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds nothing but a Context, so calls are independent: several can run at once, each on a fresh
 * thread, and their replies may reach the handlers in any order.
 */
public class HrRopManager {
	/**
	 * Log tag shared by every call, so all request, reply and error logs of this class can be
	 * filtered together.
	 */
	private static final String TAG = HrRopManager.class.getSimpleName();
	/**
	 * Read from every worker thread to look up the current user, the password and the proxy URLs;
	 * the manager keeps it for as long as the manager exists.
	 */
	private Context mContext;

	/**
	 * Stores the context as given; no lookup happens here, so user, password and URL values are
	 * read afresh each time a call runs.
	 */
	public HrRopManager(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * 薪资查询接口
	 * */
	public void querySalary(final Handler mHandler, final int year,
			final int month, final int flag) {
		// Runs the salary lookup off the calling thread. year, month and flag go into params
		// unchanged, and the reply's values.json is read as a JSONArray and sent with what 9000.
		// Only this method uses 9000, so a handler can recognise it from that code alone.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Attaches a Looper to this new worker thread; every call creates a new thread, so
				// prepare is never called twice on the same thread.
				Looper.prepare();
				try {
					JSONObject method = new JSONObject();
					method.put("methodKey", "vrop.hr.011");
					method.put("valKey", "json");
					JSONObject params = new JSONObject();
					// The employee is always the logged-in user from Constant, read at the moment
					// the thread runs.
					params.put("empno", Constant.getCurrentUserJid(mContext));
					params.put("year", year);
					params.put("month", month);
					params.put("flag", flag);
					// The password is encrypted before it goes into params, so only the encrypted
					// form is part of the request.
					params.put("pwd", EncryptUtils.doEncryptMethod(Constant
							.getCurrentUserPassword(mContext)));
					method.put("params", params);
					// params is already inside method, so logging goes through withoutPwd, which
					// strips pwd from a copy; removing it from params itself would also drop it
					// from the request being sent.
					Log.i(TAG, "薪资查询，查询参数：" + withoutPwd(params));
					// Wraps method as the request body, giving
					// {"method":{"methodKey":...,"valKey":...,"params":{...}}}.
					JSONObject jsonobject = new JSONObject();
					jsonobject.put("method", method);
					// This key selects the HR-method proxy; the leave save and recall calls, the
					// late-record calls, demo, the hours call and the time-off calls use
					// VROP_ERP_DELEGATE_URL instead.
					String url = ServiceConfiguration.getConfguration(
							mContext, "VROP_HR_HRMETHOD_URL");
					Log.i(TAG, "薪资查询，ROP代理地址：" + url);
					// 执行Post请求
					JSONObject jsonObject = HttpTools.httpPost(url, jsonobject);
					Log.i(TAG, "薪资查询，全部返回值：" + url);
					// The reply is expected as {"values":{"json":[...]}}; the valKey sent in the
					// request names the entry read on the next line.
					jsonObject = jsonObject.getJSONObject("values");
					JSONArray jsonArray = jsonObject.getJSONArray("json");
					Log.i(TAG, "薪资查询，实际返回值：" + jsonArray);
					Message message = new Message();
					message.what = 9000;
					message.obj = jsonArray;
					// sendMessage queues the message on the Handler's own Looper, so the handler
					// code runs on that handler's thread, not on this worker.
					mHandler.sendMessage(message);
				} catch (Exception e) {
					// Any failure before sendMessage lands here and is only logged, and the caller
					// gets no message at all. Such failures include a network error, a missing
					// values or json key, or json not being an array.
					Log.e(TAG, "薪资查询，异常原因：" + e.getLocalizedMessage());
				}
				// Quitting before loop() means loop() handles only messages already queued for
				// this thread and then returns, so the thread ends instead of waiting forever;
				// this runs on both the success and the exception path.
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 假别查询接口
	 * */
	public void getLeaveInfo(final Handler mHandler) {
		// Fetches the leave types available to the current user. Only empno and pwd are sent, and
		// values.infoList is forwarded as a JSONArray with what 990011.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					JSONObject method = new JSONObject();
					method.put("methodKey", "vrop.hr.012");
					method.put("valKey", "infoList");
					JSONObject params = new JSONObject();
					params.put("empno", Constant.getCurrentUserJid(mContext));
					params.put("pwd", EncryptUtils.doEncryptMethod(Constant
							.getCurrentUserPassword(mContext)));
					method.put("params", params);
					Log.i(TAG, "假别查询，查询参数：" + withoutPwd(params));
					JSONObject jsonobject = new JSONObject();
					jsonobject.put("method", method);
					String url = ServiceConfiguration.getConfguration(
							mContext, "VROP_HR_HRMETHOD_URL");
					Log.i(TAG, "假别查询，ROP代理地址：" + url);
					// 执行Post请求
					JSONObject jsonObject = HttpTools.httpPost(url, jsonobject);
					Log.i(TAG, "假别查询，全部返回值：" + url);
					jsonObject = jsonObject.getJSONObject("values");
					JSONArray jsonArray = jsonObject.getJSONArray("infoList");
					Log.i(TAG, "假别查询，实际返回值：" + jsonArray);
					Message message = new Message();
					message.what = 990011;
					message.obj = jsonArray;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, "假别查询，异常原因：" + e.getLocalizedMessage());
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 查询假别接口2
	 * */
	public void getLeaveRecordInfo(final Handler mHandler,
			final String empNo, final String startDateTime, final int flag) {
		// Queries leave records from startDateTime with the given int flag (vrop.hr.047). The
		// employee sent is the current user from Constant.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					JSONObject method = new JSONObject();
					method.put("methodKey", "vrop.hr.047");
					method.put("valKey", "leaveDates");
					JSONObject params = new JSONObject();
					// The key here is empNo, not empno as in the salary and leave-type calls; JSON
					// keys are case-sensitive, so each call's spelling is what gets sent.
					params.put("empNo", Constant.getCurrentUserJid(mContext));
					params.put("pwd", EncryptUtils.doEncryptMethod(Constant
							.getCurrentUserPassword(mContext)));
					params.put("flag", flag);
					params.put("startDate", startDateTime);
					method.put("params", params);
					Log.i(TAG, "假别查询，查询参数：" + withoutPwd(params));
					JSONObject jsonobject = new JSONObject();
					jsonobject.put("method", method);
					String url = ServiceConfiguration.getConfguration(
							mContext, "VROP_HR_HRMETHOD_URL");
					Log.i(TAG, "假别查询，ROP代理地址：" + url);
					// 执行Post请求
					JSONObject jsonObject = HttpTools.httpPost(url, jsonobject);
					Log.i(TAG, "假别查询，全部返回值：" + url);
					jsonObject = jsonObject.getJSONObject("values");
					// leaveDates is read as an object, not as an array as in the two calls above.
					// It goes out with what 100, a code that getBusinessTripBaseData,
					// queryHashours and getOvertimeApplyBaseData also use, so a handler must know
					// which call it made.
					JSONObject jso = jsonObject.getJSONObject("leaveDates");
					Log.i(TAG, "假别查询，实际返回值：" + jso);
					Message message = new Message();
					message.what = 100;
                    message.obj = jso;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, "假别查询，异常原因：" + e.getLocalizedMessage());
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 保存请假单接口
	 * */
	public void saveLeaveInfo(final Handler mHandler, final String startDate,
			final String endDate, final String leaveType, final String remark,
			final String t00hd033Id) {
		// Saves a leave form with vrop.hr.013 through the ERP delegate address. Because the reply
		// goes through valueOrFailure, the handler gets what 990013 even when values.json is
		// missing. In that case obj is {"success":false,"mess":<server message, or 网络异常 when
		// empty>}.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					JSONObject method = new JSONObject();
					method.put("methodKey", "vrop.hr.013");
					method.put("valKey", "json");
					JSONObject params = new JSONObject();
					params.put("empno", Constant.getCurrentUserJid(mContext));
					params.put("pwd", EncryptUtils.doEncryptMethod(Constant
							.getCurrentUserPassword(mContext)));
					// With Android's org.json, putting a null value removes the name, so a null
					// argument here leaves its key out of params rather than sending null.
					params.put("startDate", startDate);// 假别开始时间
					params.put("endDate", endDate);// 假别结束时间
					params.put("leaveType", leaveType);// 申请请假类型id
					params.put("remark", remark);// 申请请假理由
					params.put("t00hd033Id", t00hd033Id);// 保存信息ID
					method.put("params", params);
					Log.i(TAG, "请假单参数：" + withoutPwd(params));
					JSONObject jsonobject = new JSONObject();
					jsonobject.put("method", method);
					String url = ServiceConfiguration.getConfguration(
							mContext, "VROP_ERP_DELEGATE_URL");
					Log.i(TAG, "请假单，ROP代理地址：" + url);
					// 执行Post请求
					JSONObject jsonObject = HttpTools.httpPost(url, jsonobject);
					Log.i(TAG, "请假单，全部返回值：" + url);
					// Example: a reply {"message":"overlap"} with no values becomes
					// {"success":false,"mess":"overlap"}; a reply with values.json {...} passes
					// that inner object through unchanged.
					JSONObject jso = valueOrFailure(jsonObject, "json", "mess");
					Log.i(TAG, "请假单，实际返回值：" + jso);
					Message message = new Message();
					message.what = 990013;
					message.obj = jso;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, "请假单，异常原因：" + e.getLocalizedMessage());
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 撤回请假单接口
	 * */
	public void reCallLeaveInfo(final Handler mHandler, final String id) {
		// Withdraws the leave form with the given id (vrop.hr.014). Unlike saveLeaveInfo, it
		// unwraps values.json directly.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					JSONObject method = new JSONObject();
					method.put("methodKey", "vrop.hr.014");
					method.put("valKey", "json");
					JSONObject params = new JSONObject();
					params.put("empno", Constant.getCurrentUserJid(mContext));
					params.put("pwd", EncryptUtils.doEncryptMethod(Constant
							.getCurrentUserPassword(mContext)));
					params.put("id", id);
					method.put("params", params);
					Log.i(TAG, "撤回请假单参数：" + withoutPwd(params));
					JSONObject jsonobject = new JSONObject();
					jsonobject.put("method", method);
					String url = ServiceConfiguration.getConfguration(
							mContext, "VROP_ERP_DELEGATE_URL");
					Log.i(TAG, "撤回请假单，ROP代理地址：" + url);
					// 执行Post请求
					JSONObject jsonObject = HttpTools.httpPost(url, jsonobject);
					Log.i(TAG, "撤回请假单，全部返回值：" + url);
					// If values or json is missing, getJSONObject throws, the catch logs it, and
					// no what-101 message is sent.
					jsonObject = jsonObject.getJSONObject("values");
					JSONObject jso = jsonObject.getJSONObject("json");
					Log.i(TAG, "撤回请假单，实际返回值：" + jso);
					Message message = new Message();
					message.what = 101;
					message.obj = jso;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, "撤回请假单，异常原因：" + e.getLocalizedMessage());
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 迟到查询接口
	 * */
	public void lateQuery(final Handler mHandler) {
		// Looks up the current user's late records (vrop.hr.018). No password is sent, so params
		// can be logged as they are.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					JSONObject method = new JSONObject();
					method.put("methodKey", "vrop.hr.018");
					method.put("valKey", "json");
					JSONObject params = new JSONObject();
					params.put("empno", Constant.getCurrentUserJid(mContext));
					method.put("params", params);
					Log.i(TAG, "参数：" + params);
					JSONObject jsonobject = new JSONObject();
					jsonobject.put("method", method);
					String url = ServiceConfiguration.getConfguration(
							mContext, "VROP_ERP_DELEGATE_URL");
					Log.i(TAG, "，ROP代理地址：" + url);
					// 执行Post请求
					JSONObject jsonObject = HttpTools.httpPost(url, jsonobject);
					Log.i(TAG, "，全部返回值：" + url);
					jsonObject = jsonObject.getJSONObject("values");
					// values.json is forwarded as a JSONObject with what 990018; a missing key
					// ends in the catch with no message.
					JSONObject jso = jsonObject.getJSONObject("json");
					Log.i(TAG, "，实际返回值：" + jso);
					Message message = new Message();
					message.what = 990018;
					message.obj = jso;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, "，异常原因：" + e.getLocalizedMessage());
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 迟到—保存并送出
	 * */
	public void lateSaveAndSend(final Handler mHandler,
			final String norDutyBegin, final String PROVE_REA_ID,
			final String remark) {
		// Saves and submits a late explanation in one request (vrop.hr.019). norDutyBegin,
		// PROVE_REA_ID and remark are sent as given, without a password.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					JSONObject method = new JSONObject();
					method.put("methodKey", "vrop.hr.019");
					method.put("valKey", "json");
					JSONObject params = new JSONObject();
					params.put("empno", Constant.getCurrentUserJid(mContext));
					params.put("norDutyBegin", norDutyBegin);
					params.put("PROVE_REA_ID", PROVE_REA_ID);
					params.put("remark", remark);
					method.put("params", params);
					Log.i(TAG, "参数：" + params);
					JSONObject jsonobject = new JSONObject();
					jsonobject.put("method", method);
					String url = ServiceConfiguration.getConfguration(
							mContext, "VROP_ERP_DELEGATE_URL");
					Log.i(TAG, "，ROP代理地址：" + url);
					// 执行Post请求
					JSONObject jsonObject = HttpTools.httpPost(url, jsonobject);
					Log.i(TAG, "，全部返回值：" + url);
					// The reply is unwrapped directly, so only a reply containing values.json
					// produces the what-990019 message.
					jsonObject = jsonObject.getJSONObject("values");
					JSONObject jso = jsonObject.getJSONObject("json");
					Message message = new Message();
					message.what = 990019;
					message.obj = jso;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, "，异常原因：" + e.getLocalizedMessage());
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 迟到撤回接口
	 * */
	public void lateReCall(final Handler mHandler, final String id) {
		// Withdraws the late record with the given id (vrop.hr.020).
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					JSONObject method = new JSONObject();
					method.put("methodKey", "vrop.hr.020");
					method.put("valKey", "json");
					JSONObject params = new JSONObject();
					params.put("empno", Constant.getCurrentUserJid(mContext));
					params.put("id", id);
					method.put("params", params);
					Log.i(TAG, "参数：" + params);
					JSONObject jsonobject = new JSONObject();
					jsonobject.put("method", method);
					String url = ServiceConfiguration.getConfguration(
							mContext, "VROP_ERP_DELEGATE_URL");
					Log.i(TAG, "，ROP代理地址：" + url);
					// 执行Post请求
					JSONObject jsonObject = HttpTools.httpPost(url, jsonobject);
					Log.i(TAG, "，全部返回值：" + url);
					// Going through valueOrFailure means a reply without values.json still reaches
					// the handler as what 990020, with success=false and the server message under
					// mess.
					JSONObject jso = valueOrFailure(jsonObject, "json", "mess");
					Message message = new Message();
					message.what = 990020;
					message.obj = jso;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, "，异常原因：" + e.getLocalizedMessage());
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	public void demo(final Handler mHandler, final String id) {
		// Sends the same request as reCallLeaveInfo: vrop.hr.014 with empno, pwd and id, to the
		// ERP delegate address. The reply comes back under the separate code 990099.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					JSONObject method = new JSONObject();
					method.put("methodKey", "vrop.hr.014");
					method.put("valKey", "json");
					JSONObject params = new JSONObject();
					params.put("empno", Constant.getCurrentUserJid(mContext));
					params.put("pwd", EncryptUtils.doEncryptMethod(Constant
							.getCurrentUserPassword(mContext)));
					params.put("id", id);
					method.put("params", params);
					Log.i(TAG, "参数：" + withoutPwd(params));
					JSONObject jsonobject = new JSONObject();
					jsonobject.put("method", method);
					String url = ServiceConfiguration.getConfguration(
							mContext, "VROP_ERP_DELEGATE_URL");
					Log.i(TAG, "，ROP代理地址：" + url);
					// 执行Post请求
					JSONObject jsonObject = HttpTools.httpPost(url, jsonobject);
					Log.i(TAG, "，全部返回值：" + url);
					jsonObject = jsonObject.getJSONObject("values");
					JSONObject jso = jsonObject.getJSONObject("json");
					Log.i(TAG, "，实际返回值：" + jso);
					Message message = new Message();
					message.what = 990099;
					message.obj = jso;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, "，异常原因：" + e.getLocalizedMessage());
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 出差查询
	 * */
	public void getBusinessTripInfo(final Handler mHandler,
			final String empNo, final String startDateTime, final int flag) {
		// Queries trips (vrop.hr.024) for the empNo passed in rather than the current user, while
		// the password sent is still the current user's.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					JSONObject method = new JSONObject();
					method.put("methodKey", "vrop.hr.024");
					method.put("valKey", "travelQueryRecord");
					JSONObject params = new JSONObject();
					params.put("empno", empNo);
					params.put("pwd", EncryptUtils.doEncryptMethod(Constant
							.getCurrentUserPassword(mContext)));
					params.put("flag", flag);
					params.put("startDate", startDateTime);
					method.put("params", params);
					Log.i(TAG, "出差查询，查询参数：" + withoutPwd(params));
					JSONObject jsonobject = new JSONObject();
					jsonobject.put("method", method);
					String url = ServiceConfiguration.getConfguration(
							mContext, "VROP_HR_HRMETHOD_URL");
					Log.i(TAG, "出差查询，ROP代理地址：" + url);
					// 执行Post请求
					JSONObject jsonObject = HttpTools.httpPost(url, jsonobject);
					Log.i(TAG, "出差查询，全部返回值：" + url);
					jsonObject = jsonObject.getJSONObject("values");
					// travelQueryRecord is forwarded as a JSONObject with what 500, the same code
					// getOvertimeApplyInfo uses.
					JSONObject jso = jsonObject.getJSONObject("travelQueryRecord");
					Log.i(TAG, "出差查询，实际返回值：" + jso);
					Message message = new Message();
					message.what = 500;
					message.obj = jso;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, "出差查询，异常原因：" + e.getLocalizedMessage());
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}
	
	
	/**
	 * 出差保存
	 * */
	public void saveBusinessTripInfo(final Handler mHandler,
			final String empno, final String vehicle, final String place,
			final String remark, final String startDate,
			final String endDate, final String t00hd028id) {
		// Saves a trip form (vrop.hr.022). empno is the traveller passed in, and creatNo is the
		// current user who files it.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					JSONObject method = new JSONObject();
					method.put("methodKey", "vrop.hr.022");
					method.put("valKey", "travelQueryRecord");
					JSONObject params = new JSONObject();
					params.put("empno", empno);
					params.put("creatNo", Constant.getCurrentUserJid(mContext));
					params.put("pwd", EncryptUtils.doEncryptMethod(Constant
							.getCurrentUserPassword(mContext)));
					params.put("vehicle", vehicle);
					params.put("place", place);
					params.put("remark", remark);
					params.put("startDate", startDate);
					params.put("endDate", endDate);
					params.put("t00hd028id", t00hd028id);
					method.put("params", params);
					Log.i(TAG, "出差保存，保存参数：" + withoutPwd(params));
					JSONObject jsonobject = new JSONObject();
					jsonobject.put("method", method);
					String url = ServiceConfiguration.getConfguration(
							mContext, "VROP_HR_HRMETHOD_URL");
					Log.i(TAG, "出差保存，ROP代理地址：" + url);
					// 执行Post请求
					JSONObject jsonObject = HttpTools.httpPost(url, jsonobject);
					Log.i(TAG, "出差保存，全部返回值：" + url);
					// The handler receives either values.travelQueryRecord or a success=false
					// object with the server message under mess. Either way it gets what 200,
					// which saveOfftime and saveOvertimeApplyInfo also send.
					JSONObject jso = valueOrFailure(jsonObject, "travelQueryRecord", "mess");
					Log.i(TAG, "出差保存，实际返回值：" + jsonObject);
					Message message = new Message();
					message.what = 200;
					message.obj = jso;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, "出差查询，异常原因：" + e.getLocalizedMessage());
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}
	
	
	/***
	 * 出差送出
	 * */
	public void sendBusinessTripInfo(final Handler mHandler,
			final String empno, final String vehicle, final String place,
			final String remark, final String startDate,
			final String endDate, final String t00hd028id) {
		// Takes the same parameters as saveBusinessTripInfo and handles the reply the same way,
		// but uses methodKey vrop.hr.025 and what 300. It writes no info logs, only the error log
		// in the catch.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					JSONObject method = new JSONObject();
					method.put("methodKey", "vrop.hr.025");
					method.put("valKey", "travelQueryRecord");
					JSONObject params = new JSONObject();
					params.put("empno", empno);
					params.put("creatNo", Constant.getCurrentUserJid(mContext));
					params.put("pwd", EncryptUtils.doEncryptMethod(Constant
							.getCurrentUserPassword(mContext)));
					params.put("vehicle", vehicle);
					params.put("place", place);
					params.put("remark", remark);
					params.put("startDate", startDate);
					params.put("endDate", endDate);
					params.put("t00hd028id", t00hd028id);
					method.put("params", params);
					JSONObject jsonobject = new JSONObject();
					jsonobject.put("method", method);
					String url = ServiceConfiguration.getConfguration(
							mContext, "VROP_HR_HRMETHOD_URL");
					// 执行Post请求
					JSONObject jsonObject = HttpTools.httpPost(url, jsonobject);
					JSONObject jso = valueOrFailure(jsonObject, "travelQueryRecord", "mess");
					Message message = new Message();
					message.what = 300;
					message.obj = jso;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, "出差查询，异常原因：" + e.getLocalizedMessage());
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

    
    /**
     * 撤回出差单接口
     * */
    public void cancelBusinessTrip(final Handler mHandler,
					    		final String creatNo,
					    		final String t00hd028id) {
		// Withdraws trip t00hd028id (vrop.hr.023). Here empno is the current user and creatNo
		// comes from the argument, the reverse of the save and send calls.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Looper.prepare();
				try {
					JSONObject method = new JSONObject();
					method.put("methodKey", "vrop.hr.023");
					method.put("valKey", "travelQueryRecord");
					JSONObject params = new JSONObject();
					params.put("empno", Constant.getCurrentUserJid(mContext));
					params.put("pwd", EncryptUtils.doEncryptMethod(Constant
							.getCurrentUserPassword(mContext)));
					params.put("creatNo", creatNo);
					params.put("t00hd028id", t00hd028id);
					method.put("params", params);
					Log.i(TAG, "出差查询，查询参数：" + withoutPwd(params));
					JSONObject jsonobject = new JSONObject();
					jsonobject.put("method", method);
					String url = ServiceConfiguration.getConfguration(
							mContext, "VROP_HR_HRMETHOD_URL");
					Log.i(TAG, "出差查询，ROP代理地址：" + url);
					// 执行Post请求
					JSONObject jsonObject = HttpTools.httpPost(url,jsonobject);
					Log.i(TAG, "出差查询，全部返回值：" + url);
					// The result is shaped as in the save call and sent with what 400.
					JSONObject jso = valueOrFailure(jsonObject, "travelQueryRecord", "mess");
					Log.i(TAG, "出差查询，实际返回值：" + jso);
					Message message = new Message();
					message.what = 400;
					message.obj = jso;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, "出差查询，异常原因：" + e.getLocalizedMessage());
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 获取出差申请基本数据
	 * */
	public void getBusinessTripBaseData(final Handler mHandler) {
		// Loads the option data for the trip form (valKey travelSelectOption) but does not unwrap
		// it.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					JSONObject method = new JSONObject();
					method.put("methodKey", "vrop.hr.021");
					method.put("valKey", "travelSelectOption");
					JSONObject params = new JSONObject();
					params.put("empno", Constant.getCurrentUserJid(mContext));
					params.put("pwd", EncryptUtils.doEncryptMethod(Constant
							.getCurrentUserPassword(mContext)));
					method.put("params", params);
					Log.i(TAG, "出差查询，查询参数：" + withoutPwd(params));
					JSONObject jsonobject = new JSONObject();
					jsonobject.put("method", method);
					String url = ServiceConfiguration.getConfguration(
							mContext, "VROP_HR_HRMETHOD_URL");
					Log.i(TAG, "出差查询，ROP代理地址：" + url);
					// 执行Post请求
					JSONObject jsonObject = HttpTools.httpPost(url, jsonobject);
					Log.i(TAG, "出差查询，全部返回值：" + url);
					Log.i(TAG, "出差查询，实际返回值：" + jsonObject);
					Message message = new Message();
					message.what = 100;
					// The whole reply object is sent with what 100, so the handler has to read
					// values.travelSelectOption itself.
					message.obj = jsonObject;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, "出差查询，异常原因：" + e.getLocalizedMessage());
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}
	
	/**
     * 考勤数据提交
     * */
	public void postCheckAttandanceData(final Handler mHandler,final String clockNo,final String empNo,final String address,final String compId,final String deviceId) {
		// Submits a clock-in record (vrop.hr.029). All values come from the arguments and none
		// from Constant, and no password is sent.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					JSONObject method=new JSONObject();
					method.put("methodKey", "vrop.hr.029");
					method.put("valKey", "flag");
					JSONObject params=new JSONObject();
					//员工工号
					params.put("empNo", empNo);
					//打卡编号
					params.put("clockNo",clockNo);
					//打卡地址
					params.put("address",address);
					//公司
					params.put("compId",compId);
					//设备编号
					params.put("deviceId",deviceId);
					method.put("params", params);
					Log.i(TAG, "考勤数据提交 ==参数："+params);
                    JSONObject jsonObject = new JSONObject();
					jsonObject.put("method", method);
					String url = ServiceConfiguration.getConfguration(mContext, "VROP_HR_HRMETHOD_URL");
					Log.i(TAG, "考勤，ROP代理地址：" + url);
					// 执行Post请求
					JSONObject jsonObjectResult = HttpTools.httpPost(url, jsonObject);
					Log.i(TAG, "考勤，全部返回值：" + url);
					Log.i(TAG, "出差查询，实际返回值：" + jsonObjectResult);
					Message message = new Message();
					message.what = 201;
					// The raw reply is forwarded with what 201; no other method here uses 201.
					message.obj = jsonObjectResult;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, "出差查询，异常原因：" + e.getLocalizedMessage());
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}}).start();
	}
    /**
     * 考勤数据查询
     * */
	public void queryCheckAttandanceData(final Handler mHandler, final String empNo, final String date) {
		// Reads the clock records of empNo on the given date (vrop.hr.028, valKey cardData). It
		// forwards the raw reply with what 202, a code unique to this call.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					JSONObject method=new JSONObject();
					method.put("methodKey", "vrop.hr.028");
					method.put("valKey", "cardData");
					
					JSONObject params=new JSONObject();
					//员工工号
					params.put("empNo", empNo);
					//查询日期
					params.put("date",date);
					method.put("params", params);
					Log.i(TAG, "考勤数据查询 ==参数："+params);
                    JSONObject jsonObject = new JSONObject();
					jsonObject.put("method", method);
					String url = ServiceConfiguration.getConfguration(mContext, "VROP_HR_HRMETHOD_URL");
					Log.i(TAG, "考勤数据查询，ROP代理地址：" + url);
					// 执行Post请求
					JSONObject jsonObjectResult = HttpTools.httpPost(url, jsonObject);
					Log.i(TAG, "考勤数据查询，全部返回值：" + url);
					Log.i(TAG, "出差查询，实际返回值：" + jsonObjectResult);
					Message message = new Message();
					message.what = 202;
					message.obj = jsonObjectResult;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, "出差查询，异常原因：" + e.getLocalizedMessage());
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}
    /**
     * 查询小时数
     * */
	public void queryHashours(final Handler mHandler) {
		// Asks for the current user's hours (vrop.hr.031) through the ERP delegate address. It
		// forwards the raw reply, not values.json, with what 100.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					JSONObject method=new JSONObject();
					method.put("methodKey", "vrop.hr.031");
					method.put("valKey", "json");
					
					JSONObject params=new JSONObject();
					//员工工号
					params.put("empNo", Constant.getCurrentUserJid(mContext));
					method.put("params", params);
					Log.i(TAG, "剩余小时数 ==参数：" + params);
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("method", method);
					String url = ServiceConfiguration.getConfguration(mContext, "VROP_ERP_DELEGATE_URL");
					Log.i(TAG, "补休小时数据查询，ROP代理地址：" + url);
					// 执行Post请求
					JSONObject jsonObjectResult = HttpTools.httpPost(url,jsonObject);
					Log.i(TAG, "补休小时数据查询，全部返回值：" + url);
					Log.i(TAG, "补休小时查询，实际返回值：" + jsonObjectResult);
					Message message = new Message();
					message.what = 100;
					message.obj = jsonObjectResult;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, "补休小时查询，异常原因：" + e.getLocalizedMessage());
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}
    /**
     * 保存调休
     * */
	public void saveOfftime(final Handler mHandler, final String empNo, final String starttime, final String endtime, final String memo, final String t00hd031Id) {
		// Saves a time-off form (vrop.hr.033) for the current user from Constant. starttime,
		// endtime and memo are sent under the keys startDate, endDate and remark.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					JSONObject method=new JSONObject();
					method.put("methodKey", "vrop.hr.033");
					method.put("valKey", "json");
					
					JSONObject params=new JSONObject();
					//员工工号
					params.put("empNo",Constant.getCurrentUserJid(mContext));
					//开始时间
					params.put("startDate",starttime);
					//结束时间
					params.put("endDate",endtime);
					//备注
					params.put("remark",memo);
					//保存id
					params.put("t00hd031Id",t00hd031Id);
					method.put("params", params);
					Log.i(TAG, "保存调休单子 ==参数："+params);
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("method", method);
					String url = ServiceConfiguration.getConfguration(mContext, "VROP_ERP_DELEGATE_URL");
					Log.i(TAG, "保存调休，ROP代理地址：" + url);
					// 执行Post请求
					JSONObject jsonObjectResult = HttpTools.httpPost(url, jsonObject);
					Log.i(TAG, "保存调休，全部返回值：" + url);
					Log.i(TAG, "保存调休，实际返回值：" + jsonObjectResult);
					Message message = new Message();
					message.what = 200;
					// The raw reply goes out with what 200, with no unwrapping and no
					// success=false substitute.
					message.obj = jsonObjectResult;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, "保存调休，异常原因：" + e.getLocalizedMessage());
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}
    /**
     * 送出调休
     * */
	public void sendOfftime(final Handler mHandler, final String t00hd031Id) {
		// Submits a time-off form identified only by t00hd031Id; no employee number or password is
		// sent. The raw reply is forwarded with what 300.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					JSONObject method=new JSONObject();
					method.put("methodKey", "vrop.hr.034");
					method.put("valKey", "json");
					
					JSONObject params=new JSONObject();
					//保存id
					params.put("t00hd031Id",t00hd031Id);
					method.put("params", params);
					Log.i(TAG, "送出调休单子 ==参数：" + params);
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("method", method);
					String url = ServiceConfiguration.getConfguration(
							mContext, "VROP_ERP_DELEGATE_URL");
					Log.i(TAG, "送出调休，ROP代理地址：" + url);
					// 执行Post请求
					JSONObject jsonObjectResult = HttpTools.httpPost(url,jsonObject);
					Log.i(TAG, "送出调休，全部返回值：" + url);
					Log.i(TAG, "送出调休，实际返回值：" + jsonObjectResult);
					Message message = new Message();
					message.what = 300;
					message.obj = jsonObjectResult;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, "送出调休，异常原因：" + e.getLocalizedMessage());
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}
    /**
     * 查询调休
     * */
	public void queryOfftime(final Handler mHandler,final String starttime,final String flag) {
		// Queries the current user's time-off forms from starttime. flag is a String here, while
		// the other lookups send an int flag, and it is put into params as given.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					JSONObject method=new JSONObject();
					method.put("methodKey", "vrop.hr.032");
					method.put("valKey", "json");
					
					JSONObject params=new JSONObject();
					//员工工号
					params.put("empNo",Constant.getCurrentUserJid(mContext));
					//开始时间
					params.put("startDate",starttime);
					params.put("flag",flag);
					method.put("params", params);
					Log.i(TAG, "查询调休单子 ==参数："+params);
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("method", method);
					String url = ServiceConfiguration.getConfguration(
							mContext, "VROP_ERP_DELEGATE_URL");
					Log.i(TAG, "查询调休，ROP代理地址：" + url);
					// 执行Post请求
					JSONObject jsonObjectResult = HttpTools.httpPost(url,jsonObject);
					Log.i(TAG, "查询调休，全部返回值：" + url);
					Log.i(TAG, "查询调休，实际返回值：" + jsonObjectResult);
					Message message = new Message();
					message.what = 400;
					// The raw reply is forwarded with what 400.
					message.obj = jsonObjectResult;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, "查询调休，异常原因：" + e.getLocalizedMessage());
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}
	/**
	 * 加班基本信息查询
	 * */
	public void getOvertimeApplyBaseData(final Handler mHandler) {
		// Makes no request. It builds the three overtime types locally as
		// {"types":[{overtime_type_id, overtime_type_idName},...],"success":true}. It still runs
		// on a worker thread, so the handler receives the result asynchronously, like the
		// server-backed calls.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					JSONObject json=new JSONObject();
					JSONArray jsonArray = new JSONArray();
					JSONObject delayOvertime = new JSONObject();
					delayOvertime.put("overtime_type_id", "2001");
					delayOvertime.put("overtime_type_idName", "延时加班");
					jsonArray.put(delayOvertime);
					JSONObject restDayOvertime = new JSONObject();
					restDayOvertime.put("overtime_type_id", "2002");
					restDayOvertime.put("overtime_type_idName", "休息日加班");
					jsonArray.put(restDayOvertime);
					JSONObject holidayOvertime = new JSONObject();
					holidayOvertime.put("overtime_type_id", "2003");
					holidayOvertime.put("overtime_type_idName", "法定假日加班");
					jsonArray.put(holidayOvertime);
					json.put("types", jsonArray);
					// success=true matches the field that valueOrFailure sets to false, so callers
					// can check the same flag on local and server results.
					json.put("success", true);
					Log.i(TAG, "加班申请基本信息查询，实际返回值：" + json);
					Message message = new Message();
					message.what = 100;
					message.obj = json;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, "加班申请基本信息查询，异常原因：" + e.getLocalizedMessage());
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}
	
	/**
	 * 加班申请信息—查询接口
	 * */
	public void getOvertimeApplyInfo(final Handler mHandler, final String empNo, final String startDateTime, final int flag) {
		// Queries overtime forms for empNo from startDateTime (vrop.hr.037.query).
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					JSONObject method = new JSONObject();
					method.put("methodKey", "vrop.hr.037.query");
					method.put("valKey", "queryRecord");
					JSONObject params = new JSONObject();
					params.put("empNo", empNo);
					params.put("pwd", EncryptUtils.doEncryptMethod(Constant.getCurrentUserPassword(mContext)));
					params.put("flag", flag);
					params.put("startDate", startDateTime);
					method.put("params", params);
					Log.i(TAG, "加班申请，查询参数：" + withoutPwd(params));
					JSONObject jsonobject = new JSONObject();
					jsonobject.put("method", method);
					String url = ServiceConfiguration.getConfguration(mContext, "VROP_HR_HRMETHOD_URL");
					Log.i(TAG, "加班申请查询，ROP代理地址：" + url);
					// 执行Post请求
					JSONObject jsonObject = HttpTools.httpPost(url, jsonobject);
					// Unlike most calls, this one logs the full reply object, not the URL, before
					// unwrapping values.queryRecord.
					Log.i(TAG, "加班申请查询，全部返回值：" + jsonObject);
					jsonObject = jsonObject.getJSONObject("values");
					JSONObject jso = jsonObject.getJSONObject("queryRecord");
					Log.i(TAG, "加班申请查询，实际返回值：" + jso);
					Message message = new Message();
					// what 500 is shared with getBusinessTripInfo.
					message.what = 500;
					message.obj = jso;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, "加班申请查询，异常原因：" + e.getLocalizedMessage());
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}
	
	/**
	 * 加班申请信息-保存
	 * */
	public void saveOvertimeApplyInfo(final Handler mHandler, final JSONObject myModel) {
		// Saves an overtime form whose fields come from myModel. getString throws if myModel lacks
		// a key, so missing any of the eight keys read below means no message is sent.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					JSONObject method = new JSONObject();
					method.put("methodKey", "vrop.hr.037.save");
					method.put("valKey", "result");
					JSONObject params = new JSONObject();
					// currentUserNo is first set from Constant, before the model values are copied
					// in.
					params.put("currentUserNo", Constant.getCurrentUserJid(mContext));
					params.put("pwd", EncryptUtils.doEncryptMethod(Constant.getCurrentUserPassword(mContext)));
					
					params.put("empNo", myModel.getString("empNo"));
					
					// This second put replaces the currentUserNo set from Constant above, so the
					// value actually sent is the one in myModel.
					params.put("currentUserNo", myModel.getString("currentUserNo"));
					params.put("startDate", myModel.getString("startDate"));// 加班开始时间
					params.put("endDate", myModel.getString("endDate"));// 加班结束时间
					
					params.put("description", myModel.getString("description"));// 备注
					
					params.put("t00hd037Id", myModel.getString("t00hd037Id"));// 加班申请单据主键
					
					params.put("hours", myModel.getString("hours"));// 加班小时数
					
					params.put("overTimeTypeId",myModel.getString("overTimeTypeId"));// 加班类型
					
					method.put("params", params);
					Log.i(TAG, "加班申请保存，保存参数：" + withoutPwd(params));
					JSONObject jsonobject = new JSONObject();
					jsonobject.put("method", method);
					String url = ServiceConfiguration.getConfguration(mContext, "VROP_HR_HRMETHOD_URL");
					Log.i(TAG, "加班申请保存，ROP代理地址：" + url);
					// 执行Post请求
					JSONObject jsonObject = HttpTools.httpPost(url, jsonobject);
					Log.i(TAG, "加班申请保存，全部返回值：" + url);
					Log.i(TAG, "加班申请保存，实际返回值：" + jsonObject);
					// Passing extra ("flag","N") makes a failed reply arrive as
					// {"success":false,"msg":<message or 网络异常>,"flag":"N"}. The message sits under
					// msg, not the mess used by the leave and trip calls.
					JSONObject jso = valueOrFailure(jsonObject, "result", "msg", "flag", "N");
					Message message = new Message();
					message.what = 200;
					message.obj = jso;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					// Prints the full stack trace as well as the log line, so a missing model key
					// can be traced.
					e.printStackTrace();
					Log.e(TAG, "加班申请保存，异常原因：" + e.getLocalizedMessage());
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}
	
	/**
	 * 加班申请信息-送出
	 * */
	public void sendOverTimeApplyInfo(final Handler mHandler, final JSONObject myModel) {
		// Submits an overtime form with the same fields as the save call, except that empNo goes
		// out as currentEmpNo.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					JSONObject method = new JSONObject();
					method.put("methodKey", "vrop.hr.037.send");
					method.put("valKey", "result");
					JSONObject params = new JSONObject();
					params.put("currentUserNo", Constant.getCurrentUserJid(mContext));
					params.put("pwd", EncryptUtils.doEncryptMethod(Constant.getCurrentUserPassword(mContext)));
					
					params.put("currentEmpNo", myModel.getString("empNo"));
					// As in the save call, this overwrites the currentUserNo set from Constant
					// with the model's value.
					params.put("currentUserNo", myModel.getString("currentUserNo"));
					params.put("startDate", myModel.getString("startDate"));// 加班开始时间
					params.put("endDate", myModel.getString("endDate"));// 加班结束时间
					
					params.put("description", myModel.getString("description"));// 备注
					
					params.put("t00hd037Id", myModel.getString("t00hd037Id"));// 加班申请单据主键
					
					params.put("hours", myModel.getString("hours"));// 加班小时数
					
					params.put("overTimeTypeId",myModel.getString("overTimeTypeId"));// 加班类型
					
					method.put("params", params);
					Log.i(TAG, "加班申请送出，参数：" + withoutPwd(params));
					JSONObject jsonobject = new JSONObject();
					jsonobject.put("method", method);
					String url = ServiceConfiguration.getConfguration(mContext, "VROP_HR_HRMETHOD_URL");
					Log.i(TAG, "加班申请送出，ROP代理地址：" + url);
					// 执行Post请求
					JSONObject jsonObject = HttpTools.httpPost(url,jsonobject);
					Log.i(TAG, "加班申请送出，全部返回值：" + url);
					Log.i(TAG, "加班申请送出，实际返回值：" + jsonObject);
					// The failure shape is the same as in the save call; success and failure both
					// arrive with what 300.
					JSONObject jso = valueOrFailure(jsonObject, "result", "msg", "flag", "N");
					Message message = new Message();
					message.what = 300;
					message.obj = jso;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "加班申请送出，异常原因：" + e.getLocalizedMessage());
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}
	/**
	 * 加班申请信息-撤回
	 * */
	public void drawOverTimeApplyInfo(final Handler mHandler, final String empNo, final String t00hd037Id) {
		// Withdraws overtime form t00hd037Id. Nothing overwrites currentUserNo here, so the
		// current user from Constant is sent, with empNo as currentEmpNo.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					JSONObject method = new JSONObject();
					method.put("methodKey", "vrop.hr.037.draw");
					method.put("valKey", "result");
					JSONObject params = new JSONObject();
					
					params.put("currentUserNo", Constant.getCurrentUserJid(mContext));
					params.put("pwd", EncryptUtils.doEncryptMethod(Constant.getCurrentUserPassword(mContext)));
					
					params.put("currentEmpNo", empNo);
					
					params.put("t00hd037Id", t00hd037Id);// 加班申请单据主键
					
					method.put("params", params);
					Log.i(TAG, "加班申请撤回，保存参数：" + withoutPwd(params));
					JSONObject jsonobject = new JSONObject();
					jsonobject.put("method", method);
					String url = ServiceConfiguration.getConfguration(mContext, "VROP_HR_HRMETHOD_URL");
					Log.i(TAG, "加班申请撤回，ROP代理地址：" + url);
					// 执行Post请求
					JSONObject jsonObject = HttpTools.httpPost(url,jsonobject);
					Log.i(TAG, "加班申请撤回，全部返回值：" + url);
					Log.i(TAG, "加班申请撤回，实际返回值：" + jsonObject);
					// A reply without values.result yields {"success":false,"msg":...,"flag":"N"}
					// with what 400.
					JSONObject jso = valueOrFailure(jsonObject, "result", "msg", "flag", "N");
					Message message = new Message();
					message.what = 400;
					message.obj = jso;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "加班申请撤回，异常原因：" + e.getLocalizedMessage());
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 日志用：复制参数并去掉密码字段
	 * */
	private static JSONObject withoutPwd(JSONObject params) throws JSONException {
		// The toString round trip makes a separate object, so removing pwd from the copy leaves
		// the request params untouched; only the top-level pwd key is removed.
		JSONObject copy = new JSONObject(params.toString());
		copy.remove("pwd");
		return copy;
	}

	/**
	 * 取应答 values 下的 valKey；网络失败或应答没有它（如 ROP 失败应答）时，返回调用方已会读的失败对象：
	 * success=false，messKey 下为服务器的 message（没有时为“网络异常”），再加上 extra 中的键值对
	 * */
	private static JSONObject valueOrFailure(JSONObject reply, String valKey, String messKey, String... extra) throws JSONException {
		// A null reply, or one without a values object, leads straight to the failure branch.
		JSONObject values = reply == null ? null : reply.optJSONObject("values");
		// optJSONObject returns null both when valKey is absent and when it holds a non-object
		// such as an array or a string, so those cases also yield the failure object.
		if (values != null && values.optJSONObject(valKey) != null) {
			return values.getJSONObject(valKey);
		}
		// optString returns "" when message is absent, and the isEmpty check below turns that into
		// 网络异常.
		String message = reply == null ? "" : reply.optString("message");
		JSONObject failure = new JSONObject();
		failure.put("success", false);
		failure.put(messKey, message.isEmpty() ? "网络异常" : message);
		// extra is read as key/value pairs. Example: ("flag","N") adds flag=N; with no extra the
		// loop does not run, and with an odd count the last key has no value and is skipped.
		for (int i = 0; i + 1 < extra.length; i += 2) {
			failure.put(extra[i], extra[i + 1]);
		}
		return failure;
	}
	
}
