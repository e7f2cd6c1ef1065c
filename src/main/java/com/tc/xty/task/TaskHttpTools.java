/*
 * Sends task, feedback and participant requests to a server as JSON POST bodies and reports each
 * outcome to the caller's Handler as a Message. The constructor resolves the server base address
 * once through getHost. Each request method appends its path constant to that address, serializes
 * the given JSONObject and posts it through OkHttpUtil with a Callback. On completion the callback
 * builds a Message whose what separates success from failure and whose obj carries the response
 * body text. The success and failure codes differ between methods, so a caller's Handler must
 * match the codes of the method it called.
 */
package com.tc.xty.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.tc.xty.utils.ServiceConfiguration;
import com.xt.xtbaselib.utils.L;
import com.xt.xtbaselib.utils.OkHttpUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class TaskHttpTools {
    private static final String TAG = TaskHttpTools.class.getSimpleName();

    /**
     * Paths are relative and are appended directly to host, so a host value H gives
     * H/public/apptask/index.do; a trailing slash on H would produce a doubled slash.
     */
    public static final String INDEX_TASK = "/public/apptask/index.do"; //查询单笔任务
    public static final String ADD_TASK = "/public/apptask/add.do"; //新增任务
    public static final String SAVE_TASK = "/public/apptask/save.do"; //保存任务数据
    public static final String DELETE_TASK = "/public/apptask/deltask.do"; //删除任务数据
    public static final String QUERY_TASK = "/public/apptask/query.do"; //查询全部任务

    public static final String ADD_RELAY = "/public/apptask/docontent.do"; //新增反馈
    public static final String SAVE_RELAY = "/public/apptask/docontentSave.do"; //保存反馈
    public static final String QUERY_RELAY = "/public/apptask/queryContentById.do"; //查询反馈

    public static final String ADD_MEMBER = "/public/apptask/addMember.do"; //添加参与人
    public static final String DELETE_MEMBER = "/public/apptask/dodeleteMember.do"; //删除参与人

    /**
     * Base address read from configuration; it is empty until the constructor calls getHost, and
     * every later getHost call replaces it.
     */
    private String host = "";

    private Context mContext;

    public TaskHttpTools(Context context){
        mContext = context;
        // Resolves host before any request method can run, since every URL is built as host plus a
        // path constant.
        this.host = getHost(context);
    }

    /**
     * 获取服务器地址
     */
    public String getHost(Context context) {
        // Reads the LIFE_DOMAIN entry and also stores it in the host field, so calling this with
        // another Context changes the base address for all later requests of this instance.
        host = ServiceConfiguration.getConfguration(context, "LIFE_DOMAIN");
        return host;
    }

    /**
     * 任务查询
     */
    public void queryTask(final Handler handler, JSONObject task) {
        L.d(TAG, "查询任务....................");
        String url = host + QUERY_TASK;
        // The try covers only the work done before the request is sent, such as a null task making
        // toString throw; when it catches, the handler receives no message at all.
        try {
            String json = task.toString();
            OkHttpUtil.post(url, json, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // OkHttp reports connection problems, timeouts and cancellation here; the
                    // caller gets what 201 with no obj.
                    L.e("查询任务失败！", e);
                    Message message = new Message();
                    message.what = 201;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Message message = new Message();
                    message.what = 200;
                    // string() reads the whole body into memory; if reading fails, the IOException
                    // leaves this callback and no message is sent.
                    message.obj = response.body().string();
                    // sendMessage queues the message on the Handler's Looper thread, so the caller
                    // handles the result there rather than on the thread running this callback.
                    handler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    /**
     * 任务添加
     */
    public void addTask(final Handler handler, JSONObject task) {
        L.d(TAG, "新增任务....................");
        // Follows the same flow as queryTask: what 200 with the body text on a response, what 201
        // on a transport failure.
        String url = host + ADD_TASK;
        try {
            String json = task.toString();
            OkHttpUtil.post(url, json, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    L.e("新增任务失败！", e);
                    Message message = new Message();
                    message.what = 201;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Message message = new Message();
                    message.what = 200;
                    message.obj = response.body().string();
                    handler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    /**
     * 任务修改
     */
    public void saveTask(final Handler handler, JSONObject task) {
        L.d(TAG, "保存任务数据....................");
        String url = host + SAVE_TASK;
        try {
            String json = task.toString();
            OkHttpUtil.post(url, json, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    L.e("保存任务数据失败！", e);
                    Message message = new Message();
                    // Unlike the add and query methods, a failure here is reported as 999 rather
                    // than 201, so a Handler shared with those methods must check for both codes.
                    message.what = 999;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Message message = new Message();
                    message.what = 200;
                    message.obj = response.body().string();
                    handler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    /**
     * 任务删除
     */
    public void deleteTask(final Handler handler, JSONObject task) {
        L.d(TAG, "删除任务数据....................");
        String url = host + DELETE_TASK;
        try {
            String json = task.toString();
            OkHttpUtil.post(url, json, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    L.e("删除任务数据失败！", e);
                    Message message = new Message();
                    message.what = 999;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Message message = new Message();
                    // Success uses 300 instead of 200, so a Handler that also receives saveTask
                    // results can tell a delete response from a save response; both methods report
                    // failure as 999.
                    message.what = 300;
                    message.obj = response.body().string();
                    handler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    /**
     * 单笔任务查询
     */
    public void indexTask(final Handler handler, JSONObject task) {
        L.d(TAG, "查询单笔任务....................");
        String url = host + INDEX_TASK;
        try {
            String json = task.toString();
            OkHttpUtil.post(url, json, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    L.e("查询单笔任务失败！", e);
                    Message message = new Message();
                    // Failure is 999, the same as saveTask and deleteTask.
                    message.what = 999;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Message message = new Message();
                    // Success is 100, distinct from queryTask's 200, so one Handler can receive
                    // single-task and list results without mixing them up.
                    message.what = 100;
                    message.obj = response.body().string();
                    handler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    /**
     * 新增反馈
     */
    public void addRelay(final Handler handler, JSONObject relay) {
        L.d(TAG, "新增反馈....................");
        // The add, save and query feedback requests all use 200 and 201, so a Handler cannot tell
        // their replies apart by what alone; it has to know which request it sent or read the
        // body.
        String url = host + ADD_RELAY;
        try {
            String json = relay.toString();
            OkHttpUtil.post(url, json, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    L.e("新增反馈失败！", e);
                    Message message = new Message();
                    message.what = 201;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Message message = new Message();
                    message.what = 200;
                    message.obj = response.body().string();
                    handler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    /**
     * 保存反馈
     */
    public void saveRelay(final Handler handler, JSONObject relay) {
        L.d(TAG, "保存反馈....................");
        String url = host + SAVE_RELAY;
        try {
            String json = relay.toString();
            OkHttpUtil.post(url, json, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    L.e("保存反馈失败！", e);
                    Message message = new Message();
                    message.what = 201;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Message message = new Message();
                    message.what = 200;
                    message.obj = response.body().string();
                    handler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    /**
     * 查询反馈
     */
    public void queryRelay(final Handler handler, JSONObject relay) {
        L.d(TAG, "查询反馈....................");
        String url = host + QUERY_RELAY;
        try {
            String json = relay.toString();
            OkHttpUtil.post(url, json, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    L.e("查询反馈失败！", e);
                    Message message = new Message();
                    message.what = 201;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Message message = new Message();
                    message.what = 200;
                    message.obj = response.body().string();
                    handler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    /**
     * 添加参与人
     */
    public void addMember(final Handler handler, JSONObject member) {
        L.d(TAG, "添加参与人....................");
        // Uses the same 200 and 201 codes as the task and feedback calls, so a shared Handler
        // cannot tell this reply apart by what alone.
        String url = host + ADD_MEMBER;
        try {
            String json = member.toString();
            OkHttpUtil.post(url, json, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    L.e("添加参与人失败！", e);
                    Message message = new Message();
                    message.what = 201;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Message message = new Message();
                    message.what = 200;
                    message.obj = response.body().string();
                    handler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    /**
     * 删除参与人
     */
    public void deleteMember(final Handler handler, JSONObject member) {
        L.d(TAG, "删除参与人....................");
        String url = host + DELETE_MEMBER;
        try {
            String json = member.toString();
            OkHttpUtil.post(url, json, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    L.e("删除参与人失败！", e);
                    Message message = new Message();
                    // Both codes here, 400 and 401, differ from those of every other method, so a
                    // participant-removal reply can be recognized by what alone.
                    message.what = 401;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Message message = new Message();
                    message.what = 400;
                    message.obj = response.body().string();
                    handler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

}
