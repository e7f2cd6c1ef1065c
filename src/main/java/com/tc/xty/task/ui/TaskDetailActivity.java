/*
 * Shows and edits one task that is fetched from the server by the taskId in the starting intent.
 * initData sends the request through TaskHttpTools, and the handler receives replies by message
 * code: 100 for the query, 200 for save, 300 for delete and 999 for a network failure. After a
 * successful query or save, the returned task is stored in data and initTask fills every view from
 * it, hides save and delete from non-creators, and attaches click listeners only when the user may
 * edit. Picking a leader updates the views in place, while returning from subtasks, members or
 * work records queries the task again.
 */
package com.tc.xty.task.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jl.jlgtpt.R;
import com.tc.xty.task.TaskHttpTools;
import com.tc.xty.ui.GroupContactsActivity;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.LoadUserAvatar;
import com.xt.xtbaselib.base.BaseActivity;

import java.util.Calendar;

/**
 * 任务详情
 * 
 */
public class TaskDetailActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "TaskDetailActivity";
	/**
	 * Holds the last task object returned by the server. Save and delete modify and send this same
	 * object, and the click handlers read uuid, memberList and completeRate from it.
	 */
	private JSONObject data;
	private TaskHttpTools taskHttpTools;
	private Button bt_save, bt_delete;
	private TextView task_leader_name, task_leader_no, task_title_dec;
	private ImageView task_leader_ico;
	private TextView task_completeRate, task_complete_date, tv_subsize, tv_members;
	private ImageView task_leader_open,task_date_open;
	private ImageView iv_subtask, iv_members, iv_addworkrecords;
	private LinearLayout task_leader, task_complete, ll_childs,ll_members;
	private TextView tv_createrName;
	private ListView mListView;

	private LoadUserAvatar avatarLoader;
	private DatePicker datePicker;
	/**
	 * completedate holds the date part of completeTime. dateTime is the picker's working value,
	 * passed between the date dialog's change listener and its confirm button.
	 */
	private String completedate, dateTime;
	/**
	 * Set from the server's isCreater flag; false hides the save and delete buttons.
	 */
	private boolean isCreater = false;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_task_detail);
		task_title_dec = (TextView) findViewById(R.id.task_title_dec);
		task_leader_name = (TextView) findViewById(R.id.task_leader_name);
		task_leader_no = (TextView) findViewById(R.id.task_leader_no);

		task_complete_date = (TextView) findViewById(R.id.task_complete_date);
		task_completeRate = (TextView) findViewById(R.id.task_completeRate);
		tv_subsize = (TextView) findViewById(R.id.tv_subsize);
		tv_members = (TextView) findViewById(R.id.tv_members);

		bt_save = (Button) findViewById(R.id.bt_save);
		bt_delete = (Button) findViewById(R.id.bt_delete);

		task_leader_ico = (ImageView) findViewById(R.id.task_leader_ico);
		task_leader_open = (ImageView) findViewById(R.id.task_leader_open);
		task_date_open = (ImageView) findViewById(R.id.task_date_open);
		iv_subtask = (ImageView) findViewById(R.id.iv_subListtask);
		iv_members = (ImageView) findViewById(R.id.iv_members);
		iv_addworkrecords = (ImageView) findViewById(R.id.iv_addworkrecords);
		task_leader = (LinearLayout) findViewById(R.id.task_leader);
		task_complete = (LinearLayout) findViewById(R.id.task_complete);
		ll_childs = (LinearLayout) findViewById(R.id.ll_childs);
		ll_members = (LinearLayout) findViewById(R.id.ll_members);
		tv_createrName = (TextView) findViewById(R.id.tv_createrName);
		mListView = (ListView) findViewById(R.id.workrecord_listview);

		avatarLoader = new LoadUserAvatar(this, Constant.AVATAR);
		taskHttpTools = new TaskHttpTools(this);
	}

	/**
	 * Copies data into the views. The whole body sits in one try block, so an exception at any
	 * step is logged and the views and listeners after that step stay unset.
	 */
	private void initTask() {
		try {
			task_title_dec.setText(data.getString("title"));
			task_leader_name.setText(data.getString("leaderName"));

			task_leader_no.setText(data.getString("leader"));
			tv_createrName.setText(data.getString("createrName"));
			
			// getBooleanValue returns false when the flag is missing, so such a task is treated as
			// not created by this user.
			isCreater=data.getBooleanValue("isCreater");
			// INVISIBLE rather than GONE keeps the buttons' space in the layout.
			if(!isCreater){//非创建者、不让删除
				bt_save.setVisibility(View.INVISIBLE);
				bt_delete.setVisibility(View.INVISIBLE);
			}
			
			avatarLoader.loadAvatar(task_leader_ico, data.getString("leader"),new LoadUserAvatar.AvatarDownloadCallBack() {
								@Override
								public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
									imageView.setImageBitmap(bitmap);
								}
							});

			// Keeps the first ten characters, so a yyyy-MM-dd HH:mm:ss value is cut to yyyy-MM-dd,
			// the form the date dialog parses.
			completedate = data.getString("completeTime").substring(0, 10);

			task_complete_date.setText(completedate);
			// Shows the rate as a percent; for example, 40 is shown as "40%".
			task_completeRate.setText(data.getString("completeRate") + "%");

			JSONArray subArray = data.getJSONArray("subList");
			// The counts are set only when the arrays exist; otherwise the layout's own text
			// stays.
			if (subArray != null) {
				tv_subsize.setText(subArray.size() + "");
			}
			JSONArray membersArray = data.getJSONArray("memberList");
			if (membersArray != null) {
				tv_members.setText(membersArray.size() + "");
			}

			//设置工作记录
			JSONArray relayArray = data.getJSONArray("relayList");
			RelayAdapter adapter=new RelayAdapter(relayArray);
			mListView.setAdapter(adapter);
			
			String currentJid=Constant.getCurrentUserJid(this);
			//负责人可编辑
			String status=data.getString("status");
			// Editing needs both status "A" and the current user being the leader. The constant
			// comes first, so a null status simply fails the test. Otherwise unEdit hides the
			// arrow icons and no listeners are attached here.
			if ("A".equals(status) && currentJid.equals(data.getString("leader"))) {
				task_leader.setOnClickListener(this);
				task_complete.setOnClickListener(this);
				ll_members.setOnClickListener(this);
				ll_childs.setOnClickListener(this);
				iv_addworkrecords.setOnClickListener(this);
			}else{//不可编辑
				unEdit();
			}
		} catch (Exception e) {
			Log.e(TAG, "JSON对象转换出错" + e.getMessage());
		}
	}

	@Override
	protected void initData() {
		String taskId = getIntent().getStringExtra("taskId");
		try {
			JSONObject obj = new JSONObject();
			obj.put("uuid", taskId);
			obj.put("empNo", Constant.getCurrentUserJid(this));
			obj.put("empName", Constant.getCurrentUserName(this));

			taskHttpTools.indexTask(handler, obj);
		} catch (Exception e) {
			Log.e(TAG, "JSON对象转换出错" + e.getMessage());
		}
	}

	/**
	 * Receives TaskHttpTools replies on the main thread, keyed by the request's code. Each reply
	 * body is parsed as JSON with a success flag. When the flag is false, the server's message is
	 * shown; any exception while reading the reply is caught and shown as a conversion toast.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100: //查询
				try {
					JSONObject json = JSONObject.parseObject(msg.obj.toString());
					if (json.getBoolean("success")) {
						JSONObject values = json.getJSONObject("values");
						data = values.getJSONObject("task");
						initTask();
					} else {
						String tips=json.getString("message");
						Toast.makeText(getApplicationContext(), "查询任务失败！"+tips, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "数据转换异常" + e.getMessage(), Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			case 200: //保存	
				try {
					JSONObject json = JSONObject.parseObject(msg.obj.toString());
					if (json.getBoolean("success")) {
						JSONObject values = json.getJSONObject("values");
						data = values.getJSONObject("task");
						// The redraw uses the task the server returns, not the edited fields, so
						// the views show what was stored.
						initTask();
						Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();
					} else {
						String tips=json.getString("message");
						Toast.makeText(getApplicationContext(), "保存失败！"+tips, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "数据转换异常" + e.getMessage(), Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			case 300: //删除
				try {
					JSONObject json = JSONObject.parseObject(msg.obj.toString());
					if (json.getBoolean("success")) {
						JSONObject values = json.getJSONObject("values");
						data = values.getJSONObject("task");
						Toast.makeText(getApplicationContext(), "删除成功！", Toast.LENGTH_SHORT).show();
						// The screen closes right after the toast, and no result is set for the
						// caller.
						TaskDetailActivity.this.finish();
					} else {
						String tips=json.getString("message");
						Toast.makeText(getApplicationContext(), "删除失败！"+tips, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "数据转换异常" + e.getMessage(), Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			// msg.obj is not read for this code; only a network-failure toast is shown.
			case 999:
				Toast.makeText(getApplicationContext(), "操作失败，请查看网络！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Hides only the indicator icons. The row layouts stay visible, but initTask gives them no
	 * click listener in this case.
	 */
	private void unEdit() {
		task_leader_open.setVisibility(View.INVISIBLE);
		task_date_open.setVisibility(View.INVISIBLE);
		iv_subtask.setVisibility(View.INVISIBLE);
		iv_members.setVisibility(View.INVISIBLE);
		iv_addworkrecords.setVisibility(View.INVISIBLE);
	}

	@Override
	public void showPre(View view) {
	}

	@Override
	public void showNext(View view) {
	}

	@Override
	public void onClick(View v) {
		// Each branch starts a screen with its own request code. onActivityResult uses it to tell
		// leader picking (10) apart from the screens that only need a reload afterwards (20, 30,
		// 40).
		if (v.getId() == R.id.task_leader) { //负责人
			Intent intent = new Intent(TaskDetailActivity.this, GroupContactsActivity.class);
			// Asks the contact screen for a single selection, so one leader comes back.
			intent.putExtra("isSignleChecked", true);
			startActivityForResult(intent, 10);
		} else if (v.getId() == R.id.task_complete) { //到期日
			this.datePicKDialog(task_complete_date);
		} else if (v.getId() == R.id.ll_childs) { //子任务
			Intent intent = new Intent(this, ChildTaskActivity.class);
			intent.putExtra("taskId", data.getString("uuid"));
			startActivityForResult(intent, 20);
		} else if (v.getId() == R.id.ll_members) { //参与人
			Intent intent = new Intent(this, TaskMembersActivity.class);
			// The current member list is passed as a JSON string along with the task id.
			intent.putExtra("memberstr", data.getJSONArray("memberList").toJSONString());
			intent.putExtra("taskId", data.getString("uuid"));
			startActivityForResult(intent, 30);
		} else if (v.getId() == R.id.iv_addworkrecords) { //工作进度
			Intent intent = new Intent(this, TaskRelayActivity.class);
			intent.putExtra("taskId", data.getString("uuid"));
			intent.putExtra("completeRate", data.getString("completeRate"));
			startActivityForResult(intent, 40);
		}
	}

	/**
	 * 保存
	 * @param view
	 */
	public void save(View view) {
		// Values are read from the views rather than from data, so a leader picked or a date
		// chosen since the last load is included.
		String title = task_title_dec.getText().toString();
		String leader = task_leader_no.getText().toString();
		String leaderName = task_leader_name.getText().toString();
		String completeDate = task_complete_date.getText().toString();

		// data is changed in place, so these fields and the user fields stay in it until the next
		// reply replaces data.
		data.put("title", title);
		data.put("leader", leader);
		data.put("leaderName", leaderName);
		data.put("completeDate", completeDate);
		
		data.put("empNo", Constant.getCurrentUserJid(this));
		data.put("empName", Constant.getCurrentUserName(this));
		
		taskHttpTools.saveTask(handler, data);
	}

	/**
	 * 删除
	 * @param view
	 */
	public void delete(View view) {
		// The delete request is sent only after the confirm button; cancel just closes the dialog.
		new AlertDialog.Builder(this).setMessage("确定要删除吗?").setPositiveButton(R.string.dl_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// obj is the same object as data, so the user fields are added to data itself.
				JSONObject obj = data;
				obj.put("empNo", Constant.getCurrentUserJid(TaskDetailActivity.this));
				obj.put("empName", Constant.getCurrentUserName(TaskDetailActivity.this));
				taskHttpTools.deleteTask(handler, obj);
			}
		}).setNegativeButton(R.string.dl_cancel, null).show();
	}

	/**
	 * Builds and shows a date-only dialog that starts from the view's current text. The chosen
	 * date is written into inputDate only when the user confirms. The returned dialog is already
	 * showing.
	 */
	private AlertDialog datePicKDialog(final TextView inputDate) {
		LinearLayout datetimeLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.common_datetime, null);
		datePicker = (DatePicker) datetimeLayout.findViewById(R.id.datepicker);
		datetimeLayout.findViewById(R.id.timepicker).setVisibility(View.GONE);//时间隐藏
		// 初始化时间
		Calendar calendar = Calendar.getInstance();
		dateTime = task_complete_date.getText().toString();

		// With empty text, the picker starts on the current date from Calendar.getInstance.
		if (dateTime != null && !"".equals(dateTime)) {
			// The text must be in yyyy-MM-dd form. The month is lowered by one because Calendar
			// months count from 0, so month "03" becomes Calendar month 2.
			calendar.set(Integer.valueOf(dateTime.split("-")[0]), Integer.valueOf(dateTime.split("-")[1]) - 1, Integer.valueOf(dateTime.split("-")[2]));
		}
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Reads the picker instead of the listener arguments and raises the month back to
				// the 1-12 range without padding. For example, month index 2 and day 5 give
				// "...-3-5".
				dateTime = datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth();
			}
		});
		return new AlertDialog.Builder(this).setTitle("到期日").setView(datetimeLayout).setPositiveButton("选择", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Pads a one-digit month or day, for example "3" to "03", so the view keeps the
				// yyyy-MM-dd form parsed above. If the picker never fires, dateTime is still the
				// view's text, which is already padded.
				String[] arr = dateTime.split("-");
				if (arr[1].length() == 1 && Integer.parseInt(arr[1]) < 10) {
					arr[1] = "0" + arr[1];
				}
				if (arr[2].length() == 1 && Integer.parseInt(arr[2]) < 10) {
					arr[2] = "0" + arr[2];
				}
				dateTime = arr[0] + "-" + arr[1] + "-" + arr[2];
				inputDate.setText(dateTime);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked for any request. Returns from 20, 30 or 40 always trigger
		// a new query.
		if (requestCode == 10) {
			// Without a result intent, the leader shown stays unchanged.
			if (data == null) {
				return;
			}
			String[] newmembers = data.getStringArrayExtra("newmembers");
			String[] nicknames = data.getStringArrayExtra("nicknames");
			// Only the first selected member becomes the leader. The views change at once, but the
			// server receives the change only on save.
			if (newmembers != null && newmembers.length > 0) {
				task_leader_no.setText(newmembers[0]);
				task_leader_name.setText(nicknames[0]);
				avatarLoader.loadAvatar(task_leader_ico, newmembers[0], new LoadUserAvatar.AvatarDownloadCallBack() {
					@Override
					public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
					}
				});
			}
		} else if (requestCode == 20 || requestCode == 30 || requestCode == 40) {
			initData();
		}
	}

	
	/**
	 * Lists the work-progress entries from relayList, one row per entry, with its creator's
	 * avatar, rate, text, time and optional location.
	 */
	class RelayAdapter extends BaseAdapter{
		private JSONArray relayArr;
		
		public RelayAdapter(JSONArray relay){
			this.relayArr=relay;
		}
		
		@Override
		public int getCount() {
			return relayArr.size();
		}

		@Override
		public Object getItem(int position) {
			return relayArr.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call rather than reusing convertView. The location
			// views therefore start in the layout's default state and become visible only for
			// entries that have a location.
			View v=getLayoutInflater().inflate(R.layout.item_relay_list, null);
			ImageView iv_empImg=(ImageView)v.findViewById(R.id.iv_empImg);
			TextView tv_empprocess=(TextView)v.findViewById(R.id.tv_empprocess);
			TextView tv_content=(TextView)v.findViewById(R.id.tv_content);
			TextView tv_time=(TextView)v.findViewById(R.id.tv_time);
			ImageView iv_location=(ImageView)v.findViewById(R.id.iv_location);
			TextView tv_location=(TextView)v.findViewById(R.id.tv_location);
			
			JSONObject obj=relayArr.getJSONObject(position);
			
			String creater=obj.getString("creater");
			String createrName=obj.getString("createrName");
			String completeRate=obj.getString("completeRate");
			String descript=obj.getString("descript");
			String createrTime=obj.getString("createrTime");
			String location=obj.getString("location");
			
			avatarLoader.loadAvatar(iv_empImg, creater, new LoadUserAvatar.AvatarDownloadCallBack() {
				@Override
				public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
					imageView.setImageBitmap(bitmap);
				}
			});
			
			// Combines the creator's name with the reported rate and a percent sign.
			tv_empprocess.setText(createrName+"  更新了进度："+completeRate+"%");
			tv_content.setText(descript);
			// Keeps characters 5 through 15. For a yyyy-MM-dd HH:mm:ss value this gives MM-dd
			// HH:mm, dropping the year and the seconds.
			tv_time.setText(createrTime.substring(5,16));
			
			if(!TextUtils.isEmpty(location)){
				iv_location.setVisibility(View.VISIBLE);
				tv_location.setVisibility(View.VISIBLE);
				tv_location.setText(location);
			}
			return v;
		}
		
	}
	
}
