/*
 * Stand-in for the IM kit (not served by any registry): the advice that tells which chat screen a
 * group's @ message opens.
 */
package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWMessage;

public abstract class IMTribeAtPageOperation {

    public IMTribeAtPageOperation(Pointcut pointcut) {
    }

    @SuppressWarnings("rawtypes")
    @Deprecated
    public Class getChattingActivityClass() {
        return null;
    }

    public Intent getStartChatActivityIntent(Context context, String appKey, String userId, YWMessage msg) {
        return null;
    }
}
