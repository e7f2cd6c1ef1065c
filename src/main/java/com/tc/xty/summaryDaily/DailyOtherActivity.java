/*
 * Shows the reports for one chosen date, starting with today. initData sets dateTime, shows it and
 * requests page 1 through DailyHttpTools.queryDailyOther. Tapping the date row opens a picker
 * dialog. Confirming a pick pads the date, shows it and queries again. dateTime is shared by the
 * picker listener, the confirm button and getDailyList. Each reply replaces the list and builds a
 * new adapter with an empty userNo, so rows show their own member names and no edit icon.
 */
package com.tc.xty.summaryDaily;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jl.jlgtpt.R;
import com.tc.xty.utils.Constant;
import com.xt.xtbaselib.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DailyOtherActivity extends BaseActivity {

    private ListView mListView;
    private List<Object> data = new ArrayList<Object>();
    private DailyListAdapter dailyListAdapter;
    private TextView dailyOtherdate;
    private LinearLayout dailyOtherlay;
    /**
     * Normally a padded yyyy-MM-dd string sent as rqStart. While the picker is open it can hold an
     * unpadded date until the pick is confirmed.
     */
    private String dateTime;
    private DatePicker datePicker;
    private DailyHttpTools dailyHttpTools;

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
                            // Every reply replaces the whole list; this screen has no paging or
                            // appending.
                            data = jsonObject.getJSONObject("values").getJSONArray("rzlist");
                            dailyListAdapter = new DailyListAdapter(
                                    DailyOtherActivity.this, data, "");
                            mListView.setAdapter(dailyListAdapter);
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
                break;
            }
        }

    };

    @Override
    public void showPre(View view) {

    }

    @Override
    public void showNext(View view) {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_daily_other);
        mListView = (ListView) findViewById(R.id.daily_other_listview);
        dailyOtherdate = (TextView) findViewById(R.id.daily_other_date);
        dailyOtherlay = (LinearLayout) findViewById(R.id.daily_other_date_lay);
        dailyHttpTools = new DailyHttpTools(this);
        dailyOtherlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicKDialog(dailyOtherdate);
            }
        });
    }

    @Override
    protected void initData() {
        dateTime = getCurrentDate();
        dailyOtherdate.setText(dateTime);
        getDailyList();
    }

    private String getCurrentDate() {
        // Uses the same yyyy-MM-dd pattern as the other report screens, so the first query and the
        // shown text match the picker's format.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return dateFormat.format(new Date());
    }

    public void getDailyList() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("rqStart", dateTime);
        jsonObject.put("memberName", Constant.getCurrentUserName(this));
        jsonObject.put("compId", Constant.getCurrentUserCompId(this));
        // Always requests the first page.
        jsonObject.put("curPage", 1);
        dailyHttpTools.queryDailyOther(handler, jsonObject);
    }

    /**
     * Builds and shows a date-only dialog. The time picker in the shared layout is hidden, and the
     * date picker starts on the date currently shown.
     */
    private AlertDialog datePicKDialog(final TextView inputDate) {

        LinearLayout dateTimeLayout = (LinearLayout) this.getLayoutInflater().inflate(R.layout.common_datetime, null);
        datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
        dateTimeLayout.findViewById(R.id.timepicker).setVisibility(View.GONE);

        Calendar calendar = Calendar.getInstance();

        String curDate = dailyOtherdate.getText().toString();
        // Reloading dateTime from the shown text discards any value left behind by a cancelled
        // pick.
        dateTime = curDate;
        if (curDate != null && !"".equals(curDate)) {
            // Splits yyyy-MM-dd into parts. The month is reduced by one because Calendar months
            // start at 0, so "03" becomes 2.
            calendar.set(Integer.valueOf(dateTime.split("-")[0]),
                    Integer.valueOf(dateTime.split("-")[1]) - 1,
                    Integer.valueOf(dateTime.split("-")[2]));
        }
        datePicker.init(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
                new DatePicker.OnDateChangedListener() {

                    @Override
                    public void onDateChanged(DatePicker dp, int year,
                                              int monthOfYear, int dayOfMonth) {
                        // The picker month is zero-based, so 1 is added back. No padding is
                        // applied here: March 7th becomes "yyyy-3-7".
                        dateTime = (datePicker.getYear()) + "-"
                                + (datePicker.getMonth() + 1) + "-"
                                + datePicker.getDayOfMonth();
                    }
                });
        return new AlertDialog.Builder(this)
                .setTitle("日报日期")
                .setView(dateTimeLayout)
                .setPositiveButton("选择", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Pads a one-digit month or day to two digits ("3" → "03", "7" → "07") to
                        // restore yyyy-MM-dd. If the picker was not moved, dateTime already holds
                        // the padded text and is left unchanged.
                        String[] strings = dateTime.split("-");
                        if (strings[1].length() == 1
                                && Integer.parseInt(strings[1]) < 10)
                            strings[1] = "0" + strings[1];
                        if (strings[2].length() == 1
                                && Integer.parseInt(strings[2]) < 10)
                            strings[2] = "0" + strings[2];
                        dateTime = strings[0] + "-" + strings[1] + "-"
                                + strings[2];
                        inputDate.setText(dateTime);
                        // Queries again with the confirmed date, which replaces the list.
                        getDailyList();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();
    }
}
