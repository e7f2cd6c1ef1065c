/*
 * Wraps one Toast made at construction, so show and cancel act on the same toast, and the toast
 * can be cancelled after it is shown.
 */
package com.xt.xtbaselib.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 扩展 Toast
 */
public class CustomToast {

    private final Toast toast;

    public CustomToast(Context context, String text, int duration) {
        toast = Toast.makeText(context, text, duration);
    }

    public void show() {
        toast.show();
    }

    public void cancel() {
        toast.cancel();
    }
}
