/*
 * Shows a form for one schedule entry and posts the edited entry, or a delete request, back to a
 * server as JSON. The form starts with default 08:00–17:00 times on a day from the intent or, when
 * the intent carries a uuid, with that entry loaded from the server. onCreate wires the fields:
 * picker dialogs for the times, two switches, and three bottom popups that write the repeat unit,
 * the end rule and the weekday list into text views. save reads those same views back and turns
 * display strings into server codes, while the query callback hands the loaded entry to the
 * handler, which turns server codes back into display strings. The popups share the pop and
 * popview fields, and each network reply reaches the screen either by finishing with result 200 or
 * through a handler message.
 */
package com.tc.xty.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jl.jlgtpt.R;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.DateTimePickDialogUtil;
import com.tc.xty.utils.ServiceConfiguration;
import com.tc.xty.widget.EaseAlertDialog;
import com.tc.xty.widget.EaseSwitchButton;
import com.xt.xtbaselib.base.BaseActivity;
import com.xt.xtbaselib.utils.L;
import com.xt.xtbaselib.utils.OkHttpUtil;
import com.xt.xtbaselib.utils.T;

import java.io.IOException;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 事件编辑
 * 
 *
 */
public class PlanEditActivity extends BaseActivity{
    private EditText planTitle;
    private EditText planAdr;
    private EditText planCon;
    /**
     * Repeat unit text, one of 天, 周, 月 or 年 (day, week, month, year); every branch that sets it
     * also sets pl_type2 to the same text, and both save and the unit popup decide by comparing
     * against these literals.
     */
    private TextView pl_type;
    private TextView pl_type2;
    /**
     * End rule text, one of 永不 (never), 次数 (count) or 日期 (date); it decides which of rl_timesinput
     * and rl_dateInput is visible and which repeatedendtype save sends.
     */
    private TextView pl_times;
    private RelativeLayout rl_pl;
    private RelativeLayout rl_times;
    /**
     * Row holding the weekday choice; the listeners here show it only when the unit is 周.
     */
    private RelativeLayout rl_week;
    /**
     * Weekday names joined with the enumeration comma 、, for example 星期一、星期三; the week popup
     * splits it to pre-check boxes, and save splits it to set the repeatedweek flags.
     */
    private TextView tv_weeks;
    private RelativeLayout rl_timesinput;
    private RelativeLayout rl_dateInput;
    private TextView tv_enddate;
    private ImageView iv_dateselect;
    private EditText et_repeatedrate;
    private EditText et_repeatedendtimes;
    private TextView startDateTime;
    private TextView endDateTime;
    /**
     * Visibility switch: open is sent as opentype 1, closed as 0.
     */
    private EaseSwitchButton open_type;
    private EaseSwitchButton repeated;
    private LinearLayout repeat_layout;
    private LinearLayout repeat_layout2;
    /**
     * Shared by the three bottom popups; each opening replaces both fields, so the dismiss calls
     * in the item listeners act on the popup opened most recently.
     */
    private PopupWindow pop;
    private View popview;
    /**
     * A separate inflation of the form layout, passed as the anchor to every showAtLocation call.
     */
    private View parentView;
    /**
     * Key of the entry being edited; empty or null means a new entry, which hides the delete
     * action and skips the load.
     */
    private String uuid;  //主键
    /**
     * Display strings in the yyyy年MM月dd日 HH:mm form, set by initDateAndTime or by a loaded entry;
     * initStartDateTime also seeds the end date when the date end rule is picked.
     */
    private String initStartDateTime; // 初始化开始时间
    private String initEndDateTime; // 初始化结束时间
    /**
     * Same display pattern as the time fields, with the Chinese locale.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);//设置日期格式
    private ProgressDialog pd;
    /**
     * Day taken from the intent; java.sql.Date.valueOf parses it, so it must be in yyyy-[m]m-[d]d
     * form.
     */
    private String date;
    
    /**
     * Delete action, hidden when uuid is empty.
     */
    private TextView deletePlan;
    
    /**
     * Reads the extras first because initDateAndTime has to fill the default times before they are
     * written into the time fields; getExtras() assumes the intent carries a bundle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_plan);
        uuid = getIntent().getExtras().getString("uuid");
        date = getIntent().getExtras().getString("date");
        if (!TextUtils.isEmpty(date)) {
            initDateAndTime();
        }
        parentView = getLayoutInflater().inflate(R.layout.activity_add_plan, null);
        
        // The two time fields are EditTexts in the layout but are held as TextViews; the
        // setInputType calls below make them tap-only.
        startDateTime = (EditText) findViewById(R.id.star_plan);
        endDateTime = (EditText) findViewById(R.id.end_plan);
        planTitle = (EditText) findViewById(R.id.title_plan);
        planAdr = (EditText) findViewById(R.id.adr_plan);
        planCon = (EditText) findViewById(R.id.con_plan);
        open_type = (EaseSwitchButton) findViewById(R.id.open_type);
        repeated = (EaseSwitchButton) findViewById(R.id.repeated);
        repeat_layout = (LinearLayout) findViewById(R.id.repeat_layout);
        repeat_layout2 = (LinearLayout) findViewById(R.id.repeat_layout2);
        pl_type = (TextView) findViewById(R.id.pl_type);
        pl_type2 = (TextView) findViewById(R.id.pl_type2);
        pl_times = (TextView) findViewById(R.id.pl_times);
        rl_pl = (RelativeLayout) findViewById(R.id.rl_pl);
        rl_times = (RelativeLayout) findViewById(R.id.rl_times);
        rl_week = (RelativeLayout) findViewById(R.id.rl_week);
        tv_weeks = (TextView) findViewById(R.id.tv_weeks);
        rl_timesinput = (RelativeLayout) findViewById(R.id.rl_timesinput);
        rl_dateInput = (RelativeLayout) findViewById(R.id.rl_dateInput);
        tv_enddate = (TextView) findViewById(R.id.tv_enddate);
        iv_dateselect = (ImageView) findViewById(R.id.iv_dateselect);
        et_repeatedrate = (EditText) findViewById(R.id.et_repeatedrate);
        et_repeatedendtimes = (EditText) findViewById(R.id.et_repeatedendtimes);
        // With no date extra, both defaults are null and the fields start empty; an edit load
        // overwrites them later from the handler.
        startDateTime.setText(initStartDateTime);
        endDateTime.setText(initEndDateTime);
        // TYPE_NULL keeps the soft keyboard away, so a tap goes to the click listeners below and
        // the time can change only through the picker.
        startDateTime.setInputType(InputType.TYPE_NULL);
        endDateTime.setInputType(InputType.TYPE_NULL);
        
        deletePlan = (TextView) findViewById(R.id.delete_plan); 
        if (!TextUtils.isEmpty(uuid)) {
            queryPlan();
        } else {
            deletePlan.setVisibility(View.GONE);
        }
        
        startDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field's current text seeds the dialog, and the field itself is passed in as
                // the target view; the end time and the end date picker use the same pattern.
                DateTimePickDialogUtil dateTimePicKDialog=new DateTimePickDialogUtil(PlanEditActivity.this,startDateTime.getText().toString());
                dateTimePicKDialog.dateTimePicKDialog(startDateTime);
            }
        });
        endDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePickDialogUtil dateTimePicKDialog=new DateTimePickDialogUtil(PlanEditActivity.this,endDateTime.getText().toString());
                 dateTimePicKDialog.dateTimePicKDialog(endDateTime);
            }
        });
        
        // New entries default to the open state; a loaded entry's opentype may reset it.
        open_type.openSwitch();
        open_type.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // 开关切换
                if(open_type.isSwitchOpen()){
                    open_type.closeSwitch();
                }else{
                    open_type.openSwitch();
                }
            }
        });
        // Repeat starts off, and tapping toggles the switch and both option layouts together, so
        // their visibility follows the switch.
        repeated.closeSwitch();
        repeated.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(repeated.isSwitchOpen()){
                    repeated.closeSwitch();
                    repeat_layout.setVisibility(View.GONE);
                    repeat_layout2.setVisibility(View.GONE);
                }else{
                    repeated.openSwitch();
                    repeat_layout.setVisibility(View.VISIBLE);
                    repeat_layout2.setVisibility(View.VISIBLE);
                }
            }
        });
        
        // Opens the bottom popup for the repeat unit; the current unit text pre-checks the
        // matching box, and picking a row writes the unit and closes the popup.
        rl_pl.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // 初始化
                pop = new PopupWindow(PlanEditActivity.this);
                // A fresh popup and layout are inflated on every tap, so checkbox state never
                // carries over between openings; it is rebuilt from pl_type each time.
                popview = getLayoutInflater().inflate(R.layout.pl_popwindow, null);

                pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
                pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                pop.setFocusable(true);
                pop.setOutsideTouchable(true);
                pop.setContentView(popview);
                pop.setAnimationStyle(R.style.AnimBottom);
                // ARGB 0xb0000000 is black at alpha 0xb0 (176 of 255), giving the popup a
                // translucent dark backdrop.
                ColorDrawable dw = new ColorDrawable(0xb0000000);
                pop.setBackgroundDrawable(dw);
                
                // Dismisses when a finger lifts above the top edge of the plpop panel: getTop()
                // and event.getY() are both measured from popview, so y < height means the touch
                // ended on the backdrop above the panel.
                popview.setOnTouchListener(new View.OnTouchListener() {
                    
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int height =popview.findViewById(R.id.plpop).getTop();
                        int y = (int) event.getY();
                        if(event.getAction()== MotionEvent.ACTION_UP){
                            if(y<height){
                                pop.dismiss();
                            }
                        }
                        // Returning true marks every touch that reaches the container as consumed,
                        // including touches inside the panel.
                        return true;
                    }
                });
                
                
                RelativeLayout rl_item1 = (RelativeLayout) popview.findViewById(R.id.rl_item1);
                RelativeLayout rl_item2 = (RelativeLayout) popview.findViewById(R.id.rl_item2);
                RelativeLayout rl_item3 = (RelativeLayout) popview.findViewById(R.id.rl_item3);
                RelativeLayout rl_item4 = (RelativeLayout) popview.findViewById(R.id.rl_item4);
                
                final CheckBox pl_chk1 = (CheckBox) popview.findViewById(R.id.pl_chk1);
                final CheckBox pl_chk2 = (CheckBox) popview.findViewById(R.id.pl_chk2);
                final CheckBox pl_chk3 = (CheckBox) popview.findViewById(R.id.pl_chk3);
                final CheckBox pl_chk4 = (CheckBox) popview.findViewById(R.id.pl_chk4);
                
                // No box is checked when pl_type holds none of the four literals.
                if("天".equals(pl_type.getText())){
                    pl_chk1.setChecked(true);
                }else if("周".equals(pl_type.getText())){
                    pl_chk2.setChecked(true);
                }else if("月".equals(pl_type.getText())){
                    pl_chk3.setChecked(true);
                }else if("年".equals(pl_type.getText())){
                    pl_chk4.setChecked(true);
                }
                
                rl_item1.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        pop.dismiss();
                        pl_type.setText("天");
                        pl_type2.setText("天");
                        // Only the 周 row shows the weekday row; the other three units hide it.
                        rl_week.setVisibility(View.GONE);
                    }
                });
                rl_item2.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        pop.dismiss();
                        pl_type.setText("周");
                        pl_type2.setText("周");
                        rl_week.setVisibility(View.VISIBLE);
                    }
                });
                rl_item3.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        pop.dismiss();
                        pl_type.setText("月");
                        pl_type2.setText("月");
                        rl_week.setVisibility(View.GONE);
                    }
                });
                rl_item4.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        pop.dismiss();
                        pl_type.setText("年");
                        pl_type2.setText("年");
                        rl_week.setVisibility(View.GONE);
                    }
                });
                pop.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        
        // End-rule popup, built the same way as the unit popup; the chosen rule decides which
        // input row is visible: 永不 hides both rows, 次数 shows the count input, and 日期 shows the
        // date row.
        rl_times.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // 初始化
                pop = new PopupWindow(PlanEditActivity.this);
                popview = getLayoutInflater().inflate(R.layout.times_popwindow, null);

                pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
                pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                pop.setFocusable(true);
                pop.setOutsideTouchable(true);
                pop.setContentView(popview);
                pop.setAnimationStyle(R.style.AnimBottom);
                ColorDrawable dw = new ColorDrawable(0xb0000000);
                pop.setBackgroundDrawable(dw);
                
                popview.setOnTouchListener(new View.OnTouchListener() {
                    
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int height =popview.findViewById(R.id.timespop).getTop();
                        int y = (int) event.getY();
                        if(event.getAction()== MotionEvent.ACTION_UP){
                            if(y<height){
                                pop.dismiss();
                            }
                        }
                        return true;
                    }
                });
                
                
                RelativeLayout rl_item1 = (RelativeLayout) popview.findViewById(R.id.rl_item1);
                RelativeLayout rl_item2 = (RelativeLayout) popview.findViewById(R.id.rl_item2);
                RelativeLayout rl_item3 = (RelativeLayout) popview.findViewById(R.id.rl_item3);
                
                final CheckBox times_chk1 = (CheckBox) popview.findViewById(R.id.times_chk1);
                final CheckBox times_chk2 = (CheckBox) popview.findViewById(R.id.times_chk2);
                final CheckBox times_chk3 = (CheckBox) popview.findViewById(R.id.times_chk3);
                // Pre-checks the box for the current end rule, as the unit popup does with
                // pl_type.
                if("永不".equals(pl_times.getText())){
                    times_chk1.setChecked(true);
                }else if("次数".equals(pl_times.getText())){
                    times_chk2.setChecked(true);
                }else if("日期".equals(pl_times.getText())){
                    times_chk3.setChecked(true);
                }
                
                rl_item1.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        pop.dismiss();
                        pl_times.setText("永不");
                        rl_timesinput.setVisibility(View.GONE);
                        rl_dateInput.setVisibility(View.GONE);
                    }
                });
                rl_item2.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        pop.dismiss();
                        pl_times.setText("次数");
                        rl_timesinput.setVisibility(View.VISIBLE);
                        rl_dateInput.setVisibility(View.GONE);
                    }
                });
                rl_item3.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        pop.dismiss();
                        pl_times.setText("日期");
                        rl_timesinput.setVisibility(View.GONE);
                        rl_dateInput.setVisibility(View.VISIBLE);
                        // Choosing the date rule resets the end date to the start default every
                        // time, replacing any end date picked earlier.
                        tv_enddate.setText(initStartDateTime);
                    }
                });
                pop.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        
        // Weekday popup: unlike the other two, it stays open while rows are tapped, and only its
        // confirm button writes back to the form.
        rl_week.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // 初始化
                pop = new PopupWindow(PlanEditActivity.this);
                popview = getLayoutInflater().inflate(R.layout.week_popwindow, null);

                pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
                pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                pop.setFocusable(true);
                pop.setOutsideTouchable(true);
                pop.setContentView(popview);
                pop.setAnimationStyle(R.style.AnimBottom);
                ColorDrawable dw = new ColorDrawable(0xb0000000);
                pop.setBackgroundDrawable(dw);
                
                popview.setOnTouchListener(new View.OnTouchListener() {
                    
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int height =popview.findViewById(R.id.weekpop).getTop();
                        int y = (int) event.getY();
                        if(event.getAction()== MotionEvent.ACTION_UP){
                            if(y<height){
                                pop.dismiss();
                            }
                        }
                        return true;
                    }
                });
                
                
                RelativeLayout item1 = (RelativeLayout) popview.findViewById(R.id.week_item1);
                RelativeLayout item2 = (RelativeLayout) popview.findViewById(R.id.week_item2);
                RelativeLayout item3 = (RelativeLayout) popview.findViewById(R.id.week_item3);
                RelativeLayout item4 = (RelativeLayout) popview.findViewById(R.id.week_item4);
                RelativeLayout item5 = (RelativeLayout) popview.findViewById(R.id.week_item5);
                RelativeLayout item6 = (RelativeLayout) popview.findViewById(R.id.week_item6);
                RelativeLayout item7 = (RelativeLayout) popview.findViewById(R.id.week_item7);
                
                final CheckBox week_chk1 = (CheckBox) popview.findViewById(R.id.week_chk1);
                final CheckBox week_chk2 = (CheckBox) popview.findViewById(R.id.week_chk2);
                final CheckBox week_chk3 = (CheckBox) popview.findViewById(R.id.week_chk3);
                final CheckBox week_chk4 = (CheckBox) popview.findViewById(R.id.week_chk4);
                final CheckBox week_chk5 = (CheckBox) popview.findViewById(R.id.week_chk5);
                final CheckBox week_chk6 = (CheckBox) popview.findViewById(R.id.week_chk6);
                final CheckBox week_chk7 = (CheckBox) popview.findViewById(R.id.week_chk7);
                
                Button btn_week = (Button) popview.findViewById(R.id.btn_week);
                
                String text = tv_weeks.getText().toString();
                // Splitting 星期一、星期三 on 、 yields two names and checks boxes 1 and 3; an empty
                // tv_weeks yields one empty element, which matches no day.
                String[] split = text.split("、");
                if(split!=null && split.length>0){
                    for(int i=0;i<split.length;i++){
                        if("星期一".equals(split[i])){
                            week_chk1.setChecked(true);
                        }
                        if("星期二".equals(split[i])){
                            week_chk2.setChecked(true);
                        }
                        if("星期三".equals(split[i])){
                            week_chk3.setChecked(true);
                        }
                        if("星期四".equals(split[i])){
                            week_chk4.setChecked(true);
                        }
                        if("星期五".equals(split[i])){
                            week_chk5.setChecked(true);
                        }
                        if("星期六".equals(split[i])){
                            week_chk6.setChecked(true);
                        }
                        if("星期日".equals(split[i])){
                            week_chk7.setChecked(true);
                        }
                    }
                }
                
                // Each row flips its own checkbox and leaves the popup open.
                item1.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if(week_chk1.isChecked()){
                            week_chk1.setChecked(false);
                        }else{
                            week_chk1.setChecked(true);
                        }
                    }
                });
                item2.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if(week_chk2.isChecked()){
                            week_chk2.setChecked(false);
                        }else{
                            week_chk2.setChecked(true);
                        }
                    }
                });
                item3.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if(week_chk3.isChecked()){
                            week_chk3.setChecked(false);
                        }else{
                            week_chk3.setChecked(true);
                        }
                    }
                });
                item4.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if(week_chk4.isChecked()){
                            week_chk4.setChecked(false);
                        }else{
                            week_chk4.setChecked(true);
                        }
                    }
                });
                item5.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if(week_chk5.isChecked()){
                            week_chk5.setChecked(false);
                        }else{
                            week_chk5.setChecked(true);
                        }
                    }
                });
                item6.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if(week_chk6.isChecked()){
                            week_chk6.setChecked(false);
                        }else{
                            week_chk6.setChecked(true);
                        }
                    }
                });
                item7.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if(week_chk7.isChecked()){
                            week_chk7.setChecked(false);
                        }else{
                            week_chk7.setChecked(true);
                        }
                    }
                });
                
                // Builds the list in Monday-to-Sunday order, whatever order the boxes were ticked
                // in, putting a 、 before each name.
                btn_week.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        String text = "";
                        if(week_chk1.isChecked()){
                            text += "、星期一";
                        }
                        if(week_chk2.isChecked()){
                            text += "、星期二";
                        }
                        if(week_chk3.isChecked()){
                            text += "、星期三";
                        }
                        if(week_chk4.isChecked()){
                            text += "、星期四";
                        }
                        if(week_chk5.isChecked()){
                            text += "、星期五";
                        }
                        if(week_chk6.isChecked()){
                            text += "、星期六";
                        }
                        if(week_chk7.isChecked()){
                            text += "、星期日";
                        }
                        // With no box checked the text stays empty, so a toast asks for at least
                        // one day and the popup stays open.
                        if("".equals(text)){
                            Toast.makeText(PlanEditActivity.this, "至少选择一项", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // substring(1) drops the leading 、: boxes 1 and 3 give 、星期一、星期三, shown as
                        // 星期一、星期三.
                        tv_weeks.setText(text.substring(1));
                        pop.dismiss();
                    }
                });
                pop.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        
        // The end date row reuses the time picker, so tv_enddate holds a full date and time that
        // save converts the same way as the start and end.
        iv_dateselect.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                DateTimePickDialogUtil dateTimePicKDialog=new DateTimePickDialogUtil(PlanEditActivity.this,tv_enddate.getText().toString());
                 dateTimePicKDialog.dateTimePicKDialog(tv_enddate);
            }
        });
    }
    
    /**
     * Validates the form, turns display strings into the server's codes and posts the entry; uuid
     * is sent as it stands, so a new entry goes out without a key.
     */
    public void save(View view) {
        String title = planTitle.getText().toString().trim();
        String adr = planAdr.getText().toString().trim();
        String con = planCon.getText().toString().trim();
        // Converts the display form to the server form by replacing 年 and 月 with -, dropping 日 and
        // appending seconds, so yyyy年MM月dd日 HH:mm becomes yyyy-MM-dd HH:mm:00. This runs before
        // validation and an empty field would give just :00, but the checks below return before
        // that value is used.
        String start_plan = startDateTime.getText().toString().replace("年","-").replace("月", "-").replace("日", "") + ":00";
        String end_plan = endDateTime.getText().toString().replace("年","-").replace("月", "-").replace("日", "") + ":00";
        // 提交创建
        if (TextUtils.isEmpty(title)) {
            T.showLong(this, "标题不能为空！");
            return;
        } else if (TextUtils.isEmpty(startDateTime.getText())) {
            T.showLong(this, "开始时间不能为空");
            return;
        } else if (TextUtils.isEmpty(endDateTime.getText())) {
            T.showLong(this, "结束时间不能为空！");
            return;
        }

        // opentype is always 1 or 0, while repeated below is 1 or an empty string rather than 0;
        // the load path treats anything but 1 as off.
        String opentype = "";
        if(open_type.isSwitchOpen()){
            opentype = "1";
        }else{
            opentype = "0";
        }
        String repeated1 = "";
        if(repeated.isSwitchOpen()){
            repeated1 = "1";
        }else{
            repeated1 = "";
        }
        // Weekday flags default to 0; a selected day carries its own number, from 1 for Monday up
        // to 7 for Sunday, rather than a plain 1.
        String repeatedweek1 = "0";
        String repeatedweek2 = "0";
        String repeatedweek3 = "0";
        String repeatedweek4 = "0";
        String repeatedweek5 = "0";
        String repeatedweek6 = "0";
        String repeatedweek7 = "0";
        // These stay null when repeat is off and go out as nulls; with repeat on, the unit codes
        // are 0 for day, 1 for week, 2 for month and 3 for year.
        Integer repeatedtype = null;
        Integer repeatedrate = null;
        Integer repeatedendtype = null;
        Integer repeatedendtimes = null;
        String repeatedenddate = null;
        if(repeated.isSwitchOpen()){
            if("天".equals(pl_type.getText())){
                repeatedtype = 0;
            }else if("周".equals(pl_type.getText())){
                repeatedtype = 1;
                // Example: 星期一、星期五 sets repeatedweek1 to 1 and repeatedweek5 to 5 and leaves the
                // other five at 0.
                String[] split = tv_weeks.getText().toString().split("、");
                for(int i=0;i<split.length;i++){
                    switch (split[i]) {
                    case "星期一":
                        repeatedweek1 = "1";
                        break;
                    case "星期二":
                        repeatedweek2 = "2";
                        break;
                    case "星期三":
                        repeatedweek3 = "3";
                        break;
                    case "星期四":
                        repeatedweek4 = "4";
                        break;
                    case "星期五":
                        repeatedweek5 = "5";
                        break;
                    case "星期六":
                        repeatedweek6 = "6";
                        break;
                    case "星期日":
                        repeatedweek7 = "7";
                        break;
                    }
                }
            }else if("月".equals(pl_type.getText())){
                repeatedtype = 2;
            }else if("年".equals(pl_type.getText())){
                repeatedtype = 3;
            }
            
            // The rate is required only with repeat on; empty text, or a value of zero or less,
            // stops the save with a toast.
            if(TextUtils.isEmpty(et_repeatedrate.getText().toString())){
                T.showLong(this, "频率次数不能为空");
                return;
            }
            repeatedrate = Integer.parseInt(et_repeatedrate.getText().toString());
            if(repeatedrate<=0){
                T.showLong(this, "频率次数必须大于0");
                return;
            }
            
            // End-rule codes are 0 for never, 1 for after a count and 2 for at a date; only the
            // count rule reads the count input, and only the date rule reads tv_enddate.
            if("永不".equals(pl_times.getText().toString())){
                repeatedendtype = 0;
            }else if("次数".equals(pl_times.getText().toString())){
                repeatedendtype = 1;
                // An empty count both opens an alert dialog and shows a toast before the save
                // stops.
                if(TextUtils.isEmpty(et_repeatedendtimes.getText().toString())){
                    EaseAlertDialog dg = new EaseAlertDialog(PlanEditActivity.this,"结束次数不能为空");
                    dg.show();
                    Toast.makeText(this, "结束次数不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                repeatedendtimes = Integer.parseInt(et_repeatedendtimes.getText().toString());
                if(repeatedendtimes<=0){
                    Toast.makeText(this, "结束次数必须大于0", Toast.LENGTH_SHORT).show();
                    return;
                }
            }else if("日期".equals(pl_times.getText().toString())){
                repeatedendtype = 2;
                if(TextUtils.isEmpty(tv_enddate.getText().toString())){
                    Toast.makeText(this, "结束日期不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Converted the same way as the start and end times.
                repeatedenddate = tv_enddate.getText().toString().replace("年","-").replace("月", "-").replace("日", "") + ":00";
            }
        }
        
        try {
            // Keys follow the server's names: the title goes out as jobs, the address as
            // planaddress and the content as achievements.
            JSONObject json = new JSONObject();
            json.put("uuid", uuid);
            json.put("jobs", title);
            json.put("startdate", start_plan);
            json.put("enddate", end_plan);
            json.put("planaddress", adr);
            json.put("achievements", con);
            // empNo and compId are the current user's ids, read through Constant with this
            // activity as context.
            json.put("empNo", Constant.getCurrentUserJid(this));
            json.put("compId", Constant.getCurrentUserCompId(this));
            json.put("opentype", opentype);
            json.put("repeated", repeated1);
            json.put("repeatedtype", repeatedtype);
            json.put("repeatedrate", repeatedrate);
            json.put("repeatedendtype", repeatedendtype);
            json.put("repeatedendtimes", repeatedendtimes);
            json.put("repeatedweek1", repeatedweek1);
            json.put("repeatedweek2", repeatedweek2);
            json.put("repeatedweek3", repeatedweek3);
            json.put("repeatedweek4", repeatedweek4);
            json.put("repeatedweek5", repeatedweek5);
            json.put("repeatedweek6", repeatedweek6);
            json.put("repeatedweek7", repeatedweek7);
            json.put("repeatedenddate", repeatedenddate);
            // The endpoint address is read from configuration under LIFE_PLAN_SAVE_URL.
            String url = ServiceConfiguration.getConfguration(this, "LIFE_PLAN_SAVE_URL");
            OkHttpUtil.post(url, json.toString(), new Callback() {
                
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    JSONObject json = JSONObject.parseObject(response.body().string());
                    String message = json.getString("message");
                    // Success is judged only by whether the message text contains 成功 (success); on
                    // success the screen finishes with result 200 for the caller.
                    if(message.contains("成功")){
                        PlanEditActivity.this.setResult(200);
                        PlanEditActivity.this.finish();
                    }else{
                        // Other replies post code 100002 with no obj, so the handler's last branch
                        // skips them and nothing is shown to the user.
                        Message handlerMsg = new Message();
                        handlerMsg.what = 100002;
                        handler.sendMessage(handlerMsg);
                    }
                }
                
                @Override
                public void onFailure(Call call, IOException e) {
                    L.e("新增日程失败！", e);
                    Message handlerMsg = new Message();
                    handlerMsg.what = 100002;
                    handler.sendMessage(handlerMsg);
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while the request is built and handed to OkHttpUtil land
            // here; the callbacks run later, outside this try.
            Log.e(TAG, "新增日程失败，异常原因：" + e.getLocalizedMessage());
        }
    }
    
    /**
     * Posts only the uuid to the delete endpoint and treats the reply exactly as save does: a
     * message containing 成功 finishes with 200, and anything else posts 100002 with no obj.
     */
    public void delete(View view) {
        try {
            JSONObject json = new JSONObject();
            json.put("uuid", uuid);
            String url = ServiceConfiguration.getConfguration(this, "LIFE_PLAN_DELETE_URL");
            OkHttpUtil.post(url, json.toString(), new Callback() {
                
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    JSONObject json = JSONObject.parseObject(response.body().string());
                    String message = json.getString("message");
                    if(message.contains("成功")){
                        PlanEditActivity.this.setResult(200);
                        PlanEditActivity.this.finish();
                    }else{
                        Message handlerMsg = new Message();
                        handlerMsg.what = 100002;
                        handler.sendMessage(handlerMsg);
                    }
                }
                
                @Override
                public void onFailure(Call call, IOException e) {
                    L.e("删除日程失败！", e);
                    Message handlerMsg = new Message();
                    handlerMsg.what = 100002;
                    handler.sendMessage(handlerMsg);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "删除日程失败，异常原因：" + e.getLocalizedMessage());
        }
    }
    
    /**
     * Loads one plan by uuid. The progress dialog shown here is dismissed in the handler's 100001
     * branch, or with the failure toast.
     */
    private void queryPlan() {
        // Touches outside the dialog do not cancel it; if it is cancelled another way, the
        // listener only logs, and the request keeps running.
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                Log.d(TAG, "EMClient.getInstance().onCancel");
            }
        });
        pd.setMessage("正在加载");
        pd.show();

        try {
            JSONObject json = new JSONObject();
            json.put("uuid", uuid);
            String url = ServiceConfiguration.getConfguration(this, "LIFE_PLAN_QUERY_ONE_URL");

            OkHttpUtil.post(url, json.toString(), new Callback() {

                @Override
                public void onResponse(Call call, Response res) throws IOException {
                    // The body is read once as a string and parsed with fastjson; the cast below
                    // expects values to be a JSON object.
                    JSONObject json = JSONObject.parseObject(res.body().string());
                    // The reply nests the entry under values.plan, and that object is what the
                    // handler's 100001 branch reads.
                    JSONObject result = (JSONObject) json.get("values");
                    String message = json.getString("message");
                    // On 成功 the plan goes to the handler as msg.obj; otherwise a failure text is
                    // attached, so the handler both dismisses the dialog and shows it.
                    if (message.contains("成功")) {
                        Message msg = new Message();
                        msg.what = 100001;
                        msg.obj = result.getJSONObject("plan");
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 100002;
                        msg.obj = "查询日程失败！";
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    L.e("查询日程失败！", e);
                    Message msg = new Message();
                    msg.what = 100002;
                    msg.obj = "查询日程失败！";
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "查询日程失败，异常原因：" + e.getLocalizedMessage());
        }
    }
    
    /**
     * Message codes: 200001 finishes with result 200, 100001 fills the form from a loaded plan,
     * and any other code closes the load dialog and shows msg.obj as a toast when obj is set
     * (only a failed load sets it). A Handler built with no arguments is bound to the looper of
     * the thread creating the activity.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 200001) {
                setResult(200);
                finish();
            } else if (msg.what == 100001){
                // All form filling runs inside one try, so the first exception stops the fill and
                // leaves later fields as they were; the dialog is dismissed first so it closes in
                // that case as well.
                JSONObject json = (JSONObject) msg.obj;
                try {
                    pd.dismiss();
                    // Server times arrive as yyyy-MM-dd HH:mm and are shown as yyyy年MM月dd日 HH:mm;
                    // the fields keep the converted values so the date end rule can reuse the
                    // start.
                    initStartDateTime = formatDateStr(json.getString("start"), "yyyy-MM-dd HH:mm", "yyyy年MM月dd日 HH:mm");
                    initEndDateTime = formatDateStr(json.getString("end"), "yyyy-MM-dd HH:mm", "yyyy年MM月dd日 HH:mm");
                    startDateTime.setText(initStartDateTime);
                    endDateTime.setText(initEndDateTime);
                    // 设置内容
                    planTitle.setText(json.getString("title"));
                    // A literal string null from the server is shown as an empty field.
                    planAdr.setText("null".equals(json.getString("planaddress"))?"":json.getString("planaddress"));
                    planCon.setText("null".equals(json.getString("achievements"))?"":json.getString("achievements"));
                    
                    // getInteger returns an Integer, and comparing it with 1 unboxes it, so a
                    // missing opentype throws and the catch ends the fill here.
                    Integer opentype = json.getInteger("opentype");
                    if(opentype==1){
                        open_type.openSwitch();
                    }else{
                        open_type.closeSwitch();
                    }
                    
                    // repeated is compared as a string, and only 1 opens the switch, matching
                    // save, which sends either 1 or an empty string.
                    if("1".equals(json.getString("repeated"))){
                        repeated.openSwitch();
                        repeat_layout.setVisibility(View.VISIBLE);
                        repeat_layout2.setVisibility(View.VISIBLE);
                    }else{
                        repeated.closeSwitch();
                        repeat_layout.setVisibility(View.GONE);
                        repeat_layout2.setVisibility(View.GONE);
                    }
                    
                    
                    // Maps the unit code back to its literal, the inverse of save: 0 to 天, 1 to 周,
                    // 2 to 月, 3 to 年.
                    Integer repeatedtype = json.getInteger("repeatedtype");
                    if(repeatedtype==0){
                        pl_type.setText("天");
                        pl_type2.setText("天");
                    }else if(repeatedtype==1){
                        pl_type.setText("周");
                        pl_type2.setText("周");
                        rl_week.setVisibility(View.VISIBLE);
                        // Any flag that is non-empty and not 0 marks its day, so both the 1 to 7
                        // values that save sends and a plain 1 count; flags 1, 0, 3 with the rest
                        // 0 produce 星期一、星期三.
                        String weekday = "";
                        String repeatedweek1 = json.getString("repeatedweek1");
                        if(!TextUtils.isEmpty(repeatedweek1)&&!"0".equals(repeatedweek1)){
                            weekday += "、星期一";
                        }
                        String repeatedweek2 = json.getString("repeatedweek2");
                        if(!TextUtils.isEmpty(repeatedweek2)&&!"0".equals(repeatedweek2)){
                            weekday += "、星期二";
                        }
                        String repeatedweek3 = json.getString("repeatedweek3");
                        if(!TextUtils.isEmpty(repeatedweek3)&&!"0".equals(repeatedweek3)){
                            weekday += "、星期三";
                        }
                        String repeatedweek4 = json.getString("repeatedweek4");
                        if(!TextUtils.isEmpty(repeatedweek4)&&!"0".equals(repeatedweek4)){
                            weekday += "、星期四";
                        }
                        String repeatedweek5 = json.getString("repeatedweek5");
                        if(!TextUtils.isEmpty(repeatedweek5)&&!"0".equals(repeatedweek5)){
                            weekday += "、星期五";
                        }
                        String repeatedweek6 = json.getString("repeatedweek6");
                        if(!TextUtils.isEmpty(repeatedweek6)&&!"0".equals(repeatedweek6)){
                            weekday += "、星期六";
                        }
                        String repeatedweek7 = json.getString("repeatedweek7");
                        if(!TextUtils.isEmpty(repeatedweek7)&&!"0".equals(repeatedweek7)){
                            weekday += "、星期日";
                        }
                        // substring(1) drops the leading 、; with no day flag set, weekday is
                        // empty, substring throws, and the catch takes over.
                        tv_weeks.setText(weekday.substring(1));
                    }else if(repeatedtype==2){
                        pl_type.setText("月");
                        pl_type2.setText("月");
                    }else if(repeatedtype==3){
                        pl_type.setText("年");
                        pl_type2.setText("年");
                    }
                    
                    // The rate is shown as text; string concatenation turns a null rate into the
                    // text null.
                    Integer repeatedrate = json.getInteger("repeatedrate");
                    et_repeatedrate.setText(repeatedrate+"");
                    
                    // Maps the end code back to its literal: 0 to 永不, 1 to 次数 with the count, and
                    // 2 to 日期 with the converted end date; only the matching input row is made
                    // visible.
                    Integer repeatedendtype = json.getInteger("repeatedendtype");
                    if(repeatedendtype==0){
                        pl_times.setText("永不");
                    }else if(repeatedendtype==1){
                        pl_times.setText("次数");
                        rl_timesinput.setVisibility(View.VISIBLE);
                        Integer repeatedendtimes = json.getInteger("repeatedendtimes");
                        et_repeatedendtimes.setText(repeatedendtimes+"");
                    }else if(repeatedendtype==2){
                        pl_times.setText("日期");
                        rl_dateInput.setVisibility(View.VISIBLE);
                        // The end date goes through the same conversion as the start and end
                        // times.
                        String repeatedenddate = formatDateStr(json.getString("repeatedenddate"), "yyyy-MM-dd HH:mm", "yyyy年MM月dd日 HH:mm");
                        tv_enddate.setText(repeatedenddate);
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(PlanEditActivity.this.TAG, "日程初始化出错" + e.getMessage());
                }
            }else if (msg.obj != null){
                pd.dismiss();
                Toast.makeText(PlanEditActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Builds the default times for a new entry on the intent's day: the day is reformatted as
     * yyyy年MM月dd日, and the start and end get 08:00 and 17:00 appended.
     */
    private void initDateAndTime() {
        SimpleDateFormat smt = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        // Date.valueOf throws IllegalArgumentException when date is not in yyyy-[m]m-[d]d form,
        // and nothing in this method catches it.
        String formatDateStr  = smt.format(Date.valueOf(date));
        this.initStartDateTime = formatDateStr + " 08:00";
        this.initEndDateTime = formatDateStr + " 17:00";
    }
    
    /**
     * Re-renders a date string from one pattern to another. If parsing fails, it logs and returns
     * the source unchanged, so a malformed server value still shows as it was received. Both
     * formatters use the default locale.
     */
    private String formatDateStr(String source, String psrsePattern, String format) {
        SimpleDateFormat parseSmt = new SimpleDateFormat(psrsePattern);

        SimpleDateFormat smt = new SimpleDateFormat(format);
        String result = source;
        try
        {
            // parse(String) reads from the start and ignores leftover text, so a source that also
            // has seconds still parses to the minute under yyyy-MM-dd HH:mm.
            result = smt.format(parseSmt.parse(source));
        } catch (ParseException e)
        {
            L.e("formatDateStr", e);
        }
        return result;
    }
    /**
     * These base-class hooks are left empty; this activity does all its setup in onCreate.
     */
    @Override
    protected void initData()
    {
    }

    @Override
    protected void initView()
    {
    }

    @Override
    public void showNext(View v)
    {
    }

    @Override
    public void showPre(View v)
    {
    }
}
