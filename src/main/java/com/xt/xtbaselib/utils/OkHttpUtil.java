/*
 * Sends asynchronous POST requests through one shared OkHttpClient, either as a JSON body or as a
 * multipart form with text fields and files. enqueue returns at once, and the outcome reaches the
 * caller's Callback. Every call shares the client's connection pool and timeouts.
 */
package com.xt.xtbaselib.utils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * OkHttp 异步请求，回调在 OkHttp 的线程上执行
 */
public class OkHttpUtil {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * The client waits 15 s to connect and 30 s for each read; no write timeout is set, so
     * OkHttp's default applies.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private OkHttpUtil() {
    }

    /**
     * POST 一段 JSON
     */
    public static void post(String url, String json, Callback callback) {
        // The JSON string is sent as given, with a UTF-8 JSON media type; it is not parsed or
        // checked here.
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * 上传文件（multipart），params 可为 null
     */
    public static void post(String url, File[] files, Map<String, String> params, Callback callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Text fields come first, in the map's iteration order, followed by the files.
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        for (File file : files) {
            // Every file uses the same part name "file", so the server receives repeated values of
            // one field. With no fields and no files, build() throws, because a multipart body
            // needs at least one part.
            builder.addFormDataPart("file", file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        client.newCall(request).enqueue(callback);
    }
}
