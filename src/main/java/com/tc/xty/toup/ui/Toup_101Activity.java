/*
 * Detail screen for one vote: it reads touP001Id from the launching intent, asks ToupRopManager
 * for that vote through mHandler, and fills the title and counters from the reply's
 * "values.values.tp001vo" object. onCreate must bind the views in init before dodspy starts the
 * request, because mHandler writes into those fields. The four action bars share one onClick:
 * three forward the id to the edit, vote and comment screens, and one opens the new-vote screen. A
 * failed what 200 reply shows its message for three seconds.
 */
package com.tc.xty.toup.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.jl.jlgtpt.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Toup_101Activity extends Activity implements View.OnClickListener {
	TextView mActionBack;
	TextView mActionAddItem;
	private String touP001Id;
	private TextView top;
	private TextView ticketTotal;
	private TextView readTotal;             
	private TextView commentTotal;
	private TextView zhanTotal;
	private TextView shareTotal;
	private TextView xiugaibar;
	private TextView toupiaobar;
	private TextView pinglunbar;
	private TextView newtoupbar;
	private static String TAG = "Toup_101Activity";
	TextView mMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toup_101__activity);
		init();
		dodspy();
	}

	private void init() {

		mMsg = (TextView) findViewById(R.id.toup_101_msg);
		mActionBack = (TextView) findViewById(R.id.toup_101_action_back);
		mActionBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		top = (TextView) findViewById(R.id.toup_101_top);
		ticketTotal = (TextView) findViewById(R.id.toup_101_ticketTotal);
		readTotal = (TextView) findViewById(R.id.toup_101_readTotal);
		commentTotal = (TextView) findViewById(R.id.toup_101_commentTotal);
		zhanTotal = (TextView) findViewById(R.id.toup_101_zhanTotal);
		shareTotal = (TextView) findViewById(R.id.toup_101_shareTotal);
		xiugaibar = (TextView) findViewById(R.id.toup_101_xiugai);
		toupiaobar = (TextView) findViewById(R.id.toup_101_toupiao);
		pinglunbar = (TextView) findViewById(R.id.toup_101_pinglun);
		newtoupbar = (TextView) findViewById(R.id.toup_101_newtoup_bar);
		xiugaibar.setOnClickListener(this);
		toupiaobar.setOnClickListener(this);
		pinglunbar.setOnClickListener(this);
		newtoupbar.setOnClickListener(this);

	}

	private void dodspy() {

		// Needs intent extras that hold touP001Id; the row click in Toup_100Activity sets it with
		// putExtra, which creates the extras bundle.
		touP001Id = getIntent().getExtras().getString("touP001Id");// 接收投票Id
		initBaseData();

	}

	@Override
	public void onClick(View v) 
	{
		// These are independent checks, and one view id matches at most one of them. The new-vote
		// bar starts Toup_001Activity without passing an id.
		if (v.getId() == R.id.toup_101_newtoup_bar) 
		{
			startActivity(new Intent(getBaseContext(), Toup_001Activity.class));
		}
		if (v.getId() == R.id.toup_101_xiugai) 
		{
			Bundle b = new Bundle();
			b.putString("touP001Id", touP001Id);
			Intent intent = new Intent(getBaseContext(), Toup_102Activity.class);
			intent.putExtras(b);
			startActivity(intent);
		}
		if (v.getId() == R.id.toup_101_toupiao) 
		{
			Bundle b = new Bundle();
			b.putString("touP001Id", touP001Id);
			Intent intent = new Intent(getBaseContext(), Toup_103Activity.class);
			intent.putExtras(b);
			startActivity(intent);
		}

		if (v.getId() == R.id.toup_101_pinglun) 
		{
			Bundle b = new Bundle();
			b.putString("touP001Id", touP001Id);
			Intent intent = new Intent(getBaseContext(), Toup_104Activity.class);
			intent.putExtras(b);
			startActivity(intent);
		}

	}

	final Handler mHandler = new Handler() {
		// Each getString throws when its key is missing, which leaves the remaining fields
		// unchanged; handleMessage swallows that exception.
		private void initview(JSONObject result) throws JSONException {
			JSONObject values = result.getJSONObject("values");
			JSONObject value = values.getJSONObject("values");
			JSONObject node = value.getJSONObject("tp001vo");
			top.setText(node.getString("top"));// 标题
			ticketTotal.setText(node.getString("ticketTotal"));// 投票数
			readTotal.setText(node.getString("readTotal"));// 阅读数
			commentTotal.setText(node.getString("commentTotal"));// 评论数
			zhanTotal.setText(node.getString("zhanTotal"));
			shareTotal.setText(node.getString("shareTotal"));// 分享数
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 200 reads both message and success, so a reply that lacks message is dropped
			// even when it succeeded. On failure the message is shown and then hidden after a
			// delay.
			if (msg.what == 200)
			{
				JSONObject result = (JSONObject) msg.obj;
				try {
					String message = result.getString("message");
					boolean success = result.getBoolean("success");
					if (success) {
						initview(result);
					}
					else
					{
						showMsgView(message);
						hideMsgView();
					}
				} catch (JSONException e) {
				}
			} else if (msg.what == 500)// 显示投票
			{
				JSONObject result = (JSONObject) msg.obj;
				try {
					boolean success = result.getBoolean("success");
					if (success) {
						initview(result);
					}

				} catch (JSONException e) {
				}
			}
		}
	};

	private void initBaseData() {
		try {

			// Any exception while building or sending the request is only printed, and the screen
			// then keeps its layout defaults.
			ToupRopManager rop = new ToupRopManager(getBaseContext());
			rop.getToup_002Info(mHandler, touP001Id);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void showMsgView(String msg) {
		mMsg.setVisibility(View.VISIBLE);
		mMsg.setText(msg);
	}
	
	private void hideMsgView() {
		// A new Handler tied to the calling thread's looper. Because it is called from mHandler,
		// the view is hidden on that same thread after 3 * 1000 ms, which is 3 s.
		final Handler handler = new Handler();
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				mMsg.setVisibility(View.GONE);
			}
		};
		handler.postDelayed(runnable, 3 * 1000);
	}

}
