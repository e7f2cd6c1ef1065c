/*
 * Stand-in for the IM kit (not served by any registry): the advice for the kit's common dialogs,
 * pull-to-refresh and toasts. The defaults leave the kit's own behaviour.
 */
package com.alibaba.mobileim.aop.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.IYWAlertParams;

public abstract class IMCommonWidget {

    public IMCommonWidget(Pointcut pointcut) {
    }

    public AlertDialog getCustomDialog(Context context, int alertType, IYWAlertParams alertParams,
            YWConversation conversation, YWMessage msg) {
        return null;
    }

    public boolean needHidePullToRefreshView(Activity activity, YWConversation conversation, int direction) {
        return false;
    }

    public boolean showCustomToast(Context context, String text, int duration) {
        return false;
    }
}
