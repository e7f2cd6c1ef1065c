/*
 * Shows the subtasks of one task in a list that can be filtered by title. initData sends the
 * parent's uuid and the current user's number and name through indexTask. The reply arrives on the
 * handler as message 100; its task object is stored in data, and getChildTaskList unpacks it into
 * mTaskList and a new adapter. Typing in the query box filters mTaskList by title, and tapping a
 * row opens that subtask's detail screen. The add button opens the edit screen with parentId, and
 * on return the whole list is queried again.
 */
package com.tc.xty.task.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.jl.jlgtpt.R;
import com.tc.xty.task.TaskHttpTools;
import com.tc.xty.task.TaskListAdapter;
import com.tc.xty.utils.Constant;
import com.xt.xtbaselib.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 子任务列表
 */
public class ChildTaskActivity extends BaseActivity {
	private ListView mListView;
	private ImageView taskAdd;
	private EditText query;
	private JSONObject data;
	private String parentId;
	/**
	 * Holds every row from the last query. The search box always filters from this full list, so
	 * clearing the text matches every title again, because contains("") is true.
	 */
	private List<JSONObject> mTaskList = new ArrayList<JSONObject>();
	private TaskListAdapter taskListAdapter;// 列表适配器
	private TaskHttpTools taskHttpTools;
	

	/**
	 * Receives the indexTask reply on the main thread; only code 100 is handled. A false success
	 * flag shows the server's message. A parse error or missing field is caught and shown as a
	 * conversion toast instead of crashing.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100: // 查询
				try {
					JSONObject json = JSONObject.parseObject(msg.obj.toString());
					if (json.getBoolean("success")) {
						JSONObject values = json.getJSONObject("values");
						data = values.getJSONObject("task");
						// Rebuilds the list from the task's subList each time a query succeeds.
						getChildTaskList();
					} else {
						String tips=json.getString("message");
						Toast.makeText(getApplicationContext(), "查询任务失败！"+tips, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "数据转换异常" + e.getMessage(), Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.task_childs_activity);
		taskHttpTools=new TaskHttpTools(this);
		
		mListView = (ListView) findViewById(R.id.task_listview);
		taskAdd = (ImageView) findViewById(R.id.task_add);
		query = (EditText) findViewById(R.id.query);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject obj = (JSONObject) taskListAdapter.getItem(position);
				//跳转到任务详情页面
				Intent intent = new Intent(ChildTaskActivity.this, TaskDetailActivity.class);
				try {
					// The subtask's uuid becomes the taskId that TaskDetailActivity reads to query
					// that task.
					intent.putExtra("taskId", obj.getString("uuid"));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		//新增子任务
		taskAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ChildTaskActivity.this,TaskEditActivity.class);
				intent.putExtra("parentId", parentId);
				// onActivityResult checks request code 10 and reloads the list whatever result the
				// edit screen returns.
				startActivityForResult(intent, 10);
			}
		});
		
		//查询框
		query.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filtering is skipped while nothing is loaded. Each keystroke scans every loaded
				// row and keeps those whose title contains the typed text, case-sensitively, with
				// a missing title treated as an empty string. For example, typing "an" keeps "Plan
				// A" and "Scan" but drops "AN list".
				if (mTaskList != null && mTaskList.size() > 0) {
					List<JSONObject> newList = new ArrayList<JSONObject>();
					for (JSONObject item : mTaskList) {
						if (Objects.toString(item.getString("title"), "").contains(s)) {
							newList.add(item);
						}
					}
					taskListAdapter.updateListView(newList);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10) {
			initData();//重新查询
		}
	}
	
	
	@Override
	protected void initData() {
		// The parent id is read from the starting intent and kept for the add button and the back
		// result. A reload after editing therefore repeats the same query.
		parentId = getIntent().getStringExtra("taskId");
		try {
			JSONObject obj=new JSONObject();
			obj.put("uuid", parentId);
			obj.put("empNo", Constant.getCurrentUserJid(this));
			obj.put("empName", Constant.getCurrentUserName(this));
			taskHttpTools.indexTask(handler, obj);
		} catch (Exception e) {
			Log.e(TAG, "JSON对象转换出错" + e.getMessage());
		}
	}

	@Override
	public void showPre(View view) {
	}

	@Override
	public void showNext(View view) {
	}

	@Override
	public void back(View v) {
			// Hands parentId back to the caller as taskId with RESULT_OK.
			super.back(v);
			//返回结果
			Intent intent=new Intent();
			intent.putExtra("taskId", parentId);
			setResult(RESULT_OK, intent);			
	}

	private void getChildTaskList() {
		// The list is cleared before refilling so that a reload does not duplicate rows. When
		// subList is absent, the list shows empty.
		mTaskList.clear();
		JSONArray array = data.getJSONArray("subList");
		if (array != null) {
			for(int i=0;i<array.size();i++) {
				mTaskList.add(array.getJSONObject(i));
			}
		}
		// Each load replaces the old adapter with a new one over the full mTaskList. The click and
		// filter listeners read the taskListAdapter field, so they use this adapter from then on.
		taskListAdapter = new TaskListAdapter(ChildTaskActivity.this, mTaskList);
		mListView.setAdapter(taskListAdapter);
	}

	
}
