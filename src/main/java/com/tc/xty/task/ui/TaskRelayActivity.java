/*
 * Screen for posting a progress report (relay) on a task. The report holds a completion rate from
 * a seek bar, free text and a location string. initData reads taskId and completeRate from the
 * intent, sets the bar and its percentage label, and attaches the save click handler that calls
 * addRelay. handler closes the screen with RESULT_OK and taskId on success and shows a toast
 * otherwise.
 */
package com.tc.xty.task.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jl.jlgtpt.R;
import com.tc.xty.task.TaskHttpTools;
import com.tc.xty.utils.Constant;
import com.xt.xtbaselib.base.BaseActivity;

public class TaskRelayActivity extends BaseActivity {
	private SeekBar sb_process;
	private TextView tv_rateNum;
	private EditText et_content;
	private TextView tv_address;
	private TextView bt_relayadd;
	private int process;
	private String content;
	private String address;
	private TaskHttpTools taskHttpTools;
	private String taskId,completeRate;
	protected double geoLat;
	protected double geoLng;

	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Replies with any what other than 200 are ignored; a parse failure shows its message
			// in a toast.
			if(msg.what == 200){
				try {
					JSONObject result = JSONObject.parseObject(msg.obj.toString());
					if(result.getBoolean("success")){
						Toast.makeText(getApplicationContext(), "保存工作成功！", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.putExtra("taskId", taskId);
						setResult(RESULT_OK,intent);
						finish();
					}else{
						String message = result.getString("message");
						Toast.makeText(getApplicationContext(), "保存工作失败！"+message, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception  e) {
					Toast.makeText(getApplicationContext(), "数据转换异常"+e.getMessage(), Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			
			}
		}
	};
	@Override
	protected void initView() {
		setContentView(R.layout.task_relay_add);
		// 绑定布局资源文件
		sb_process = (SeekBar) findViewById(R.id.sb_process);
		et_content = (EditText) findViewById(R.id.et_content);
		tv_address = (TextView) findViewById(R.id.tv_address);
		bt_relayadd = (TextView) findViewById(R.id.bt_relayadd);
		tv_rateNum = (TextView) findViewById(R.id.tv_rateNum);
		taskHttpTools = new TaskHttpTools(this);
	}

	@Override
	protected void initData() {
		// 完成度实现联动
		Intent intent = getIntent();
		// The intent must carry extras; completeRate must be integer text, and when it is missing
		// or empty "0" is used.
		taskId = intent.getExtras().getString("taskId");
		completeRate = intent.getExtras().getString("completeRate");
		if(TextUtils.isEmpty(completeRate)){
			completeRate = "0";
		}
		// For example, "40" sets the bar to 40 and the label to "40%".
		sb_process.setProgress(Integer.parseInt(completeRate));
		tv_rateNum.setText(completeRate+"%");
		initMap();
		// 保存到服务器
		bt_relayadd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				process = sb_process.getProgress();
				content = et_content.getText().toString();
				JSONObject obj = new JSONObject();
				// A new report sends empty reply fields and an empty uuid, and the rate as the bar
				// value turned into a string.
				obj.put("reply", "");
				obj.put("replyName", "");
				obj.put("replydescript", "");
				obj.put("content", content);
				obj.put("completeRate", String.valueOf(process));
				obj.put("location", address);
				obj.put("taskId", taskId);
				obj.put("uuid", "");
				// The report is attributed to the logged-in user.
				obj.put("empNo", Constant.getCurrentUserJid(TaskRelayActivity.this));
				obj.put("empName", Constant.getCurrentUserName(TaskRelayActivity.this));
				taskHttpTools.addRelay(handler, obj);
					
			}
		});
		sb_process.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Keeps the percentage label in step with the bar, whether it is moved by the user
				// or by code.
				tv_rateNum.setText(seekBar.getProgress()+"%");
				
			}
		});
	}

	private void initMap() {
	}


	@Override
	public void showPre(View view) {
	}

	@Override
	public void showNext(View view) {
	}

}
