/*
 * Formats an OkHttp Response as one log line for the logging library's Parser hook: the request
 * method, the full URL, an arrow, then the status code, such as 200.
 */
package com.xt.xtbaselib.utils;

import com.apkfuns.logutils.Parser;

import okhttp3.Response;

/**
 * 打印 OkHttp 的 Response
 */
public class OkHttpResponseParse implements Parser<Response> {

    @Override
    public Class<Response> parseClassType() {
        return Response.class;
    }

    @Override
    public String parseString(Response response) {
        return response.request().method() + " " + response.request().url() + " -> " + response.code();
    }
}
