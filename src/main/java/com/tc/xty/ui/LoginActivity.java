package com.tc.xty.ui;

import android.content.Intent;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jl.jlgtpt.R;
import com.tc.xty.LoginHelper;
import com.tc.xty.domain.User;
import com.tc.xty.utils.AsyncAppHandler;
import com.tc.xty.utils.CheckVersionTask;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.HttpTools;
import com.xt.xtbaselib.base.BaseActivity;
import com.xt.xtbaselib.utils.T;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录：工号与密码。成功后取配置与用户信息，登录即时通讯，进入主界面
 */
public class LoginActivity extends BaseActivity implements AsyncAppHandler.Listener<String> {

	private EditText mUserNoEt;
	private EditText mPasswordEt;
	private Button mLoginBtn;
	private AsyncAppHandler<String> appHandler;
	private final Handler mHandler = new Handler();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_login);
		mUserNoEt = (EditText) findViewById(R.id.login_user_no);
		mPasswordEt = (EditText) findViewById(R.id.login_password);
		mLoginBtn = (Button) findViewById(R.id.login_btn);
	}

	@Override
	protected void initData() {
		appHandler = new AsyncAppHandler<String>(mHandler, getApplicationContext());
		appHandler.setListener(this);
		appHandler.start();
		appHandler.getLooper();
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		final String userNo = mUserNoEt.getText().toString().trim();
		final String password = mPasswordEt.getText().toString();
		if ("".equals(userNo) || "".equals(password)) {
			T.showShort(this, getString(R.string.login_empty));
			return;
		}
		mLoginBtn.setEnabled(false);
		new Thread(new Runnable() {
			public void run() {
				// 先取服务端配置（各接口地址），再校验密码
				CheckVersionTask.initConfiguration(getApplicationContext(), userNo, password);
				List<Object> params = new ArrayList<Object>();
				User user = new User(userNo, null);
				user.setPassWord(password);
				params.add(user);
				appHandler.queueRemoteService("loginFirst", params);
			}
		}).start();
	}

	@Override
	public void onRemoteServiceFinished(String token, Object result) {
		JSONObject reply = (JSONObject) result;
		if (reply == null) {
			mLoginBtn.setEnabled(true);
			T.showShort(this, getString(R.string.login_net_fail));
		} else if (!reply.has("ticket")) {
			mLoginBtn.setEnabled(true);
			T.showShort(this, reply.optString("message"));
		} else {
			final String userNo = mUserNoEt.getText().toString().trim();
			final String password = mPasswordEt.getText().toString();
			new Thread(new Runnable() {
				public void run() {
					saveUser(userNo, password);
					mHandler.post(new Runnable() {
						public void run() {
							Intent intent = new Intent(LoginActivity.this, MainActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
							finish();
						}
					});
				}
			}).start();
		}
	}

	/**
	 * 保存登录用户，其余界面据此取工号、密码与用户信息
	 */
	private void saveUser(String userNo, String password) {
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString(Constant.PREF_USER_JID, userNo)
				.putString(Constant.PREF_USER_PASSWORD, password)
				.putString(Constant.LIFE_USER_Y_N, userNo.length() > 6 ? "Y" : "N")
				.commit();
		User user = HttpTools.getUserByJID(this, userNo);
		if (user != null) {
			Constant.saveCurrentUser(this, user);
		}
		LoginHelper.getInstance().login(this, userNo, password);
	}

	@Override
	public void showPre(View view) {
	}

	@Override
	public void showNext(View view) {
	}
}
