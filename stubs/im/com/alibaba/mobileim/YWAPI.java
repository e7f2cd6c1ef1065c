/*
 * Stand-in for the IM kit (not served by any registry). The kit and its chat server are a sign-in
 * service that is not rebuilt here: init keeps the app key and getIMKitInstance hands out a kit for
 * one user.
 */
package com.alibaba.mobileim;

import android.app.Application;

public class YWAPI {

    private static String appKey;

    public static void init(Application application, String key) {
        appKey = key;
    }

    public static YWIMKit getIMKitInstance(String userId, String key) {
        return new YWIMKit(userId, key == null ? appKey : key);
    }
}
