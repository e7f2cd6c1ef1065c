package com.tc.xty.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jl.jlgtpt.R;
import com.tc.xty.utils.CheckVersionTask;
import com.xt.xtbaselib.utils.T;

import java.io.File;

/**
 * 新版本升级界面：“我”页检测到新版本时点击“检查更新”打开，显示当前与最新版本，下载新安装包后交给系统安装
 */
public class AppManagerActivity extends Activity {

	private TextView mCurrentVersion;
	private TextView mLastVersion;
	private Button mUpdateBtn;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 99999000) {
				mCurrentVersion.setText(msg.getData().getCharSequence("currentVersion"));
				mLastVersion.setText(msg.getData().getCharSequence("lastVersion"));
			} else if (msg.what == 200) {
				CheckVersionTask.installApk((File) msg.obj, AppManagerActivity.this);
			} else if (msg.what == 500) {
				T.showShort(AppManagerActivity.this, "下载失败！");
				mUpdateBtn.setEnabled(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_manager);
		mCurrentVersion = (TextView) findViewById(R.id.tv_current_version);
		mLastVersion = (TextView) findViewById(R.id.tv_last_version);
		mUpdateBtn = (Button) findViewById(R.id.btn_update);
		new CheckVersionTask().isLastVersion(this, mHandler);

		mUpdateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mUpdateBtn.setEnabled(false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						File apk = CheckVersionTask.downLoadFile(AppManagerActivity.this);
						if (apk != null && apk.exists()) {
							mHandler.obtainMessage(200, apk).sendToTarget();
						} else {
							mHandler.sendEmptyMessage(500);
						}
					}
				}).start();
			}
		});
	}
}
