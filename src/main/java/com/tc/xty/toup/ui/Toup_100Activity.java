/*
 * Shows a searchable, paged list of votes and opens one in Toup_101Activity when its row is
 * tapped. getData stores the requested offset in page, then calls ToupRopManager with mHandler,
 * the current user's jid, the company id, that offset and the search text. On a what 501 message,
 * mHandler merges the "values.values" array into itemList and refreshes the single MyAdapter. A
 * request at offset 0 (on start, on each search edit, on resume) replaces the rows, while
 * LoadListView's onLoad asks for page + 1 and appends its rows.
 */
package com.tc.xty.toup.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jl.jlgtpt.R;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.LoadListView;
import com.xt.xtbaselib.base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Toup_100Activity extends BaseActivity implements View.OnClickListener,
		LoadListView.ILoadListener {

	TextView mToupTitle;
	private LoadListView lv;
	private static String TAG = "Toup_100Activity";
	private JSONArray itemList;
	TextView mMsg;
	EditText query;
	ImageView mImageView;
	TextView mActionBack;
	/**
	 * Offset of the latest request. handleMessage reads it to choose between replacing (0) and
	 * appending; it changes when a request is sent, not when a reply arrives.
	 */
	private int page = 0;
	private MyAdapter adapter;

	private void initSubView() {
		mMsg = (TextView) findViewById(R.id.toup_000_msg);
		mActionBack = (TextView) findViewById(R.id.toup_000_action_back);
		mActionBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
	}

	private void showMsgView(String msg) {
		mMsg.setVisibility(View.VISIBLE);
		mMsg.setText(msg);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.toup_000__fragment);
		lv = (LoadListView) findViewById(R.id.toup_000_lv);
		mToupTitle=(TextView) this.findViewById(R.id.toup_title);
		mImageView = (ImageView) this.findViewById(R.id.iv_toup_myformmore);
		mImageView.setVisibility(View.GONE);
		mToupTitle.setText("投票管理");
		lv.setInterface(this);
		
		query = (EditText) findViewById(R.id.query);
		// Every edit of the search text restarts at offset 0, so the reply for the new query
		// replaces the list instead of extending it.
		query.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				getData(0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});

		initSubView();

		getData(0);
	}
	/**
	 * page is set before the request goes out so the reply is merged by this offset; query is read
	 * at call time, so the search filter also applies to later pages.
	 */
	public void getData(int OffsetRow) {
		page = OffsetRow;
		ToupRopManager rop = new ToupRopManager(Toup_100Activity.this);
		rop.getToup_100Info(mHandler, Constant.getCurrentUser(getContext())
				.getJid(), Constant.getCurrentUserCompId(getContext()),
				OffsetRow, query.getText().toString());

	}
	
	@Override
	public void onClick(View v) {

	}

	@Override
	public void showPre(View view) {

	}

	@Override
	public void showNext(View view) {

	}

	@Override
	public void onLoad() {
		// Pre-increments page: once offset 2 has been requested, a load triggered by scrolling
		// asks for 3, and its reply is appended.
		getData(++page);
	}

	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 501) {
				// A missing key or wrong type ends handling with no notice: the list, the empty
				// text and loadComplete are all skipped for that reply.
				try {
					JSONObject result = (JSONObject) msg.obj;
					JSONObject values = result.getJSONObject("values");
					JSONArray node = values.getJSONArray("values");
					// The first reply becomes itemList as it is, whatever its offset; later
					// replies are merged below.
					if (itemList == null) {
						itemList = node;
					} else {
						// At offset 0 a fresh array replaces the old rows, and the adapter must be
						// pointed at it because it keeps its own reference. Example: 5 rows are
						// shown, the user types a letter and the reply has 2 items; the list is
						// emptied and those 2 are appended, leaving 2.
						if (page == 0) {
							itemList = new JSONArray();
							if (adapter != null) {
								adapter.setdate(itemList);
							}

						}
						// For later pages the items go into the same array the adapter already
						// holds, so notifyDataSetChanged is enough to show them.
						for (int i = 0; i < node.length(); i++) {
							itemList.put(node.getJSONObject(i));
						}

					}

					// The empty-list text shows whenever the merged list has no rows and is hidden
					// otherwise.
					if (itemList == null
							|| (itemList != null && itemList.length() == 0)) {
						showMsgView("没有投票哦！");
					} else {
						mMsg.setVisibility(View.GONE);
					}
					
					// The adapter is built once, on the first reply, and reused afterwards.
					if (adapter == null) {
						adapter = new MyAdapter(getContext(), itemList);
						lv.setAdapter(adapter);
					}
					adapter.notifyDataSetChanged();

					lv.loadComplete();
				} catch (JSONException e) {
				}
			}
		}
	};

	@Override
	protected void initData() {

	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloads from offset 0 on return to this screen, but only after a first reply has created
		// the adapter.
		if (adapter != null) {
			getData(0);
		}
	}
	// 自定义Adapter
	public class MyAdapter extends BaseAdapter {

		private Context context;
		private JSONArray list;
		private LayoutInflater inflater;

		/**
		 * Swaps the backing array; handleMessage calls it when an offset 0 reply resets the list.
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
			return list.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the JSON item; getView reads the array directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Row views are inflated and looked up once per new row; a recycled row takes its
			// holder from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.item_toup_000_list, null);
				holder.top = (TextView) convertView.findViewById(R.id.toup_000_item_top);
				holder.cretEmp = (TextView) convertView
						.findViewById(R.id.toup_000_item_cretEmp);
				holder.topEndDate = (TextView) convertView
						.findViewById(R.id.toup_000_item_topEndDate);
				holder.status = (TextView) convertView.findViewById(R.id.toup_000_item_status);
				holder.toup_item_ll = (LinearLayout) convertView.findViewById(R.id.toup_item_ll);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// These defaults leave blanks and 0 votes when a field is missing. The inner try keeps
			// the title and id even if the creator, end date or count is absent, and the status
			// colour is set only after all three are read.
			String top = "";
			String cretEmp = "";
			String topEndDate = "";
			int myTouPTotal = 0;
			String touP001Id = "";
			try {
				if (list != null && list.length() > 0) {
					JSONObject json = list.getJSONObject(position);
					touP001Id = json.optString("touP001Id");
					top = json.getString("top");
					try {
						cretEmp = json.getString("cretEmp");
						
						topEndDate = json.getString("topEndDate");
						myTouPTotal = json.getInt("myTouPTotal");
						holder.status.setTextColor(context.getResources().getColor(R.color.darkgreen));
					} catch (JSONException ex) {
					}

				}
			} catch (JSONException ex) {
			}
			// Set on every row, so that a recycled row never keeps the previous row's id.
			holder.toup_item_ll.setTag(touP001Id);
			holder.top.setText(top);
			holder.cretEmp.setText("由" + cretEmp + "发起");
			holder.topEndDate.setText(topEndDate);
			holder.status.setText(myTouPTotal + "票");
			// The listener reads the id from the tapped view's tag rather than capturing it, and
			// passes it to the detail screen as the touP001Id extra.
			holder.toup_item_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String touP001Id = (String) v.getTag();
					Intent intent = new Intent(getContext(), Toup_101Activity.class);
					intent.putExtra("touP001Id", touP001Id);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	class ViewHolder {
		TextView top;
		TextView cretEmp;
		TextView cretTime;
		TextView topEndDate;
		TextView status;
		TextView topName;
		TextView touP001Id;
		TextView topType;
		TextView isComment;
		TextView zhanTotal;
		TextView shareTotal;
		TextView readTotal;
		TextView commentTotal; 
		TextView ticketTotal;
		TextView isRcmm;
		TextView isTopMark;
		LinearLayout toup_item_ll;
	}

}
