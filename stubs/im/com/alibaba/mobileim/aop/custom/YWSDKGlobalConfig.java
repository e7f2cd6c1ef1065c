/*
 * Stand-in for the IM kit (not served by any registry): the advice for the kit's global switches.
 * The defaults are the kit's own.
 */
package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.Pointcut;

public class YWSDKGlobalConfig {

    public YWSDKGlobalConfig(Pointcut pointcut) {
    }

    public boolean enableTheTribeAtRelatedCharacteristic() {
        return false;
    }

    public boolean enableCompressContactHead() {
        return false;
    }

    public long getReadyProfileReUpdateTimeGap() {
        return 0;
    }

    public boolean enableBlackList() {
        return false;
    }

    public boolean enableAutoLogin() {
        return false;
    }

    public boolean enableConversationDraft() {
        return false;
    }

    public boolean enableMsgReadStatus() {
        return false;
    }

    public boolean enableInputStatus() {
        return false;
    }
}
