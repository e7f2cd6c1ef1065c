/*
 * Shows a paged, searchable list of tasks fetched from the server, filtered by a category picked
 * in a popup. Every fetch goes through getTaskList, which sends the current category, page number
 * and search text. The reply arrives on handler, which parses it and hands the rows to
 * fillTaskList. mTaskList, type and pageCount are shared state: resuming, editing the search or
 * picking a category resets to page 1 and clears the list, while onLoad moves to the next page and
 * appends. Tapping a row opens that task's detail screen by its uuid.
 */
package com.tc.xty.task.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.jl.jlgtpt.R;
import com.tc.xty.task.TaskHttpTools;
import com.tc.xty.task.TaskListAdapter;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.LoadListView;
import com.xt.xtbaselib.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class TaskmanagerActivity extends BaseActivity implements LoadListView.ILoadListener{

	private ImageView taskAdd;
	private TextView taskTypeDec;//显示切换分类的文字描述
	private RelativeLayout taskBar;
	private LinearLayout taskType;
	private LoadListView mListView;
	private EditText query;
	private List<JSONObject> mTaskList = new ArrayList<JSONObject>();
	private TaskHttpTools taskHttpTools;
	/**
	 * Category code sent as pageType. The popup sets 0 to 4, and onCreate reads the "type" extra,
	 * which Bundle.getInt gives as 0 when it is absent.
	 */
	private int type = 0;
	/**
	 * 1-based page number sent as curPage; onLoad increments it and every reset puts it back to 1.
	 */
	private int pageCount = 1;
	private TaskListAdapter taskListAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_manager);
		if(getIntent().getExtras() != null){
			type = getIntent().getExtras().getInt("type");
		}
		taskHttpTools = new TaskHttpTools(this);
		taskAdd = (ImageView) findViewById(R.id.task_add);
		taskBar = (RelativeLayout) findViewById(R.id.task_bar);
		taskTypeDec = (TextView) findViewById(R.id.task_type_dec);
		taskType = (LinearLayout) findViewById(R.id.task_type);
		mListView = (LoadListView) findViewById(R.id.task_listview);
		mListView.setInterface(this);
		query = (EditText) findViewById(R.id.query);
		mListView.setOnItemClickListener(onItemClickListener);
		
		// Only category 0 sets its label here; other starting values keep the label from the
		// layout.
		if(type == 0){
			taskTypeDec.setText(R.string.task_my);
		}
		taskType.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				initPopWindow();
			}
		});
		taskAdd.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TaskmanagerActivity.this, TaskEditActivity.class);
				startActivity(intent);
			}
		});
		query.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Each edit restarts at page 1, so the search text applies to a fresh list instead
				// of being appended to old pages.
				pageCount = 1;
				mTaskList.clear();
				getTaskList();
			}
		});
	}
	private PopupWindow popupWindow;
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first show and on return from other screens, so the list is reloaded from page 1
		// each time.
		mTaskList.clear();
		pageCount = 1;
		getTaskList();	
	}
	protected void initPopWindow(){
		View pop = LayoutInflater.from(this).inflate(R.layout.popwindow_tasks, null);
		// Focusable popup 600 pixels wide; the background drawable together with outside-touchable
		// lets a touch outside close it.
		popupWindow = new PopupWindow(pop, 600, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		popupWindow.setContentView(pop);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		TextView my = (TextView) pop.findViewById(R.id.task_my);
		TextView anpai = (TextView) pop.findViewById(R.id.task_anpai);
		TextView canyu = (TextView) pop.findViewById(R.id.task_canyu);
		TextView end = (TextView) pop.findViewById(R.id.task_end);
		TextView all = (TextView) pop.findViewById(R.id.task_all);
		my.setOnClickListener(onClickListener);
		anpai.setOnClickListener(onClickListener);
		canyu.setOnClickListener(onClickListener);
		end.setOnClickListener(onClickListener);
		all.setOnClickListener(onClickListener);
		// Centers the popup horizontally: on a 1080-pixel-wide display the offset is 540 - 300 =
		// 240.
		int xOffset = getWindowManager().getDefaultDisplay().getWidth()/2-
				popupWindow.getWidth()/2;
		popupWindow.showAsDropDown(taskBar, xOffset,0);
		popupWindow.update();
	}
	View.OnClickListener onClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// Each option sets its label and category code and resets to page 1 before the shared
			// clear, fetch and dismiss below.
			if(v.getId() == R.id.task_my){
				taskTypeDec.setText(R.string.task_my);
				type = 0;
				pageCount = 1;	
			}else if(v.getId() == R.id.task_anpai){
				taskTypeDec.setText(R.string.task_anpai);
				type = 1;
				pageCount = 1;	
			}else if(v.getId() == R.id.task_canyu){
				taskTypeDec.setText(R.string.task_canyu);
				type = 2;
				pageCount = 1;	
			}else if(v.getId() == R.id.task_end){
				taskTypeDec.setText(R.string.task_end);
				type = 3;
				pageCount = 1;	
			}else if(v.getId() == R.id.task_all){
				taskTypeDec.setText(R.string.task_all);
				type = 4;
				pageCount = 1;	
			}
			mTaskList.clear();
			getTaskList();								
			popupWindow.dismiss();
		}
	};

	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// A 200 reply carries its rows at values.jlPage.list. A parse failure or a missing key
			// is only printed, so the list stays as it was.
			if(msg.what == 200){
				try {
					JSONObject json = JSONObject.parseObject(msg.obj.toString());
					JSONArray jsonAry = json.getJSONObject("values").getJSONObject("jlPage").getJSONArray("list");
					fillTaskList(jsonAry);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				Toast.makeText(getApplicationContext(), "查询失败！", Toast.LENGTH_SHORT).show();
			}
		}
	};
	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
	
	}

	@Override
	public void showNext(View v) {
		
	}

	@Override
	public void showPre(View v) {
		
	}

	@Override
	public void onLoad() {
		// Registered with the list through setInterface(this). It moves to the next page, and
		// fillTaskList appends that page's rows.
		pageCount++;
		getTaskList();
	}
	//查询任务列表
	private void getTaskList(){
		// Builds the query from the current user's company id, jid and name plus category, page
		// and search text. The reply goes to handler, and any exception is only printed.
		JSONObject obj = new JSONObject();
		try {
			obj.put("compId", Constant.getCurrentUserCompId(this));
			obj.put("empNo", Constant.getCurrentUserJid(this));
			obj.put("empName", Constant.getCurrentUserName(this));
			obj.put("pageType", type);
			obj.put("curPage", pageCount);
			obj.put("title", query.getText().toString());
			taskHttpTools.queryTask(handler, obj);
		} catch (Exception e) {	
			e.printStackTrace();
		}
	}
	private void fillTaskList(JSONArray jsonAry) throws JSONException {
		// Clears again on page 1, so a reply to a reset request replaces the list even if rows
		// were added after the earlier clear.
		if(pageCount == 1){
			mTaskList.clear();
		}
		for (int i = 0; i < jsonAry.size(); i++) {
			mTaskList.add((JSONObject) jsonAry.get(i));
		}
		// When the list holds only this reply's rows, a new adapter is built over mTaskList;
		// otherwise the existing adapter is refreshed. Example: page 1 with 10 rows gives 10 == 10
		// and a new adapter, while page 2 with 10 more gives 20 != 10 and an update.
		if(mTaskList.size() == jsonAry.size()){
			taskListAdapter = new TaskListAdapter(this, mTaskList); // 这里new 的是我自己定义的一个适配器
			mListView.setAdapter(taskListAdapter); // listview 设置适配器
		}else{
			taskListAdapter.updateListView(mTaskList);
		}
		mListView.loadComplete();
	}
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Takes the row from the adapter by position and passes its uuid as the taskId extra;
			// a JSONException is only printed and nothing opens.
			JSONObject object = (JSONObject) taskListAdapter.getItem(position);
			Intent intent = new Intent(TaskmanagerActivity.this, TaskDetailActivity.class);
			try {			
				intent.putExtra("taskId", object.getString("uuid"));
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
	};
}
