/*
 * Lets a user fill in, save, submit and withdraw a business-trip request. onCreateView binds the
 * views, seeds default times, and either rebuilds the destination and transport buttons from
 * cached lists or asks HrRopManager for them. Every server reply comes back through mHandler, and
 * its message code decides how the form and the save, send and cancel bars change. The record id
 * of the loaded or saved request is kept as the tag of mBusinessTripDesc and drives swipe
 * navigation, submission and withdrawal, while btnAddressSelected and btnToolSelected track the
 * highlighted buttons whose tags are submitted as place and vehicle.
 */
package com.tc.xty.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jl.jlgtpt.R;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.DateTimePickDialogUtil;
import com.tc.xty.utils.HrRopManager;
import com.xt.xtbaselib.utils.L;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessTravelFragment extends Fragment {

	private static String TAG = "BusinessTravelFragment";
	LinearLayout mtripAddressBtns;
	LinearLayout mtripToolsBtns;
	// 出差事由
	TextView mBusinessTripDesc;
	TextView startDateTime;
	TextView endDateTime;
	// 申请人
	EditText mApplyMan;
	// 滚动视图
	LinearLayout scrollLinearLayout;

	
	// topbar
	TextView mActionBack;
	TextView mActionCancel;
	TextView mActionSave;
	TextView mActionSend;
	TextView mMsg;

	
	private GestureDetector mGestureDetector;
	TextView btnAddressSelected;
	TextView btnToolSelected;
	private String initStartDateTime;
	private String initEndDateTime;

	//用于存放初始化基础数据
	List<JSONArray> tripBaseData = new  ArrayList<JSONArray>();

	List<JSONObject> tripTools = new ArrayList<JSONObject>();

	/**
	 * Receives HrRopManager replies. Every branch casts msg.obj to JSONObject, and msg.what
	 * selects the branch. JSONException is swallowed, so a reply missing a key stops processing at
	 * that key and shows no message.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 100 carries the base options. The configured start and end hours replace the
			// 0800/1700 defaults and the buttons are built. Both arrays are cached placelist
			// first, because initBaseData reads index 0 as places and index 1 as tools.
			if(msg.what == 100){
				try {
					JSONObject jsonobj = (JSONObject)msg.obj;
					if(jsonobj!=null&&jsonobj.getBoolean("success")){
						jsonobj = jsonobj.getJSONObject("values").getJSONObject("travelSelectOption");
						JSONArray infoList = jsonobj.getJSONArray("infoList");
						JSONArray placelist = jsonobj.getJSONArray("placelist");
						String startSetTime = jsonobj.getString("startHm");
						String endSetTime = jsonobj.getString("endHm");
						initDateAndTime(startSetTime, endSetTime);
						startDateTime.setText(initStartDateTime);
						endDateTime.setText(initEndDateTime);
						showTripAddress(placelist);
						showTripTools(infoList);
                        tripBaseData.add(placelist);
                        tripBaseData.add(infoList);
					}else if(jsonobj!=null){
						showMsgView(jsonobj.getString("message"));
						hideMsgView();
					}
					
				} catch (JSONException e) {
				}				
			}
			else if(msg.what == 200){
				// Code 200: the reply text is shown for three seconds and the listed statuses
				// reveal the send bar. The returned t00hd028id is stored as the record id, so a
				// later send or withdraw targets that record.
				try {
					JSONObject jsonobj = (JSONObject)msg.obj;
					showMsgView(jsonobj.getString("mess"));
					hideMsgView();
					if(jsonobj!=null){
						String status = jsonobj.getString("status");
						if(status!=null&&status.equals("01")
						|| status.equals("02")
						|| status.equals("04")
						|| status.equals("07")){
							mActionSend.setVisibility(View.VISIBLE);
						}
						String t00hd028id = jsonobj.getString("t00hd028id");
						mBusinessTripDesc.setTag(t00hd028id);
					}					
				} catch (JSONException e) {
					
				}				
			}
			else if(msg.what == 300){


				// Codes 300 and 400 toggle the bars only when the reply text equals the exact
				// success string; any other text is only displayed.
				try {
					JSONObject jsonobj = (JSONObject)msg.obj;
					String mess = jsonobj.getString("mess");
					if(mess.equals("送出成功")){
						mActionSave.setVisibility(View.GONE);
						mActionSend.setVisibility(View.GONE);
						mActionCancel.setVisibility(View.VISIBLE);
					}
					showMsgView(mess);
					hideMsgView();
				} catch (JSONException e) {
					
				}				
			}
			else if(msg.what == 400){
	
				try {
					JSONObject jsonobj = (JSONObject)msg.obj;
					String mess = jsonobj.getString("mess");
					if(mess.equals("撤回成功")){												
						mActionSend.setVisibility(View.VISIBLE);
						mActionSave.setVisibility(View.VISIBLE);
						mActionCancel.setVisibility(View.GONE);
					}
					showMsgView(mess);
					hideMsgView();
				} catch (Exception e) {
					
				}				
			}
			else if(msg.what == 500){


				// Code 500 answers a swipe lookup. A no-data reply resets the form through
				// defaultSet. Otherwise the dates are converted from yyyy-MM-dd HH:mm to the
				// display pattern and the matching place and vehicle buttons are highlighted by
				// tag. The status then picks the bars: the listed editable statuses keep save and
				// send, 03 leaves only cancel, and 05 hides all three.
				try {
					JSONObject jsonobj = (JSONObject)msg.obj;
					String mess = jsonobj.getString("mess");
					if(mess.equals("查无资料")){
						defaultSet();
					}
					else {
						String status = jsonobj.getString("status");
						String startDate = jsonobj.getString("startDate");
						String endDate = jsonobj.getString("endDate");
						String vehicle = jsonobj.getString("vehicle");
						String place = jsonobj.getString("place");
						String empno = jsonobj.getString("empno");
						mApplyMan.setText(empno);
						startDateTime.setText(formatDateStr(startDate,"yyyy-MM-dd HH:mm","yyyy年MM月dd日HH:mm"));
						endDateTime.setText(formatDateStr(endDate,"yyyy-MM-dd HH:mm","yyyy年MM月dd日HH:mm"));
						TextView btnTool = getTextView(mtripToolsBtns, vehicle);
						TextView btnPlace = getTextView(mtripAddressBtns, place);
						// Unhighlight the old selection before replacing the reference, otherwise
						// two buttons would look selected.
						setUpTextViewNormalStyle(btnAddressSelected);
						btnAddressSelected = setUpTextViewSelectedStyle(btnPlace);
						setUpTextViewNormalStyle(btnToolSelected);
						btnToolSelected = setUpTextViewSelectedStyle(btnTool);
						if( status!=null
								&& status.equals("01")
								|| status.equals("02")
								|| status.equals("04")
								|| status.equals("07")){
							mActionSave.setVisibility(View.VISIBLE);
							mActionSend.setVisibility(View.VISIBLE);
							mActionCancel.setVisibility(View.GONE);
						}										
						else if(status!=null
							&&status.equals("03")){
							mActionCancel.setVisibility(View.VISIBLE);
							mActionSend.setVisibility(View.GONE);
							mActionSave.setVisibility(View.GONE);
						}
						else if(status!=null
							&&status.equals("05")){
							mActionCancel.setVisibility(View.GONE);
							mActionSend.setVisibility(View.GONE);
							mActionSave.setVisibility(View.GONE);
							}
							// Storing the id makes further swipes, sends and withdrawals refer to
							// this record.
							String t00hd028id = jsonobj.getString("t00hd028id");
							mBusinessTripDesc.setTag(t00hd028id);
							mBusinessTripDesc.setText(jsonobj.getString("travelReason"));
						}

					}
					
				 catch (JSONException e) {
					
				}				
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout
		View rootView = inflater.inflate(
				R.layout.h_business_travel__fragment, container, false);
		mtripAddressBtns = (LinearLayout) rootView
				.findViewById(R.id.h_business_trip_address_ll);
		mtripToolsBtns = (LinearLayout) rootView
				.findViewById(R.id.h_business_trip_tools_ll);
		mBusinessTripDesc = (TextView) rootView
				.findViewById(R.id.business_trip_desc);
		mApplyMan = (EditText) rootView
				.findViewById(R.id.business_trip_apply_man);		
		scrollLinearLayout = (LinearLayout) rootView
				.findViewById(R.id.scrollLinearLayout);
		
		
		// The hard-coded 08:00 and 17:00 defaults must exist before initSubView writes them into
		// the date fields; the base-data reply may overwrite them later.
		initDateAndTime("0800", "1700");		
		initSubView(rootView);

		initBaseData();
		// Consumes every touch on the scroll area and forwards it to mGestureDetector. The
		// detector is created just below, which works because touches can only arrive after this
		// view is attached, after onCreateView returns.
		scrollLinearLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
				return true;
			}
		});

		mGestureDetector = new GestureDetector(
				getActivity(), new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// Any horizontal fling longer than one pixel counts, whatever its
						// velocity: left-to-right requests flag 2, right-to-left flag 3.
						if (e2.getRawX() - e1.getRawX() > 1) {// 由左到右滑动，上一个
							findData(2);
							return true;
						} else if (e1.getRawX() - e2.getRawX() > 1) { // 下一个

							findData(3);
							return true;
						}
						return super.onFling(e1, e2, velocityX, velocityY);
					}
				});
		return rootView;
	}
	/**
	 * Defaults the applicant to the current user. If this fragment instance already cached a
	 * reply, the buttons are rebuilt from tripBaseData, which avoids a second request when only
	 * the view is recreated; otherwise the options are requested.
	 */
	private void initBaseData(){
		if(null!=mApplyMan){
			mApplyMan.setText(Constant.getCurrentUserJid(getActivity()));
		}
		if(null!= tripBaseData && tripBaseData.size()>0){
            try {
                showTripAddress(tripBaseData.get(0));
                showTripTools(tripBaseData.get(1));
            } catch (JSONException e) {
            }
        }
		else {
            new HrRopManager(getActivity()).getBusinessTripBaseData(mHandler);
        }
	}
	
	/**
	 * Combines today's date in the yyyy年MM月dd日 pattern with HH:mm taken from a four-digit string,
	 * so "0830" gives the date followed by 08:30. Inputs shorter than four characters throw
	 * StringIndexOutOfBoundsException.
	 */
	private void initDateAndTime(String startSetTime, String endSetTime){
		SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日",Locale.CHINA);			
		String currentDate = sf.format(new Date());
		String startTime = startSetTime.substring(0,2)+":"+startSetTime.substring(2,4);
		String endTime = endSetTime.substring(0,2)+":"+endSetTime.substring(2,4);
		initStartDateTime = currentDate + startTime;
		initEndDateTime = currentDate + endTime;
	}	
	private String getFormatDate(String strDate){
		SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日",Locale.CHINA);	
		String result = "";
		if(strDate==null||"".equals(strDate)){
			result = sf.format(new Date());
		}else{
			try {
				result =  sf.format(sf.parse(strDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			}
		return result;
	}

	/**
	 * Resets the form to a new request: default times, current user, first place and tool
	 * selected, no record id, and only save visible. It relies on the button rows already being
	 * filled from the base data.
	 */
	private void defaultSet(){
		startDateTime.setText(initStartDateTime);
		endDateTime.setText(initEndDateTime);
		mApplyMan.setText(Constant.getCurrentUserJid(getActivity()));
		TextView btnTool = (TextView)mtripToolsBtns.getChildAt(0);
		TextView btnPlace = (TextView)mtripAddressBtns.getChildAt(0);
		setUpTextViewNormalStyle(btnAddressSelected);
		btnAddressSelected = setUpTextViewSelectedStyle(btnPlace);
		setUpTextViewNormalStyle(btnToolSelected);
		btnToolSelected = setUpTextViewSelectedStyle(btnTool);
		mBusinessTripDesc.setText("");
		mBusinessTripDesc.setTag(null);
		mActionCancel.setVisibility(View.GONE);
		mActionSend.setVisibility(View.GONE);
		mActionSave.setVisibility(View.VISIBLE);
	}
	/**
	 * Linear search by tag. If nothing matches, the last child scanned is returned rather than
	 * null; null comes back only when the layout is null or has no children.
	 */
	private TextView getTextView(LinearLayout linearlayout,String tag){
		TextView resultTxt = null;
		if(linearlayout!=null){
			int count = linearlayout.getChildCount();
			for (int i = 0;i<count;i++){
				resultTxt = (TextView)linearlayout.getChildAt(i);
				if(resultTxt!=null){
					if(resultTxt.getTag().equals(tag)){
						return resultTxt;
					}
				}
			}
		}
		return resultTxt;
	}
	
	/**
	 * Adds one button per place entry, tagged with placeId so the id rather than the visible name
	 * is submitted; the first entry starts selected. A null or empty list adds nothing and leaves
	 * btnAddressSelected unchanged.
	 */
	private void showTripAddress(JSONArray placelist) throws JSONException{
		int length = 0;
		if(placelist!=null){
			length = placelist.length();
		}	
		TextView btnPlace = null;
		for (int i = 0;i<length;i++){
			//{"placeId":"01","placeName":"上海"}
			JSONObject item = placelist.getJSONObject(i);
			String placeName = item.getString("placeName");
			String placeId = item.getString("placeId");		
			btnPlace = new TextView(getActivity());
			btnPlace.setTag(placeId);
			btnPlace.setText(placeName);				 
			btnPlace = initTextViewStyle(btnPlace);
			btnPlace = setUpTextViewNormalStyle(btnPlace);
			if(i==0) {
				btnPlace = setUpTextViewSelectedStyle(btnPlace);
				btnAddressSelected = btnPlace;			
				}
			mtripAddressBtns.addView(btnPlace);
			btnPlace.setOnClickListener(new BtnAddressOnClickListener(btnPlace));
		}
		
	}
	
	/**
	 * Same construction for transport modes, keyed by tranId, with the first mode preselected into
	 * btnToolSelected.
	 */
	private void showTripTools(JSONArray infoList) throws JSONException{		
		int length = 0;
		if(infoList!=null){
			length = infoList.length();
		}
		TextView btnTool = null;
		for (int i = 0;i<length;i++){
			//{"tranName":"轮渡","tranId":"B"}
			JSONObject item = infoList.getJSONObject(i);
			String tranName = item.getString("tranName");
			String tranId = item.getString("tranId");
			btnTool = new TextView(getActivity());
			btnTool.setTag(tranId);
			btnTool.setText(tranName);
			btnTool = initTextViewStyle(btnTool);
			btnTool = setUpTextViewNormalStyle(btnTool);
			if(i==0) {
				btnTool = setUpTextViewSelectedStyle(btnTool);
				btnToolSelected = btnTool;
			}
			mtripToolsBtns.addView(btnTool);
			btnTool.setOnClickListener(new BtnToolOnClickListener(btnTool));
		}
		
	}
	
	private String strReplaceToLong(String strDate){
		return strDate.replace("年", "-").replace("月", "-").replace("日", " ");
	}
	/**
	 * Re-renders a date string from oldPattern to pattern. When parsing fails the error is logged
	 * and the input is returned unchanged, so the field still shows the raw value.
	 */
	private String formatDateStr(String dateStr,String oldPattern,String pattern){
		SimpleDateFormat oldFormat = new SimpleDateFormat(oldPattern);
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		String text = dateStr;
		try {
			Date date = oldFormat.parse(dateStr);
			text = format.format(date);
		} catch (ParseException e) {
			L.e("formatDateStr", e);
		}
		return text;
	}
	/**
	 * Asks the server for a record relative to the displayed start time. Without a record id, flag
	 * 3 is ignored and flag 2 is sent as flag 1. The display text yyyy年MM月dd日HH:mm becomes
	 * yyyy-MM-dd HH:mm by replacing the three characters, with 日 turning into a space.
	 */
	public void findData(int flag) {

		String t00hd028id = (String) mBusinessTripDesc.getTag();
		if(t00hd028id==null&&flag==3) return;
		if(t00hd028id==null&&flag==2) flag = 1;
		String dateStr = (String) startDateTime.getText();
		String startDate = dateStr.replace("年", "-").replace("月", "-").replace("日", " ");
		HrRopManager hrRopManager = new HrRopManager(getActivity());
		hrRopManager.getBusinessTripInfo(mHandler, Constant.getCurrentUserJid(getActivity()), startDate, flag);
	}
	
	private TextView initTextViewStyle(TextView btn){
		LinearLayout.LayoutParams layoutParam= new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParam.gravity = Gravity.CENTER;
		layoutParam.setMargins(3, 3, 3, 3);
		btn.setLayoutParams(layoutParam);			
		btn.setGravity(Gravity.CENTER);					
		btn.setTextColor(Color.rgb(105,105,105));
		btn.setTextSize(13);
		return btn;
	}
	
	/**
	 * The normal and selected styles differ in text colour and background; each selection change
	 * applies the normal style to the old button and the selected style to the new one.
	 */
	private TextView setUpTextViewNormalStyle(TextView btn){	
		btn.setTextColor(Color.rgb(105,105,105));
		btn.setBackgroundResource(R.drawable.bg_h_vacation_btn);
		return btn;
	}
	private TextView setUpTextViewSelectedStyle(TextView btn){
		btn.setTextColor(Color.WHITE);
		btn.setBackgroundResource(R.drawable.bg_h_vacation_tag_blue);
		return btn;
	}
	private void initSubView(View rootView) {
		mMsg = (TextView) rootView.findViewById(R.id.travel_msg);
		mActionBack = (TextView) rootView.findViewById(R.id.action_back);
		mActionBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// All three bars share one listener class that branches on the clicked view's id.
		mActionSave = (TextView) rootView.findViewById(R.id.business_trip_save_bar);
		mActionSave.setOnClickListener(new SubmitBtnOnClickListener());
		mActionSend = (TextView) rootView.findViewById(R.id.business_trip_send_bar);		
		mActionSend.setOnClickListener(new SubmitBtnOnClickListener());
		mActionCancel = (TextView) rootView.findViewById(R.id.business_trip_cancel_bar);
		mActionCancel.setOnClickListener(new SubmitBtnOnClickListener());

		startDateTime = (TextView)rootView.findViewById(R.id.start_date_time);
		startDateTime.setText(initStartDateTime);
		// Each picker starts from the initial time string, not from the field's current text, and
		// writes its result back into the field.
		startDateTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicDialog = new DateTimePickDialogUtil(
						getActivity(), initStartDateTime);
				dateTimePicDialog.dateTimePicKDialog(startDateTime);

			}
		});
		endDateTime = (TextView)rootView.findViewById(R.id.end_date_time);
		endDateTime.setText(initEndDateTime);
		endDateTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicDialog = new DateTimePickDialogUtil(
						getActivity(), initEndDateTime);
				dateTimePicDialog.dateTimePicKDialog(endDateTime);

			}
		});
	}

	private void showMsgView(String msg){
		mMsg.setVisibility(View.VISIBLE);
		mMsg.setText(msg);
	}
	/**
	 * Each call schedules its own hide three seconds later, so an earlier call's timer can hide a
	 * newer message early.
	 */
	private void hideMsgView(){
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			@Override
			public void run(){							       
				mMsg.setVisibility(View.GONE);						
			}
		},3000);	
	}
	
	/**
	 * Save, send and cancel all reply through mHandler. Save passes an empty record id for a new
	 * request and the stored id for an existing one. Cancel needs a stored id; without one it only
	 * shows a notice.
	 */
	class SubmitBtnOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {	
			String recordId = "";
			if(v.getId()==R.id.business_trip_save_bar){
				JSONObject item = getBusinessTripModel();				
				if(item!=null){
					try {
						recordId = (String) item.get("t00hd028id");
						new HrRopManager(getActivity()).saveBusinessTripInfo(mHandler,
								item.getString("empno"), item.getString("vehicle"),
								item.getString("place"), item.getString("remark"),
								item.getString("startDate"), item.getString("endDate"), recordId);
					} catch (Exception e) {
						
					}									
				}
			}
			else if(v.getId()==R.id.business_trip_send_bar){				
				JSONObject item = getBusinessTripModel();				
				if(item!=null){
					try {
						new HrRopManager(getActivity()).sendBusinessTripInfo(mHandler,
								item.getString("empno"), item.getString("vehicle"),
								item.getString("place"), item.getString("remark"),
								item.getString("startDate"), item.getString("endDate"), item.getString("t00hd028id"));
					} catch (Exception e) {
						
					}
				}			
			}
			else if(v.getId()==R.id.business_trip_cancel_bar){
				String t00hd028id = (String) mBusinessTripDesc.getTag();
				if(t00hd028id==null){
					showMsgView("无出差申请可撤回！");
					hideMsgView();
					return;
				}
				String creater = Constant.getCurrentUserJid(getActivity());
				HrRopManager hrRopManager = new HrRopManager(getActivity());				
				hrRopManager.cancelBusinessTrip(mHandler,creater,t00hd028id);
			}
		}

		/**
		 * Validates and packs the form. An empty start, end or applicant shows a message and
		 * returns null. Display dates are turned back into yyyy-MM-dd HH:mm, place and vehicle
		 * come from the tags of the highlighted buttons, and t00hd028id stays empty unless a
		 * record is loaded.
		 */
		private JSONObject getBusinessTripModel(){
			String t00hd028id = "";
			JSONObject item = new JSONObject();
			try {
				String dateText = startDateTime.getText().toString();
				if(dateText==null || dateText.trim().equals("")){
					showMsgView("开始时间不能为空。");
					hideMsgView();
					return null;
				}
				dateText = endDateTime.getText().toString();
				if(dateText==null || dateText.trim().equals("")){
					showMsgView("结束时间不能为空。");
					hideMsgView();
					return null;
				}
				dateText = startDateTime.getText().toString().replace("年", "-").replace("月", "-").replace("日", " ");
				String endDate = endDateTime.getText().toString().replace("年", "-").replace("月", "-").replace("日", " ");				
				String place = (String) btnAddressSelected.getTag();				
				String vehicle = (String) btnToolSelected.getTag();
				String empno = mApplyMan.getText().toString();
				if(empno==null || empno.equals("")){
					showMsgView("请输入申请人");
					hideMsgView();
					return null;
				}
				String remark = mBusinessTripDesc.getText().toString();

				if(mBusinessTripDesc.getTag()!=null){ //判断是否是已有的出差记录
					t00hd028id = (String) mBusinessTripDesc.getTag();
				}
				String creator = Constant.getCurrentUserJid(getActivity());
				item.put("empno", empno);
				item.put("vehicle", vehicle);
				item.put("place", place);
				item.put("remark", remark);
				item.put("creatNo", creator);
				item.put("startDate", dateText);
				item.put("endDate", endDate);
				item.put("t00hd028id", t00hd028id);
			} catch (Exception e) {
				
			}
			return item;
		}

	}
	
	/**
	 * Moves the highlight to the clicked button and repoints the shared selection field that
	 * getBusinessTripModel reads.
	 */
	class BtnAddressOnClickListener implements OnClickListener{
		TextView btnView;
		public BtnAddressOnClickListener(TextView btnAddress) {
			this.btnView= btnAddress;
		}

		@Override
		public void onClick(View v) {			
			setUpTextViewNormalStyle(btnAddressSelected);
			btnAddressSelected =  btnView;			
			setUpTextViewSelectedStyle(btnView);							
		}
						
	}
	
	class BtnToolOnClickListener implements OnClickListener{
		TextView btnView;
		
		public BtnToolOnClickListener(TextView btnTool) {
			this.btnView = btnTool;
		}
		
		@Override
		public void onClick(View v) {
			setUpTextViewNormalStyle(btnToolSelected);
			// v and btnView are the same button, since each listener is attached only to the
			// button it was built with.
			btnToolSelected =  (TextView)v;			
			setUpTextViewSelectedStyle(btnView);		
			
						
		}
		
	}
	
	
	

}
