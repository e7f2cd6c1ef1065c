/*
 * Shows short, long or custom-length toasts through one shared CustomToast, cancelling the
 * previous toast before showing a new one so they replace rather than queue. A global isShow flag
 * turns all of it off. Background threads post the text to a Handler on the main looper, which
 * stores the context in a static field and then calls showShort on the main thread.
 */
package com.xt.xtbaselib.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * 自定义Toast效果
 */
public class T {
    protected static final String TAG = "MyToast";
    /**
     * Holds the most recently shown toast so the next call can cancel it.
     */
    public static CustomToast toast; // 扩展Toast
    /**
     * When false, every show method returns without creating a toast.
     */
    public static boolean isShow = true; // 是否显示

    public static final int SHOW_TOAST = 0;
    /**
     * Set by each showToastInThread call and read later by the handler; a second call made before
     * the first message is handled overwrites it, so both toasts use the newer context.
     */
    private static Context mContext;

    /**
     * Bound to the main Looper, so T may first be loaded on any thread.
     */
    private static Handler baseHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_TOAST:
                    // Runs on the main thread and reads the text from the bundle key "TEXT" that
                    // both showToastInThread overloads write.
                    T.showShort(mContext, msg.getData().getString("TEXT"));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 子线程提示方法<包含string资源>
     *
     * @param mContext
     * @param textId
     */
    public static void showToastInThread(Context mContext, int textId) {
        T.mContext = mContext;
        Message msg = baseHandler.obtainMessage(SHOW_TOAST);
        Bundle b = new Bundle();
        // The string id is resolved on the calling thread, so the message carries only plain text.
        b.putString("TEXT", mContext.getResources().getString(textId));
        msg.setData(b);
        baseHandler.sendMessage(msg);
    }

    /**
     * 子线程提示方法<string>
     *
     * @param mContext
     * @param textString
     */
    public static void showToastInThread(Context mContext, String textString) {
        T.mContext = mContext;
        Message msg = baseHandler.obtainMessage(SHOW_TOAST);
        Bundle b = new Bundle();
        b.putString("TEXT", textString);
        msg.setData(b);
        baseHandler.sendMessage(msg);
    }

    /**
     * 私有构造函数，防止外部实例化该类。
     */
    private T() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void showShort(Context context, String message) {
        if (isShow) {
            // A null context makes the call a silent no-op instead of a crash.
            if (context == null) {
                return;
            }

            if (toast != null) {
                // Cancelling first makes the new toast appear at once instead of waiting for the
                // old one to time out.
                toast.cancel();
            }

            toast = new CustomToast(context, message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public static void showShort(Context context, int message) {
        // getString can throw for an unknown id; the exception message is logged and no toast is
        // shown.
        try {
            if (isShow) {
                if (context == null) {
                    return;
                }

                if (toast != null) {
                    toast.cancel();
                }
                toast = new CustomToast(context, context.getString(message), Toast.LENGTH_SHORT);
                toast.show();
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    public static void showLong(Context context, String message) {
        if (isShow) {
            if (context == null) {
                return;
            }

            if (toast != null) {
                toast.cancel();
            }
            toast = new CustomToast(context, message, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    public static void showLong(Context context, int message) {
        try {
            if (isShow) {
                if (context == null) {
                    return;
                }

                if (toast != null) {
                    toast.cancel();
                }
                toast = new CustomToast(context, context.getString(message), Toast.LENGTH_LONG);
                toast.show();
            }
        } catch (Exception e) {
            L.e( e.getMessage());
        }

    }

    /**
     * 提示，使用指定的显示时长
     *
     * @param context
     * @param message
     * @param duration
     */
    public static void show(Context context, String message, int duration) {
        if (isShow) {
            if (context == null) {
                return;
            }
            if (toast != null) {
                toast.cancel();
            }
            // The duration is passed to CustomToast unchanged, with no check against the Toast
            // constants.
            toast = new CustomToast(context, message, duration);
            toast.show();
        }
    }

}
