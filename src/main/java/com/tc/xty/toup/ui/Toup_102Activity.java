/*
 * Shows and edits one vote record whose id arrives in the Intent extra "touP001Id". onCreate
 * builds three option rows and asks ToupRopManager to fetch the record; the answer comes back
 * through mHandler, and initview fills the form and the read-only item list from it. The save bar
 * collects the form in getMyModel and sends it as an update, while the close and open bars send
 * the record id with a new status text. After every handler message the status text decides which
 * of the three bars are visible, and the three "...Selected" fields carry the chosen option of
 * each row from the click listeners to getMyModel.
 */
package com.tc.xty.toup.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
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

/**
 * 投票信息维护
 * 
 * @see android.app.Activity
 */
public class Toup_102Activity extends Activity implements View.OnClickListener {
	private static String TAG = Toup_102Activity.class.getSimpleName();
	TextView mMsg, mActionBack, mActionColse, mActionSave, mActionOpen;
	LinearLayout topType, isTopMark, topTypet, isComment;
	/**
	 * The option currently highlighted in each of the three rows; getMyModel sends their tags, so
	 * each must be set before the save bar is used.
	 */
	TextView topTypeSelected, isTopMarkSelected, isCommentSelected, status;
	TextView topt, topEndDate;
	/**
	 * touP001Id is the record key taken from the Intent extras; inittopEndDate is the default
	 * deadline text that initDateAndTime builds and the date picker starts from.
	 */
	private String touP001Id, inittopEndDate;
	EditText top, topName;
	private ListView lv;
	private MyAdapter adapter;
	/**
	 * Rebuilt from the response each time initview runs and backs MyAdapter.
	 */
	private ArrayList<JSONObject> itemList;
	List<JSONObject> tripTypes = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toup_102__activity);
		topt = (TextView) findViewById(R.id.toup_102_topt);
		top = (EditText) findViewById(R.id.toup_102_top);
		// An empty tag until initview sets the record id, which the close and open actions read
		// back from this view.
		top.setTag("");
		topName = (EditText) findViewById(R.id.toup_102_topName);

		lv = (ListView) findViewById(R.id.toup_102_lv);
		topEndDate = (TextView) findViewById(R.id.toup_102_topEndDate);
		topTypet = (LinearLayout) findViewById(R.id.toup_102_topTypet);
		topType = (LinearLayout) findViewById(R.id.toup_102_topType);
		isTopMark = (LinearLayout) findViewById(R.id.toup_102_isTopMark);
		isComment = (LinearLayout) findViewById(R.id.toup_102_isComment);
		status = (TextView) findViewById(R.id.toup_102_status);
		// Must run before initSubView, which shows inittopEndDate in topEndDate and hands it to
		// the date picker.
		initDateAndTime("0800", "1700");

		initSubView();
		// Runs last, so the option buttons already exist when the fetch answer reaches initview
		// and looks them up by tag.
		initBaseData();
	}

	private void initBaseData() {
		try {
			// Builds the buttons before the fetch, since initview finds the option to highlight
			// among them; if the Intent has no extras, bundle is null, the exception is caught and
			// no fetch is sent, so the form keeps its defaults.
			showListSelect1(new String[] { "单选", "多选" });
			showListSelect2(new String[] { "记名", "不记名" });
			showListSelect3(new String[] { "允许", "不允许" });
			Bundle bundle = getIntent().getExtras();
			touP001Id = bundle.getString("touP001Id");
			ToupRopManager rop = new ToupRopManager(getBaseContext());
			// The answer arrives later as a Message on mHandler, not as a return value.
			rop.getToup_002Info(mHandler, touP001Id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the hours and minutes of the second argument reach the result: the called value "1700"
	 * yields today's date in the pattern followed directly by "17:00", with no space between them.
	 */
	private void initDateAndTime(String timeFirst, String timeSecond) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
		String dates = formatter.format(new Date());

		String start_hour = timeFirst.substring(0, 2);
		String start_minute = timeFirst.substring(2, 4);
		String end_hour = timeSecond.substring(0, 2);
		String end_minute = timeSecond.substring(2, 4);
		String time = end_hour + ":" + end_minute;
		inittopEndDate = dates + time;
	}

	/**
	 * The record sits two "values" levels deep: tp001vo holds the header fields and tp002listvo
	 * the item rows; a missing key throws JSONException, which the handler catches and ignores.
	 */
	private void initview(JSONObject json) throws JSONException {
		JSONObject values = json.getJSONObject("values");
		JSONObject values2 = values.getJSONObject("values");
		JSONObject tp001vo = values2.getJSONObject("tp001vo");
		JSONArray tp002listvo = values2.getJSONArray("tp002listvo");

		topt.setText(tp001vo.getString("top"));
		top.setText(tp001vo.getString("top"));
		top.setTag(touP001Id);

		topName.setText(tp001vo.getString("topName"));
		topEndDate.setText(tp001vo.getString("topEndDate"));
		// A value matching no button's tag falls back to the last button of the row, as
		// getTextView does, so an unknown type highlights the final option.
		TextView topTypeS = getTextView(topType, tp001vo.getString("topType"));
		// Resets the earlier choice before the new one is marked, so only one button in the row
		// looks selected.
		setUpTextViewNormalStyle(topTypeSelected);
		topTypeSelected = setUpTextViewSelectedStyle(topTypeS);
		topType.setBackgroundColor(Color.parseColor("#E1E0DE"));

		TextView isTopMarkS = getTextView(isTopMark, tp001vo.getString("isTopMark"));
		setUpTextViewNormalStyle(isTopMarkSelected);
		isTopMarkSelected = setUpTextViewSelectedStyle(isTopMarkS);

		TextView isCommentS = getTextView(isComment, tp001vo.getString("isComment"));
		setUpTextViewNormalStyle(isCommentSelected);
		isCommentSelected = setUpTextViewSelectedStyle(isCommentS);
		status.setText(tp001vo.getString("status"));

		// Each JSONObject row needs "touP002Id", "item" and "itemHint", which MyAdapter.getView
		// reads.
		itemList = new ArrayList<JSONObject>();
		int length = tp002listvo.length();
		for (int i = 0; i < length; i++) {
			JSONObject object = (JSONObject) tp002listvo.get(i);
			itemList.add(object);
		}

		adapter = new MyAdapter(getBaseContext(), R.layout.toup_102__activity, itemList);
		lv.setAdapter(adapter);
		// Runs after setAdapter because it reads the adapter back from the ListView; it fixes the
		// list's height to fit every row.
		adapter.setListViewHeightBasedOnChildren(lv);
	}

	/**
	 * 单选
	 * 
	 * @param data
	 * @throws JSONException
	 */
	private void showListSelect1(String[] data) throws JSONException {

		// A null or empty array adds no buttons and leaves topTypeSelected untouched.
		int size = 0;
		if (data != null) {
			size = data.length;
		}

		for (int i = 0; i < size; i++) {
			String name = data[i];
			// Tag and label are the same text, so the label itself is what getMyModel sends as the
			// chosen value.
			String id = data[i];

			TextView btn = new TextView(getBaseContext());
			btn.setTag(id);
			btn.setText(name);

			btn = initTextViewStyle(btn);
			btn = setUpTextViewNormalStyle(btn);

			// The first option starts selected, so a save without any click still sends a value.
			if (i == 0) {
				btn = setUpTextViewSelectedStyle(btn);
				topTypeSelected = btn;
			}

			topType.addView(btn);

		}

	}

	/**
	 * 多单选
	 * 
	 * @param data
	 * @throws JSONException
	 */
	private void showListSelect2(String[] data) throws JSONException {

		int size = 0;
		if (data != null) {
			size = data.length;
		}

		for (int i = 0; i < size; i++) {
			String name = data[i];
			String id = data[i];

			TextView btn = new TextView(getBaseContext());
			btn.setTag(id);
			btn.setText(name);

			btn = initTextViewStyle(btn);
			btn = setUpTextViewNormalStyle(btn);

			if (i == 0) {
				btn = setUpTextViewSelectedStyle(btn);
				isTopMarkSelected = btn;
			}

			isTopMark.addView(btn);
			// Consumes touches that reach the row layout itself; the buttons' own click listeners
			// still receive their clicks.
			isTopMark.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			// Each button gets its own listener holding a reference to that button, which it
			// highlights when clicked.
			btn.setOnClickListener(new Btn2OnClickListener(btn));
		}

	}

	private void showListSelect3(String[] data) throws JSONException {

		int size = 0;
		if (data != null) {
			size = data.length;
		}

		for (int i = 0; i < size; i++) {
			String name = data[i];
			String id = data[i];

			TextView btn = new TextView(getBaseContext());
			btn.setTag(id);
			btn.setText(name);

			btn = initTextViewStyle(btn);
			btn = setUpTextViewNormalStyle(btn);

			if (i == 0) {
				btn = setUpTextViewSelectedStyle(btn);
				isCommentSelected = btn;
			}

			isComment.addView(btn);
			isComment.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			btn.setOnClickListener(new Btn3OnClickListener(btn));
		}

	}

	/**
	 * Returns the child whose tag equals the given tag; with no match it returns the last child, or
	 * null for an empty layout.
	 */
	private TextView getTextView(LinearLayout layout, String tag) {
		TextView btn = null;
		if (layout != null) {
			int size = layout.getChildCount();
			for (int i = 0; i < size; i++) {
				btn = (TextView) layout.getChildAt(i);
				if (btn == null) {
					continue;
				} else {
					if (btn.getTag().equals(tag)) {
						return btn;
					}
				}
			}
		}
		return btn;
	}

	private TextView initTextViewStyle(TextView detail) {

		// Every option button is wrapped to its text, centred, with a 3-pixel margin on each side
		// and grey 13-size text.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.setMargins(3, 3, 3, 3);
		detail.setLayoutParams(layoutParams);
		detail.setGravity(Gravity.CENTER);
		detail.setTextColor(Color.rgb(105, 105, 105));
		detail.setTextSize(13);
		return detail;
	}

	/**
	 * Normal and selected looks differ only in text colour and background drawable; both return
	 * the same view so calls can be chained.
	 */
	private TextView setUpTextViewNormalStyle(TextView detail) {
		detail.setTextColor(Color.rgb(105, 105, 105));
		detail.setBackgroundResource(R.drawable.bg_h_vacation_btn);
		return detail;
	}

	private TextView setUpTextViewSelectedStyle(TextView detail) {
		detail.setTextColor(Color.WHITE);
		detail.setBackgroundResource(R.drawable.bg_h_vacation_tag_blue);
		return detail;
	}

	private void initSubView() {
		mMsg = (TextView) findViewById(R.id.toup_102_msg);
		mActionBack = (TextView) findViewById(R.id.toup_102_action_back);
		mActionBack.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mActionSave = (TextView) findViewById(R.id.toup_102_save_bar);
		mActionColse = (TextView) findViewById(R.id.toup_102_close_bar);
		mActionOpen = (TextView) findViewById(R.id.toup_102_open_bar);
		mActionSave.setOnClickListener(this);
		mActionColse.setOnClickListener(this);
		mActionOpen.setOnClickListener(this);

		// Shows the default deadline until initview overwrites it with the stored value.
		topEndDate.setText(inittopEndDate);
		topEndDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker starts from inittopEndDate and writes its choice into topEndDate,
				// which getMyModel reformats on save.
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(Toup_102Activity.this, inittopEndDate);
				dateTimePicKDialog.dateTimePicKDialog(topEndDate);
			}
		});
	}

	@Override
	public void onClick(View v) {

		try {
			if (v.getId() == R.id.toup_102_save_bar) {
				// 修改
				JSONObject jsons = getMyModel();
				if (jsons == null) {
					return;
				}
				try {
					ToupRopManager rop = new ToupRopManager(getBaseContext());
					rop.toup_update_102(mHandler, jsons);
				} catch (Exception e) {
				}
			} else if (v.getId() == R.id.toup_102_close_bar) {
				// 执行关闭投票 功能
				String toupId = (String) top.getTag();
				// The tag is null only when the extras carried no id; otherwise it is the empty
				// string set in onCreate or the record id set by initview.
				if (toupId == null) {
					ToupUtil.showMessage(getApplicationContext(), "无发起投票可关闭！");
					return;
				}
				if (toupId == null) {
					return;
				} else {
					try {
						ToupRopManager rop = new ToupRopManager(getBaseContext());
						// The status text sent here is the same string the handler compares
						// against to switch the bars.
						rop.openOrColseToup_102(mHandler, toupId, "投票已关闭");
					} catch (Exception e) {
					}
				}
			} else if (v.getId() == R.id.toup_102_open_bar) {
				// 执行开启投票 功能
				String toupId = (String) top.getTag();
				if (toupId == null) {
					ToupUtil.showMessage(getApplicationContext(), "无发起投票可开启！");
					return;
				}

				ToupRopManager rop = new ToupRopManager(getBaseContext());
				// Sends the open-status text, the value the handler matches to show the save and
				// close bars.
				rop.openOrColseToup_102(mHandler, toupId, "投票中");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns null after showing a message when the subject, content, items or deadline are empty;
	 * otherwise returns the full update body.
	 */
	private JSONObject getMyModel() {
		JSONObject jsons = new JSONObject();
		try {

			// The tag holds the record id once initview has run, or the empty string before that.
			String toup001Id = top.getTag().toString();

			String top1 = top.getText().toString();
			if (top1 == null || top1.trim().equals("")) {
				ToupUtil.showMessage(getApplicationContext(), "投票主题不能为空");
				return null;
			}

			String topName1 = topName.getText().toString();
			if (topName1 == null || topName1.trim().equals("")) {
				ToupUtil.showMessage(getApplicationContext(), "投票内容不能为空");
				return null;
			}

			JSONArray toup2ItemList = new JSONArray();
			// Reads the row views the ListView holds as children, not the adapter data; the
			// full-height sizing done in initview lets every row be laid out and counted.
			for (int i = 0; i < lv.getChildCount(); i++) {
				LinearLayout view = (LinearLayout) lv.getChildAt(i);
				EditText editText = (EditText) view.findViewById(R.id.toup_001_item);


				String editTextTag = editText.getTag().toString();
				String content = editText.getText().toString();
				// Rows with empty text are skipped, and if every row is empty the save stops with
				// a message.
				if (content == null || "".equals(content)) {
					continue;
				}


				JSONObject item = new JSONObject();
				item.put("touP002Id", editTextTag);
				item.put("item", content);
				toup2ItemList.put(item);
			}

			if (toup2ItemList.length() == 0) {
				ToupUtil.showMessage(getApplicationContext(), "投票选项不能为空");
				return null;
			}


			String topEndDate1 = topEndDate.getText().toString();
			if (topEndDate1 == null || topEndDate1.trim().equals("")) {
				ToupUtil.showMessage(getApplicationContext(), "截止时间不能为空");
				return null;
			} else {
				// Turns the picker's Chinese date text into a dash form: "YYYY年MM月DD日17:00"
				// becomes "YYYY-MM-DD 17:00", 16 characters, so ":00" is added for seconds.
				topEndDate1 = topEndDate1.replace("年", "-").replace("月", "-").replace("日", " ");
				if (topEndDate1.length() <= 16) {
					topEndDate1 += ":00";
				}
			}

			String topType1 = (String) topTypeSelected.getTag();
			String isTopMark1 = (String) isTopMarkSelected.getTag();
			String isComment1 = (String) isCommentSelected.getTag();
			String status1 = status.getText().toString();
			// An empty status falls back to the open-status text.
			status1 = status1 == null || status1.equals("") ? "投票中" : status1;

			jsons.put("touP001Id", toup001Id);
			jsons.put("top", top1);
			jsons.put("topName", topName1);
			jsons.put("itemList", toup2ItemList);
			jsons.put("topEndDate", topEndDate1);
			jsons.put("topType", topType1);
			jsons.put("isTopMark", isTopMark1);
			jsons.put("isComment", isComment1);
			jsons.put("isRcmm", "不允许");
			jsons.put("status", status1);

			User user = Constant.getCurrentUser(getBaseContext());

			jsons.put("cretEmpId", user.getJid());
			jsons.put("cretEmp", user.getName());
			// updEmp joins the user's jid and name with an underscore, for example jid "a1" and
			// name "b" give "a1_b".
			jsons.put("updEmp", user.getJid() + "_" + user.getName());
			// The same item array is sent twice, under "itemList" and under "tp002listvo".
			jsons.put("tp002listvo", toup2ItemList);

		} catch (JSONException e) {
		}
		return jsons;
	}

	/**
	 * 切换单元格样式
	 * 
	 */
	class Btn1OnClickListener implements View.OnClickListener {
		TextView btnView;

		public Btn1OnClickListener(TextView btn) {
			btnView = btn;
		}

		@Override
		public void onClick(View v) {

			// Clears the previous choice, records the clicked view as the new choice, then
			// highlights the button this listener was built with.
			setUpTextViewNormalStyle(topTypeSelected);
			topTypeSelected = (TextView) v;
			setUpTextViewSelectedStyle(btnView);
		}
	}

	/**
	 * 多单选
	 * 
	 */
	class Btn2OnClickListener implements View.OnClickListener {
		TextView btnView;

		public Btn2OnClickListener(TextView btn) {
			btnView = btn;
		}

		@Override
		public void onClick(View v) {

			setUpTextViewNormalStyle(isTopMarkSelected);
			isTopMarkSelected = (TextView) v;
			setUpTextViewSelectedStyle(btnView);
		}
	}

	/**
	 * 多单选
	 * 
	 */
	class Btn3OnClickListener implements View.OnClickListener {
		TextView btnView;

		public Btn3OnClickListener(TextView btn) {
			btnView = btn;
		}

		@Override
		public void onClick(View v) {
			setUpTextViewNormalStyle(isCommentSelected);
			isCommentSelected = (TextView) v;
			setUpTextViewSelectedStyle(btnView);
		}
	}

	/** 处理界面更新 */
	final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Codes 200, 300 and 400 follow the same path: show the message if the call failed,
			// reload the form if it succeeded, then show the message again.
			if (msg.what == 200) {
				try {
					JSONObject jsons = (JSONObject) msg.obj;
					String message = jsons.getString("message");
					boolean success = jsons.getBoolean("success");
					if (!success) {
						ToupUtil.showMessage(getApplicationContext(), message);
					} else {
						initview(jsons);
					}
					ToupUtil.showMessage(getApplicationContext(), message);
				} catch (JSONException e) {
				}

			}
			else if (msg.what == 300) {
				try {
					JSONObject jsons = (JSONObject) msg.obj;
					String message = jsons.getString("message");
					boolean success = jsons.getBoolean("success");
					if (!success) {
						ToupUtil.showMessage(getApplicationContext(), message);
					} else {
						initview(jsons);
					}
					ToupUtil.showMessage(getApplicationContext(), message);
				} catch (JSONException e) {
				}

			}
			else if (msg.what == 400) {

				try {
					JSONObject jsons = (JSONObject) msg.obj;
					String message = jsons.getString("message");
					boolean success = jsons.getBoolean("success");
					if (!success) {
						ToupUtil.showMessage(getApplicationContext(), message);
					} else {
						initview(jsons);
					}
					ToupUtil.showMessage(getApplicationContext(), message);
				} catch (JSONException e) {
				}
			} else if (msg.what == 500) {
				// Code 500 reloads the form on success and shows the message only on failure.
				try {
					JSONObject jsons = (JSONObject) msg.obj;
					String message = jsons.getString("message");
					boolean success = jsons.getBoolean("success");
					if (!success) {
						ToupUtil.showMessage(getApplicationContext(), message);
					} else {
						initview(jsons);
					}
				} catch (JSONException e) {
				}

			}

			/***** 投票控制页面按钮 **********/
			if ("投票中".equals(status.getText().toString())) {
				mActionSave.setVisibility(View.VISIBLE);
				mActionColse.setVisibility(View.VISIBLE);
				mActionOpen.setVisibility(View.GONE);
			} else if ("投票已关闭".equals(status.getText().toString())) {
				mActionOpen.setVisibility(View.VISIBLE);
				mActionColse.setVisibility(View.GONE);
				mActionSave.setVisibility(View.GONE);
			} else {
				mActionSave.setVisibility(View.VISIBLE);
				mActionOpen.setVisibility(View.GONE);
				mActionColse.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * The layout id passed to the constructor is not used for rows, since getView inflates its own
	 * item layout.
	 */
	class MyAdapter extends ArrayAdapter<JSONObject> {

		public MyAdapter(Context context, int resource, List<JSONObject> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			JSONObject model = getItem(position);
			ViewHolder holder = null;

			if (convertView == null) {
				// A new row is inflated only when no recycled view is offered; the holder stored
				// as the view's tag saves repeating findViewById.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_toup_001_select, null);
				holder = new ViewHolder();

				holder.item = (EditText) convertView.findViewById(R.id.toup_001_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				// The item id goes on the EditText's tag, where getMyModel reads it back as
				// "touP002Id".
				holder.item.setTag(model.getString("touP002Id"));
				holder.item.setText(model.getString("item"));
				holder.item.setHint(model.getString("itemHint"));
				// With no input type and no focus the field shows its text but the keyboard cannot
				// edit it.
				holder.item.setInputType(InputType.TYPE_NULL);
				holder.item.setFocusable(false);
				holder.item.setFocusableInTouchMode(false);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		class ViewHolder {
			EditText item;
		}

		public void setListViewHeightBasedOnChildren(ListView listView) {
			// 获取ListView对应的Adapter
			ListAdapter listAdapter = listView.getAdapter();
			if (listAdapter == null) {
				return;
			}

			int totalHeight = 0;
			// Each row is built fresh through getView and measured with zero specs, which means
			// unspecified size in both directions.
			for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Adds one divider between each pair of rows: three rows of 60 pixels with 2-pixel
			// dividers give 180 + 2 × 2 = 184; with no rows the divider term is minus one divider
			// height.
			params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);
		}
	}
}
