/*
 * Shows a paged list of votes fetched from the server, with a search box, a back button and a
 * popup menu. getData records the requested page and asks ToupRopManager for it. The reply comes
 * back through mHandler, which either replaces or extends the shared itemList depending on that
 * page, creates the adapter once, refreshes the list and tells LoadListView the load has finished.
 * Reaching the list end (onLoad) asks for the next page, while each search edit and each later
 * resume reload page 0. Tapping a row opens Toup_002Activity with the vote's touP001Id.
 */
package com.tc.xty.toup.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jl.jlgtpt.R;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.LoadListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投票列表
 * 从服务器分页请求投票数据并展现
 */
public class Toup_000Fragment extends Fragment implements LoadListView.ILoadListener {

	private static String TAG = "Toup_000Fragment";

	EditText query;
	ImageView iv_myformmore;
	TextView mActionBack;
	private MyAdapter adapter;
	private LoadListView lv;
	/**
	 * Holds every vote object loaded so far, across pages, and is the same array the adapter
	 * reads. It stays null until the first reply arrives.
	 */
	private JSONArray itemList;
	View v_horinal_3;
	View v_horinal_4;
	TextView mMsg;

	/**
	 * Zero-based page of the latest request. getData stores it, and mHandler reads it to choose
	 * between replacing and appending.
	 */
	private int page = 0;

	PopupWindow popupWindow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View returnView = inflater.inflate(R.layout.toup_000__fragment, parent,
				false);
		iv_myformmore = (ImageView) returnView
				.findViewById(R.id.iv_toup_myformmore);
		lv = (LoadListView) returnView.findViewById(R.id.toup_000_lv);
		// Registers onLoad as the callback the list makes when it needs the next page.
		lv.setInterface(this);

		query = (EditText) returnView.findViewById(R.id.query);
		query.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit reloads page 0 filtered by the current query text, so the reply
				// replaces the list rather than extending it.
				getData(0);
			}

		});

		initSubView(returnView);
		getData(0);

		return returnView;
	}

	/**
	 * Receives the server replies. Only what 501 is handled, and obj must be a JSONObject whose
	 * "values" object holds a "values" array.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 501:
				try {
					JSONArray valueList = ((JSONObject) msg.obj).getJSONObject(
							"values").getJSONArray("values");
					// The first reply is taken whole, whatever its page. A later page-0 reply
					// starts a fresh array and hands it to the adapter; any other page is
					// appended, e.g. 20 items plus a page of 10 gives 30.
					if (itemList == null) {
						itemList = valueList;
					} else {
						if (page == 0) {
							itemList = new JSONArray();
							if (adapter != null)
								adapter.setdate(itemList);
						}
						for (int i = 0; i < valueList.length(); i++) {
							itemList.put(valueList.getJSONObject(i));
						}
					}
					// True exactly when no votes are loaded, which shows the empty message;
					// otherwise that message is hidden.
					if(itemList==null||itemList!=null&&itemList.length()==0){
						showMsgView("没有投票哦！");
					}else{
						mMsg.setVisibility(View.GONE);
					}
					// The adapter is built only once, on the first reply. After that, only its
					// array is swapped, through setdate.
					if (adapter == null) {
						// 构造ListView的适配器
						adapter = new MyAdapter(getActivity(), itemList);
						lv.setAdapter(adapter);
					}

					// 通知listView刷新数据
					adapter.notifyDataSetChanged();
					// 加载完成
					lv.loadComplete();
				} catch (JSONException e) {

				}
				break;
			}
		}
	};

	// 向服务器请求数据
	public void getData(int page) {
		// Storing the page here lets the handler tell a fresh load (0) from a next-page load when
		// the reply arrives.
		this.page = page;
		// A new manager is made for each request, and its reply is expected on mHandler.
		ToupRopManager mToupRopManager = new ToupRopManager(getActivity());
		mToupRopManager.getToup_000Info(mHandler,
				Constant.getCurrentUser(getActivity()).getJid(),
				Constant.getCurrentUserCompId(getActivity()), page, query
						.getText().toString());

	}

	private void initSubView(View view) {
		mMsg = (TextView) view.findViewById(R.id.toup_000_msg);
		mActionBack = (TextView) view.findViewById(R.id.toup_000_action_back);

		mActionBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back label closes the whole host activity.
				getActivity().finish();
			}
		});

		iv_myformmore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initPopWindow();
			}
		});

	}

	/**
	 * Builds a new popup on every tap and shows it below iv_myformmore. It reuses the shared form
	 * menu layout, relabelling two entries and hiding the other two along with their dividers.
	 */
	private void initPopWindow() {
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.at_popwindow_form, null);
		// 创建PopupWindow实例,宽度300,高度自适应
		popupWindow = new PopupWindow(contentView, 300,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// 设置内容和背景
		popupWindow.setContentView(contentView);
		// An empty background combined with outside-touchable lets a touch outside the popup
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);

		// 我们要先给popView绑定一个事件然后才包popView展示出来
		TextView t_form_create = (TextView) contentView
				.findViewById(R.id.tv_audit_all);
		t_form_create.setText("发起投票");
		TextView t_form_manage = (TextView) contentView
				.findViewById(R.id.tv_audit_un);
		t_form_manage.setText("投票管理");
		TextView t_form_query = (TextView) contentView
				.findViewById(R.id.tv_audit_ok);
		TextView t_form_reply = (TextView) contentView
				.findViewById(R.id.tv_audit_no);

		 v_horinal_3 = contentView.findViewById(R.id.v_horinal_3);
		 v_horinal_4 = contentView.findViewById(R.id.v_horinal_4);
		t_form_reply.setVisibility(View.GONE);
		v_horinal_3.setVisibility(View.GONE);
		t_form_query.setVisibility(View.GONE);
		v_horinal_4.setVisibility(View.GONE);
		t_form_create.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 打开发起投票界面
				Intent i = new Intent(getActivity(), Toup_001Activity.class);
				getActivity().startActivity(i);
				popupWindow.dismiss();
			}
		});

		t_form_manage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), Toup_100Activity.class);
				getActivity().startActivity(i);
				popupWindow.dismiss();
			}
		});

		popupWindow.showAsDropDown(iv_myformmore);
	}

	private void showMsgView(String msgStr) {
		mMsg.setVisibility(View.VISIBLE);
		mMsg.setText(msgStr);
	}

	@Override
	public void onLoad() {
		// Pre-increments page, e.g. from 2 to 3, and requests that page; getData then stores the
		// same value again.
		getData(++page);
	}

	/**
	 * 投票列表适配器
	 */
	public class MyAdapter extends BaseAdapter {

		private Context context;
		private JSONArray list;
		private LayoutInflater inflater;

		/**
		 * Swaps the backing array. The caller must call notifyDataSetChanged afterwards, as
		 * mHandler does.
		 */
		public void setdate(JSONArray list) {
			this.list = list;
		}

		public MyAdapter(Context context, JSONArray list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// list is not null here: the adapter is only built after itemList is set from
			// getJSONArray, which throws rather than returning null.
			return list.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the JSON object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder mViewHolder;
			// Row views are inflated and looked up only when no recycled view is offered.
			// Otherwise the holder stored as the view's tag is reused.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				inflater = LayoutInflater.from(getActivity());
				convertView = inflater
						.inflate(R.layout.item_toup_000_list, null);

				mViewHolder.top = (TextView) convertView
						.findViewById(R.id.toup_000_item_top);
				mViewHolder.cretEmp = (TextView) convertView
						.findViewById(R.id.toup_000_item_cretEmp);
				mViewHolder.topEndDate = (TextView) convertView
						.findViewById(R.id.toup_000_item_topEndDate);
				mViewHolder.status = (TextView) convertView
						.findViewById(R.id.toup_000_item_status);

				mViewHolder.toup_item_ll = (LinearLayout) convertView
						.findViewById(R.id.toup_item_ll);

				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			// These are the defaults for missing data. Fields read before a failing getString keep
			// their values, later fields stay empty, and myTouPStatus stays 未投.
			String top = "";
			String cretEmp = "";
			String topEndDate = "";
			String status = "";
			String myTouPStatus = "未投";
			try {
				if (list != null && list.length() > 0) {
					JSONObject jObject = list.getJSONObject(position);
					// The row layout carries touP001Id as its tag. The click handler reads it back
					// and passes it to Toup_002Activity. It is set first, so that a missing field
					// never leaves a recycled row's id in place.
					mViewHolder.toup_item_ll.setTag(jObject
							.optString("touP001Id"));
					top = jObject.getString("top");
					cretEmp = jObject.getString("cretEmp");
					topEndDate = jObject.getString("topEndDate");
					// The value is discarded, but a missing or non-numeric myTouPTotal throws
					// here, so status and myTouPStatus keep their defaults.
					jObject.getInt("myTouPTotal");
					status = jObject.getString("status");
					myTouPStatus = jObject.getString("myTouPStatus");
				}
			} catch (JSONException e) {

			}
			// A closed vote shows its status in place of the end date and greys both the title and
			// the status.
			if (status != null && status.equals("投票已关闭")) {
				mViewHolder.topEndDate.setText(status);
				mViewHolder.top.setTextColor(context.getResources().getColor(R.color.gray));
				mViewHolder.status.setTextColor(context.getResources().getColor(R.color.gray));
			} else {
				mViewHolder.topEndDate.setText(topEndDate + "截止");
				// A recycled row may carry a closed vote's grey or another row's orange, so both
				// colours are set here; cretEmp keeps the row's default colour.
				mViewHolder.top.setTextColor(context.getResources().getColor(R.color.black));
				// Only the exact text 未投票 is coloured orange. The default 未投 takes cretEmp's
				// colour instead.
				if (myTouPStatus.equals("未投票"))
					mViewHolder.status.setTextColor(Color.rgb(255, 102, 0));
				else
					mViewHolder.status.setTextColor(mViewHolder.cretEmp.getTextColors());
			}

			mViewHolder.top.setText(top);
			mViewHolder.cretEmp.setText("由" + cretEmp + "发起");
			mViewHolder.status.setText(myTouPStatus);
			// A new listener is set on every bind. It reads the id from the view's tag rather than
			// capturing position, so it follows whatever data the recycled row currently shows.
			mViewHolder.toup_item_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String touP001Id = (String) v.getTag();
					Intent i = new Intent(getActivity(), Toup_002Activity.class);
					i.putExtra("touP001Id", touP001Id);
					startActivity(i);
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches the row views found once per inflated row, so that recycled rows skip findViewById.
	 * getView fills top, cretEmp, topEndDate, status and toup_item_ll.
	 */
	class ViewHolder {
		TextView top;
		TextView cretEmp;
		TextView topEndDate;
		TextView status;
		TextView isTopMark;
		TextView isComment;
		TextView isRcmm;
		TextView commentTotal;
		TextView readTotal;
		TextView shareTotal;
		TextView zhanTotal;
		TextView touP001Id;
		TextView topName;
		TextView topType;
		TextView ticketTotal;
		LinearLayout toup_item_ll;

	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Skipped on the first resume, because onCreateView has already requested page 0. Once an
		// adapter exists, for example after returning from a vote screen, the list reloads from
		// page 0.
		if (adapter != null) {
			getData(0);
		}
	}

}
