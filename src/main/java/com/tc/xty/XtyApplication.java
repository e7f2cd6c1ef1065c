package com.tc.xty;

import android.app.Application;
import android.content.Context;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.aop.Advices;
import com.tc.xty.tb.AtMsgListOperation;
import com.tc.xty.tb.CommonWidget;
import com.tc.xty.tb.ConversationListOperation;
import com.tc.xty.tb.YWSDKGlobalConfigXT;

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
        // 即时通讯界面的定制：会话列表、全局配置、群@消息、通用控件
        Advices.bind(ConversationListOperation.class);
        Advices.bind(YWSDKGlobalConfigXT.class);
        Advices.bind(AtMsgListOperation.class);
        Advices.bind(CommonWidget.class);
        YWAPI.init(this, APP_KEY);
    }

    public static Context getContext() {
        return context;
    }
}
