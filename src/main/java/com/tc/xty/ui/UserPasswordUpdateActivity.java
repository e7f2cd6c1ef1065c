/*
 * Lets a user change their password. The employee number and current password come from the
 * launching Intent. onClick checks the typed old password against the Intent value, then checks
 * that a new password was entered and confirmed. It then sends the change through
 * CheckAttandanceManage.userPwdUpdate. mHandler reads the reply, and on confirmation saves the new
 * password to default SharedPreferences and closes the screen.
 */
package com.tc.xty.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jl.jlgtpt.R;
import com.tc.xty.utils.CheckAttandanceManage;
import com.xt.xtbaselib.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPasswordUpdateActivity extends BaseActivity implements
		View.OnClickListener {
	
	private EditText mNewPassword;
	private EditText mSurePassword;
	private EditText mOldPassword;
	private Button mSaveBtn;
	/**
	 * Filled from the Intent's "oldPwd" extra; the typed old password must equal it, and this
	 * value is what gets sent with the update.
	 */
	private String oldPwd;
	private String empNo;
	protected void initView() {
		setContentView(R.layout.userpassword_update);
		mNewPassword = (EditText) findViewById(R.id.new_password);
		mSurePassword = (EditText) findViewById(R.id.sure_password);
		mOldPassword = (EditText) findViewById(R.id.old_password);
		mSaveBtn = (Button) findViewById(R.id.userpasswordBtn);
		mSaveBtn.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		empNo = intent.getStringExtra("userNo");
		oldPwd = intent.getStringExtra("oldPwd");
	}

	@Override
	public void showPre(View v) {

	}

	@Override
	public void showNext(View v) {

	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.userpasswordBtn){
			String oldPwd_new = mOldPassword.getText().toString();
			String newPwd = mNewPassword.getText().toString();
			String sureNewPwd = mSurePassword.getText().toString();
			// Only the first failing check is shown. Example: a correct old password, new "abc"
			// and confirmation "abd" give only the mismatch toast.
			if(!oldPwd.equals(oldPwd_new)){
				Toast.makeText(getContext(), "原密码输入错误！", Toast.LENGTH_LONG).show();
			}else if(newPwd ==null || newPwd.isEmpty()){
				Toast.makeText(getContext(), "请输入新密码！", Toast.LENGTH_LONG).show();
			}else if(!newPwd.equals(sureNewPwd)){
				Toast.makeText(getContext(), "两次输入的密码不一致,请重新输入！", Toast.LENGTH_LONG).show();
			}else{
				CheckAttandanceManage checkAttandanceSystem = new CheckAttandanceManage(
						getContext());
				// The server's answer arrives later in mHandler; nothing else changes until then.
				checkAttandanceSystem.userPwdUpdate(mHandler, empNo, oldPwd, newPwd);
			}
		}
	}

	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Example: {"success":true,"values":{"flag":"Y"}} saves and closes. A success of false
			// does nothing, and JSON errors are swallowed silently.
			if (msg.what == 200) {
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					boolean success = jsonObject.getBoolean("success");
					if(success){
						jsonObject = jsonObject.getJSONObject("values");
						String flag = jsonObject.getString("flag");
						if(flag != null&&flag.equals("Y"))
						{
							// The new password is read from the field again at reply time, and
							// commit writes it synchronously before finish.
							PreferenceManager.getDefaultSharedPreferences(UserPasswordUpdateActivity.this.getContext())
									.edit()
									.putString("PREF_USER_PASSWORD",
											mNewPassword.getText()
													.toString()).commit();
							finish();
						}else{
							Toast.makeText(getContext(), "密码修改失败！", Toast.LENGTH_LONG).show();
						}
						
					}
				} catch (JSONException e) {
					
				}
			}
		}
	};


}
