/*
 * Shows the signed-in user's own daily reports as a list that grows backwards in time. onResume
 * resets curDate to today and requests the first window, and each end-of-list onLoad moves curDate
 * back 10 days and requests the next window through DailyHttpTools. The handler tells the first
 * window apart from later ones by whether curDate is still today: the first replaces the list and
 * builds a new adapter, and later ones append to the same list the adapter already holds. Tapping
 * an editable row or the add action opens DailyAddActivity, and the "other" view opens
 * DailyOtherActivity.
 */
package com.tc.xty.summaryDaily;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jl.jlgtpt.R;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.LoadListView;
import com.xt.xtbaselib.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DailyActivity extends BaseActivity implements LoadListView.ILoadListener {

    private LoadListView mListView;
    /**
     * Shared with dailyListAdapter once the first page arrives, so rows appended here show up
     * after notifyDataSetChanged and item clicks can index it by position.
     */
    private List<Object> data = new ArrayList<Object>();
    private TextView dailyOther;
    private DailyListAdapter dailyListAdapter;
    /**
     * Start date of the next query window: today after onResume, then 10 days earlier for each
     * onLoad.
     */
    private Date curDate = new Date();
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    private DailyHttpTools dailyHttpTools;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the activity; the network callbacks post their results here.
     */
    final Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 100:// 查询日报返回
                try {
                    JSONObject jsonObject = JSONObject.parseObject(msg.obj
                            .toString());
                    if (jsonObject.getBoolean("success")) {
                        // Same day string means this reply is for the first window, so the list
                        // and adapter are rebuilt; otherwise the rows are added to the existing
                        // list and adapter.
                        if (format.format(curDate).equals(format.format(new Date()))) {
                            // The JSON array from the reply becomes the list that the adapter and
                            // item clicks share.
                            data = jsonObject.getJSONObject("values").getJSONArray("rzlist");
                            dailyListAdapter = new DailyListAdapter(
                                    DailyActivity.this, data, Constant.getCurrentUserJid(DailyActivity.this));
                            mListView.setAdapter(dailyListAdapter);
                        } else {
                            data.addAll(jsonObject.getJSONObject("values").getJSONArray("rzlist"));
                            dailyListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        String message = jsonObject.getString("message");// 服务器返回信息
                        Toast.makeText(getApplicationContext(),
                                "查询日报失败！" + message, Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(),
                            "数据转换异常" + e.getMessage(), Toast.LENGTH_SHORT)
                            .show();
                    e.printStackTrace();
                }
                // Runs after success, server error and parse error alike, so the list's loading
                // state always ends once a code 100 reply is handled.
                mListView.loadComplete();
                break;
            }
        }

    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_daily);
        mListView = (LoadListView) findViewById(R.id.daily_listview);
        mListView.setInterface(this);
        dailyOther = (TextView) findViewById(R.id.daily_Other);
        dailyHttpTools = new DailyHttpTools(this);
        dailyOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DailyActivity.this, DailyOtherActivity.class);
                startActivity(intent);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                JSONObject jsonObject = (JSONObject) data.get(position);
                if (jsonObject != null) {
                    // A row can be edited only when it has no content (a missing report to fill in
                    // later) or is dated today. An older row that already has content does nothing
                    // when tapped.
                    if ((jsonObject.getString("descript") == null) || (format.format(new Date()).equals(jsonObject.getString("recordDate")))) {
                        Intent intent = new Intent(DailyActivity.this, DailyAddActivity.class);
                        intent.putExtra("date", jsonObject.getString("recordDate"));
                        // A missing description is sent as an empty string, so the editor always
                        // gets a non-null value for an existing row.
                        intent.putExtra("descript", jsonObject.getString("descript") == null ? "" : jsonObject.getString("descript"));
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void showPre(View view) {

    }

    @Override
    public void showNext(View view) {

    }

    @Override
    protected void initData() {

    }

    /**
     * Opens the editor for today without a description extra, so DailyAddActivity reads that extra
     * as null.
     */
    public void add(View view) {
        Intent intent = new Intent(DailyActivity.this, DailyAddActivity.class);
        intent.putExtra("date", format.format(new Date()));
        startActivity(intent);
    }

    @Override
    public void onLoad() {
        try {
            // Moves the window back before requesting. If curDate is the 25th, the next request
            // starts from the 15th, and because the date is no longer today the handler appends.
            curDate = getDateBefore(curDate, 10);
            getDailyList();
        } catch (Exception e) {

        }

    }

    /**
     * Subtracts days on a Calendar field. With the default lenient Calendar, a day that drops to
     * zero or below moves into the previous month: the 3rd minus 10 gives -7, which becomes the
     * right day of the prior month.
     */
    public static Date getDateBefore(Date date, int Day) {
        Calendar now = Calendar.getInstance();
        now.setTime(date);
        now.set(Calendar.DATE, now.get(Calendar.DATE) - Day);
        return now.getTime();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting to today makes the next reply count as the first window, so the list is
        // rebuilt after returning from the editor.
        curDate = new Date();
        try {
            getDailyList();
        } catch (Exception e) {

        }
    }

    public void getDailyList() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("rqStart", format.format(curDate));
        jsonObject.put("member", Constant.getCurrentUserJid(this));
        jsonObject.put("compId", Constant.getCurrentUserCompId(this));
        // Asks for 10 entries from rqStart, the same step that onLoad uses to move curDate.
        jsonObject.put("length" , 10);
        dailyHttpTools.queryDaily(handler, jsonObject);
    }
}
