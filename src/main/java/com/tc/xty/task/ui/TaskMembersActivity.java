/*
 * Shows and edits the member list of one task. initData parses the "memberstr" extra into
 * memberArr, which the adapter shows. Typing in the query field shows a filtered copy without
 * changing memberArr. Picking contacts sends addMember, and a row's delete icon sends
 * deleteMember. Both replies refill memberArr from the server's memberList. Leaving with the back
 * button or the back key sets RESULT_OK with taskId so the caller can reload the task.
 */
package com.tc.xty.task.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.jl.jlgtpt.R;
import com.tc.xty.task.TaskHttpTools;
import com.tc.xty.ui.GroupContactsActivity;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.LoadUserAvatar;
import com.xt.xtbaselib.base.BaseActivity;

public class TaskMembersActivity extends BaseActivity {
	private ImageView member_add;
	private ListView member_listview;
	private MembersAdapter membersAdapter;
	private LoadUserAvatar avatarLoader;
	private EditText query;
	private JSONArray memberArr;
	private TaskHttpTools taskHttpTools;
	private String taskId;

	/**
	 * What 200 carries the add-member reply and 400 the delete reply; other codes are ignored, and
	 * a parse error is only printed.
	 */
	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			JSONObject result = null;
			switch (msg.what) {
				case 200:
					try {
						result = JSONObject.parseObject(msg.obj.toString());
						if(result.getBoolean("success")){
							// The updated list is read from values.task.memberList in the reply.
							JSONObject task = result.getJSONObject("values").getJSONObject("task");
							initMember(task.getJSONArray("memberList"));
							Toast.makeText(getApplicationContext(), "添加成功！", Toast.LENGTH_SHORT).show();
						}else{
							String message = result.getString("message");
							Toast.makeText(getApplicationContext(), "保存失败！"+message, Toast.LENGTH_SHORT).show();
						} 
					} catch (JSONException e) {
						e.printStackTrace();
					}
				break;
				case 400:
					try {
						result = JSONObject.parseObject(msg.obj.toString());
						if(result.getBoolean("success")){
							JSONObject task = result.getJSONObject("values").getJSONObject("task");
							initMember(task.getJSONArray("memberList"));
							Toast.makeText(getApplicationContext(), "删除成功！", Toast.LENGTH_SHORT).show();
						}else{
							String message = result.getString("message");
							Toast.makeText(getApplicationContext(), "删除失败！"+message, Toast.LENGTH_SHORT).show();
						} 
					} catch (JSONException e) {
						e.printStackTrace();
					}
				break;
			}
			}};
			
			/**
			 * getView inflates a new row on every call without reusing convertView; each row's
			 * delete icon sends a delete request for that row's member.
			 */
			class MembersAdapter extends BaseAdapter {
				private JSONArray members;
				
				public MembersAdapter(JSONArray members){
					this.members = members;
				}
				
				@Override
				public int getCount() {
					return members.size();
				}

				@Override
				public Object getItem(int position) {
					return members.get(position);
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = getLayoutInflater().inflate(R.layout.item_members_list, null);
					TextView tv_member = (TextView)view.findViewById(R.id.tv_member);
					ImageView iv_empImg = (ImageView)view.findViewById(R.id.iv_empImg);
					ImageView iv_delete = (ImageView)view.findViewById(R.id.iv_delete);
					JSONObject obj =  members.getJSONObject(position);
					tv_member.setText(obj.getString("memberName"));
					// Tagging the icon with the member's uuid lets the shared click logic know
					// which row was tapped.
					iv_delete.setTag(obj.get("uuid"));
					avatarLoader.loadAvatar(iv_empImg, obj.getString("member"),
							new LoadUserAvatar.AvatarDownloadCallBack() {
								public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
									imageView.setImageBitmap(bitmap);
								}
					});
					iv_delete.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String uuid = (String)v.getTag();
							JSONObject data = new JSONObject();
							// The delete request names the task, the member record uuid and the
							// current user as the one acting.
							data.put("taskId", taskId);
							data.put("uuid", uuid);
							data.put("empNo", Constant.getCurrentUserJid(TaskMembersActivity.this));
							data.put("empName", Constant.getCurrentUserName(TaskMembersActivity.this));
							taskHttpTools.deleteMember(handler, data);
						}
					});
					return view;
				}
				
				/**
				 * Used by the filter to show a subset; memberArr itself is left unchanged.
				 */
				public void updateListView(JSONArray members){
					this.members = members;
					this.notifyDataSetChanged();
				}
			}


	@Override
	protected void initView() {
		setContentView(R.layout.task_members_activity);
		member_add = (ImageView)findViewById(R.id.member_add);
		member_listview = (ListView)findViewById(R.id.member_listview);
		avatarLoader = new LoadUserAvatar(this, Constant.AVATAR);
		query = (EditText) findViewById(R.id.query);
		taskHttpTools = new TaskHttpTools(this);
		member_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TaskMembersActivity.this,GroupContactsActivity.class);
				startActivityForResult(intent, 10);

			}
		});
		query.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The filter is skipped until members are loaded or when the list is empty.
				if(memberArr == null || memberArr.size() == 0){
					return;
				}
				// filter members by name
				JSONArray data = new JSONArray();
				for (int i = 0; i < memberArr.size(); i++) {
					JSONObject member = memberArr.getJSONObject(i);
					// Case-sensitive substring match; empty text matches every name, so clearing
					// the query restores the full list.
					if(member.getString("memberName").contains(s)){
						data.add(member);
					}
				}
				membersAdapter.updateListView(data);
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 10 and a non-null intent are checked, not resultCode.
		if(requestCode == 10 && data != null){
			String[] members = data.getStringArrayExtra("newmembers");
			String[] nicknames = data.getStringArrayExtra("nicknames");
			if(members != null && members.length > 0){
				JSONArray array = new JSONArray();
				// Pairs nicknames[i] with members[i] by index, so both arrays are expected to have
				// the same order and length.
				for (int i = 0; i < nicknames.length; i++) {
					JSONObject obj = new JSONObject();
					obj.put("memberName", nicknames[i]);
					obj.put("member", members[i]);
					array.add(obj);
				}
				JSONObject saveobj = new JSONObject();
				saveobj.put("taskId", taskId);
				// Sends only the task id and the new members; the server replies with the full
				// updated list.
				saveobj.put("memberList", array);
				taskHttpTools.addMember(handler, saveobj);
			} 
		}
	}
	@Override
	protected void initData() {
		String memberstr = getIntent().getStringExtra("memberstr");
		taskId = getIntent().getStringExtra("taskId");
		// initData uses member_listview, so initView must run before it.
		memberArr = JSONArray.parseArray(memberstr);
		
		membersAdapter = new MembersAdapter(memberArr);
		member_listview.setAdapter(membersAdapter);
	
	}


	/**
	 * Refills memberArr in place so later filtering sees the server's list, then points the
	 * adapter back at the full list, which drops any filtered view. A null list leaves everything
	 * unchanged.
	 */
	public void initMember(JSONArray members){
		if(members != null){
			memberArr.clear();
			for (int i = 0; i < members.size(); i++) {
				memberArr.add(members.get(i));
			}
			membersAdapter.members = memberArr;
			membersAdapter.notifyDataSetChanged();
		}
	}
	

	@Override
	public void showPre(View view) {
		
	}
	@Override
	public void showNext(View view) {
		
	}
	@Override
	public void back(View view) {
		// After the base back handling, the result is set so the caller reloads the task
		// identified by taskId.
		super.back(view);
		Intent intent = new Intent();
		intent.putExtra("taskId", taskId);
		setResult(RESULT_OK,intent);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the same result before the base class handles the back key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent();
			intent.putExtra("taskId", taskId);
			setResult(RESULT_OK,intent);
		}
		return super.onKeyDown(keyCode, event);
	}
}
