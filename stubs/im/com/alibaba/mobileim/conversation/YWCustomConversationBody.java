/*
 * Stand-in for the IM kit (not served by any registry): the body of a custom conversation, known by
 * its identity.
 */
package com.alibaba.mobileim.conversation;

public class YWCustomConversationBody {

    private final String identity;

    public YWCustomConversationBody(String identity) {
        this.identity = identity;
    }

    public String getIdentity() {
        return identity;
    }
}
