/*
 * Customizes the IM SDK's shared widgets: no custom dialog is given, the pull-to-refresh view is
 * not hidden, and error toasts are drawn centered.
 */
package com.tc.xty.tb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMCommonWidget;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.IYWAlertParams;

public class CommonWidget extends IMCommonWidget{

	public CommonWidget(Pointcut pointcut) {
		super(pointcut);
	}

	@Override
	public AlertDialog getCustomDialog(Context context, int alertType,
			IYWAlertParams alertParams, YWConversation conversation,
			YWMessage msg) {
		return null;
	}

	@Override
	public boolean needHidePullToRefreshView(Activity activity,
			YWConversation conversation, int direction) {
		return false;
	}

	@Override
	public boolean showCustomToast(Context context, String errorText,
			int toastType) {
		// toastType is passed straight through as the toast duration, and the method returns true
		// after showing the toast.
		Toast toast = Toast.makeText(context, errorText, toastType);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		return true;
	}

}
