/*
 * Shows a splash screen that fades in, checks the app version in the background, and then sends
 * the user to the login or main screen based on stored preferences. onCreate starts the fade and a
 * thread that compares the installed version with the stored "VERSION_NAME" value, refreshing
 * configuration when they differ. onStart starts a second thread that reads the saved user jid and
 * IM app key, then picks LoginActivity or MainActivity. On the main-screen path it also requests a
 * quit check whose reply reaches mHandler, which can still open LoginActivity afterwards.
 */
package com.tc.xty.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.alibaba.mobileim.utility.IMPrefsTools;
import com.jl.jlgtpt.R;
import com.tc.xty.utils.CheckAttandanceManage;
import com.tc.xty.utils.CheckVersionTask;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.ServiceConfiguration;
import com.xt.xtbaselib.base.BaseActivity;
import com.xt.xtbaselib.utils.L;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

	/**
	 * Written by checkUpdate on the calling thread just before the version thread starts; that
	 * thread is its only reader.
	 */
	private String mLocalVersion;

	private RelativeLayout rootLayout;

	/**
	 * Built without a Looper argument, so it binds to the thread creating the activity and
	 * handleMessage runs there.
	 */
	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if (msg.what == 200) {
					// A null obj or text that is not JSON throws and ends in the catch below,
					// which only logs.
					JSONObject jsonObject = new JSONObject(msg.obj.toString());

					// getJSONObject throws when "values" or "data" is missing, so such replies
					// also end in the catch without navigating.
					if (jsonObject.getJSONObject("values") != null) {
						jsonObject = jsonObject.getJSONObject("values");
						jsonObject = jsonObject.getJSONObject("data");
						// Example: {"values":{"data":{"empStatus":0}}} opens LoginActivity, while
						// empStatus 1 leaves the user where they are.
						if (jsonObject != null && jsonObject.getInt("empStatus") != 1) {
							Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
							startActivity(intent);
						}
					}
				}
			} catch (Exception e) {
				L.e(e);
			}
		};
	};

	/**
	 * 闪屏表的停留时间
	 */
	private final static int sleepTime = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set first because findViewById below needs the content view.
		setContentView(R.layout.em_activity_splash);
		super.onCreate(savedInstanceState);
		rootLayout = (RelativeLayout) findViewById(R.id.splash_root);
		// Fades from 30% to full opacity over 1500 ms, which is shorter than the 2000 ms wait on
		// the no-user path.
		AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
		animation.setDuration(1500);
		rootLayout.startAnimation(animation);
		// If reading the local version fails, the exception is dropped and no version check runs;
		// the splash continues anyway.
		try {
			checkUpdate();
		} catch (Exception e) {

		}
	}

	/**
	 * 进入主页面
	 */
	protected void onStart() {
		super.onStart();
		// This runs on a worker thread so the sleep below does not block the UI, and startActivity
		// and finish are called from here.
		new Thread(new Runnable() {
			public void run() {

				// Only an exact empty string takes the delayed login path; a null jid is not equal
				// to "" and goes into the stored-user branch.
				String userJid = ServiceConfiguration.getConfguration(SplashActivity.this, "PREF_USER_JID");
                // 如果用户保存过，则直接进入主页面，否则跳到登陆页面

                if (!"".equals(userJid)){
                    String appKey = IMPrefsTools.getStringPrefs(SplashActivity.this, "appkey");
                    // A missing or empty app key sends the user to login at once, without the
                    // splash delay.
                    if(appKey == null || appKey.equals("")){
                        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }else {
                        String LIFE_USER_Y_N = "N";
                        // Example: the 7-character jid "1234567" gives "Y" and the 6-character
                        // "123456" gives "N".
                        if (userJid != null && userJid.length() > 6) {
                            LIFE_USER_Y_N = "Y";
                        }
                        //把判断生活用户的判断结果通过共享参数存储起来
                        PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).edit()
                                .putString("LIFE_USER_Y_N", LIFE_USER_Y_N).commit();

                        CheckAttandanceManage checkAttandanceSystem = new CheckAttandanceManage(
                                SplashActivity.this);
                        // MainActivity opens without waiting for this check; its reply arrives
                        // later in mHandler.
                        checkAttandanceSystem.userQuitCheck(mHandler, userJid, LIFE_USER_Y_N);
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
				} else {
					try {
						// Only the no-user path waits sleepTime; an interrupt just shortens the
						// wait.
						Thread.sleep(sleepTime);
					} catch (Exception e) {
					}
					Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				}

			}
		}).start();

	}

	@Override
	protected void initView() {

	}

	/**
	 * An exception from reading the installed version is declared here and passes up to the catch
	 * in onCreate.
	 */
	private void checkUpdate() throws PackageManager.NameNotFoundException {
		mLocalVersion = CheckVersionTask.getLocalVersion(this);
		Thread t = new Thread(runnable);
		t.start();

	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			String mServerVersion = ServiceConfiguration.getConfguration(SplashActivity.this,
					"VERSION_NAME");
			// Any difference, including a missing stored value, refreshes configuration using the
			// current user's jid and password.
			if (!mLocalVersion.equals(mServerVersion)) {

				CheckVersionTask.initConfiguration(SplashActivity.this, Constant.getCurrentUserJid(SplashActivity.this),
                        Constant.getCurrentUserPassword(SplashActivity.this));
			}

		}
	};


    @Override
    protected void initData() {

    }

    @Override
    public void showPre(View v) {

    }

    @Override
    public void showNext(View v) {

    }
}
