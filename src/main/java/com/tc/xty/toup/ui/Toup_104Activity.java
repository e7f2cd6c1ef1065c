/*
 * Shows one poll's topic together with its likes and comments, and lets the user like, comment,
 * reply and delete a comment. The poll id comes from the intent, and ToupRopManager sends each
 * request, replying through mHandler. Each successful reply rebuilds the like label, the comment
 * count and the comment list through initview. A reply is told apart from a new comment by the
 * comment box hint. Tapping a row's name puts that row's details into the userNo_p, touP102Id_p
 * and userId_p fields, and send reads those fields when building a reply.
 */
package com.tc.xty.toup.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jl.jlgtpt.R;
import com.tc.xty.domain.User;
import com.tc.xty.utils.Constant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Toup_104Activity  extends Activity implements View.OnClickListener{
	private  static  String  TAG=  Toup_104Activity.class.getSimpleName(); 

	TextView mMsg;
	TextView mActionBack;
	TextView mActionAddItem;
	private TextView top;
	private TextView status;
	private TextView zan_bar;//赞 
	private TextView pingl_bar;//评论,
	private EditText comments;//评论内容
	private TextView send_bar;//发送
	private ListView lv_comments;//评论
	private String touP001Id;
	/**
	 * Text read from the comment box at the moment send is tapped. getPLjson checks it for
	 * blankness.
	 */
	private String commentsStr;
	private MyAdapterPL adapterPL;

	private ArrayList<JSONObject> itemList_PL;
	/**
	 * The hint from the layout, captured in init. Send compares the current hint to it: any
	 * difference means the user is replying to someone.
	 */
	private String commentsHintStr ="";
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.toup_104__activity);
		
		init();
		 
		dodspy();
	} 
 
	private void init() { 
		mMsg = (TextView) findViewById(R.id.toup_104_msg);
		mActionBack = (TextView) findViewById(R.id.toup_104_action_back);
		mActionBack.setOnClickListener(new View.OnClickListener() {
			  @Override
				public void onClick(View v) {
					finish();
				}
			});
		 
		top      = (TextView) findViewById(R.id.toup_104_top);
		status      = (TextView) findViewById(R.id.toup_104_status);
		zan_bar      = (TextView) findViewById(R.id.toup_104_zan_bar);
		zan_bar.setOnClickListener(this);
		pingl_bar      = (TextView) findViewById(R.id.toup_104_pingl_bar);
		pingl_bar.setOnClickListener(this);
		comments      = (EditText) findViewById(R.id.toup_104_comments);
		send_bar      = (TextView) findViewById(R.id.toup_104_send_bar);
		send_bar.setOnClickListener(this);
		lv_comments      = (ListView) findViewById(R.id.toup_104_lv_comments);
		// The hint is read before any row click changes it, so it holds the layout's original
		// wording.
		commentsHintStr =  comments.getHint().toString();
	}
	 
	private void dodspy() {  
		Bundle b =getIntent().getExtras(); 
		touP001Id = b.getString("touP001Id");  
		initBaseData();
	}
	// ------------ 以下开始进行涉及到服务器数据的操作 --------------------------//
	final Handler mHandler = new Handler() { 
		// Handles codes 200, 201, 202 and 500. Codes 200–202 toast the server message on failure,
		// and 201/202 also toast it on success; 500 is silent. Every success rebuilds the view,
		// and a JSONException drops the reply without any change.
		public void handleMessage(Message msg) { 
			super.handleMessage(msg);
			JSONObject map ;
			String message ;
			if (msg.what == 200) {
				try {
					map = (JSONObject) msg.obj; 
					message = map.getString("message");
					boolean success = map.getBoolean("success");  
					if (!success) { 
						ToupUtil.showMessage(getApplicationContext(), message); 
					}else{ 
						initview(map); //格式化数据
					}
								
				} catch (JSONException e) {  
				}
			} 
			else if (msg.what == 201) {
				try {
					map = (JSONObject) msg.obj;  
					message = map.getString("message");
					boolean success = map.getBoolean("success");  
					if (!success) { 
						ToupUtil.showMessage(getApplicationContext(), message); 
					}else{
						ToupUtil.showMessage(getApplicationContext(), message);  
						initview(map); //格式化数据
					}
								
				} catch (JSONException e) {  
				}
			}
			
			else if (msg.what == 202) {
				try {
					map = (JSONObject) msg.obj;  
					message = map.getString("message");
					boolean success = map.getBoolean("success");  
					if (!success) { 
						ToupUtil.showMessage(getApplicationContext(), message); 
					}else{
						ToupUtil.showMessage(getApplicationContext(), message);  
						initview(map); //格式化数据
					}
								
				} catch (JSONException e) {  
				}
			}
			else if (msg.what == 500) {
				try {
					map = (JSONObject) msg.obj;   
					boolean success = map.getBoolean("success");  
					if (success) { 
						initview(map); //格式化数据
					}  
				} catch (JSONException e) {  
				}
			} 
		};
		// Reads values.values. The topic text goes into top, and isComment is shown only as the
		// hint of status.
		private void initview(JSONObject map) throws JSONException {
			JSONObject values = map.getJSONObject("values");
			JSONObject values2 = values.getJSONObject("values");
			JSONObject tp001vo = values2.getJSONObject("tp001vo");  
			JSONArray tp102listvo = values2.getJSONArray("tp102listvopl"); 
			// An empty string means the current user has not liked the poll. Otherwise it is the
			// user's like record id, and the like label offers to cancel.
			String  mytp102id = values2.getString("mytp102id");  
			int tp102zansize = values2.getInt("tp102zansize");  
			
			top.setText(tp001vo.getString("top")); //主题 
			status.setHint(tp001vo.getString("isComment"));//有权限对主题评论 
			
			initComments(tp102listvo,mytp102id,tp102zansize);
			
		} 
		
		// Adds the user's like id and the like count to every comment row, then refreshes the
		// counters and the list from the new data.
		private void initComments(JSONArray tp102listvo, String mytp102id, int tp102zansize)  throws JSONException {
			  
			itemList_PL = new ArrayList<JSONObject>();
			int l=tp102listvo.length();
			for (int i = 0; i < l; i++) {
				JSONObject js = (JSONObject) tp102listvo.get(i); 
				js.put("mytp102id",  mytp102id) ;// 当前用户有赞
				js.put("tp102zansize",  tp102zansize) ;//赞数   
				itemList_PL.add(js); 
			}   
			// Clears the typed text after each refresh but keeps the hint, so reply mode lasts
			// until the comment bar is tapped.
			comments.setText("") ;
			zan_bar.setTag(mytp102id);
			zan_bar.setText("赞("+ tp102zansize+")");
			// Example: with 5 likes and a non-empty id the label reads "赞(5),取消"; with an empty id
			// it reads "赞(5)".
			if(!"".equals(mytp102id)){
				zan_bar.setText("赞("+ tp102zansize+"),取消"); 
			}
			pingl_bar.setText("评论("+itemList_PL.size()+")");
			
			adapterPL = new MyAdapterPL(getBaseContext(),  R.layout.toup_104__activity, itemList_PL);
			 
			lv_comments.setAdapter(adapterPL);   
			// Runs after setAdapter so it works on the rows just supplied.
			new ToupUtil().setListViewHeightBasedOnChildren(lv_comments);
		}
	};
	 
	
	private void initBaseData() {
		try {
			// A failure while starting the load is only printed, and the screen keeps its empty
			// layout.
			new ToupRopManager(getBaseContext()).getToup_102Info(mHandler, touP001Id);
		} catch (Exception e) {
			e.printStackTrace();
		}   
	} 
	
	//--------------- 以下为页面元素点击事件 -------------------------//
	@Override
	public void onClick(View v) {
		// Any exception in these branches is swallowed, so a failed tap does nothing visible.
		try{
			if(v.getId() ==R.id.toup_104_zan_bar){
				// Depends on zan_bar's tag, which is set only by initComments. Before the first
				// successful load, getZanjson throws and the tap is ignored.
				new ToupRopManager(getBaseContext()).toup_002zan(mHandler, getZanjson());  
			}else if(v.getId() ==R.id.toup_104_pingl_bar){
				//发表评论 
				comments.setHint(commentsHintStr);
				// Together with restoring the original hint, this switches the box back to writing
				// a new comment rather than a reply.
				send_bar.setTag("");
				
			}else if(v.getId() ==R.id.toup_104_send_bar){
				// 发送：提示语不是原提示语时为回复
				commentsStr = comments.getText().toString();
				// Returns null and shows a toast when the text is blank, so nothing is sent.
				JSONObject json = getPLjson();
				if(json != null){
					// Reply fields are added only while the hint differs from the original. They
					// come from the last row whose name was tapped.
					if(!commentsHintStr.equals(String.valueOf(comments.getHint()))) getPLjsonHF(json);
					new ToupRopManager(getBaseContext()).toup_002send(mHandler, json);
				}
			}
		}catch(Exception e){
		}
		
	}
 
    /**
     * Sends the user's current like id, or an empty string, together with the poll id and the
     * current user's jid and name.
     */
    private JSONObject getZanjson() throws JSONException{
    	JSONObject json = new JSONObject();
    	json.put("mytp102id" , zan_bar.getTag().toString());
    	json.put("touP001Id", this.touP001Id); 
    	User user = Constant.getCurrentUser(getBaseContext());
		json.put("IPAddress",     "" )  ;//IP  string
		json.put("zhan",     "点赞" )  ;//状态  点赞，评论
		json.put("comments",     "点赞" )  ;//评论 string
		json.put("userId",  user.getJid());
		json.put("userNo",    user.getName())   ; //人员编号  string
		return json;
    }
    
    /**
     * Rejects null or whitespace-only text. The body sent is the box's current text, not a trimmed
     * copy.
     */
    private JSONObject getPLjson() throws JSONException{
    	 
		if(commentsStr ==null || "".equals(commentsStr.trim())){
			ToupUtil.showMessage(getApplicationContext(), "您还没写评论呢..."); 
			return null ;
		}
    	JSONObject json = new JSONObject();
    	json.put("touP001Id", this.touP001Id); 
    	User user = Constant.getCurrentUser(getBaseContext());
		json.put("IPAddress",     "" )  ;//IP  string
		json.put("zhan",     "评论" )  ;//状态  点赞，评论
		json.put("comments",     comments.getText().toString() )  ;//评论 string
		json.put("userId",  user.getJid());
		json.put("userNo",    user.getName())   ; //人员编号  string
		return json;
    }
    
    /**
     * Adds the three reply fields to the given object in place. The caller relies on that change,
     * not on the return value.
     */
    private JSONObject getPLjsonHF(JSONObject json) throws JSONException{  
		json.put("userNo_p",     userNo_p )  ;//跟随评论(回复评论)返回的人员编号  评论人   
		json.put("touP102Id_p",     touP102Id_p )  ;//回复评论  评论id
		json.put("userId_p",      userId_p )  ;//回复评论人 的 人员编号 
		return json;
    }
	
	/**
	 * Set by tapping a row's name and kept until another row is tapped. send reads them only in
	 * reply mode.
	 */
	private String userNo_p;
	private String touP102Id_p;
	private String userId_p;
	/**
	 * Set by a long press on a comment and read later by the delete dialog's confirm button.
	 */
	private String touP102Id; //删除评论 使用
	
	/**
	 * Renders each comment as its author (or "author 回复: target"), time and text, and wires the
	 * name tap and the text long press.
	 */
	class MyAdapterPL extends ArrayAdapter<JSONObject> {
		public MyAdapterPL(Context context, int textViewResourceId,
				List<JSONObject> objects) {
			super(context, textViewResourceId, objects);
		}
	 
		@Override
		public View getView(final int position,  View convertView, ViewGroup parent) {
			View view = convertView;
			JSONObject item = getItem(position);
			ViewHolder holder;
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				view = inflater.inflate(R.layout.item_toup_002_list_comments, null);
				holder = new ViewHolder();
				 
				holder.userNo    = (TextView) view.findViewById(R.id.toup_userNo);
				holder.cretTime  = (TextView) view.findViewById(R.id.toup_cretTime);
				holder.comments      = (TextView) view.findViewById(R.id.toup_comments);
				view.setTag(holder);
			} else { 
				holder = (ViewHolder) view.getTag();
			}

			try{
			 
				 holder.userNo.setText(item.getString("userNo") + "说");
				 //有被回复人时显示为回复
				 String userNo_p = item.getString("userNo_p");
				 // The literal "null" is also rejected, because org.json's getString turns a JSON
				 // null into that string.
				 if(userNo_p!=null && !userNo_p.equals("") && !userNo_p.equals("null") ){
					 holder.userNo.setText(item.getString("userNo") + "回复:" + userNo_p);
				 }
				 
				 holder.cretTime.setText(item.getString("cretTimeF")  );
				 holder.comments.setTag(item.getString("touP102Id"));
				 holder.comments.setText(item.getString("comments"));
				 // Listeners are re-created on each bind so a recycled row acts on its current
				 // position.
				 holder.userNo.setOnClickListener(new OnItemChildClickListener(holder.userNo, position));
				 holder.comments.setOnLongClickListener(new OnLongClickListenerOne(position));
			}catch(Exception e){
				e.printStackTrace();
			} 
			return view;
		} 
		
		/**
		 * Tapping a name puts the box into reply mode by changing its hint to "回复<name>:" and
		 * storing that comment's author, id and user id.
		 */
		private class OnItemChildClickListener implements View.OnClickListener {
			private TextView texv;
			private int position;  
			
			public OnItemChildClickListener(TextView texv,int position) {
				this.texv= texv;
				this.position = position; 
			}
			@Override
			public void onClick(View v) { 
				 //点击 层级，如：我说，回复某某某
				try {
					JSONObject item = getItem(position);
					comments.setHint("回复"+item.getString("userNo")+":");
					userNo_p = item.getString("userNo"); //--回复的人员编号，前台显示需要
					touP102Id_p = item.getString("touP102Id");
					userId_p = item.getString("userId"); //--回复人 id
				} catch (Exception e) {
					e.printStackTrace();
				}  
			} 
		} 
		/**
		 * Returns true so the long press is consumed. If the id cannot be read, the previously
		 * stored touP102Id stays and the dialog still opens.
		 */
		private class OnLongClickListenerOne implements View.OnLongClickListener {
			private int position; 

			public OnLongClickListenerOne(int position) { 
				this.position = position; 
			}

			@Override
			public boolean onLongClick(View v) { 

				JSONObject item = getItem(position);
				try{
					touP102Id = item.getString("touP102Id"); //删除评论 
					  
				}catch(JSONException e){  
					e.printStackTrace();
				} 
				showDeleteMessage();
				return true;
			}

		}
 


	}
	
	/**
	 * Built on the activity context, which AlertDialog needs. Confirm sends only the comment id
	 * and the poll id through the same send call used for new comments; 返回 simply closes the
	 * dialog.
	 */
	private void showDeleteMessage() { 
		new AlertDialog.Builder(this).setTitle("系统提示").setMessage("删除评论？")
		  .setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮
			  @Override
			   public void onClick(DialogInterface dialog, int which) { 
				try { 
					JSONObject json = new JSONObject(); 
					json.put("touP102Id", touP102Id); //删除评论 
					json.put("touP001Id", touP001Id); 
					new ToupRopManager(getBaseContext()).toup_002send(mHandler, json);
				} catch (JSONException e) { 
					e.printStackTrace();
				} 
				  
		   } 
		  }).setNegativeButton("返回",new DialogInterface.OnClickListener() {//添加返回按钮
			   @Override
			   public void onClick(DialogInterface dialog, int which) {
			   }
		  }).show();
	}
	
	/**
	 * getView fills only userNo, cretTime and comments; the other fields are never assigned.
	 */
	class ViewHolder {
		TextView   userNo;  //string人员编号
		TextView   userId;  //id
		TextView   cretTime;//时间
		TextView  touP001Id;
		TextView  comments;
		TextView zhan ;//状态  点赞，评论
		TextView IPAddress   ;		//string  IP
		TextView  touP102Id;     //挂靠到被评论的id
		TextView  touP102Id_p;
		TextView  userNo_p;
		TextView  userId_p;
	}
}
