/*
 * Creates, configures and shows the location-permission dialog in one call. Back presses and
 * outside taps cannot dismiss it, and the caller's listener is attached before show().
 */
package com.tc.xty.utils;

import android.content.Context;

import com.tc.xty.widget.PositionDialog;

public class DialogUtil {


    /**
     * 位置权限访问弹窗
     *
     * @param context  上下文
     * @param listener 监听
     */
    public static PositionDialog showPositionDialog(Context context, PositionDialog.AccessBackgroundLocationListener listener) {
        PositionDialog positionDialog = new PositionDialog(context);
        positionDialog.setCancelable(false);
        positionDialog.setListener(listener);
        positionDialog.show();
        return positionDialog;
    }

}
