/*
 * Small helpers; guessFileName passes straight to Android's URLUtil, which builds the name from
 * Content-Disposition, the URL path and the MIME type.
 */
package com.tc.xty.utils;

import android.webkit.URLUtil;

/**
 * 杂项工具
 */
public class UtilTools {

    /**
     * 由下载地址与应答头推断文件名
     */
    public static String guessFileName(String url, String contentDisposition, String mimeType) {
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }
}
