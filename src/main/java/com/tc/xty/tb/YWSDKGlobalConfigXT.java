/*
 * Fixed global switches for the IM SDK: group @ mentions, contact head compression, blacklist,
 * auto login, drafts, read status and input status are all on, with a one-day profile refresh gap.
 */
package com.tc.xty.tb;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.YWSDKGlobalConfig;

public class YWSDKGlobalConfigXT extends YWSDKGlobalConfig{

	public volatile static YWSDKGlobalConfigXT mInstance;
	private YWSDKGlobalConfigXT(Pointcut pointcut) {
		super(pointcut);
	}
	/**
	 * Lazy singleton using double-checked locking on the volatile field; the pointcut passed up is
	 * null.
	 */
	public static YWSDKGlobalConfigXT getInstance(){
		if(mInstance == null){
			synchronized (YWSDKGlobalConfigXT.class) {
				if(mInstance == null){
					mInstance = new YWSDKGlobalConfigXT(null);
				}
			}
		}
		return mInstance;
	}
	/**
	 * 开启群@相关功能
	 */
	@Override
	public boolean enableTheTribeAtRelatedCharacteristic() {
		return true;
	}
	/**
	 * 压缩联系人头像
	 */
	@Override
	public boolean enableCompressContactHead() {
		return true;
	}
	/**
	 * 资料重新更新的时间间隔：1天
	 */
	@Override
	public long getReadyProfileReUpdateTimeGap() {
		// 24 * 3600 = 86400, so the gap is counted in seconds.
		return 24*3600L;
	}
	@Override
	public boolean enableBlackList() {
		return true;
	}
	/**
	 * 开启自动登录
	 */
	@Override
	public boolean enableAutoLogin() {
		return true;
	}
	
	/**
	 * 开启草稿箱功能
	 */
	@Override
	public boolean enableConversationDraft() {
		return true;
	}
	/**
	 * 开启消息阅读状态
	 */
	@Override
	public boolean enableMsgReadStatus(){
		return true;
	}
	
	@Override
	public boolean enableInputStatus() 	{
		return true;
	}
	
}
