/*
 * Stand-in for the IM kit (not served by any registry): the kinds of conversation.
 */
package com.alibaba.mobileim.conversation;

public enum YWConversationType {
    P2P, Tribe, Custom
}
