/*
 * Builds a form for creating a vote and submits it as JSON. It has three rows of toggle buttons
 * with exactly one choice selected per row, an editable list of option rows, and an end-date field
 * that opens a picker. onCreateView must run initDateAndTime before initSubView, because
 * initSubView writes inittopEndDate into the date field. A save click validates the fields through
 * getMyModel and sends the result with ToupRopManager. The reply arrives on mHandler, which clears
 * the sending flag that blocks duplicate saves. At submit time, the tag of each row's selected
 * TextView is read as that row's value.
 */
package com.tc.xty.toup.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jl.jlgtpt.R;
import com.tc.xty.domain.User;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.DateTimePickDialogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class Toup_001Fragment extends Fragment {
	private static String TAG = Toup_001Fragment.class.getSimpleName();
	TextView  mMsg, mActionBack, mActionSave, mActionColse, 
	mActionOpen,mActionAddItem;
	LinearLayout topType;
	LinearLayout isTopMark;
	LinearLayout isComment;
	private ListView lv;
	TextView topEndDate;
	TextView status;
	EditText mApplyMan,top,topName;
	List<JSONObject> tripTypes = new ArrayList<JSONObject>();
	private MyAdapter adapter=null;
	/**
	 * Backs the option ListView. The add-item button rebuilds it from the on-screen rows so that
	 * typed text survives when the adapter is replaced.
	 */
	private ArrayList<JSONObject> itemList=null;
	
	TextView topTypeSelected;
	TextView isTopMarkSelected;
	TextView isCommentSelected;
	/**
	 * Default end-date text: today's date in the "yyyy年MM月dd日" pattern, followed directly by the
	 * end time with no space.
	 */
	private String inittopEndDate;
	/**
	 * Empty means idle. It holds "go" while a save request is pending and is reset when a
	 * what==200 reply is handled.
	 */
	private String sending="";
	// ***************************handler****************************//
	final Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String message="";
			if (msg.what == 200) {
				try {
					// Cleared before parsing, so a malformed reply still lets the user save again.
					sending="";
					JSONObject obj = (JSONObject) msg.obj;
					message= obj.getString("message");
					boolean result = obj.getBoolean("success");
					if (result){
						Bundle bundle = new Bundle();
						bundle.putString("message", message);
						Intent intent = new Intent(getActivity(), Toup_000Activity.class);
						// CLEAR_TOP brings an existing Toup_000Activity to the front and removes
						// the activities above it, so the saved form is not left on the back
						// stack.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						ToupUtil.showMessage(getActivity(), message);
					}
				} catch (JSONException e) {
				}
				ToupUtil.showMessage(getActivity(), message);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.toup_001__fragment, container, false);
		top =(EditText) view.findViewById(R.id.toup_001_top);
		// The tag is the record id sent as touP001Id; "" marks a new vote. getMyModel calls
		// toString on it, so it must stay non-null.
		top.setTag("");
		topName =(EditText) view.findViewById(R.id.toup_001_topName);
		lv =(ListView) view.findViewById(R.id.toup_001_lv);
		topEndDate=(TextView) view.findViewById(R.id.toup_001_topEndDate);
		topType =(LinearLayout) view.findViewById(R.id.toup_001_topType);
		isTopMark =(LinearLayout) view.findViewById(R.id.toup_001_isTopMark);
		isComment =(LinearLayout) view.findViewById(R.id.toup_001_isComment);
		status  =(TextView) view.findViewById(R.id.toup_001_status);
		
		// Only the end time is used. "1700" becomes "17:00", giving something like
		// "yyyy年MM月dd日17:00".
		initDateAndTime("0800", "1700");
		initSubView(view);
		initBaseData();
		return view;
	}
	
    private void initBaseData(){
    	try {
    		// Each label is both the shown text and the tag, so the tag string is what gets
    		// submitted.
    		showListSelect1(new String[] { "单选","多选" });
    		showListSelect2(new String[] { "记名","不记名" });
    		showListSelect3(new String[] { "允许","不允许" });
    		
    		itemList= new ArrayList<JSONObject>();
    		// Starts with four empty options, hinted 选项1 to 选项4 (i runs 1..4).
    		for (int i = 1; i <5; i++) {
    			String itemHint="选项"+i;
        		JSONObject item = new JSONObject();
        		item.put("touP002Id", "");
        		item.put("item", "");
        		item.put("itemHint", itemHint);
        		itemList.add(item);
    		}
    		
    		adapter= new MyAdapter(getActivity(),R.layout.toup_001__fragment,itemList);
    		lv.setAdapter(adapter);
    		// Expands the ListView to its full content height. Option values are later read from
    		// lv's child views, and only rows that are laid out exist as children.
    		adapter.setListViewHeightBasedOnChildren(lv);
    		sending="";
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
	//**input date and time**//
    private void initDateAndTime(String timeStart,String timeEnd) {
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
		Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
		String curDateStr = sdf.format(curDate);
		// Both strings must have at least four characters in HHmm form, or substring throws.
		String start_hour = timeStart.substring(0, 2);
		String start_minute = timeStart.substring(2, 4);
		String end_hour = timeEnd.substring(0, 2);
		String end_minute = timeEnd.substring(2, 4);

		String time = end_hour + ":" +end_minute;
		inittopEndDate=curDateStr+time;
	}
    
	/**
	 * Adds one toggle TextView per label to topType and selects the first one. A null array adds
	 * nothing, which leaves topTypeSelected null.
	 */
	private void showListSelect1(String contents[]) throws JSONException {
		int NumList = contents == null ? 0 : contents.length;
		for (int i = 0; i < NumList; i++) {
			String name =  contents[i];
			String cod =  contents[i];
			TextView view = new TextView(getActivity());
			view.setTag(cod);
			view.setText(name);
			view = initTextViewStyle(view);
			view = setUpTextViewNormalStyle(view);
			if (i == 0) {// 默认选中第一个按钮
				view = setUpTextViewSelectedStyle(view);
				topTypeSelected = view;
			}
			topType.addView(view);
			// Set again on each pass, with each call replacing the last. The container ends up
			// with one listener that consumes touches reaching the container itself.
			topType.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			view.setOnClickListener(new Btn1OnClickListener(view));
		}
	}
	
	/**
	 * Same pattern as showListSelect1, for the isTopMark row and isTopMarkSelected.
	 */
	private void showListSelect2(String contents[]) throws JSONException {
		int NumList = contents == null ? 0 : contents.length;
		for (int i = 0; i < NumList; i++) {
			String name = contents[i];
			String cod =  contents[i];
			TextView view = new TextView(getActivity());
			view.setTag(cod);
			view.setText(name);
			view = initTextViewStyle(view);
			view = setUpTextViewNormalStyle(view);
			if (i == 0) {// 默认选中第一个按钮
				view = setUpTextViewSelectedStyle(view);
				isTopMarkSelected = view;
			}

			isTopMark.addView(view);
			isTopMark.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

			view.setOnClickListener(new Btn2OnClickListener(view));
		}
	}
	
	/**
	 * Same pattern, for the isComment row and isCommentSelected.
	 */
	private void showListSelect3(String contents[]) throws JSONException {
		int NumList = contents == null ? 0 : contents.length;
		for (int i = 0; i < NumList; i++) {
			String name =contents[i];
			String cod = contents[i];
			TextView view = new TextView(getActivity());
			view.setTag(cod);
			view.setText(name);
			view = initTextViewStyle(view);
			view = setUpTextViewNormalStyle(view);
			if (i == 0) {// 默认选中第一个按钮
				view = setUpTextViewSelectedStyle(view);
				isCommentSelected = view;
			}
			isComment.addView(view);
			isComment.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			view.setOnClickListener(new Btn3OnClickListener(view));
		}
	}

	/**
	 * Requests info for the end date shown. With a null top tag, op 3 returns without a request
	 * and op 2 is sent as 1; for example, topId null and op 2 call getToup_001Info with op1 = 1.
	 */
	public void findData(int op) {
		String topEndDateString = topEndDate.getText().toString();
		String topId =  (String) top.getTag();
		int op1 =op;
		if (topId ==null && op==3) {
			return;
		} else {
			if (topId ==null &&op==2) {
				op1 =1;
			}
		}
		ToupRopManager vm = new ToupRopManager(getActivity());
		String jid = Constant.getCurrentUserJid(getActivity());
		vm.getToup_001Info(mHandler, jid, topEndDateString, op1);
	}
	/**
	 * Single-choice toggle for the isComment row. It restyles the previous selection as normal and
	 * then marks the clicked view; btnView and v are the same view, since the listener is attached
	 * to it.
	 */
	class Btn3OnClickListener implements View.OnClickListener {
		TextView btnView;
		public Btn3OnClickListener(TextView view) {
			btnView = view;
		}
		@Override
		public void onClick(View v) {
			setUpTextViewNormalStyle(isCommentSelected);
			isCommentSelected = (TextView) v;
			setUpTextViewSelectedStyle(btnView);
		}
	}
	/**
	 * Same single-choice toggle for the isTopMark row.
	 */
	class Btn2OnClickListener implements View.OnClickListener {
		TextView btnView;
		public Btn2OnClickListener(TextView view) {
			btnView = view;
		}
		@Override
		public void onClick(View v) {
			setUpTextViewNormalStyle(isTopMarkSelected);
			isTopMarkSelected = (TextView) v;
			setUpTextViewSelectedStyle(btnView);
		}
	}
	/**
	 * Same single-choice toggle for the topType row.
	 */
	class Btn1OnClickListener implements View.OnClickListener {
		TextView btnView;
		public Btn1OnClickListener(TextView view) {
			btnView = view;
		}
		@Override
		public void onClick(View v) {
			setUpTextViewNormalStyle(topTypeSelected);
			topTypeSelected = (TextView) v;
			setUpTextViewSelectedStyle(btnView);
		}
	}

	/**
	 * Margins are in pixels, 3px on every side, and both the view and its text are centered.
	 */
	private TextView initTextViewStyle(TextView view) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		int blank = 3;
		lp.setMargins(blank, blank, blank, blank);
		view.setLayoutParams(lp);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.rgb(105, 105, 105));
		view.setTextSize(13f);
		return view;
	}

	/**
	 * Unselected look: grey text on the normal button background. It is also used to clear the
	 * previous selection.
	 */
	private TextView setUpTextViewNormalStyle(TextView view) {
		view.setTextColor(Color.rgb(105, 105, 105));
		view.setBackgroundResource(R.drawable.bg_h_vacation_btn);
		return view;
	}

	private TextView setUpTextViewSelectedStyle(TextView view) {
		view.setTextColor(Color.WHITE);
		view.setBackgroundResource(R.drawable.bg_h_vacation_tag_blue);
		return view;
	}

	/**
	 * Back finishes the host activity. The save, close, open and add-item bars share one
	 * SubmitBtnOnClickListener, which branches on the clicked view's id.
	 */
	private void initSubView(View view) {
		mMsg = (TextView) view.findViewById(R.id.toup_001_msg);
		mActionBack = (TextView) view.findViewById(R.id.toup_001_action_back);
		mActionBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		mActionSave = (TextView) view.findViewById(R.id.toup_001_save_bar);
		mActionSave.setOnClickListener(new SubmitBtnOnClickListener());

		mActionColse = (TextView) view.findViewById(R.id.toup_001_close_bar);
		mActionColse.setOnClickListener(new SubmitBtnOnClickListener());

		mActionOpen = (TextView) view.findViewById(R.id.toup_001_open_bar);
		mActionOpen.setOnClickListener(new SubmitBtnOnClickListener());
		
		// add item
		mActionAddItem = (TextView) view.findViewById(R.id.toup_001_addItem_bar);
		mActionAddItem.setOnClickListener(new SubmitBtnOnClickListener());

		topEndDate.setText(inittopEndDate);
		// The picker is seeded with the initial default rather than the current field text, and it
		// writes the chosen value back into topEndDate.
		topEndDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						getActivity(), inittopEndDate);
				dateTimePicKDialog.dateTimePicKDialog(topEndDate);
			}
		});
		
	}
	
	class SubmitBtnOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Reads the current values, tags and hints from every row first, then appends one
			// blank row and rebuilds the adapter. With 4 rows the new hint is 选项5.
			if (v.getId() == R.id.toup_001_addItem_bar) {
				try {
					itemList= new ArrayList<JSONObject>();
					for (int i = 0; i <lv.getChildCount(); i++) {
						LinearLayout rowView=(LinearLayout) lv.getChildAt(i);
						EditText item=(EditText) rowView.findViewById(R.id.toup_001_item);
						String touP002Id=item.getTag().toString();
						String itemValue=item.getText().toString();
						String itemHint=item.getHint().toString();
						JSONObject jo = new JSONObject();
						jo.put("touP002Id", touP002Id);
						jo.put("item", itemValue);
						jo.put("itemHint", itemHint);
						itemList.add(jo);
					}
		    		String itemHint="选项"+(itemList.size()+1);
		    		JSONObject jo = new JSONObject();
		    		jo.put("touP002Id", "");
		    		jo.put("item", "");
		    		jo.put("itemHint",itemHint);
		    		itemList.add(jo);
		    		adapter = new MyAdapter(getActivity(), R.layout.toup_001__fragment,itemList);
		    		lv.setAdapter(adapter);
		    		adapter.setListViewHeightBasedOnChildren(lv);
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
			if (v.getId() == R.id.toup_001_save_bar) {
				// A pending save, shown by a non-empty sending, blocks a second request until the
				// handler resets the flag.
				if (!"".equals(sending)) {
					ToupUtil.showMessage(getActivity(),"系统哥正在处理,请稍后...");
					return;
				}
				JSONObject jo = getMyModel();
				if (jo== null) {
					return;
				}
				try {
					// 执行保存
					sending="go";
					ToupRopManager vm = new ToupRopManager(getActivity());
					vm.saveToup_001Info(mHandler, jo);
				} catch (Exception e) {
				}
			}
			
		}

		/**
		 * Checks the topic, content, at least one non-empty option and the end date, in that
		 * order. The first failure shows a message and returns null, which stops the save. A
		 * JSONException instead returns a partly filled object.
		 */
		private JSONObject getMyModel() {
			JSONObject jo = new JSONObject();
			try {
				String touP001Id=top.getTag().toString();
				String topString = top.getText().toString();
				if (topString == null || topString.trim().equals("")) {
					ToupUtil.showMessage(getActivity(), "投票主题不能为空");
					return null;
				}
				String topNameString = topName.getText().toString();
				if (topNameString == null || topNameString.trim().equals("")) {
					ToupUtil.showMessage(getActivity(), "投票内容不能为空");
					return null;
				}
				JSONArray ja = new JSONArray();
				for (int i = 0; i <lv.getChildCount(); i++) {
					LinearLayout rowView=(LinearLayout) lv.getChildAt(i);
					EditText item=(EditText) rowView.findViewById(R.id.toup_001_item);
					String touP002Id=item.getTag().toString();
					String itemValue=item.getText().toString();
					// Blank option rows are dropped, so only filled options are sent, each with
					// its row's touP002Id tag.
					if (itemValue != null && !"".equals(itemValue)) {
						JSONObject jo3 = new JSONObject();
						jo3.put("touP002Id", touP002Id);
						jo3.put("item", itemValue);
						ja.put(jo3);
					}
				}
				if(ja.length()==0) {
					ToupUtil.showMessage(getActivity(), "投票选项不能为空");
					return null;
				}
				
				String topEndDateString = topEndDate.getText().toString();
				if (topEndDateString == null || topEndDateString.trim().equals("")) {
					ToupUtil.showMessage(getActivity(), "截止时间不能为空");
					return null;
				}
				// Converts the display text to a timestamp string, for example "yyyy年MM月dd日17:00"
				// becomes "yyyy-MM-dd 17:00:00".
				topEndDateString = topEndDateString.replace("年", "-");
				topEndDateString = topEndDateString.replace("月", "-");
				topEndDateString = topEndDateString.replace("日", " ");
				topEndDateString = topEndDateString + ":00";

				// Each selected TextView is non-null only if its showListSelect call received at
				// least one label.
				String topType = (String) topTypeSelected.getTag();
				String isTopMark = (String) isTopMarkSelected.getTag();
				String isComment = (String) isCommentSelected.getTag();
				String status1 = status.getText().toString();
				// An empty status field defaults to 投票中.
				if (status1 == null || status1.equals(""))
					status1 = "投票中";

				String isRcmm = "不允许";

				jo.put("touP001Id", touP001Id);
				jo.put("top", topString);
				jo.put("topName", topNameString);
				jo.put("itemList", ja);
				jo.put("topEndDate", topEndDateString);
				jo.put("topType", topType);
				jo.put("isTopMark", isTopMark);
				jo.put("isComment", isComment);
				jo.put("isRcmm", isRcmm);
				jo.put("status", status1);

				User user = Constant.getCurrentUser(getActivity());
				jo.put("compId", user.getCompId());
				jo.put("compName", user.getCompanyName());
				jo.put("cretEmpId", user.getJid());
				jo.put("cretEmp", user.getName());
				jo.put("updEmp","");
				// The same option array is sent under both itemList and tp002listvo.
				jo.put("tp002listvo", ja);
			} catch (JSONException e) {
			}
			return jo;
		}
	}
	
	/**
	 * Renders each option JSONObject as an editable row inflated from item_toup_001_select.
	 */
	class MyAdapter extends ArrayAdapter<JSONObject> {

		private int mLayoutID = 0;

		public MyAdapter(Context context, int textViewResourceId,
				List<JSONObject> objects) {
			super(context, textViewResourceId, objects);
			this.mLayoutID = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 获取当前项的实例
			JSONObject item = getItem(position);
			ViewHolder holder; // 用于复用
			// A recycled convertView reuses the EditText cached in its ViewHolder instead of
			// calling findViewById again.
			if (convertView == null) {
				 //为每个子项加载设计的布局
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_toup_001_select,null);
				holder = new ViewHolder();
				holder.item = (EditText) convertView.findViewById(R.id.toup_001_item); 
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				// The row's tag carries touP002Id and its hint carries itemHint; the submit and
				// add-item code read both back from the view.
				holder.item.setTag(item.getString("touP002Id"));
				holder.item.setText(item.getString("item"));
				holder.item.setHint(item.getString("itemHint"));

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
		class ViewHolder {
			EditText item;
		}
		/**
		 * Sums each row's measured height plus the dividers between rows. For 4 rows of 100px with
		 * 1px dividers, that is 400 + 1 × 3 = 403px.
		 */
		public void setListViewHeightBasedOnChildren(ListView listView) {
			// 获取ListView对应的Adapter
			ListAdapter listAdapter = listView.getAdapter();
			if (listAdapter == null) {
				return;
			}

			int totalHeight = 0;
			for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				// Passing 0, 0 means UNSPECIFIED measure specs, so each row reports its natural
				// height.
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);
		}
		
	}
	
}
