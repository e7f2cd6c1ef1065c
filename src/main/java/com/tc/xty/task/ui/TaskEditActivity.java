/*
 * Builds the body of a task create or update request and sends it to the server. When the screen
 * opens, onCreate links the views and fills the leader with the current user and the completion
 * date with today. The leader row opens a contact picker, and its result replaces the leader
 * number, name and avatar. The date row opens a dialog that writes a zero-padded date back to the
 * label. save copies the shown fields into the shared data object and calls saveTask if data holds
 * a non-empty uuid, otherwise addTask. handler dismisses the progress dialog and, on success,
 * returns parentId as "taskId" with RESULT_OK.
 */
package com.tc.xty.task.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.jl.jlgtpt.R;
import com.tc.xty.task.TaskHttpTools;
import com.tc.xty.ui.GroupContactsActivity;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.LoadUserAvatar;
import com.xt.xtbaselib.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TaskEditActivity extends BaseActivity implements View.OnClickListener {
	private LoadUserAvatar avatarLoader;
	/**
	 * Request body shared by every save call; put overwrites keys, so a retry sends the current
	 * field values.
	 */
	private JSONObject data = new JSONObject();
	private EditText taskTitleDec;
	private TextView taskLeaderName;
	private TextView taskCompleteDate;
	private TextView taskLeaderNo;
	private ImageView taskLeaderIco;
	private LinearLayout task_leader,task_complete;
	private TaskHttpTools taskHttpTools;
	private String parentId;
	private ProgressDialog pd;
	/**
	 * Date text being edited: set by initTask, reloaded from the label when the dialog opens,
	 * rewritten unpadded by the picker listener and padded on confirm.
	 */
	private String dateTime;
	private AlertDialog ad;
	private DatePicker datePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_task);
		taskHttpTools = new TaskHttpTools(this);
		avatarLoader = new LoadUserAvatar(this, Constant.AVATAR);
		parentId = getIntent().getStringExtra("parentId");
		taskTitleDec = (EditText) findViewById(R.id.task_title_dec);
		taskLeaderName = (TextView) findViewById(R.id.task_leader_name);
		taskCompleteDate = (TextView) findViewById(R.id.task_complete_date);
		taskLeaderNo = (TextView) findViewById(R.id.task_leader_no);
		taskLeaderIco = (ImageView) findViewById(R.id.task_leader_ico);
		task_leader = (LinearLayout) findViewById(R.id.task_leader);
		task_complete = (LinearLayout) findViewById(R.id.task_complete);
		task_leader.setOnClickListener(this);
		task_complete.setOnClickListener(this);
		initTask();
	}
	/**
	 * The progress dialog is shown before validation, so each early exit must dismiss it; a title
	 * that is empty after trim returns without sending anything.
	 */
	public void save(View view){
			pd = new ProgressDialog(this);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("正在保存");
			pd.show();
			String title = taskTitleDec.getText().toString().trim();
			String leaderName = taskLeaderName.getText().toString();
			String completeDate = taskCompleteDate.getText().toString();
			String leaderNo = taskLeaderNo.getText().toString();
			if(TextUtils.isEmpty(title)){
				Toast.makeText(TaskEditActivity.this, "标题不能为空！", Toast.LENGTH_LONG).show();
				pd.dismiss();
				return;
			}
			
			try {
				// Creator fields come from the logged-in user; title, leader and date come from
				// what the screen currently shows.
				data.put("compId", Constant.getCurrentUserCompId(TaskEditActivity.this));
				data.put("creater", Constant.getCurrentUserJid(TaskEditActivity.this));
				data.put("createrName", Constant.getCurrentUserName(TaskEditActivity.this));
				data.put("title", title);
				// The leader number is the shown text: the current user's jid by default, or the
				// first contact picked in onActivityResult.
				data.put("leader", leaderNo);
				data.put("leaderName", leaderName);
				data.put("completeDate", completeDate);
				data.put("parentId", parentId);
				// an existing task (with uuid) is saved, otherwise a new one is added
				if(data.containsKey("uuid") && data.get("uuid") != null && !"".equals(data.get("uuid"))){
					// Only the save branch adds empNo and empName, identifying who edited the
					// existing task.
					data.put("empNo", Constant.getCurrentUserJid(TaskEditActivity.this));
					data.put("empName", Constant.getCurrentUserName(TaskEditActivity.this));
					taskHttpTools.saveTask(handler, data);
				}else{
					taskHttpTools.addTask(handler, data);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		
	}
	/**
	 * Receives the server reply for save; msg.what 200 means a reply body arrived, and any other
	 * code shows the failure toast.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			if (msg.what == 200) {
				try {
					// A success returns to the caller; a false flag keeps the screen open for
					// another try, and a parse error is only printed.
					if(JSONObject.parseObject(msg.obj.toString()).getBoolean("success")){
						Intent intent = new Intent();
						// parentId goes back under "taskId", so the caller can reload that parent
						// task.
						intent.putExtra("taskId", parentId);
						setResult(RESULT_OK,intent);
						finish();
					}else{
						Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				return;
			}
			Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
		};
	};

	/**
	 * Defaults the leader to the current user, including the avatar, and the due date to today.
	 */
	private void initTask() {
		taskLeaderNo.setText(Constant.getCurrentUserJid(TaskEditActivity.this));
		taskLeaderName.setText(Constant.getCurrentUserName(TaskEditActivity.this));
		avatarLoader.loadAvatar(taskLeaderIco, Constant.getCurrentUserJid(TaskEditActivity.this),
				new LoadUserAvatar.AvatarDownloadCallBack() {
					public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
					}
				});
		dateTime = getCurrentDate();
		taskCompleteDate.setText(dateTime);
	}
	
	private String getCurrentDate() {
		// Produces a four-digit year with two-digit month and day, the same shape the date dialog
		// writes, so the label always parses back in datePicKDialog.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		return dateFormat.format(new Date());
	}
	@Override
	protected void initView() {
	}
	@Override
	protected void initData() {
	
	}
	@Override
	public void showPre(View view) {
	}
	@Override
	public void showNext(View view) {		
	}
	@Override
	public void onClick(View v) {
		// Routes the two clickable rows; other views registered with this listener do nothing.
		if(v.getId() == R.id.task_complete){
			datePicKDialog(taskCompleteDate);
		}else if(v.getId() == R.id.task_leader){
			Intent intent = new Intent(TaskEditActivity.this,GroupContactsActivity.class);
			// Asks the picker for a single contact; request code 0 is not checked in
			// onActivityResult, which only tests RESULT_OK.
			intent.putExtra("isSignleChecked",true);
			startActivityForResult(intent, 0);
		}
	}
	/**
	 * Reuses the shared date-time layout with the time picker hidden and returns the dialog, which
	 * is already shown.
	 */
	private AlertDialog datePicKDialog(final TextView inputDate) {
   	 LinearLayout dateTimeLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.common_datetime, null);
   	 
		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
		dateTimeLayout.findViewById(R.id.timepicker).setVisibility(View.GONE);
		Calendar calendar = Calendar.getInstance();
		dateTime = taskCompleteDate.getText().toString();
		// Seeds the picker from the label's "y-m-d" text; the month is reduced by one because
		// Calendar months are zero-based, for example "03" becomes index 2.
		if (dateTime != null && !"".equals(dateTime)) {
			calendar.set(Integer.valueOf(dateTime.split("-")[0]), Integer.valueOf(dateTime.split("-")[1])-1,
					Integer.valueOf(dateTime.split("-")[2]));
		}
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker mdatePicker, int year, int month,
					int dayOfMonth) {
				// The month index is raised back by one, with no padding, so March the 5th is
				// stored as month "3" and day "5".
				dateTime = datePicker.getYear() + "-"
						+ (datePicker.getMonth() + 1) + "-"
						+ datePicker.getDayOfMonth();
			}
		});
		ad = new AlertDialog.Builder(this).setTitle("到期日").setView(dateTimeLayout)
				.setPositiveButton("选择", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// zero-pad month and day
						String[] times = dateTime.split("-");
						// Only single-digit parts get a leading zero: "3" becomes "03" and "12" is
						// unchanged. If the date was never changed, dateTime still holds the
						// padded label text, so nothing changes.
						if(times[1].length() == 1 && Integer.parseInt(times[1]) < 10){
							times[1] = "0" + times[1];
						}
						if(times[2].length() == 1 && Integer.parseInt(times[2]) < 10){
							times[2] = "0" + times[2];
						}
						dateTime = times[0] + "-" + times[1] + "-" + times[2];
						inputDate.setText(dateTime);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
		return ad;
   }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The first entry of "newmembers" and of "nicknames" becomes the leader, and the avatar is
		// reloaded for that number.
		if(resultCode == RESULT_OK){
			String[] members = data.getStringArrayExtra("newmembers");
			String[] nicknames = data.getStringArrayExtra("nicknames");
			if(members != null && members.length > 0){
				taskLeaderNo.setText(members[0]);
				taskLeaderName.setText(nicknames[0]);
				avatarLoader.loadAvatar(taskLeaderIco, members[0],
						new LoadUserAvatar.AvatarDownloadCallBack() {
							public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
								imageView.setImageBitmap(bitmap);
							}
				});
			}
			
		}
	}
}
