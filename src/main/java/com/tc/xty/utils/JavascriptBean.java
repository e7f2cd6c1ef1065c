/*
 * Connects page JavaScript to the hosting Activity. Once the object is registered on a WebView,
 * each @JavascriptInterface method either starts a screen or finishes the activity. Results return
 * to the activity's onActivityResult under request codes 100, 1 and 99.
 */
package com.tc.xty.utils;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.JavascriptInterface;

import com.tc.xty.qrcode.android.CaptureActivity;
import com.tc.xty.ui.GroupContactsActivity;
import com.tc.xty.ui.WatchActivity;

/**
 * Js调用本地的Java代码
 */

public class JavascriptBean {

    private Activity activity;

    public JavascriptBean(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void selectEmp() {
        // This opens the contact picker limited to one choice; the result comes back with request
        // code 100.
        Intent intent = new Intent(activity, GroupContactsActivity.class);
        //isSignleChecked:选择的人数是否唯一，如果为true，只能选择一个，如果为false，可以选择多个。
        intent.putExtra("isSignleChecked", true);
        activity.startActivityForResult(intent, 100);
    }

    /**
     * @param url 播放地址
     * @param pos 播放的服务器标识
     */
    @JavascriptInterface
    public void playUrl(String url,String pos) {
        // The URL is passed through preferences rather than the intent: pos "2" stores it under
        // "PLAY_POS_2". Calling finish() after startActivity removes the current screen from the
        // back stack.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("PLAY_POS_" + pos, url).commit();
        Intent intent = new Intent(activity, WatchActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    @JavascriptInterface
    public void scanSxTwoCode() {
        activity.startActivityForResult(new Intent(activity, CaptureActivity.class), 1);
    }

    @JavascriptInterface
    public void backHome() {
        activity.finish();
    }

    @JavascriptInterface
    public void scanData(String function) {
        // The function name travels as the "function" extra, and request code 99 separates this
        // scan from scanSxTwoCode's code 1.
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra("function", function);
        activity.startActivityForResult(intent, 99);
    }
}
