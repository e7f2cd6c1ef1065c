/*
 * Displays the vote breakdown for one poll. It reads the poll id from the launching intent and
 * asks ToupRopManager to fetch the data, passing mHandler as the callback. When the handler gets a
 * successful reply, it flattens the nested JSON into one row object per vote option. Each row gets
 * its vote count and the poll-wide total added, and MyAdapter turns those into a "votes, percent"
 * line. The views found in init must exist before the reply arrives, because the handler writes
 * straight into them.
 */
package com.tc.xty.toup.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jl.jlgtpt.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Toup_103Activity  extends Activity implements View.OnClickListener{
	private  static  String  TAG=  Toup_103Activity.class.getSimpleName(); 

	TextView mMsg;
	TextView mActionBack;
	TextView mActionAddItem;
	private TextView isTopMark;
	private TextView topType;
	private TextView ticketTotal;
	private ListView lv;
	/**
	 * Set from the intent extras in dodspy and sent with the data request; nothing else changes
	 * it.
	 */
	private String touP001Id;
	private MyAdapter adapter;

	/**
	 * Rebuilt from scratch by initview on every successful reply and handed to a fresh adapter, so
	 * no old rows survive a refresh.
	 */
	private ArrayList<JSONObject> itemList;
	
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.toup_103__activity);
		
		// init must run before dodspy, because dodspy starts the request whose handler fills
		// isTopMark, topType, ticketTotal and lv.
		init();
		 
		dodspy();
	} 
 
	private void init() { 
		mMsg = (TextView) findViewById(R.id.toup_103_msg);
		mActionBack = (TextView) findViewById(R.id.toup_103_action_back);
		mActionBack.setOnClickListener(new View.OnClickListener() {
			  @Override
				public void onClick(View v) {
					finish();
				}
			});
		 
		lv = (ListView) findViewById(R.id.toup_103_lv); 
		
		isTopMark = (TextView) findViewById(R.id.toup_103_isTopMark);
		topType = (TextView) findViewById(R.id.toup_103_topType);
		ticketTotal= (TextView) findViewById(R.id.toup_103_ticketTotal);
		 
	}
	 
	/**
	 * Assumes the intent carries extras. If getExtras() returns null, getString throws before any
	 * request is made.
	 */
	private void dodspy() { 
		Bundle b =getIntent().getExtras(); 
		touP001Id = b.getString("touP001Id");   
		initBaseData();
	}
	// ------------ 以下开始进行涉及到服务器数据的操作 --------------------------//
	final Handler mHandler = new Handler() { 
		// Only what == 500 is handled. On success the payload is rendered. A false success flag or
		// any JSONException (missing key, wrong type) leaves the screen exactly as it was.
		public void handleMessage(Message msg) { 
			super.handleMessage(msg);
			if (msg.what == 500) {
				try {
					JSONObject map = (JSONObject) msg.obj;   
					boolean success = map.getBoolean("success");  
					if (success) { 
						initview(map); //格式化数据
					}  
				} catch (JSONException e) {  
				}
			} 
		};
		// Expects the payload under values.values, holding the poll record plus three arrays:
		// options (tp002), every vote record (tp101) and the current user's vote records
		// (mytp101).
		private void initview(JSONObject map) throws JSONException {
			JSONObject values = map.getJSONObject("values");
			JSONObject values2 = values.getJSONObject("values");
			JSONObject tp001vo = values2.getJSONObject("tp001vo");  
			JSONArray tp002listvo = values2.getJSONArray("tp002listvo"); 
			JSONArray tp101listvo = values2.getJSONArray("tp101listvo");  
			JSONArray mytp101listvo = values2.getJSONArray("mytp101listvo"); 
			isTopMark.setText(tp001vo.getString("isTopMark") +"投票"); 
			topType.setText(tp001vo.getString("topType")); 
			String ticketTot = "0";
			// The poll's ticketTotal is shown only when the current user has at least one vote
			// record; otherwise the label reads "已投0票".
			if(mytp101listvo.length()!=0){
				ticketTot = tp001vo.getString("ticketTotal");
			} 
			ticketTotal.setText("已投" +  ticketTot +"票"); 
			
			// Maps each option id to the current user's vote record for it. If the user has two
			// records for one option, the later one wins.
			Map<String,JSONObject> mymap = new HashMap<String,JSONObject>();
			for (int i = 0,l=mytp101listvo.length(); i < l; i++) {
				JSONObject tp = (JSONObject) mytp101listvo.get(i);
				mymap.put(tp.getString("touP002Id"), tp);
			}
			
			// Groups all vote records by option id. Only the size of each group is used below, so
			// the reversed walk does not affect the result.
			Map<String,ArrayList<JSONObject> > mymapsonl = new HashMap<String,ArrayList<JSONObject>>();
			for (int i = tp101listvo.length()-1; i >=0  ; i--) {
				JSONObject tp = (JSONObject) tp101listvo.get(i);
				String touP002Id = tp.getString("touP002Id") ;
				ArrayList<JSONObject>  jsons =  mymapsonl.get(touP002Id) ;
				if(jsons==null) jsons=new ArrayList<JSONObject>() ;
				jsons.add(tp);
				mymapsonl.put(touP002Id,jsons);  
			}  
			
			itemList = new ArrayList<JSONObject>();
			for (int i = 0,l=tp002listvo.length(); i < l; i++) {
				JSONObject js = (JSONObject) tp002listvo.get(i);
				String tp002Id = js.getString("touP002Id");
				JSONObject jst = mymap.get(tp002Id) ; 
				// Every row built here gets 100, so getView always takes the branch that prints
				// the count and percentage for these rows.
				js.put("myticketTotals", 100);
				js.put("my101vo_101Id",jst==null?"":jst.getString("touP101Id")); 
				// The same poll-wide total goes on every row. It is the divisor for each option's
				// share in getView.
				js.put("ticketTotals",  tp001vo.getString("ticketTotal")); 
				 
				ArrayList<JSONObject>  jsons_son =  mymapsonl.get(tp002Id) ;   
				 
				// Number of vote records for this option, or 0 when no one picked it.
				js.put("ticketTotals_son",   jsons_son==null?0:jsons_son.size() ); 

				itemList.add(js); 
			} 
			// The layout id passed here is not used for rows, because getView inflates
			// item_toup_002_002list itself.
			adapter = new MyAdapter(getBaseContext(),  R.layout.toup_103__activity, itemList);
			 
			lv.setAdapter(adapter);  
		} 
	};
	 
	
	private void initBaseData() {
		 
		try {
			// A failure while building or starting the request is only printed, and the list stays
			// empty.
			new ToupRopManager(getBaseContext()).getToup_002Info(mHandler, touP001Id);
		} catch (Exception e) {
			e.printStackTrace();
		}   

	}
 
	private void showMsgView(String msg) { 
		mMsg.setVisibility(View.VISIBLE);
		mMsg.setText(msg);
	} 

	private void hideMsgView() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mMsg.setVisibility(View.GONE);
			}
		}, 3000);
	}
 
	@Override
	public void onClick(View v) { 
	}
	
	class ViewHolder {
		TextView   item;    //投票项 
		TextView select;
		TextView rite  ;
	
		TextView  touP002Id;
		TextView  touP001Id;
		 
		TextView  top;
		TextView  cretEmp;
		TextView  cretTime;
		TextView  updEmp;
		TextView  updTime;
	}
  
	/**
	 * Renders each prepared row as the option text plus its count and percentage.
	 */
	class MyAdapter extends ArrayAdapter<JSONObject> {	 
		
		public MyAdapter(Context context, int textViewResourceId,
				List<JSONObject> objects) {
			super(context, textViewResourceId, objects);
		}
	 
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final JSONObject item = getItem(position);
			ViewHolder holder;
			// A new row view is inflated and its holder cached in the tag only when the list has
			// no recycled view to reuse.
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				view = inflater.inflate(R.layout.item_toup_002_002list, null);
				holder = new ViewHolder();
				holder.item =  (TextView) view.findViewById(R.id.toup_002_item_002_item);;  
				holder.select  =  (TextView) view.findViewById(R.id.toup_002_item_002_select);
				holder.rite   = (TextView) view.findViewById(R.id.toup_002_item_002_rite);  
				
				view.setTag(holder);
			} else { 
				holder = (ViewHolder) view.getTag();
			}

			try{
				 // The option id is kept in the tag of the item view so later code can tell which
				 // option a row shows.
				 holder.item.setTag(item.getString("touP002Id"));
				 holder.item.setText(item.getString("item"));     
				
				 
				 BigDecimal ticketTotals_son_B= new BigDecimal("0");
				 
				 // The division runs only when both counts are non-zero, so it can never divide by
				 // zero. Example: 3 of 8 gives 3/8 = 0.3750 (4 places, half-up), times 100 =
				 // 37.5000, shown as "3票,37.5000%".
				 if( new BigDecimal(item.getString("ticketTotals_son")).compareTo(BigDecimal.ZERO)!=0 
						 && new BigDecimal(item.getString("ticketTotals")).compareTo(BigDecimal.ZERO)!=0 )
					 
					 ticketTotals_son_B=( new BigDecimal(item.getString("ticketTotals_son")).divide(new BigDecimal(item.getString("ticketTotals")),4,BigDecimal.ROUND_HALF_UP))
							 .multiply(new BigDecimal("100"))  ;  
				 
				 holder.select.setText("");  
				 holder.select.setHint(""); 
				 if(item.getInt("myticketTotals")>0){
					 holder.rite.setText( item.getString("ticketTotals_son") + "票," +   ticketTotals_son_B +"%");
				 }else{
					 holder.rite.setHint( "0票,0.000%" );
				 }
				 
				 // A new listener is attached on every bind, so a recycled view always carries its
				 // current position.
				 holder.select.setOnClickListener(new OnItemChildClickListener(holder.select, position));
			}catch(Exception e){
				e.printStackTrace();
			} 
			
			return view;
		} 
		
		/**
		 * Holds the row's select view and the position it was bound to.
		 */
		private class OnItemChildClickListener implements View.OnClickListener {
			private TextView select;
			private int position;  

			public OnItemChildClickListener(TextView select,int position) { 
				this.select = select;
				this.position = position; 
			}
			@Override
			public void onClick(View v) {  
				
			} 
		}

	} 
}
