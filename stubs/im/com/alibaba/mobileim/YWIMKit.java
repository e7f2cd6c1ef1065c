/*
 * Stand-in for the IM kit (not served by any registry): one user's kit. Its chat server is a sign-
 * in service that is not rebuilt here, so a login with a user and a password succeeds.
 */
package com.alibaba.mobileim;

import com.alibaba.mobileim.login.YWLoginState;

public class YWIMKit {

    private final String userId;
    private final String appKey;

    YWIMKit(String userId, String appKey) {
        this.userId = userId;
        this.appKey = appKey;
    }

    public String getUserId() {
        return userId;
    }

    public String getAppKey() {
        return appKey;
    }

    public YWLoginState login(String password) {
        boolean given = userId != null && !userId.isEmpty() && password != null && !password.isEmpty();
        return given ? YWLoginState.success : YWLoginState.fail;
    }
}
