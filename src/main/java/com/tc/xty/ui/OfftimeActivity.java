/*
 * Shows one time-off request as a form with available hours, start and end times, memo, record id
 * and status, and lets the user save it, submit it, step to neighbouring records or start a blank
 * one. initView binds the widgets, and initData fills default times, wires the click listeners and
 * fires the first query. Each server call goes through HrRopManager with mHandler, whose replies
 * arrive as JSONObject messages told apart by what codes 100, 200, 300 and 400. The fields
 * initStartDateTime, initEndDateTime, hd031Id, remark, hours and status are shared by the
 * listeners, the handler and showNext/showPre, so each reply and click overwrites the state the
 * next call reads.
 */
package com.tc.xty.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jl.jlgtpt.R;
import com.tc.xty.utils.DateTimePickDialogUtil;
import com.tc.xty.utils.HrRopManager;
import com.xt.xtbaselib.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OfftimeActivity extends BaseActivity{
	public static final String TAG = OfftimeActivity.class.getSimpleName();
	private Activity activity;
	private EditText hashours;
	private TextView startTime;
	private TextView endTime;
	private EditText memo;
	private Button saveBtn;
	private Button sendBtn;
	private TextView t00hd031Id;
	private TextView statusName;
	private TextView backBtn;
	private ImageView addBtn;

	/**
	 * Start and end times, normally in the display form yyyy年MM月dd日 HH:mm; right after a save
	 * click they keep the hyphenated form built for the server.
	 */
	private String initStartDateTime;
	private String initEndDateTime;
	private String hd031Id;
	private String remark;
	/**
	 * Holds leftHours from the last record loaded by a 400 reply and is the value the save click
	 * sends; nothing else assigns it, so it stays null until such a record arrives.
	 */
	private String hours;
	private String status;

	@Override
	protected void initView() {
		// Kept so the anonymous listeners and the handler can pass this activity as the Context.
		activity = this;
		// Must run before setContentView, because window features are fixed once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.h_activity_offtime);
		hashours = (EditText) findViewById(R.id.offtime_hashours);
		startTime = (TextView) findViewById(R.id.offtime_starttime);
		endTime = (TextView) findViewById(R.id.offtime_endtime);
		memo = (EditText) findViewById(R.id.offtime_memo);
		saveBtn = (Button) findViewById(R.id.offtime_saveBtn);
		sendBtn = (Button) findViewById(R.id.offtime_sendBtn);
		t00hd031Id = (TextView) findViewById(R.id.offtime_hd031Id);
		statusName = (TextView) findViewById(R.id.offtime_statusname);
		backBtn = (TextView) findViewById(R.id.offtime_back);
		addBtn = (ImageView)findViewById(R.id.offtime_add);
	}

	@Override
	protected void initData() {
		/**
		 * 起始时间
		 */
		initDateAndTime();
		startTime.setText(initStartDateTime);
		endTime.setText(initEndDateTime);
		startTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The picker is seeded from initStartDateTime and given the TextView itself; the
				// chosen time is read back from that view's text when saving.
				DateTimePickDialogUtil startdateTimePicKDialog = new DateTimePickDialogUtil(
						activity, initStartDateTime);
				startdateTimePicKDialog.dateTimePicKDialog(startTime);
			}
		});
		endTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DateTimePickDialogUtil startdateTimePicKDialog = new DateTimePickDialogUtil(
						activity, initEndDateTime);
				startdateTimePicKDialog.dateTimePicKDialog(endTime);
			}
		});
		/**
		 * 保存
		 */
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The times are taken from the views, which reflect the last pick or loaded record
				// rather than the fields.
				initStartDateTime = startTime.getText().toString();
				initEndDateTime = endTime.getText().toString();
				remark = memo.getText().toString();
				// Only text equal to exactly "0" blocks the request; any other text, an empty one
				// included, goes on.
				if(hashours == null || "0".equals(hashours.getText().toString())){
					Toast.makeText(activity, "没有补休时间，不能申请！", Toast.LENGTH_SHORT).show();
					return;
				}
				try{
					// This local shadows the field of the same name; it is the record id on
					// screen, blank for a new request.
					String t00hd031Id = OfftimeActivity.this.t00hd031Id.getText().toString();
					if(t00hd031Id == null){
						t00hd031Id = "";
					}
					// Rewrites the display form for the server: 年 and 月 become hyphens, 日 becomes
					// a space and the colon is dropped, so yyyy年MM月dd日 08:00 becomes yyyy-MM-dd
					// followed by two spaces and 0800.
					initStartDateTime = initStartDateTime.replace("年", "-");
					initStartDateTime = initStartDateTime.replace("月", "-");
					initStartDateTime = initStartDateTime.replace("日", " ");
					initStartDateTime = initStartDateTime.replace(":", "");
					initEndDateTime = initEndDateTime.replace("年", "-");
					initEndDateTime = initEndDateTime.replace("月", "-");
					initEndDateTime = initEndDateTime.replace("日", " ");
					initEndDateTime = initEndDateTime.replace(":", "");
					// String.replace never returns null, so these checks fire only when the view
					// text was empty.
					if(initStartDateTime == null || "".equals(initStartDateTime)){
						Toast.makeText(activity, "起始时间不能为空！", Toast.LENGTH_SHORT).show();
						return;
					}
					if(initEndDateTime == null || "".equals(initEndDateTime)){
						Toast.makeText(activity, "结束时间不能为空！", Toast.LENGTH_SHORT).show();
						return;
					}
				// Sends hours from the last loaded record with the rewritten times, the memo and
				// the on-screen id; the reply comes back through mHandler.
				new HrRopManager(activity).saveOfftime(mHandler,hours,initStartDateTime,initEndDateTime,remark,t00hd031Id);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		/**
		 * 发送
		 */
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// Uses the id shown on screen, which a successful save or a loaded record
					// fills and the add button clears.
					hd031Id = OfftimeActivity.this.t00hd031Id.getText().toString();
					new HrRopManager(activity).sendOfftime(mHandler,hd031Id);
				}  catch (Exception e){
					e.printStackTrace();
				}
			}
		});
		/**
		 * 返回菜单
		 */
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.finish();
			}
		});
		/**
		 * 添加补休信息
		 */
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Asks for the available hours and resets the form to today's defaults without
				// waiting; the hours field updates later when the reply is handled.
				new HrRopManager(activity).queryHashours(mHandler);
				initDateAndTime();
				t00hd031Id.setText("");
				startTime.setText(initStartDateTime);
				endTime.setText(initEndDateTime);
				memo.setText("");
				statusName.setText("未送审");
			}
		});


		// The view was just set from initStartDateTime, so this reads today's default; the empty
		// check falls back to the same default.
		initStartDateTime = startTime.getText().toString();
		if(initStartDateTime == null || "".equals(initStartDateTime)){
			initStartDateTime = getCurrentDate()+" 08:00";
		}
		initStartDateTime = initStartDateTime.replace("年", "-");
		initStartDateTime = initStartDateTime.replace("月", "-");
		// Only the date part is sent: after 年 and 月 become hyphens the text reads yyyy-MM-dd日
		// 08:00, and substring(0,10) leaves yyyy-MM-dd.
		initStartDateTime = initStartDateTime.substring(0,10);
		// The first load sends "1"; showPre and showNext send "2" and "3" with the same date form.
		new HrRopManager(activity).queryOfftime(mHandler, initStartDateTime,"1");
	}

	/**
	 * Built while the activity is constructed on the main thread, so it runs on the main looper
	 * and each branch may touch the views. Each branch expects msg.obj to be an org.json
	 * JSONObject with success and values.json; a missing key throws JSONException, which is only
	 * printed.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				try {
					JSONObject body = (JSONObject) msg.obj;
					if (body != null && body.getBoolean("success")) {
						JSONObject values = body.getJSONObject("values");
						JSONObject json = values.getJSONObject("json");
						// Only the hours field changes; the rest of the form is left as it is.
						String leftsavhours = json.getString("leftSavHours");
						hashours.setText(leftsavhours);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 200) {
				try {
					JSONObject body = (JSONObject) msg.obj;
					if (body != null && body.getBoolean("success")) {
						JSONObject values = body.getJSONObject("values");
						JSONObject json = values.getJSONObject("json");
						JSONObject result = json.getJSONObject("result");
						String flag = result.getString("flag");
						String msgs = result.getString("msg");
						// Flag N shows the server's msg as is. Otherwise only a msg containing
						// 保存成功 counts as saved: the new record id goes on screen for a later send
						// and the status label resets.
						if ("N".equals(flag)) {
							Toast.makeText(activity, msgs, Toast.LENGTH_SHORT).show();
						} else {
							if(msgs.contains("保存成功")){
								hd031Id = result.getString("t00hd031Id");
								t00hd031Id.setText(hd031Id);
								statusName.setText("未送审");
								Toast.makeText(activity, "保存成功!", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(activity, msgs, Toast.LENGTH_LONG).show();
							}
						}
					} else {
						Toast.makeText(activity, "保存失败，调人事接口失败！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 300) {
				try {
					JSONObject body = (JSONObject) msg.obj;
					if (body != null && body.getBoolean("success")) {
						JSONObject values = body.getJSONObject("values");
						JSONObject json = values.getJSONObject("json");
						JSONObject result = json.getJSONObject("result");
						String flag = result.getString("flag");
						String msgs = result.getString("msg");
						if ("N".equals(flag)) {
							Toast.makeText(activity, msgs, Toast.LENGTH_SHORT).show();
						} else {
							// Only a msg containing 送出成功 moves the label to 审核中; any other non-N
							// reply just shows its msg.
							if(msgs.contains("送出成功")){
								statusName.setText("审核中");
								Toast.makeText(activity, "送审成功", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(activity, msgs, Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						Toast.makeText(activity, "送审失败，调人事接口失败！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
            else if (msg.what == 400) {
				try {
					JSONObject body = (JSONObject) msg.obj;
					if (body != null && body.getBoolean("success")) {
						JSONObject values = body.getJSONObject("values");
						JSONObject json = values.getJSONObject("json");
						// Without queryRecord the form falls back to a blank request, the same
						// reset the add button does, with today's default times.
						if(json.has("queryRecord")){
							JSONObject queryRecord = json.getJSONObject("queryRecord");
							initStartDateTime = queryRecord.getString("startDate");
							// The server dates come as yyyy-MM-dd HH:mm and are turned into the
							// display form the other methods expect.
							initStartDateTime = changeFormat(initStartDateTime);
							initEndDateTime = queryRecord.getString("endDate");
							initEndDateTime = changeFormat(initEndDateTime);
							hd031Id = queryRecord.getString("t00hd031Id");
							remark = queryRecord.getString("description");
							hours = queryRecord.getString("leftHours");
							status = queryRecord.getString("status");
							startTime.setText(initStartDateTime);
							endTime.setText(initEndDateTime);
							t00hd031Id.setText(hd031Id);
							memo.setText(remark);
							hashours.setText(hours);
							// Only 01 and 03 are mapped; any other status leaves the previous
							// label in place.
							if("01".equals(status)){
								statusName.setText("未审核");
							}else if("03".equals(status)){
								statusName.setText("审核中");
							}
						}else{
							new HrRopManager(activity).queryHashours(mHandler);
							initDateAndTime();
							t00hd031Id.setText("");
							startTime.setText(initStartDateTime);
							endTime.setText(initEndDateTime);
							memo.setText("");
							statusName.setText("未送审");
						}
					} else {
						Toast.makeText(activity, "查询失败，调人事接口失败！", Toast.LENGTH_SHORT).show();
						// Even after a failed query the available hours are still requested so the
						// form shows a balance.
						new HrRopManager(activity).queryHashours(mHandler);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Both defaults share today's date; only the 08:00 and 17:00 times differ.
	 */
	private void initDateAndTime() {
		String currentDate = getCurrentDate();
		initStartDateTime = currentDate + " 08:00"; // 获取当前系统时间
		initEndDateTime = currentDate + " 17:00";// 获取当前系统时间
	}

	/**
	 * 获取格式化的日期
	 */
	private String getCurrentDate() {
		// With this pattern the result is yyyy年MM月dd日, 11 characters, long enough for the
		// substring(0,10) calls after 年 and 月 are replaced.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
		return dateFormat.format(new Date());
	}

	@Override
	public void showNext(View view) {
		// initStartDateTime may hold the display form or the hyphenated save form; since only 年
		// and 月 are replaced before the cut, both end as yyyy-MM-dd.
		initStartDateTime = initStartDateTime.replace("年", "-");
		initStartDateTime = initStartDateTime.replace("月", "-");
		initStartDateTime = initStartDateTime.substring(0,10);
		new HrRopManager(activity).queryOfftime(mHandler, initStartDateTime,"3");
	}

	@Override
	public void showPre(View view) {
		initStartDateTime = initStartDateTime.replace("年", "-");
		initStartDateTime = initStartDateTime.replace("月", "-");
		initStartDateTime = initStartDateTime.substring(0,10);
		// Same as showNext but sends "2" as the third argument.
		new HrRopManager(activity).queryOfftime(mHandler, initStartDateTime,"2");
	}

	/**
	 * 将日期格式yyyy-MM-dd HH:mm转换为yyyy年MM月dd日 HH:mm
	 * @param s
	 * @return
	 */
	private String changeFormat(String s){
		// Works on fixed offsets: characters 0-3, 5-6 and 8-9 are copied and everything from index
		// 10 is kept, so the input needs at least ten characters, and a time such as " 17:00"
		// passes through unchanged.
		StringBuffer sb=new StringBuffer();
		sb.append(s.substring(0,4));
		sb.append("年");
		sb.append(s.substring(5,7));
		sb.append("月");
		sb.append(s.substring(8,10));
		sb.append("日");
		sb.append(s.substring(10));
		return sb.toString();
	}
}
