/*
 * Loads a URL into a WebView, setting up JavaScript, DOM storage and a plain WebViewClient when
 * needed, and prefixes paths that start with "/" with the value of Constant.getXtDomain. jsText
 * escapes text for a single-quoted string inside a javascript: URL.
 */
package com.tc.xty.utils;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 在 WebView 中打开页面；以 "/" 开头的地址接在 LIFE_DOMAIN 之后
 */
public class WebPageUtil {

    public static void showWebPage(Context context, WebView webView, String url, boolean firstLoad) {
        if (firstLoad || !webView.getSettings().getJavaScriptEnabled()) { // 未设置过的 WebView 也要设置
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // the link to another app.
            webView.setWebViewClient(new WebViewClient());
        }
        // A null url throws here. For example, "/a.html" becomes the domain string followed by
        // "/a.html".
        if (url.startsWith("/")) {
            url = Constant.getXtDomain(context) + url;
        }
        webView.loadUrl(url);
    }

    /**
     * 放进 "javascript:" 地址里单引号字符串的文本：转义 \ 与 '，% 写作 %25（该地址执行前会被解码一次）
     */
    public static String jsText(String text) {
        // Backslashes are doubled first so the backslashes added for quotes are not doubled again;
        // e.g. it's 50% becomes it\'s 50%25. String.valueOf turns null into the text "null".
        return String.valueOf(text).replace("\\", "\\\\").replace("'", "\\'").replace("%", "%25");
    }
}
