/*
 * Obtains and caches a mobile-office login ticket, and uses it to fetch the user's message count.
 * getUserTicket and clearTicket share the static ticket and its last-access time. getTicket also
 * writes that same static ticket after fetching one asynchronously and reports it through a
 * Handler. oaMsgNotify runs getUserTicket and then queryMobileOfficeMsgCount on a background
 * thread and posts the JSON result to a Handler. URLs and flags come from ServiceConfiguration,
 * and the user's id and password come from Constant.
 */
package com.tc.xty.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.xt.xtbaselib.utils.OkHttpUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用戶Ticker值
 */
public class MobiLoginManager {
    public static final String TAG = MobiLoginManager.class.getSimpleName();
    /**
     * Time in milliseconds of the last cache hit or successful login. At 0, the first call's
     * elapsed time is far above the limit, so it always misses the cache.
     */
    private static long lastAccessTime = 0;
    /**
     * Cached ticket. An empty string means no ticket and forces a fresh login in getUserTicket.
     */
    private static String currentUserTicket = "";

    /**
     * 获取移动办公的用户密钥，默认情况下20分钟有效
     */
    public static String getUserTicket(Context context) {
        // A cache hit needs both a non-empty ticket and under 1200 seconds (20 minutes) since
        // lastAccessTime. For example, a call 900 seconds after the last access returns the cached
        // ticket and restarts the timer, so the window slides forward with each use.
        if ((System.currentTimeMillis() - lastAccessTime) / 1000 < 1200 && !"".equals(currentUserTicket)) {
            lastAccessTime = System.currentTimeMillis();
            return currentUserTicket;
        }
        try {
            // On a miss, logs in with the stored user id and password. A null result returns an
            // empty string and leaves the cache untouched.
            JSONObject jsonObject = HttpTools.loginMEjianlong(context, Constant.getCurrentUserJid(context), Constant.getCurrentUserPassword(context));
            if (jsonObject == null) {
                Log.i(TAG, "login faild!");
                return "";
            }
            // A response without a ticket key throws JSONException, which returns an empty string
            // and keeps the previous cache values.
            String ticket = jsonObject.getString("ticket");
            currentUserTicket = ticket;
            lastAccessTime = System.currentTimeMillis();
            Log.d(TAG, "ticket obtained");
            return ticket;
        } catch (JSONException e) {
            Log.d(TAG, "error = ", e);
            return "";
        }
    }


    /**
     * 退出登录时清除缓存的密钥，下一个用户登录后重新获取
     */
    public static void clearTicket() {
        // Only the ticket is cleared. Because getUserTicket needs a non-empty ticket, its next
        // call logs in again whatever lastAccessTime holds.
        currentUserTicket = "";
    }

    /**
     * Requests a ticket asynchronously using the life flag, user id, password and appflag true.
     * The handler gets code what with the ticket string as obj, or code 116700 with the exception
     * text on a parse or network failure. If building the request throws, no message is sent.
     */
    public static void getTicket(Context context, final Handler handler, final int what) {
        try {
            String url = ServiceConfiguration.getConfguration(context, "MOBILE_OFFICE_LOGIN_URL");
            String life = ServiceConfiguration.getConfguration(context, "LIFE_USER_Y_N");
            JSONObject lifeObject = new JSONObject();
            lifeObject.put("life", life);
            lifeObject.put("empCode", Constant.getCurrentUserJid(context));
            lifeObject.put("password", Constant.getCurrentUserPassword(context));
            lifeObject.put("appflag", "true");
            OkHttpUtil.post(url, lifeObject.toString(), new Callback() {
                //成功获取后
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response.body().string());
                        // The ticket sits under returnObj in the reply, and it replaces the cached
                        // ticket.
                        String ticket = json.getJSONObject("returnObj").getString("ticket");
                        currentUserTicket = ticket;
                        Message msgObj = new Message();
                        msgObj.what = what;
                        msgObj.obj = ticket;
                        handler.sendMessage(msgObj);
                    } catch (Exception e) {
                        Message msgObj = new Message();
                        msgObj.what = 116700;
                        msgObj.obj = e.toString();
                        handler.sendMessage(msgObj);
                        e.printStackTrace();
                        return;
                    }
                }

                //请求失败的处理
                @Override
                public void onFailure(Call call, IOException e) {
                    Message msgObj = new Message();
                    msgObj.what = 116700;
                    msgObj.obj = e.toString();
                    handler.sendMessage(msgObj);
                }
            });
        } catch (Exception e1) {
        }
    }

    /**
     * Sends the employee id and ticket twice: as headers empCode and ticket, and in the body as
     * empNo and t together with compId. Returns the parsed reply, or null on any exception,
     * including one from the post.
     */
    public static JSONObject queryMobileOfficeMsgCount(Context context, String ticket) {
        try {
            String url = ServiceConfiguration.getConfguration(context, "MOBILE_OFFICE_MSG_COUNT_URL");
            Log.d(TAG, "queryMobileOfficeMsgCount: url = " + url);
            JSONObject headers = new JSONObject();
            headers.put("empCode", Constant.getCurrentUserJid(context));
            headers.put("ticket", ticket);
            JSONObject postData = new JSONObject();
            postData.put("empNo", Constant.getCurrentUserJid(context));
            postData.put("t", ticket);
            postData.put("compId", Constant.getCurrentUserCompId(context));
            Log.d(TAG, "empCode = " + Constant.getCurrentUserJid(context));
            JSONObject jsonResult = HttpTools.httpPost(url, postData, headers);
            Log.d(TAG, "jsonResult = " + jsonResult);
            return jsonResult;
        } catch (Exception e) {
            Log.e(TAG, "queryMobileOfficeMsgCount: exception:" + e.getMessage());
            return null;
        }
    }

    /**
     * Context used by the background thread in oaMsgNotify, held for the life of this instance.
     */
    Context mContext;

    public MobiLoginManager(Context context) {
        this.mContext = context;
    }

    /**
     * Runs the ticket lookup and the count query on a new thread, then sends code 114245 to the
     * handler. Its obj is the JSON reply, or null when the query failed. An empty ticket from a
     * failed login is still passed on to the query.
     */
    public void oaMsgNotify(final Handler mMsgHandler) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String ticket = MobiLoginManager.getUserTicket(mContext);
                JSONObject json = queryMobileOfficeMsgCount(mContext, ticket);
                Message msg = new Message();
                msg.what = 114245;
                msg.obj = json;
                mMsgHandler.sendMessage(msg);
            }
        }).start();
    }
}
