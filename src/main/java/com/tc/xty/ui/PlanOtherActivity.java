/*
 * Shows one employee's plans for one day and lets the viewer step the date back and forth.
 * initView reads the employee from the intent, decides whether the viewer owns the schedule and
 * wires up the list. initData, each date step and a 200 result from the editor all call
 * getPlanList. That method posts the query, parses the reply on the OkHttp thread and hands the
 * list to the handler, which swaps it into plans and the adapter on the main thread. The plans
 * field is shared with the click listener, so it must stay the list the adapter shows.
 */
package com.tc.xty.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jl.jlgtpt.R;
import com.tc.xty.adapter.PlanAdapter;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.ServiceConfiguration;
import com.xt.xtbaselib.base.BaseActivity;
import com.xt.xtbaselib.utils.L;
import com.xt.xtbaselib.utils.OkHttpUtil;
import com.xt.xtbaselib.utils.T;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 某人某天的日程。从 PlanOwnerActivity 带 empNo、empname 进入；前一天/后一天翻日期。
 * 看自己的日程时可新建，点一行打开 PlanEditActivity 修改或删除。
 */
public class PlanOtherActivity extends BaseActivity {

    /**
     * Employee whose schedule is shown, taken from the "empNo" extra.
     */
    private String empNo;
    /**
     * True only when empNo equals the current user's id; it shows the add button and enables row
     * clicks.
     */
    private boolean own;
    /**
     * Starts at the current time, so the first query is for today; showPre and showNext move it
     * one day at a time.
     */
    private final Calendar day = Calendar.getInstance();
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private TextView planDate;
    private List<JSONObject> plans = new ArrayList<>();
    private PlanAdapter planAdapter;

    /**
     * 100: obj 为当天的日程列表；101: 查询失败
     */
    Handler handler = new Handler() {
        // Runs on the thread that created the activity, because the Handler is built without a
        // Looper argument, so the adapter is only touched there and never on the network thread.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                // The list is replaced, not merged, so a row position in the click listener
                // indexes the same list the adapter shows.
                plans = (List<JSONObject>) msg.obj;
                planAdapter.setContentList(plans);
                planAdapter.notifyDataSetChanged();
            } else {
                T.showShort(PlanOtherActivity.this, "查询日程失败！");
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_plan_other);
        empNo = getIntent().getStringExtra("empNo");
        own = Constant.getCurrentUserJid(this).equals(empNo);
        ((TextView) findViewById(R.id.plan_other_title)).setText(getIntent().getStringExtra("empname") + "的日程");
        findViewById(R.id.plan_add).setVisibility(own ? View.VISIBLE : View.GONE);
        planDate = (TextView) findViewById(R.id.plan_date);
        ListView listView = (ListView) findViewById(R.id.plan_listview);
        planAdapter = new PlanAdapter(plans, this, own);
        listView.setAdapter(planAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows of another person's schedule ignore clicks.
                if (own) {
                    edit(plans.get(position).optString("uuid"));
                }
            }
        });
    }

    @Override
    protected void initData() {
        getPlanList();
    }

    @Override
    public void showPre(View view) {
        // Calendar.add rolls month and year, so stepping back from the first of a month lands on
        // the last day of the previous month.
        day.add(Calendar.DATE, -1);
        getPlanList();
    }

    @Override
    public void showNext(View view) {
        day.add(Calendar.DATE, 1);
        getPlanList();
    }

    public void add(View view) {
        edit(null);
    }

    /**
     * A null uuid (from add) opens the editor for a new plan, and a uuid edits that plan; either
     * way the date now on screen goes along.
     */
    private void edit(String uuid) {
        Intent intent = new Intent(this, PlanEditActivity.class);
        intent.putExtra("uuid", uuid);
        intent.putExtra("date", format.format(day.getTime()));
        // Request code 0; onActivityResult only looks at resultCode.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PlanEditActivity 保存或删除成功时返回 200
        if (resultCode == 200) {
            getPlanList();
        }
    }

    private void getPlanList() {
        // The label is set first because the request's date field is read back from it below.
        planDate.setText(format.format(day.getTime()));
        com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
        json.put("empNo", empNo);
        json.put("viewer", Constant.getCurrentUserJid(this));
        json.put("date", planDate.getText().toString());
        OkHttpUtil.post(ServiceConfiguration.getConfguration(this, Constant.LIFE_PLAN_QUERY_URL), json.toString(), new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                List<JSONObject> list = new ArrayList<>();
                try {
                    // The reply must contain values.list; a missing key or bad JSON lands in the
                    // catch and is reported as a failure.
                    JSONArray array = new JSONObject(response.body().string()).getJSONObject("values").getJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.getJSONObject(i));
                    }
                    // An empty list is still a success and clears the screen.
                    handler.obtainMessage(100, list).sendToTarget();
                } catch (Exception e) {
                    L.e(TAG, e);
                    handler.sendEmptyMessage(101);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                L.e("查询日程失败！", e);
                handler.sendEmptyMessage(101);
            }
        });
    }
}
