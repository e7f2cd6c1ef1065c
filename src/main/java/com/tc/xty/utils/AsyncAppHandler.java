/*
 * Runs app login and registration requests on a background HandlerThread and hands each result
 * back on the thread of a caller-supplied Handler. queueRemoteService stores a handle with its
 * parameter list in requestMap and sends the handle as a message to mHandler. That handler runs
 * handleRequest on the worker thread, which picks an HTTP call by comparing the handle with
 * "login", "loginFirst" or "register". It then posts a runnable to mResponseHandler that removes
 * the entry and calls the listener.
 */
package com.tc.xty.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tc.xty.domain.User;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 应用和登陆异步通讯
 * 
 * 
 */

@SuppressLint("HandlerLeak")
public class AsyncAppHandler<Handle> extends HandlerThread {

	private static final String TAG = AsyncAppHandler.class.getSimpleName();
	/**
	 * 消息队列写线程请求
	 */
	

	private static final int MESSAGE_FINISHED = 0;
	private Looper mLooper;
	
	/**
	 * 数据请求队列
	 */

	Map<Handle, List<Object>> requestMap = Collections.synchronizedMap(new HashMap<Handle, List<Object>>());

	/**
	 * Created on the worker thread in onLooperPrepared and null until then, which is why
	 * queueRemoteService waits for it.
	 */
	Handler mHandler;
	Handler mResponseHandler;
	Listener<Handle> mListener;

	/**
	 * The result of the request being handled; handed on to the response thread as a copy.
	 */
	private Object result;

	private Context mContext;

	public interface Listener<Handle> {
		void onRemoteServiceFinished(Handle token, Object result);
	}

	public void setListener(Listener<Handle> listener) {
		mListener = listener;
	}

	public AsyncAppHandler(Handler responseHandler,Context context) {
		super(TAG);
		mResponseHandler = responseHandler;
		mContext=context;
	}

	/**
	 * 处理消息队列的循环
	 */
	public void run() {
		super.run();
		Looper.prepare();
		synchronized (this) {
			mLooper = Looper.myLooper();
			notifyAll();
		}
		onLooperPrepared();
		Looper.loop();
	}

	@Override
	protected void onLooperPrepared() {
	
		mHandler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				if (msg.what == MESSAGE_FINISHED) {
					Handle handle = (Handle) msg.obj;
					
					//获取发送请求的结果   handleRequest()
					handleRequest(handle);
						
				}

			}
		};
	}

	/**
	 * 处理消息队列，调用不同的请求方法
	 */
	@SuppressWarnings("unchecked")
	private void handleRequest(final Handle handle) {

		// Null when clearQueue ran after the message was sent, so the request is dropped without a
		// response.
		final List parm = requestMap.get(handle);

		if (parm == null) {
			return;
		}
		
		if( handle.equals("login")){
			JSONObject ticket;
			try {
				// A null ticket or a missing "ticket" key hands the listener a null result.
				ticket = HttpTools.loginMEjianlong(mContext,((User) parm.get(0)).getJid(),((User) parm.get(0)).getPassWord());
				if(ticket==null){	
					Log.i(TAG, "login faild: "+ handle);
					
					result = null;
					
				}else{
					result = ticket.getString("ticket");
				}
			} catch (JSONException e) {
				
				result = null;
				
				e.printStackTrace();
			}
			
		}else if (handle.equals("loginFirst")) {
			Log.d(TAG,"loginFirst : " + parm.get(0));
			// Unlike "login", which keeps only the ticket string, this hands the listener the
			// whole JSONObject.
			result = HttpTools.loginMEjianlong(mContext,((User) parm.get(0)).getJid(),((User) parm.get(0)).getPassWord());

		}else if (handle.equals("register")) {
			JSONObject returnObject=new JSONObject();
			Log.d(TAG,"register : " + parm.get(0));
			String url=ServiceConfiguration.getConfguration(mContext, "LIFE_DOMAIN")
			+ "/public/AppRegister/saveUser.do";	
			// For "register", params[0] is a map whose "userNo" and "password" are sent as a JSON
			// body to the LIFE_DOMAIN registration path.
			String userNo= ((Map<String, String>)parm.get(0)).get("userNo");
			String passWord=((Map<String, String>)parm.get(0)).get("password");
			JSONObject jobj=new JSONObject();
			try {
				jobj.put("userNo", userNo);
				jobj.put("password", passWord);
				returnObject=HttpTools.httpPost(url, jobj);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If the post throws, this is still the empty object created above.
			result = returnObject;
			
		}

		// Final copy, so the runnable keeps this request's value even after the field is
		// overwritten by the next request.
		final Object res = result;
		mResponseHandler.post(new Runnable() {
			public void run() {
				// The identity check on the response thread drops the result if the entry was
				// cleared, or cleared and queued again with a new list, while the request ran.
				if (requestMap.get(handle) != parm) {
					return;
				}
				requestMap.remove(handle);
				// setListener must have been called before any result arrives here.
				mListener.onRemoteServiceFinished(handle, res);
			}
		});
	}

	/**
	 * 将请求放进请求队列
	 */
	public void queueRemoteService(Handle handle, List<Object> params) {
		// An existing entry is kept, so a repeat call for the same handle before completion reuses
		// the first params.
		if (requestMap.get(handle) == null) {
			Log.i(TAG, handle + "");
			requestMap.put(handle, params);
		}

		if (mHandler == null) {
	
			// 必须要等onLooperPrepared()之后，才可以得到mHanlder对象。
			try {
				// Until the looper is ready, waits 15 ms and retries, and the retry skips the put
				// because the entry now exists.
				Thread.sleep(15);
				queueRemoteService(handle, params);
				return;

			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
		
		mHandler.obtainMessage(MESSAGE_FINISHED, handle).sendToTarget();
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
