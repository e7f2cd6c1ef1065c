/*
 * Sends the report screens' requests as JSON POSTs to paths under a host read once from the
 * LIFE_DOMAIN configuration entry. Each method serializes the given JSONObject, posts it through
 * OkHttpUtil, and turns the callback into a Message for the caller's Handler. A reply becomes what
 * 100 with the raw body text as obj, and a failure becomes what 101 with no obj. The three
 * activities switch on these two codes and parse the body themselves.
 */
package com.tc.xty.summaryDaily;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.tc.xty.utils.ServiceConfiguration;
import com.xt.xtbaselib.utils.OkHttpUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 功能描述：日报管理http工具类
 *
 */

public class DailyHttpTools {

    private Context mContext;
    private String host = "";

    public DailyHttpTools(Context context) {
        this.mContext = context;
        // The host is resolved once here; every later request uses this stored value.
        host = getHost(context);
    }

    /**
     * 获取地址
     *
     * @param context 上下文
     * @return 返回地址
     */
    public String getHost(Context context) {
        // Also assigns the field, so calling this again refreshes the host used by later requests.
        host = ServiceConfiguration.getConfguration(context, "LIFE_DOMAIN");
        return host;
    }

    /**
     * Relative paths appended to host; each one is used by exactly one method below.
     */
    public final static String QUERY_DAILY = "/public/apptask/queryDailyList.do";
    public final static String ADD_DAILY = "/public/apptask/doSave.do";
    public final static String QUERY_DAILY_OTHER = "/public/apptask/queryDailyReport.do";

    /**
     * 查询自己日志
     * @param handler
     * @param jsonObject
     */
    public void queryDaily(final Handler handler, JSONObject jsonObject) {
        try {
            String param = jsonObject.toString();
            OkHttpUtil.post(host + QUERY_DAILY, param, new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Message message = new Message();
                    message.what = 100;
                    // Reads the whole body as a string so that the handler, not this callback,
                    // parses the JSON.
                    message.obj = response.body().string();
                    // Hands the result over to the handler's thread, where the activity updates
                    // its views.
                    handler.sendMessage(message);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Message message = new Message();
                    // A failure carries only the code; handlers must not read obj for 101.
                    message.what = 101;
                    handler.sendMessage(message);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * 增加日报
     * @param handler
     * @param jsonObject
     */
    public void addDaily(final Handler handler, JSONObject jsonObject) {
        try {
            String param = jsonObject.toString();
            // Same 100/101 protocol as queryDaily; DailyAddActivity is the only caller and handles
            // both codes.
            OkHttpUtil.post(host + ADD_DAILY, param, new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Message message = new Message();
                    message.what = 100;
                    message.obj = response.body().string();
                    handler.sendMessage(message);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Message message = new Message();
                    message.what = 101;
                    handler.sendMessage(message);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * 查询其他
     * @param handler
     * @param jsonObject
     */
    public void queryDailyOther(final Handler handler, JSONObject jsonObject) {
        try {
            String param = jsonObject.toString();
            // Used by DailyOtherActivity, whose handler acts on code 100.
            OkHttpUtil.post(host + QUERY_DAILY_OTHER, param, new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Message message = new Message();
                    message.what = 100;
                    message.obj = response.body().string();
                    handler.sendMessage(message);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Message message = new Message();
                    message.what = 101;
                    handler.sendMessage(message);
                }
            });
        } catch (Exception e) {

        }
    }

}
