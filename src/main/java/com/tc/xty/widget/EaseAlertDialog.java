/*
 * Builds an AlertDialog that holds a message and a single positive button.
 */
package com.tc.xty.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示框：显示一条消息和“确定”按钮
 */
public class EaseAlertDialog extends AlertDialog {

    public EaseAlertDialog(Context context, String msg) {
        super(context);
        setMessage(msg);
        // A null listener still adds the button, and pressing it just dismisses the dialog.
        setButton(BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener) null);
    }
}
