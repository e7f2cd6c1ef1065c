package com.tc.xty;

import android.content.Context;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.utility.IMPrefsTools;

/**
 * 即时通讯登录：登录后保存 appkey，并记录自动登录状态
 */
public class LoginHelper {

    private static final LoginHelper instance = new LoginHelper();

    private YWLoginState mAutoLoginState = YWLoginState.idle;

    private LoginHelper() {
    }

    public static LoginHelper getInstance() {
        return instance;
    }

    /**
     * 登录 IM，成功时保存 appkey，启动页据此直接进入主界面
     */
    public boolean login(Context context, String userId, String password) {
        YWIMKit imKit = YWAPI.getIMKitInstance(userId, XtyApplication.APP_KEY);
        YWLoginState state = imKit.login(password);
        if (state == YWLoginState.success) {
            IMPrefsTools.setStringPrefs(context, "appkey", imKit.getAppKey());
        }
        setAutoLoginState(state);
        return state == YWLoginState.success;
    }

    public YWLoginState getAutoLoginState() {
        return mAutoLoginState;
    }

    public void setAutoLoginState(YWLoginState state) {
        mAutoLoginState = state;
    }
}
