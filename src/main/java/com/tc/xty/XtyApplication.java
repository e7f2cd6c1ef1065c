package com.tc.xty;

import android.app.Application;
import android.content.Context;

import com.alibaba.mobileim.YWAPI;

/**
 * 应用入口，保存全局 Context，初始化即时通讯
 */
public class XtyApplication extends Application {

    /**
     * 即时通讯的 appkey
     */
    public static final String APP_KEY = "jlgtpt";

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        YWAPI.init(this, APP_KEY);
    }

    public static Context getContext() {
        return context;
    }
}
