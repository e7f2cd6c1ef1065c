/*
 * Stand-in for the IM kit (not served by any registry): a message of a conversation.
 */
package com.alibaba.mobileim.conversation;

import java.io.Serializable;

public class YWMessage implements Serializable {

    private final String conversationId;

    public YWMessage(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }
}
