/*
 * Blocking HTTP helpers over one shared OkHttpClient. Every request goes through the private post,
 * which sends a JSON body and returns the reply text only for a 2xx status. httpPost parses that
 * text, and values also requires "success" to be true and unwraps "values". The contact and user
 * lookups build small bodies and resolve their URLs through ServiceConfiguration by key. Errors
 * are logged and turned into null rather than thrown.
 */
package com.tc.xty.utils;

import android.content.Context;

import com.tc.xty.XtyApplication;
import com.tc.xty.domain.Organization;
import com.tc.xty.domain.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 同步的 HTTP/JSON 请求与通讯录查询，须在子线程调用。失败时返回 null。
 */
public class HttpTools {

    private static final String TAG = "HttpTools";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * The 15 s connect and 30 s read timeouts apply to every call.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static JSONObject httpPost(String url, JSONObject body) {
        return httpPost(url, body, null);
    }

    /**
     * headers 中每个键值对作为一个请求头
     */
    public static JSONObject httpPost(String url, JSONObject body, JSONObject headers) {
        try {
            // A null from post (network error or non-2xx status) passes through as null; a reply
            // that is not a JSON object raises JSONException and also becomes null.
            String text = post(url, body.toString(), headers);
            return text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            android.util.Log.e(TAG, "httpPost " + url, e);
            return null;
        }
    }

    /**
     * 以 JSON 字符串提交（人脸接口），返回应答原文
     */
    public static String face(String url, String jsonBody) {
        return post(url, jsonBody, null);
    }

    private static String post(String url, String json, JSONObject headers) {
        try {
            // A malformed URL throws IllegalArgumentException here, which is caught below.
            Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(JSON, json));
            if (headers != null) {
                for (Iterator<String> it = headers.keys(); it.hasNext(); ) {
                    String name = it.next();
                    // header() replaces any earlier value under the same name; getString turns
                    // non-string values into text.
                    builder.header(name, headers.getString(name));
                }
            }
            // try-with-resources closes the response after the body is read.
            try (Response response = client.newCall(builder.build()).execute()) {
                return response.isSuccessful() ? response.body().string() : null;
            }
        } catch (IOException | JSONException | IllegalArgumentException e) {
            android.util.Log.e(TAG, "post " + url, e);
            return null;
        }
    }

    /**
     * 用户登录，成功时应答含 ticket；网络失败返回 null
     */
    public static JSONObject loginMEjianlong(Context context, String jid, String pwd) {
        try {
            JSONObject body = new JSONObject();
            body.put("j_username", jid);
            // The password is RSA-encrypted first; an encryption failure escapes as
            // IllegalStateException, because only JSONException is caught here.
            body.put("j_password_rsa_im", EncryptUtils.doEncryptMethod(pwd));
            return httpPost(url(context, Constant.VUAD_EJIANLONG_URL), body);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject getOrgList(Context context, String orgId, int page, String life) {
        return query(context, Constant.VROP_HR_ORGLIST_QUERY_URL, "orgId", orgId, page, life);
    }

    public static JSONObject getOrgList(Context context, String orgId, int page) {
        // Fills the life field from Constant.isOutUser, as the search methods do.
        return getOrgList(context, orgId, page, Constant.isOutUser(context));
    }

    public static JSONObject getEmpList(Context context, String orgId, int page, String life) {
        return query(context, Constant.VROP_HR_EMPLIST_QUERY_URL, "orgId", orgId, page, life);
    }

    public static JSONObject searchEmpList(Context context, String key, Integer page) {
        return query(context, Constant.VROP_HR_SEARCH_URL, "key", key, page, Constant.isOutUser(context));
    }

    public static JSONObject searchEmp3(Context context, String key) {
        // Always asks for page 1.
        return query(context, Constant.VROP_HR_SEARCH3_URL, "key", key, 1, Constant.isOutUser(context));
    }

    /**
     * The body is {name: value, page, life}, and the reply is returned whole, without checking
     * success.
     */
    private static JSONObject query(Context context, String urlKey, String name, String value, int page, String life) {
        try {
            JSONObject body = new JSONObject();
            body.put(name, value);
            body.put("page", page);
            body.put("life", life);
            return httpPost(url(context, urlKey), body);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 员工详情，查无此人时返回 null
     */
    public static User getUserByJID(Context context, String jid) {
        JSONObject values = values(context, Constant.VROP_HR_EMP_QUERY_URL, "empNo", jid);
        // Null when the request failed, success was false or the reply has no user object.
        JSONObject json = values == null ? null : values.optJSONObject("user");
        if (json == null) {
            return null;
        }
        // Missing fields become empty strings through optString.
        User user = new User(jid, json.optString("name"));
        user.setEmail(json.optString("email"));
        user.setPhone(json.optString("phone"));
        user.setMobile(json.optString("mobile"));
        user.setPostName(json.optString("postName"));
        user.setOrg(json.optString("org"));
        user.setOrgId(json.optString("orgId"));
        user.setCompId(json.optString("compId"));
        user.setCompanyName(json.optString("companyName"));
        return user;
    }

    public static String getPhotoByJid(Context context, String jid) {
        JSONObject values = values(context, Constant.VROP_HR_PHOTO_URL, "empNo", jid);
        // An absent photoUrl gives null, which is not the same as an empty value.
        return values == null || !values.has("photoUrl") ? null : values.optString("photoUrl");
    }

    public static String getPhotoByJid(String jid) {
        // Uses the application context, so callers without a Context can still look up a photo.
        return getPhotoByJid(XtyApplication.getContext(), jid);
    }

    /**
     * 部门（含下级）全部员工 [{empNo, empName}]
     */
    public static JSONArray getAllEmpListByOrg(Context context, String orgId) {
        JSONObject values = values(context, Constant.VROP_HR_ORGOFEMP_URL, "orgId", orgId);
        // A failed request gives an empty array instead of null.
        return values == null ? new JSONArray() : values.optJSONArray("empList");
    }

    /**
     * 个人通讯录的根节点
     */
    public static Object getPrivateRootOrg(Context context, String jid) {
        // Built from configuration alone; no request is sent.
        Organization org = new Organization();
        org.setOrgId(ServiceConfiguration.getConfguration(context, "PRIVATE_CONTACT_ORG_ROOT_ID"));
        org.setName(ServiceConfiguration.getConfguration(context, "PRIVATE_CONTACT_ORG_ROOT_NAME"));
        return org;
    }

    public static Object getCRMList(Context context, JSONObject params) {
        return httpPost(url(context, Constant.LIFE_CRM_URL), params);
    }

    public static Object resetPwd(Context context, String jid) {
        try {
            JSONObject body = new JSONObject();
            body.put("empNo", jid);
            // The URL is the domain plus a fixed path, not a configuration key.
            return httpPost(Constant.getXtDomain(context) + "/appuser/public/resetPwd.do", body);
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONObject values(Context context, String urlKey, String name, String value) {
        try {
            JSONObject body = new JSONObject();
            body.put(name, value);
            JSONObject reply = httpPost(url(context, urlKey), body);
            // Null unless a reply exists and its "success" is true.
            return reply == null || !reply.optBoolean("success") ? null : reply.optJSONObject("values");
        } catch (JSONException e) {
            return null;
        }
    }

    private static String url(Context context, String key) {
        return ServiceConfiguration.getConfguration(context, key);
    }
}
