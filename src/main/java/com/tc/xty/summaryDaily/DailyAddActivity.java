/*
 * Edits or creates the report for one day. The date and any existing text come from intent extras.
 * initData builds the title from the date, and the save button checks that the text is not empty
 * before posting member, name, company, date and text through DailyHttpTools.addDaily. The handler
 * closes the screen on a successful reply, which makes DailyActivity re-query in onResume. It
 * shows a toast on a server error, a parse error or a network failure (code 101).
 */
package com.tc.xty.summaryDaily;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jl.jlgtpt.R;
import com.tc.xty.utils.Constant;
import com.xt.xtbaselib.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DailyAddActivity extends BaseActivity{

    /**
     * A yyyy-MM-dd string from the "date" extra, set in initData and read by the save listener
     * when it is clicked.
     */
    private String date;
    private Button save;
    private EditText dailyDescript;
    private String descript;
    private TextView title, dailyAddress;
    private DailyHttpTools dailyHttpTools;
    private String address;

    protected double geoLat;
    protected double geoLng;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 100:// 保存日报返回
                try {
                    JSONObject jsonObject = JSONObject.parseObject(msg.obj.toString());
                    if (jsonObject.getBoolean("success")) {
                        Toast.makeText(getApplicationContext(),
                                "保存日报成功！", Toast.LENGTH_SHORT)
                                .show();
                        // Closing returns to DailyActivity, whose onResume reloads the list from
                        // today.
                        finish();
                    } else {
                        String message = jsonObject.getString("message");// 服务器返回信息
                        Toast.makeText(getApplicationContext(),
                                "保存日报失败！" + message, Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(),
                            "数据转换异常" + e.getMessage(), Toast.LENGTH_SHORT)
                            .show();
                    e.printStackTrace();
                }
                break;
            // DailyHttpTools sends 101 with no obj when the request itself fails, so this branch
            // does not read msg.obj.
            case 101:// 保存日报失败
                Toast.makeText(getApplicationContext(),
                        "保存日报失败！", Toast.LENGTH_SHORT)
                        .show();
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
        setContentView(R.layout.activity_add_daily);
        dailyDescript = (EditText) findViewById(R.id.daily_descript);
        title = (TextView) findViewById(R.id.daily_title);
        dailyAddress = (TextView) findViewById(R.id.daily_address);
        dailyHttpTools = new DailyHttpTools(this);
        save = (Button) findViewById(R.id.daily_save);
        // Both launchers put extras, so getExtras is not null here. The add button in
        // DailyActivity supplies only "date", so descript is null for a new report.
        descript = getIntent().getExtras().getString("descript");
        dailyDescript.setText(descript);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toString never returns null, so only the length check matters; text made of
                // spaces alone still counts as content.
                if (dailyDescript.getText().toString() == null || dailyDescript.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(),
                            "请填写日报内容！", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("member", Constant.getCurrentUserJid(DailyAddActivity.this));
                    jsonObject.put("memberName", Constant.getCurrentUserName(DailyAddActivity.this));
                    jsonObject.put("compId", Constant.getCurrentUserCompId(DailyAddActivity.this));
                    // The date comes from the launching intent, so saving always targets the day
                    // the editor was opened for, whatever the current day is now.
                    jsonObject.put("recordDate", date);
                    jsonObject.put("descript", dailyDescript.getText().toString());
                    dailyHttpTools.addDaily(handler, jsonObject);
                }
            }
        });
    }

    @Override
    protected void initData() {
        date = getIntent().getExtras().getString("date");
        initMap();
        // Compares against today's yyyy-MM-dd string to choose between the "today" title and the
        // late-submission title.
        if (date.equals(format.format(new Date()))) {
            title.setText("请填写今天的日报");
        } else {
            // substring(5) drops the "yyyy-" prefix, so a yyyy-MM-dd date shows as just MM-dd in
            // the title.
            title.setText("补交" + date.substring(5, date.length()) + "的日报");
        }
    }

    private void initMap(){
    }
}
