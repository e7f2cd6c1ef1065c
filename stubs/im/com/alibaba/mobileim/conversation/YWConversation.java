/*
 * Stand-in for the IM kit (not served by any registry): one conversation of the list: its kind and
 * its body.
 */
package com.alibaba.mobileim.conversation;

public class YWConversation {

    private final YWConversationType type;
    private final Object body;

    public YWConversation(YWConversationType type, Object body) {
        this.type = type;
        this.body = body;
    }

    public YWConversationType getConversationType() {
        return type;
    }

    public Object getConversationBody() {
        return body;
    }
}
