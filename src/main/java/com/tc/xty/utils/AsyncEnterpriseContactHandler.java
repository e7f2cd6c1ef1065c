/*
 * Runs enterprise-directory requests on a background HandlerThread and hands each result to a
 * listener on the response handler's thread. Covered requests include org and employee lists,
 * searches, user and photo lookups, CRM lists and password reset. queueRemoteService stores the
 * parameter list under its handle in requestMap and, once mHandler exists, sends a message
 * carrying the handle; entries stored earlier are sent by onLooperPrepared. handleRequest chooses
 * an HttpTools call by the handle's string value. The response runnable removes the entry and
 * calls the listener only if the entry still holds the same list.
 */
package com.tc.xty.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 企业通讯录异步通讯
 * 
 * 
 */

@SuppressLint("HandlerLeak")
public class AsyncEnterpriseContactHandler<Handle> extends HandlerThread {

	/**
	 * Also serves as the worker thread's name, passed to the HandlerThread constructor.
	 */
	private static final String TAG = AsyncEnterpriseContactHandler.class
			.getSimpleName();
	/**
	 * 消息队列写线程请求
	 */

	private static final int MESSAGE_FINISHED = 0;

	/**
	 * 数据请求队列
	 */

	Map<Handle, List<Object>> requestMap = Collections
			.synchronizedMap(new HashMap<Handle, List<Object>>());

	/**
	 * Created in onLooperPrepared on the worker thread and null before that.
	 */
	Handler mHandler;
	Handler mResponseHandler;
	Listener<Handle> mListener;

	/**
	 * The result of the request being handled; reset for each request and handed on as a copy.
	 */
	private Object result;

	private Context mContext;

	public interface Listener<Handle> {
		void onRemoteServiceFinished(Handle token, Object result);
	}

	public void setListener(Listener<Handle> listener) {
		mListener = listener;
	}

	public AsyncEnterpriseContactHandler(Handler responseHandler,
			Context context) {
		super(TAG);
		mResponseHandler = responseHandler;
		mContext = context;

	}

	@Override
	protected void onLooperPrepared() {

		mHandler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				Log.d(TAG, "onLooperPrepared  handleMessage");
				if (msg.what == MESSAGE_FINISHED) {
					Handle handle = (Handle) msg.obj;

					try {
						// 获取发送请求的结果 handleRequest()
						Log.d(TAG, " handleRequest " );
						// Exceptions are caught here so they do not escape handleMessage on the
						// worker thread.
						handleRequest(handle);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}
		};
		// 在此之前放入队列的请求现在发出
		synchronized (requestMap) {
			// Iterating a synchronizedMap's key set needs a lock on the map itself, so concurrent
			// queueRemoteService calls cannot change it during the loop.
			for (Handle handle : requestMap.keySet()) {
				mHandler.obtainMessage(MESSAGE_FINISHED, handle).sendToTarget();
			}
		}
	}

	/**
	 * 处理消息队列，调用不同的请求方法
	 * 
	 * @throws JSONException
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	private void handleRequest(final Handle handle) throws IOException,
			JSONException {

		final List parm = requestMap.get(handle);

		// Null when clearQueue removed the entry after its message was sent.
		if (parm == null) {
			return;
		}

		// Reset so that a handle matching no branch, or a call that throws, reports null rather
		// than the previous request's result.
		result = null;
		try {

			if (handle.equals("getOrgList")) {
				Log.d(TAG, "OrgId:" + parm.get(0).toString() + " curPage"
						+ parm.get(1));
				// Reads params as [orgId, value, page]. Index 2 must parse as an int, otherwise
				// the request fails and the result is null.
				result = HttpTools.getOrgList(mContext, parm.get(1).toString(),
						Integer.parseInt(parm.get(2).toString()),
						parm.get(0).toString());
			} else if (handle.equals("getEmpList")) {

				// Same parameter layout as getOrgList: [orgId, value, page].
				result = HttpTools.getEmpList(mContext, parm.get(1).toString(),
						Integer.parseInt(parm.get(2).toString()),
						parm.get(0).toString());

			} else if (handle.equals("searchEmpList")) {
				// Params are [query, page]; index 1 must be an Integer object, not a string.
				result = HttpTools.searchEmpList(mContext, parm.get(0)
						.toString(), (Integer) parm.get(1));
			} else if (handle.equals("searchEmp3")) {
				result = HttpTools.searchEmp3(mContext, parm.get(0).toString());
			} else if (handle.equals("getUserDetail")) {
				// "getUserDetail" and "getUser" make the same lookup by the JID in params[0].
				result = HttpTools.getUserByJID(mContext, parm.get(0)
						.toString());
			}else if (handle.equals("getUser")) {
				result = HttpTools.getUserByJID(mContext, parm.get(0)
						.toString());
			}else if (handle.equals("getPrivateRootOrg")) {
				result = HttpTools.getPrivateRootOrg(mContext,
						parm.get(0).toString());
			} else if ("getPhotoByJid".equals(handle)) {
				result = HttpTools.getPhotoByJid(mContext,
						parm.get(0).toString());
			} else if ("getCRMList".equals(handle)) {
				// Reads its JSON request from index 1, while getCRMOTList reads its body from
				// index 0 and posts it to the configured LIFE_CRM_OTHER_URL.
				result = HttpTools.getCRMList(mContext, (JSONObject) parm.get(1));
			} else if ("getCRMOTList".equals(handle)) {
				result = HttpTools.httpPost(ServiceConfiguration.getConfguration(
						mContext, "LIFE_CRM_OTHER_URL"), (JSONObject) parm.get(
						0));
			} else if (handle.equals("resetPwd")) {
				result = HttpTools.resetPwd(mContext, parm.get(0).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		final Object res = result;
		mResponseHandler.post(new Runnable() {
			public void run() {

				// If the same handle was queued again while this ran, the map holds the newer list
				// and this stale result is dropped; for example, getOrgList queued for page 1 and
				// then page 2 delivers only page 2.
				if (requestMap.get(handle) != parm) {
					return;
				}

				requestMap.remove(handle);
				mListener.onRemoteServiceFinished(handle, res);

			}
		});
	}

	/**
	 * 将请求放进请求队列
	 */
	public void queueRemoteService(Handle handle, List<Object> params) {

		// Reads params.get(0) for logging, so an empty list throws here.
		Log.d(TAG, "queueRemoteService " + params.get(0));
		// Replaces any params already stored for the same handle.
		requestMap.put(handle, params);

		// Before the looper is ready the entry is stored but no message is sent; onLooperPrepared
		// sends it.
		if (mHandler == null) {
			// 必须要等onLooperPrepared()之后，才可以得到mHanlder对象。
			Log.d(TAG, "Handle is null " + params.get(0));
		} else {
			// The message carries only the handle, and params are read back from requestMap when
			// it is handled.
			mHandler.obtainMessage(MESSAGE_FINISHED, handle).sendToTarget();
		}

	}

	/**
	 * 移除消息队列
	 */
	public void clearQueue() {
		// A request already running still posts its result, but the response check finds no entry
		// and drops it.
		mHandler.removeMessages(MESSAGE_FINISHED);
		requestMap.clear();
	}

}
