/*
 * Shows the signed-in employee's payslip for one month and lets the user step to earlier months
 * with the left arrow or a right swipe, and to later months with the right arrow or a left swipe,
 * never past the month in which the fragment was created. year and month hold the month shown, and
 * flag holds its offset from the creation month. Each change sends year, month and flag through
 * HrRopManager. The reply's first payslip fills three totals and five detail arrays. setData
 * flattens these into mylist rows and splitList group headers, which SalaryAdapter was built with.
 * A JSON error in the reply clears the totals and hides the list.
 */
package com.tc.xty.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jl.jlgtpt.R;
import com.tc.xty.adapter.SalaryAdapter;
import com.tc.xty.utils.HrRopManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalaryFragment extends Fragment implements GestureDetector.OnGestureListener {
	private static final String TAG = SalaryFragment.class.getSimpleName();
	/**
	 * Receives the touches on the root view; onFling turns horizontal swipes into month changes.
	 */
	GestureDetector detector;
	Context mContext;
	TextView mActionBack;
	ImageView mIconLeft, mIconRight;
	TextView mYearAndMonth;
	ListView mSalaryListView;
	TextView mSalaryInCard;
	TextView mSalaryDefrayal;
	TextView mSalaryDeduct;

	/**
	 * Year and month at creation, fixed afterwards; nextMonth uses them as the upper bound.
	 */
	private int currentYear;
	private int currentMonth;
	/**
	 * Month currently shown, 1 to 12; changed only by lastMonth and nextMonth.
	 */
	private int year;
	private int month;
	/**
	 * Offset in months from currentMonth to the shown month: 0 at start, -1 after one step back,
	 * -2 after two.
	 */
	private int flag;
	
	private SalaryAdapter adapter;

	private List<Map<String, String>> mylist = new ArrayList<Map<String, String>>(); // 列表项数据
	private List<Map<String, String>> splitList = new ArrayList<Map<String, String>>(); // 分组标题项

	/**
	 * Detail arrays of the last payslip shown; setData reads them, and a null array gives that
	 * group no rows.
	 */
	private JSONArray yingfa_mingxi 	   = null;
	private JSONArray yingkou_mingxi 	   = null;
	private JSONArray qiye_mingxi 		   = null;
	private JSONArray jisuancanshu_mingxi = null;
	private JSONArray zhubukou 			 = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.h_salary_normal_fragment,
				container, false);
		detector = new GestureDetector(mContext, this);

		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The detector gets every touch on the root view; its result tells the view
				// whether the touch was consumed.
				return detector.onTouchEvent(event);
			}
		});

		// flag为要查询的时间与当前时间的对应关系（flag=0，要查询的日期为当前日期；flag=1要查询的那个月在当前月份的下一个月；flag=-1要查询的那个月在当前月份的上个月）
		initQueryParams();
		// initQueryParams must run first, because initSubView writes the title from year, month
		// and flag.
		initSubView(view);
		
		// The query starts before the adapter is created; setData calls
		// adapter.notifyDataSetChanged, so a reply must be handled after this method returns.
		querySalary(currentYear, currentMonth, flag);
		
		// The adapter keeps mylist and splitList; setData clears and refills those same objects,
		// so they are never reassigned.
		adapter = new SalaryAdapter(getActivity(), mylist, splitList);
		
		mSalaryListView.setAdapter(adapter);

		mSalaryListView.setDivider(new ColorDrawable(Color.LTGRAY));
		mSalaryListView.setDividerHeight(1);
		// 点击左上方icon返回上一页
		mActionBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		return view;
	}

	/**
	 * 初始化控件
	 * @param view
	 */
	private void initSubView(View view) {
		// 初始化控件
		mActionBack	 = (TextView) view.findViewById(R.id.action_back);
		//正常工资单listview
		mSalaryListView = (ListView) view.findViewById(R.id.salary_list_view);
		
		//实发工资
		mSalaryInCard = (TextView) view.findViewById(R.id.salary_in_card);
		//应发工资
		mSalaryDefrayal = (TextView) view.findViewById(R.id.salary_defrayal);
		//应扣工资
		mSalaryDeduct = (TextView) view.findViewById(R.id.salary_deduct);

		// 添加icon点击事件
		mIconLeft = (ImageView) view.findViewById(R.id.icon_left);
		mIconLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				lastMonth();
			}
		});
		
		mIconRight = (ImageView) view.findViewById(R.id.icon_right);
		mIconRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nextMonth();
			}
		});
		
		// 设置当前默认要查询的年月份
		mYearAndMonth = (TextView) view.findViewById(R.id.year_and_month);
		// flag is 0 here, so the title shows the current month.
		mYearAndMonth.setText(year+ "年" + (month + flag) + "月");
	}
	
	/**
	 * 初始化查询参数
	 */
	private void initQueryParams() {
		// 获取当前的年月份信息，默认查询当前月份的工资信息
		Calendar cal = Calendar.getInstance();
		currentYear  = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to get 1 to 12.
		currentMonth = cal.get(Calendar.MONTH) + 1;

		year  = currentYear;
		month = currentMonth;
		
		flag  = 0;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true from onDown keeps the detector tracking the gesture, so onFling can be
		// reached.
		return true;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// The swipe is measured from the press point e1 to the release point e2.
		float x1 = e1.getX();
		float x2 = e2.getX();
		float y1 = e1.getY();
		float y2 = e2.getY();

		// 向左滑动切换到下一个月，向右滑动切换到上一个月
		if (x1 - x2 > 120 && Math.abs(velocityX) > 0)
			nextMonth();
		else if (x2 - x1 > 120 && Math.abs(velocityX) > 0)
			lastMonth();
		else if (y1 - y2 > 120 && Math.abs(velocityY) > 0)
			Math.abs(velocityY);
		else if (y2 - y1 > 120 && Math.abs(velocityY) > 0)
			Math.abs(velocityY);

		// Returns false even when a month change was handled.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	/**
	 * 切换到上一个月
	 */
	private void lastMonth() {
		// Going back has no lower bound. Example: from January, month becomes 0 and wraps to
		// December of the previous year while flag drops by one.
		flag--;
		month--;
		if (month < 1) {
			year = year - 1;
			month = 12;
		}
		// After stepping back a later month exists, so the right arrow is shown again.
		mIconRight.setVisibility(View.VISIBLE);
		
		// 设置title显示上一个月时间 
		mYearAndMonth.setText(year + "年" + month + "月");
		querySalary(year, month, flag);
	}

	/**
	 * 切换到下一个月，已是当前月份时不响应
	 */
	private void nextMonth() {
		flag++;
		month++;
		// The step is undone when it would pass the creation month, and the right arrow is hidden.
		// Example: with currentMonth 5 and month 5, month becomes 6 and is set back to 5. A
		// December in an earlier year passes this check and wraps below.
		if (year >= currentYear && month > currentMonth) {
			month--;
			flag--;
			mIconRight.setVisibility(View.INVISIBLE);
			return;
		}

		if (month > 12) {
			year = year + 1;
			month = 1;
		}
		mYearAndMonth.setText(year + "年" + month + "月");
		querySalary(year, month, flag);
	}

	private void setData() throws JSONException {
		// The lists are emptied first so each payslip replaces the rows of the previous one.
		mylist.clear();
		splitList.clear();
		
		// A null array counts as zero rows, so its group shows only its header.
		int yingfa_mingxi_Length = 
				yingfa_mingxi == null ? 0 : yingfa_mingxi.length();
		int yingkou_mingxi_Length = 
				yingkou_mingxi == null ? 0 : yingkou_mingxi.length();
		int qiye_mingxi_Length = 
				qiye_mingxi == null ? 0 : qiye_mingxi.length();
		int jisuancanshu_mingxi_Length = 
				jisuancanshu_mingxi == null ? 0 : jisuancanshu_mingxi.length();
		int zhubukou_Length = 
				zhubukou == null ? 0 : zhubukou.length();
		
		// --------------应发明细信息--------------
		Map<String, String> map1 = new HashMap<String, String>();
		// The same map object goes into mylist and splitList, so splitList holds exactly the
		// header rows of mylist. The four fixed headers are added even when their groups are
		// empty.
		map1.put("itemTitle", "应发明细");
		mylist.add(map1);
		splitList.add(map1);
		for (int i = 0; i < yingfa_mingxi_Length; i++) {
			JSONObject obj = yingfa_mingxi.getJSONObject(i);
			String pay_tab_name = obj.getString("pay_tab_name");
			String res = obj.getString("res");
			Map<String, String> map = new HashMap<String, String>();
			map.put("itemTitle", pay_tab_name);
			// Amounts without a decimal point get two zeros. Example: "1200" becomes "1200.00",
			// while "1200.5" is kept as is.
			if(res.trim().contains("."))
				map.put("itemDetail", res);
			else
				map.put("itemDetail", res + ".00");
			mylist.add(map);
		}
		
		// --------------应扣明细信息--------------
		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("itemTitle", "应扣明细");
		mylist.add(map2);
		splitList.add(map2);
		for (int i = 0; i < yingkou_mingxi_Length; i++) {
			JSONObject obj = yingkou_mingxi.getJSONObject(i);
			String pay_tab_name = obj.getString("pay_tab_name");
			String res = obj.getString("res");
			Map<String, String> map = new HashMap<String, String>();
			map.put("itemTitle", pay_tab_name);
			if(res.trim().contains("."))
				map.put("itemDetail", res);
			else
				map.put("itemDetail", res + ".00");
			mylist.add(map);
		}

		// --------------企业代缴明细信息--------------
		Map<String, String> map3 = new HashMap<String, String>();
		map3.put("itemTitle", "企业代缴明细");
		mylist.add(map3);
		splitList.add(map3);
		for (int i = 0; i < qiye_mingxi_Length; i++) {
			JSONObject obj = qiye_mingxi.getJSONObject(i);
			String pay_tab_name = obj.getString("pay_tab_name");
			String res = obj.getString("res");
			Map<String, String> map = new HashMap<String, String>();
			map.put("itemTitle", pay_tab_name);
			if(res.trim().contains("."))
				map.put("itemDetail", res);
			else
				map.put("itemDetail", res + ".00");
			mylist.add(map);
		}

		// --------------计算参数明细信息--------------
		Map<String, String> map4 = new HashMap<String, String>();
		map4.put("itemTitle", "计算参数明细");
		mylist.add(map4);
		splitList.add(map4);
		for (int i = 0; i < jisuancanshu_mingxi_Length; i++) {
			JSONObject obj = jisuancanshu_mingxi.getJSONObject(i);
			String pay_tab_name = obj.getString("pay_tab_name");
			String res = obj.getString("res");
			Map<String, String> map = new HashMap<String, String>();
			map.put("itemTitle", pay_tab_name);
			if(res.trim().contains("."))
				map.put("itemDetail", res);
			else
				map.put("itemDetail", res + ".00");
			mylist.add(map);
		}

		// This group and its header appear only when zhubukou has entries.
		if(zhubukou_Length > 0) {
			// --------------本月追补扣项目信息--------------
			Map<String, String> map5 = new HashMap<String, String>();
			map5.put("itemTitle", "本月追补扣项目说明");
			mylist.add(map5);
			splitList.add(map5); 
			for (int i = 0; i < zhubukou_Length; i++) {
				// Each zhubukou entry is itself an array. All its items but the last are joined
				// into one title with no separator. Example: ["a","b","c"] gives "ab", and an
				// empty or one-item array gives an empty title.
				JSONArray buKou = (JSONArray) zhubukou.get(i);
				StringBuffer str = new StringBuffer();
				int buKouLength = buKou.length();
				// 拼接除最后一项外的所有内容
				for (int k = 0; k < buKouLength-1; k++) {
					str.append(buKou.get(k));
				}

				String itemTitle = str.toString();
				Map<String, String> map6 = new HashMap<String, String>();
				map6.put("itemTitle", itemTitle);
				map6.put("itemDetail", "");
				mylist.add(map6);
			}
		}
		// Refreshes the list once all groups are rebuilt.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 发送请求获取正常工资单
	 * @param year 年
	 * @param month 月
	 * @param flag 要查询的月份相对当前月份的偏移
	 */
	private void querySalary(int year, int month, int flag) {
		
		// A new Handler is made for each query, and only what 9000 is handled. JSON errors are
		// printed, and a month without a payslip in the reply is shown as not yet paid.
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// msg.obj is expected to be the payslip array.
				if(msg.what == 9000) {
					JSONArray salaryArr = (JSONArray)msg.obj;
					try {
						showSalary(salaryArr);
					} catch (JSONException e) {
						e.printStackTrace();
						hiddenSalary();
					}
				}
			}
		};
		HrRopManager manager = new HrRopManager(mContext);
		// year, month and flag are passed on to HrRopManager, which sends the message back through
		// this handler.
		manager.querySalary(handler, year, month, flag);
	}
	
	/**
	 * 展示正常工资单
	 * @param salaryArr 工资信息数组
	 */
	private void showSalary(JSONArray salaryArr) throws JSONException {
		// Only the first payslip in the array is shown.
		JSONObject salartJson = (JSONObject)salaryArr.get(0);
		
		String sum_shifa = salartJson.getString("sum_shifa");
		// A zero take-home total shows a no-data message instead of the number.
		if(sum_shifa.equals("0")) {
			mSalaryInCard.setText("查无资料");
		}else {
			mSalaryInCard.setText(sum_shifa);
		}

		String sum_yingfa = salartJson.getString("sum_yingfa");
		mSalaryDefrayal.setText(sum_yingfa);

		String sum_yingkou = salartJson.getString("sum_yingkou");
		// A nonzero deduction total is shown with a minus sign. Example: "350" shows "-350", while
		// "0" stays "0".
		if(!sum_yingkou.equals("0")) {
			mSalaryDeduct.setText("-" + sum_yingkou);
		}else {
			mSalaryDeduct.setText(sum_yingkou);
		}
		
		// org.json getJSONArray throws JSONException when a key is missing or not an array. The
		// handler catches it, so the totals set above are then replaced by hiddenSalary.
		yingkou_mingxi 		  = salartJson.getJSONArray("yingkou_mingxi");    // 应扣明细
		qiye_mingxi 		  = salartJson.getJSONArray("qiye_mingxi");       // 企业代缴明细
		yingfa_mingxi 		  = salartJson.getJSONArray("yingfa_mingxi");     // 应发明细
		jisuancanshu_mingxi = salartJson.getJSONArray("jisuancanshu_mingxi"); // 计算参数明细
		zhubukou              = salartJson.getJSONArray("zhubukou"); 	     	// 本月追补扣项目说明

		setData();
		// The list is made visible again in case an earlier month hid it.
		mSalaryListView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 隐藏正常工资单
	 */
	private void hiddenSalary() {
		// Resets the three totals to their not-paid values; the list rows are left as they were
		// but hidden.
		mSalaryInCard.setText("薪资尚未发放");
		mSalaryDefrayal.setText("0.0");
		mSalaryDeduct.setText("0.0");
		mSalaryListView.setVisibility(View.INVISIBLE);
	}
}
