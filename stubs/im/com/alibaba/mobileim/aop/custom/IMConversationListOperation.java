/*
 * Stand-in for the IM kit (not served by any registry): the advice that customises the conversation
 * list: head, name and clicks of a conversation. The defaults leave the kit's own behaviour.
 */
package com.alibaba.mobileim.aop.custom;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;

public abstract class IMConversationListOperation {

    public IMConversationListOperation(Pointcut pointcut) {
    }

    public String getConversationHeadPath(Fragment fragment, YWConversation conversation) {
        return null;
    }

    public int getConversationDefaultHead(Fragment fragment, YWConversation conversation) {
        return 0;
    }

    public String getConversationName(Fragment fragment, YWConversation conversation) {
        return null;
    }

    public boolean onItemClick(Fragment fragment, YWConversation conversation) {
        return false;
    }

    public boolean onConversationItemLongClick(Fragment fragment, YWConversation conversation) {
        return false;
    }
}
