/*
 * Shows a clock-in result banner above a timeline list of the current user's punch records.
 * onCreateView picks a banner from the "flag" argument and then starts one of two record queries,
 * chosen by Constant.isOutUser. The reply arrives on mHandler as message 202 or 203. The handler
 * turns it into the mDatas array, adding a placeholder row when there is nothing to show, and
 * gives listView a new TimelineAdapter over that array. The adapter reads each row either as a
 * positional array or as an object with named fields.
 */
package com.tc.xty.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jl.jlgtpt.R;
import com.tc.xty.utils.CheckAttandanceManage;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.HrRopManager;
import com.xt.xtbaselib.utils.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckAttandanceDataFragment extends Fragment {
	
	TextView mKaoqinDataMsg;
	
	TextView mActionBack;
	
	private ListView listView;
	
	private TimelineAdapter timelineAdapter;
	
	/**
	 * Timeline dot icons. getView cycles through them by position, so row 7 uses images[2].
	 */
	int[] images={R.drawable.circle01,R.drawable.circle02,R.drawable.circle03,R.drawable.circle04,R.drawable.circle05};
	
	/**
	 * Rows now shown. The handler replaces this array on each reply and wraps it in a new adapter.
	 */
	private JSONArray mDatas;
	/**
	 * Message 202 carries a JSONObject, while 203 carries any object whose toString() is JSON
	 * text.
	 */
	final Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what==202){
				JSONObject json = (JSONObject) msg.obj;
				
				try {
					if(json!=null){
						if(json.getBoolean("success")){
							 JSONObject jsonObj=json.getJSONObject("values");
							 // A missing or non-array "cardData" gives one placeholder row in the
							 // array layout getView reads: index 1 is an empty time and index 4 is
							 // the "no data" title.
							 if(jsonObj.has("cardData")&&jsonObj.get("cardData") instanceof JSONArray){							 
								mDatas=jsonObj.getJSONArray("cardData");							
							 }else{
								mDatas=new JSONArray();
								JSONArray tempArray=new JSONArray();
								tempArray.put(0, "0");
								tempArray.put(1, "");
								tempArray.put(2, "查无数据");
								tempArray.put(3, "查无数据");
								tempArray.put(4, "查无数据");
								mDatas.put(tempArray);
							 }
							 						 
							 // The list is refreshed only when "success" is true. Any
							 // JSONException leaves the old list in place without notice.
							 timelineAdapter = new TimelineAdapter(getActivity(), mDatas);
							 listView.setAdapter(timelineAdapter);
						}
					}					
				} catch (JSONException e) {					
				}
			}else if(msg.what==203){
				try {
					// A null msg.obj or text that does not parse throws here, and the outer catch
					// drops it.
					JSONObject json=new JSONObject(msg.obj.toString());
					if(json.getBoolean("success")){						
						try {
							JSONObject obj=json.getJSONObject("values");
							mDatas=obj.getJSONArray("records");
							// An empty "records" array gets the placeholder row, so a successful
							// reply never leaves the list blank.
							if(mDatas.length()==0){
								JSONArray tempArray=new JSONArray();
								tempArray.put(0, "0");
								tempArray.put(1, "");
								tempArray.put(2, "查无数据");
								tempArray.put(3, "查无数据");
								tempArray.put(4, "查无数据");
								mDatas.put(tempArray);
							}							
						} catch (Exception e) {
							// A missing "values" or "records" key also ends here and falls back to
							// the placeholder row.
							mDatas=new JSONArray();
							JSONArray tempArray=new JSONArray();
							tempArray.put(0, "0");
							tempArray.put(1, "");
							tempArray.put(2, "查无数据");
							tempArray.put(3, "查无数据");
							tempArray.put(4, "查无数据");
							mDatas.put(tempArray);
						}
						 timelineAdapter = new TimelineAdapter(getActivity(), mDatas);
						 listView.setAdapter(timelineAdapter);
					}
				} catch (Exception e) {
					
				}
			}
			
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.h_check_attandance_data, container,false);
		// The arguments must be set, as newInstance does; otherwise this call throws
		// NullPointerException.
		String flag = getArguments().getString("flag");
		// Any other flag, including null, leaves the message view in its layout state.
		if(flag!=null&&flag.equals("Y")){
			mKaoqinDataMsg = (TextView)view.findViewById(R.id.kaoqinData_msg);
			mKaoqinDataMsg.setText("打卡成功！");
			mKaoqinDataMsg.setTextSize(20);
			mKaoqinDataMsg.setVisibility(View.VISIBLE);
			mKaoqinDataMsg.setTextColor(Color.WHITE);
		}else if(flag!=null&&flag.equals("N")){
			mKaoqinDataMsg = (TextView)view.findViewById(R.id.kaoqinData_msg);
			mKaoqinDataMsg.setText("打卡失败！");
			mKaoqinDataMsg.setTextSize(20);
			mKaoqinDataMsg.setVisibility(View.VISIBLE);
			mKaoqinDataMsg.setTextColor(Color.parseColor("#FF0000"));
		}
		
		listView = (ListView) view.findViewById(R.id.listview_kaoqinData);
		listView.setDividerHeight(0);
		
		mActionBack = (TextView)view.findViewById(R.id.action_back);
		mActionBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckAttandanceDataFragment.this.getActivity().finish();
			}
		});
		
		// Outside users query with the full current timestamp. Other users query with only its
		// first ten characters.
		if(Constant.isOutUser(getActivity()).equals("Y")){
			CheckAttandanceManage checkAttandanceManage = new CheckAttandanceManage(getActivity());
			checkAttandanceManage.queryCheckRecord(mHandler, DateUtils.getCurrDatetime(), Constant.getCurrentUserJid(getActivity()));
		}else{
			HrRopManager hrRopManager=new HrRopManager(getActivity());
			hrRopManager.queryCheckAttandanceData(mHandler, Constant.getCurrentUserJid(getActivity()), DateUtils.getCurrDatetime().substring(0, 10));
		}
		
		return view;
	}	
	
	public class TimelineAdapter extends BaseAdapter {

		private Context context;

		private JSONArray list;

		private LayoutInflater inflater;

		/**
		 * The list must be non-null, because getCount calls length() on it without a check.
		 */
		public TimelineAdapter(Context context, JSONArray list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return this.list.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row data.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// 优化布局
			if (convertView == null) {
				inflater = LayoutInflater.from(parent.getContext());
				convertView = inflater.inflate(R.layout.h_check_attandance_data_listitem, null);
				holder = new ViewHolder();
				holder.dateTime = (TextView) convertView.findViewById(R.id.time);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String dateTime="";
			String title="";
			JSONObject jsonObj=null;
			
			try {
				if(this.list!=null&&this.list.length()>0){
					// Array rows take the title from column 4, fall back to column 3 when it is
					// empty, and take the time from column 1.
					title=list.getJSONArray(position).getString(4);
					if(title==null||"".equals(title)){
						title=list.getJSONArray(position).getString(3);
					}
					dateTime=list.getJSONArray(position).getString(1);
				}
			} catch (JSONException e) {
				// 数组格式读取失败时按对象格式读取
				try {
					jsonObj=list.getJSONObject(position);
					title=jsonObj.getString("address");
					dateTime=jsonObj.getString("factTime");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		
			// Picks the dot icon. For example, position 12 gives 12 % 5 = 2, which is circle03.
			int i=position%5;
			
			holder.dateTime.setText(dateTime);
			holder.title.setText(title);
			holder.image.setImageResource(images[i]);

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	/**
	 * Stored on each inflated row with setTag, so a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
		public TextView dateTime;
		public TextView title;
		public ImageView image;
	}
}
