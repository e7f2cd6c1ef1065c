/*
 * Tells the IM SDK which chat screen to open for a group conversation reached from a message that
 * mentions the user.
 */
package com.tc.xty.tb;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMTribeAtPageOperation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.ui.WxChattingActvity;
import com.alibaba.mobileim.utility.UserContext;

public class AtMsgListOperation extends IMTribeAtPageOperation{

	public AtMsgListOperation(Pointcut pointcut) {
		super(pointcut);
	}

	@SuppressWarnings("rawtypes")
	@Override
	@Deprecated
	public Class getChattingActivityClass() {
		return WxChattingActvity.class;
	}
	
	@Override
	public Intent getStartChatActivityIntent(Context context, String userId,
			String appKey, YWMessage msg) {
		// The intent targets the group conversation that holds msg. It carries a user context
		// built from appKey and userId, plus the message itself as atMsg, and clears activities
		// above an existing chat screen.
		Intent chatIntent = new Intent(context, WxChattingActvity.class);
		chatIntent.putExtra("conversationType", YWConversationType.Tribe);
		chatIntent.putExtra("conversationId", msg.getConversationId());
		chatIntent.putExtra("user_context", new UserContext(appKey, userId));
		chatIntent.putExtra("atMsg", msg);
		chatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return chatIntent;
	}
}
