/*
 * Stand-in for the IM kit (not served by any registry): the user and app key a chat screen runs
 * for.
 */
package com.alibaba.mobileim.utility;

import java.io.Serializable;

public class UserContext implements Serializable {

    private final String userId;
    private final String appKey;

    public UserContext(String userId, String appKey) {
        this.userId = userId;
        this.appKey = appKey;
    }
}
