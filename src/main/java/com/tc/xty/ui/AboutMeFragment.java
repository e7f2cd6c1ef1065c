/*
 * Shows the signed-in user's own page: name, account number, avatar and app version, plus rows for
 * company info, sharing, help, QR scanning and logout. onCreateView runs the setup in a fixed
 * order: findViews fills the view fields, initData loads the current user and the installed
 * version, setListener wires the avatar, profile and scan rows and starts the avatar load, and
 * checkVersion asks CheckVersionTask for the latest version. The remaining rows get their
 * listeners only in setOnClick, which runs when the version reply arrives, so until then tapping
 * them does nothing. A scan result returns through onActivityResult, which opens content with a
 * URI scheme as a web page and sends anything else to a QR-code login.
 */
package com.tc.xty.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.login.YWLoginState;
import com.jl.jlgtpt.R;
import com.tc.xty.LoginHelper;
import com.tc.xty.XtyApplication;
import com.tc.xty.domain.User;
import com.tc.xty.qrcode.android.CaptureActivity;
import com.tc.xty.utils.CheckAttandanceManage;
import com.tc.xty.utils.CheckVersionTask;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.LoadUserAvatar;
import com.tc.xty.utils.MobiLoginManager;
import com.tc.xty.utils.ServiceConfiguration;
import com.xt.xtbaselib.utils.AppManager;
import com.xt.xtbaselib.utils.L;

import org.json.JSONObject;

public class AboutMeFragment extends Fragment{

	private static final String TAG = AboutMeFragment.class.getSimpleName();

	FragmentActivity activity;
	LinearLayout userInfo;
	ImageView mAvatarImg;
	TextView mTextViewName;
	TextView mTextViewPhone;

	LinearLayout companyInfo;
	LinearLayout recommendFriends;
	LinearLayout help;
	LinearLayout mCheckUpdate;
	ImageView mShareToOthe;
	TextView mAppVersion;

	/**
	 * Rebuilt in each onCreateView; showUserAvatar uses it, so it must be created before
	 * setListener runs.
	 */
	private LoadUserAvatar avatarLoader;
	WindowManager mWindowManager;
	
	/**
	 * Loaded by initData; setListener and the profile listener read its jid and names, so initData
	 * must run before setListener.
	 */
	private User user;
	private Button logoutBtn;
	/**
	 * Every click listener and the version check start their activities through this context.
	 */
	Context mContext;
	
	/**
	 * Appended to the domain from Constant.getXtDomain to form the help page address.
	 */
	private static final String HELP_URL = "/pages/helper/public/helpInfoHot.html";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fields such as user and avatarLoader survive a configuration change, while the views are
		// still rebuilt by onCreateView.
		setRetainInstance(true);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the theme colour that a tap on the update row left behind, since that tap may
		// have opened AppManagerActivity and the row would still look pressed on return.
		resetBackground4OnClick();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Taken with each view: the retained fragment outlives its activity, and onCreate does not
		// run again for the new one.
		mContext =  getActivity();
		activity = this.getActivity();
		avatarLoader = new LoadUserAvatar(getActivity(), Constant.AVATAR);
		View view = inflater.inflate(R.layout.fragment_about_me_2016, container, false);
		// findViews must come first, because initData and setListener dereference the view fields
		// it fills.
		findViews(view);
		initData();
		setListener();
		// Runs asynchronously; its reply replaces the version text set by initData and attaches
		// the remaining click listeners.
		checkVersion();
		return view;
	}

	private void checkVersion() {


		// Built without an explicit Looper, so it is bound to the thread calling checkVersion,
		// here the UI thread from onCreateView, which lets handleMessage change views directly.
		// Only messages with what equal to 99999000 are handled.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 99999000) {
					Bundle bundle = msg.getData();
					String currentVersion = (String) bundle.get("currentVersion");

					Log.e(TAG," 应用版本 +++++++++++++++++++ " +currentVersion);

					String lastVersion = null;
					// A missing lastVersion is treated as equal to currentVersion, so no update is
					// flagged; for example, currentVersion 1.2 with no lastVersion shows 1.2.
					if (bundle.get("lastVersion") == null) {
						lastVersion = currentVersion;
					} else {
						lastVersion = (String) bundle.get("lastVersion");
					}
					
					Log.e(TAG," 最新版本 +++++++++++++++++++ " +lastVersion);

					Constant.currentVersion = currentVersion; 
					// An update is flagged only when lastVersion is non-blank and differs from
					// currentVersion as a plain string, not by version order: 1.2 against 1.3
					// flags, while 1.2 against 1.2 or against spaces does not.
					if (!lastVersion.trim().equals("")
							&& !currentVersion.equals(lastVersion)) {
						mAppVersion.setText("检测到新版本");
						//red
						mAppVersion.setTextColor(Color.rgb(255, 0, 0));
						// Kept in a static flag that the update row's listener reads when tapped.
						Constant.isNeedUpdate = true;
					} else {
						mAppVersion.setText(currentVersion);
						Constant.isNeedUpdate = false;
					}

					// Attached only after the flag is set, so the update row cannot be tapped
					// before this check's result is known.
					setOnClick();
					

				}
				super.handleMessage(msg);
			}
		};

		new CheckVersionTask().isLastVersion(mContext, handler);
	}
	
	private void findViews(View view) {
		mAvatarImg = (ImageView) view.findViewById(R.id.about_me_avatar);
		mTextViewName = (TextView) view.findViewById(R.id.about_me_contact_name);
		mTextViewPhone = (TextView) view.findViewById(R.id.about_me_contact_phone);

		mCheckUpdate = (LinearLayout) view
				.findViewById(R.id.check_update);
		recommendFriends = (LinearLayout) view
				.findViewById(R.id.recommend_friends);
		help = (LinearLayout) view
				.findViewById(R.id.help);
		mShareToOthe = (ImageView) view
				.findViewById(R.id.share_to_other);
		mAppVersion = (TextView) view.findViewById(R.id.app_version);

		companyInfo = (LinearLayout) view.findViewById(R.id.companyInfo);
		userInfo = (LinearLayout) view.findViewById(R.id.user_info);

		qrCodeLL = (LinearLayout) view.findViewById(R.id.qrcode_ll);
		logoutBtn = (Button) view.findViewById(R.id.btn_logout);		
	}




	/**
	 * Only the update row needs resetting, as it is the only view ever passed to
	 * setBackground4OnClick.
	 */
	private void resetBackground4OnClick() {
		mCheckUpdate.setBackgroundResource(R.color.white);
	}
	
	private void setBackground4OnClick(View v) {
		resetBackground4OnClick();
		v.setBackgroundResource(R.color.theme_bg_color);
	}

	private void setOnClick() {
		mCheckUpdate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setBackground4OnClick(v);

					// Reads the flag set by checkVersion's handler: a pending update opens
					// AppManagerActivity, otherwise the version text becomes a green up-to-date
					// notice.
					if (Constant.isNeedUpdate) {
						Intent i = new Intent(mContext, AppManagerActivity.class);
						mContext.startActivity(i);

					} else {
						mAppVersion.setText("已是最新，无需升级。");
						//green
						mAppVersion.setTextColor(Color.rgb(34, 139, 34));
					}
				}
			});
			companyInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The company page address is read from default shared preferences under
					// LIFE_COMPANY_INFO_URL, and its {compId} placeholder is replaced with the
					// current user's company id.
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
					String url = sp.getString("LIFE_COMPANY_INFO_URL", null);
					url = url.replace("{compId}", Constant.getCurrentUserCompId(mContext));

					Intent i = new Intent(mContext, CommonWebView.class);
					i.putExtra("url", url);
					i.putExtra("title", "我的公司");
					mContext.startActivity(i);
				}
			});
			// The share icon and the recommend row both open ShareAppActivity.
			mShareToOthe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(mContext, ShareAppActivity.class);
					mContext.startActivity(i);
				}
			});

			recommendFriends.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(mContext, ShareAppActivity.class);
					mContext.startActivity(i);
				}
			});


			help.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i =  new Intent(mContext, CommonWebView.class);
					i.putExtra("url", Constant.getXtDomain(mContext) + HELP_URL);
					i.putExtra("title", "帮助与反馈");
					i.putExtra("appName", "帮助与反馈");

					mContext.startActivity(i);
				}
			});

		//退出登陆
		logoutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();

			}
		});
	}
	
	
	
	
	
	/**
	 * Request code for CaptureActivity, started from the QR row; onActivityResult acts only on
	 * results that carry it.
	 */
	private static final int REQUEST_CODE_SCAN = 0;  
	/**
	 * Passed to qrcodeLogin as the handler for its replies.
	 */
	final Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try{
				int w = msg.what;
			}catch(Exception e){
				L.e(e);
			}
		}
	};
	
	/**
	 * Extra key under which the scan result's decoded text is read.
	 */
	private static final String DECODED_CONTENT_KEY = "codedContent";  

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == REQUEST_CODE_SCAN) {
	        if (resultCode == getActivity().RESULT_OK) {
	            if (null != intent) {  
	            	String codedContent = intent.getStringExtra(DECODED_CONTENT_KEY);  
	            	String compId = Constant.getCurrentUserCompId(mContext);
	            	String account = Constant.getCurrentUserJid(mContext);
	            	String password = Constant.getCurrentUserPassword(mContext);
	            	Uri uri = Uri.parse(codedContent);
	            	// Content that parses to a URI with a scheme is treated as a web address;
	            	// anything else falls through to the QR login below.
	            	if( uri.getScheme() != null){
	            		if(codedContent != null && codedContent.indexOf("?") > 0){
	            			codedContent = codedContent + "&compId="+compId + "&empNo="+account;
	            		}else if(codedContent != null && codedContent.indexOf("?") < 0){
	            			codedContent = codedContent + "?compId="+compId + "&empNo="+account;
	            		}
	            		uri = Uri.parse(codedContent);
	            		Intent i = new Intent(getActivity(), CommonWebView.class);
						i.putExtra("url", codedContent);
						i.putExtra("appName", "扫描");
	            		startActivity(i);
	            		// Returning here keeps a scanned URL from also being sent as a login uuid.
	            		return;
	            	}
	            	try {
	            		JSONObject json =new JSONObject();
						json.put("username", account);
						json.put("password", password);
						json.put("uuid", codedContent);
						// Non-URL content goes to qrcodeLogin as the uuid, together with the
						// stored account and password; any exception is only logged.
						new CheckAttandanceManage(getActivity()).qrcodeLogin(mhandler,account,password,codedContent);
					} catch (Exception e) {
						L.e(e);
					}
	            }
	        }  
	    }
	}  

	/**
	 * load data
	 */
	private void initData(){
		user = Constant.getCurrentUser(getActivity());

		mTextViewName.setText(user.getName());
		mTextViewPhone.setText("您的信通云号："+user.getJid());
		try {
			// Shows the installed version until checkVersion's reply replaces it; if the package
			// lookup fails, the layout's own text stays.
			mAppVersion.setText(CheckVersionTask.getLocalVersion(getActivity()));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查看头像
	 */
	private View.OnClickListener mAvatarImagClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(),AvatarActivity.class);
			startActivity(intent);
		}

	};


	/**
	 * 查看个人资料
	 */
	private View.OnClickListener userInfoClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(),UserProfileActivity.class);
			intent.putExtra("from", "me");
			intent.putExtra("userNo", user.getJid());
			intent.putExtra("userName", user.getName());
			intent.putExtra("compName", user.getCompanyName());
			intent.putExtra("orgName", user.getOrg() );
			intent.putExtra("postName", user.getPostName());
			startActivity(intent);

		}
	};

	/**
	 * Filled in findViews; its scan listener is set in setListener.
	 */
	LinearLayout qrCodeLL;

	private void setListener(){
		mAvatarImg.setOnClickListener(mAvatarImagClick);
		// The avatar load starts here, so avatarLoader and user must already be set.
		showUserAvatar(mAvatarImg, user.getJid());
		userInfo.setOnClickListener(userInfoClick);

		qrCodeLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CaptureActivity.class);
				// Started for a result, so the decoded content comes back to onActivityResult with
				// REQUEST_CODE_SCAN.
				startActivityForResult(intent, REQUEST_CODE_SCAN);
			}
		});
	}

	/**
	 * load avatars of user
	 * @param imageView
	 * @param jid
	 */
	private void showUserAvatar(ImageView imageView , String jid) {
		// A null or empty jid skips the load, leaving the layout's default image.
		if (jid != null && !jid.equals("")) {
			avatarLoader.loadImage( imageView , jid);
		}
	}

	/**
	 * Clears the stored account and password and the login ticket, sets the auto-login state to
	 * idle, closes every activity tracked by AppManager, then starts SplashActivity.
	 */
	void logout() {

		ServiceConfiguration.addConfguration(getActivity(),"PREF_USER_JID","");
		ServiceConfiguration.addConfguration(getActivity(),"PREF_USER_PASSWORD","");
		MobiLoginManager.clearTicket();
		Toast.makeText(XtyApplication.getContext(), "退出成功", Toast.LENGTH_SHORT).show();

		LoginHelper.getInstance().setAutoLoginState(YWLoginState.idle);


		getActivity().finish();
		AppManager.getAppManager().finishAllActivity();

		Intent intent = new Intent(getActivity(),SplashActivity.class);
		startActivity(intent);
	}


}
