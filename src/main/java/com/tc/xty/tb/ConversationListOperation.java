/*
 * Customizes the IM SDK conversation list for three custom conversations told apart by their body
 * identity: "dingyuezixun", "daichuligongzuo" and "yichuligongzuo". For each one it supplies a
 * remote avatar path, a bundled fallback drawable, a display name and a click action. Other
 * conversations get defaults, null or false. Clicking the third one works asynchronously:
 * onItemClick stores the fragment in fragmentO and requests a login ticket, and mMsgHandler later
 * opens a web view with that ticket.
 */
package com.tc.xty.tb;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMConversationListOperation;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomConversationBody;
import com.jl.jlgtpt.R;
import com.tc.xty.XtyApplication;
import com.tc.xty.ui.LastNewsActivity;
import com.tc.xty.ui.TaskToDoList;
import com.tc.xty.ui.CommonWebView;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.MobiLoginManager;
import com.tc.xty.utils.ServiceConfiguration;
import com.xt.xtbaselib.utils.T;

public class ConversationListOperation extends IMConversationListOperation{

	public ConversationListOperation(Pointcut pointcut) {
		super(pointcut);
	}

	@Override
	public String getConversationHeadPath(Fragment fragment,
			YWConversation conversation) {
		// Non-custom conversations and unknown identities share the default avatar path.
		if (conversation.getConversationType() == YWConversationType.Custom) {
			YWCustomConversationBody body = (YWCustomConversationBody) conversation
					.getConversationBody();
			String identity = body.getIdentity();
			if (identity.equals("dingyuezixun")) {
				return "http://files.example/file/APP/icon_news.png";
			} else if (identity.equals("daichuligongzuo")) {
				return "http://files.example/file/APP/icon_subscribe.png";
			} else if (identity.equals("yichuligongzuo")) {
				return "http://files.example/file/APP/icon_processed.png";
			}
		}
		return "http://files.example/file/APP/em_default_avatar.png";
	}

	@Override
	public int getConversationDefaultHead(Fragment fragment,
			YWConversation conversation) {
		if (conversation.getConversationType() == YWConversationType.Custom) {
			YWCustomConversationBody body = (YWCustomConversationBody) conversation
					.getConversationBody();
			String identity = body.getIdentity();
			if (identity.equals("dingyuezixun")) {
				return R.drawable.icon_news;
			} else if (identity.equals("daichuligongzuo")) {
				return R.drawable.icon_subscribe;
			} else if (identity.equals("yichuligongzuo")) {
				return R.drawable.icon_processed;
			} else {
				return R.drawable.default_useravatar;
			}
		} else if (conversation.getConversationType() == YWConversationType.Tribe) {// 组圈消息
			return R.drawable.aliwx_tribe_head_default;
		} else if (conversation.getConversationType() == YWConversationType.P2P) {// 单聊消息
			return R.drawable.em_logo_uidemo;
		}

		// 0 is returned for conversation types other than Custom, Tribe and P2P.
		return 0;
	}

	@Override
	public String getConversationName(Fragment fragment,
			YWConversation conversation) {
		// Tests the body type rather than the conversation type; anything not matched returns
		// null.
		if (conversation.getConversationBody() instanceof YWCustomConversationBody) {
			YWCustomConversationBody body = (YWCustomConversationBody) conversation
					.getConversationBody();
			String identity = body.getIdentity();
			if (identity.equals("dingyuezixun")) {
				return "订阅资讯";
			} else if (identity.equals("daichuligongzuo")) {
				return "待处理工作";
			} else if (identity.equals("yichuligongzuo")) {
				return "已处理工作";
			}
		}
		return null;
	}

	@Override
	public boolean onItemClick(Fragment fragment, YWConversation conversation) {
		if (conversation.getConversationType() == YWConversationType.Custom) {
			YWCustomConversationBody body = (YWCustomConversationBody) conversation
					.getConversationBody();
			String identity = body.getIdentity();
			// Uses startsWith, unlike the exact equals in the other methods. So an identity such
			// as "dingyuezixun_1" opens the news screen here but still gets the default avatar and
			// a null name. Returns true when it handles the click, false otherwise.
			if (identity.startsWith("dingyuezixun")
					) {
				Intent intent = new Intent(XtyApplication.getContext(),LastNewsActivity.class);
				intent.putExtra("title", "最新资讯");
				fragment.getActivity().startActivity(intent);
				return true;
			} else if (identity.startsWith("daichuligongzuo")
					) {
				Intent intent = new Intent(XtyApplication.getContext(),TaskToDoList.class);
				intent.putExtra("title", "待处理工作");
				fragment.getActivity().startActivity(intent);
				return true;
			} else if (identity.startsWith("yichuligongzuo")
					) {
				// Kept so the handler can start the web view from this fragment's activity once
				// the ticket arrives.
				fragmentO=fragment;
				MobiLoginManager.getTicket(XtyApplication.getContext(), mMsgHandler, 200);
				return true;
			}
		}
		return false;
	}
	/**
	 * Fragment from the last click on the third conversation; read by mMsgHandler.
	 */
	Fragment fragmentO;
	
	@Override
	public boolean onConversationItemLongClick(Fragment fragment,
			YWConversation conversation) {
		return false;
	}
	final Handler mMsgHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 200) {
				String ticket = (String) msg.obj;
				// A null or empty ticket stops here with a failure toast.
				if (ticket == null || "".equals(ticket)) {
					T.showLong(XtyApplication.getContext(), "获取用户登录信息失败1！");
				} else {
					// The page opens only when isOutUser is "N"; otherwise an in-development toast
					// is shown.
					if(Constant.isOutUser(XtyApplication.getContext()).equals("N")){
						String MOBILE_OFFICE_TASK_PROCESSED_LIST = ServiceConfiguration.getConfguration(XtyApplication.getContext(),
								"MOBILE_OFFICE_TASK_PROCESSED_LIST");
						// An empty configured value falls back to the built-in address. Either
						// way, the {empCode} and {ticket} placeholders are replaced with the
						// current user's jid and the ticket.
						if("".equals(MOBILE_OFFICE_TASK_PROCESSED_LIST)){
							MOBILE_OFFICE_TASK_PROCESSED_LIST = "https://mobi.portal.example/de/msgProcessed.html"+"?empCode={empCode}&ticket={ticket}&appflag=true";
						}
						MOBILE_OFFICE_TASK_PROCESSED_LIST = MOBILE_OFFICE_TASK_PROCESSED_LIST.replace("{empCode}", Constant.getCurrentUserJid(XtyApplication.getContext())).replace("{ticket}", ticket==null?"":ticket);
						Intent intent = new Intent(XtyApplication.getContext(),CommonWebView.class);
						intent.putExtra("appName", "已处理工作");
						intent.putExtra("url", MOBILE_OFFICE_TASK_PROCESSED_LIST);
						// Starts from the stored fragment's activity while it is still attached;
						// otherwise starts from the application context, which needs
						// FLAG_ACTIVITY_NEW_TASK.
						if(fragmentO!=null && fragmentO.getActivity()!=null){
							fragmentO.getActivity().startActivity(intent);
						}else{
							XtyApplication.getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						}
					}else{
						T.showLong(XtyApplication.getContext(), "开发中，敬请期待...");
					}
				}
			} else if (msg.what == 116700) {
				// Message code 116700 shows a second failure toast with the message object
				// appended.
				T.showShort(XtyApplication.getContext(), "获取用户登录信息失败2！" + msg.obj);
			}
		}
	};

}
