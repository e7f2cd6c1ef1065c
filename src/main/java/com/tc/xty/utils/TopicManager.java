/*
 * Client for the community topic service: it queries, publishes and deletes topics, adds and
 * deletes comments, saves likes and uploads images. Each method builds a request body and posts it
 * asynchronously to the FILE_DOMAIN_URL setting joined with an endpoint path. When a response
 * arrives, the raw body goes to the caller's Handler under a fixed message code. Failures are only
 * logged, so the handler then receives nothing. Codes 200 and 201 are each used by two methods, so
 * a shared handler must tell them apart by obj and data.
 */
package com.tc.xty.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tc.xty.ui.CommunityActivity;
import com.xt.xtbaselib.utils.L;
import com.xt.xtbaselib.utils.OkHttpUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class TopicManager {

    private final static String TAG = "TopicManager";

    //查询话题
    public static final String topicQuery = "/public/etjj001/qryTopic4App.do";
    //发布话题
    public static final String topicPublisher = "/public/etjj001/addTopic4App.do";
    //删除话题
    public static final String topicDelete = "/public/etjj001/deleteTopic4App.do";
    /**
     * Endpoint path used by comment, joined to getHost.
     */
    public static final String COMMENT = "/public/etjj001/addComment4App.do";
    public static final String COMMENT_DELETE = "/public/etjj001/deleteComment4App.do";
    //zan修改
    public static final String ZAN_DELETE = "/public/etjj001/savePraise4App.do";

    /**
     * Source of the host setting for every request.
     */
    private Context context;
    /**
     * Set only by the two-argument constructor.
     */
    private View view;

    public TopicManager(Context context) {
        this.context = context;
    }

    public TopicManager(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Sends qnum and page as strings. The handler gets code 200 with the raw response text as obj.
     */
    public void queryTopics(final Handler handler, String qnum, String page) {
        L.d(TAG, "查询话题....................");
        //告知应用查询话题
        try {
            JSONObject par = new JSONObject();
            par.put("qnum", qnum);
            par.put("page", page);
            String request = par.toString();
            String host = getHost(context);
            OkHttpUtil.post(host + topicQuery, request, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    L.e("话题查询失败！", e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    Message msg = new Message();
                    msg.what = 200;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    /**
     * 获取域名前缀
     */
    public String getHost(Context context) {
        return ServiceConfiguration.getConfguration(context, "FILE_DOMAIN_URL");
    }

    /**
     * 发布话题
     *
     * @param handler
     * @param value      文本内容
     * @param creatorId  创建者
     * @param imagePath  图片名称
     * @param topicLable 话题标签名称
     */
    public void publish(final Handler handler, String value, String creatorId, String creator, String imagePath, String topicLable) {
        try {
            JSONObject par = new JSONObject();
            par.put("text", value);
            par.put("creatorId", creatorId);
            par.put("creator", creator);
            par.put("labels", topicLable);
            par.put("imagePath", imagePath);
            String request = par.toString();
            String host = getHost(context);
            L.i(TAG, "发布话题  请求参数：" + request);
            OkHttpUtil.post(host + topicPublisher, request, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    L.e("话题发布失败！", e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Message msm = new Message();
                    msm.what = 202;
                    msm.obj = response.body().string();
                    handler.sendMessage(msm);
                    L.i(TAG, "发布话题 执行结果：");
                }
            });
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    /**
     * 上传文件
     */
    public void sendImage(List<Uri> uriList, final Handler handler) throws IOException {
        File[] file = new File[uriList.size()];
        for (int i = 0, len = uriList.size(); i < len; i++) {
            String uriStr = uriList.get(i).getPath();
            // With no slash, lastIndexOf gives -1 and the whole path is kept as the name.
            int split = uriStr.lastIndexOf("/");
            String real_uri_str = uriStr.substring(split + 1);
            file[i] = new File(Constant.UPLOAD_IMAGE_DIR + "/" + real_uri_str);
        }
        String host = getHost(context);
        OkHttpUtil.post(host + SERVER_URL4UPLOAD1, file, null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.e("话题发布失败！", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                StringBuffer sb = new StringBuffer();
                // Decodes the body as UTF-8 and appends one char at a time until read returns -1.
                Reader is = new InputStreamReader(response.body().byteStream(), "UTF-8");
                while (true) {
                    int data = is.read();
                    if (data == -1) {
                        break;
                    }
                    // Read as UTF-8 text, one char at a time.
                    sb.append((char) data);
                }
                String result = sb.toString();
                Message msg = new Message();
                msg.what = 201;
                msg.obj = result;
                handler.sendMessage(msg);
                L.i(TAG, "发布话题 执行结果：");
            }
        });
    }

    public static final String SERVER_URL4UPLOAD = "/dfjj002/public/uploadIMFile2.do";
    /**
     * Upload endpoint used by sendImage.
     */
    public static final String SERVER_URL4UPLOAD1 = "/dfjj002/public/uploadIMFile3.do";
    public final static String QUERY_TAG = "/public/etjj001/qryLabel4App.do";
    public final static String QUERY_HOT_TAG = "/public/etjj001/qryHotLabel4App.do";


    public static final String qryTopicByLabel4App = "/public/etjj001/qryTopicByLabel4App.do";
    public static final String qryLabelByKeyWord4App = "/public/etjj001/qryLabelByKeyWord4App.do";
    public static final String addLabel4App = "/public/etjj001/addLabel4App.do";
    /**
     * Same path as addLabel4App.
     */
    public static final String ADD_HOT_TAG = "/public/etjj001/addLabel4App.do";
    public final static String DELETE_HOT_TAG = "/public/etjj001/deleteLabel4App.do";


    /**
     * 删除话题
     *
     * @param handler
     * @param topicId   话题ID
     * @param creatorId 创建话题的用户ID
     */
    public void deleteTopics(final Handler handler, String topicId, String creatorId) {
        try {
            JSONObject par = new JSONObject();
            par.put("topicId", topicId);
            par.put("creatorId", creatorId);
            String request = par.toString();
            String host = getHost(context);
            L.i(TAG, "删除话题....................");
            OkHttpUtil.post(host + topicDelete, request, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    L.e("删除话题失败！", e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Message msg = new Message();
                    msg.what = 204;
                    msg.obj = response.body().string();
                    handler.sendMessage(msg);
                    L.i(TAG, "删除话题.");
                }
            });
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    /**
     * 添加评论
     *
     * @param handler
     * @param creatorId    评论的人的标示
     * @param topicId      话题ID
     * @param replyContent 评论内容
     * @param creator      评论人姓名
     */
    public void comment(final Handler handler, String creatorId, String topicId, String replyContent, String creator, final CommunityActivity.TopicComponet componet) {
        try {
            JSONObject par = new JSONObject();
            par.put("topicId", topicId);
            par.put("creatorId", creatorId);
            par.put("replyContext", replyContent);
            par.put("creator", creator);
            final String request = par.toString();
            String host = getHost(context);
            L.i(TAG, "新增评论");
            OkHttpUtil.post(host + COMMENT, request, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    L.e("新增话题失败！", e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Message msg = new Message();
                    msg.what = 200;
                    msg.obj = componet;
                    Bundle bundle = new Bundle();
                    bundle.putString("obj", response.body().string());
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                    L.i(TAG, "新增话题.");
                }
            });
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    /**
     * 删除评论
     *
     * @param handler
     * @param replyId 评论ID
     * @param topicId 评论所在话题的ID
     * @param view
     */
    public void deleteComment(final Handler handler, String replyId, String topicId, final View view) {
        try {
            JSONObject par = new JSONObject();
            par.put("replyId", replyId);
            par.put("topicId", topicId);
            String request = par.toString();
            String host = getHost(context);
            L.i(TAG, "删除评论");
            OkHttpUtil.post(host + COMMENT_DELETE, request, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    L.e("删除评论失败！", e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Message msg = new Message();
                    msg.what = 201;
                    msg.obj = view;
                    Bundle bundle = new Bundle();
                    bundle.putString("response", response.body().string());
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                    L.i(TAG, "删除评论.");
                }
            });
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }


    /**
     * 保存点赞和取消点赞
     *
     * @param handler
     * @param topicId  点赞/取消点赞的话题ID
     * @param userNo   点赞/取消点赞的人的标示
     * @param userName 点赞/取消点赞的人的姓名
     * @param action   True点赞,False取消点赞
     */
    public void updateZan(final Handler handler, String topicId, String userNo, String userName, final String action, final CommunityActivity.TopicComponet componet) {
        try {
            JSONObject par = new JSONObject();
            par.put("topicId", topicId);
            par.put("userNo", userNo);
            par.put("userName", userName);
            par.put("action", action);
            String request = par.toString();
            String host = getHost(context);
            OkHttpUtil.post(host + ZAN_DELETE, request, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    L.e("删除评论失败！", e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Message msg = new Message();
                    msg.what = 203;
                    msg.obj = componet;
                    Bundle bundle = new Bundle();
                    bundle.putString("response", response.body().string());
                    bundle.putString("action", action);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                    L.i(TAG, "赞修改.");
                }
            });
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }
}
