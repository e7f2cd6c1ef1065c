/*
 * Builds an overtime application form and keeps it in step with a remote HR service through one
 * shared Handler. Views are found and the default start and end times are prepared in
 * onCreateView, and then the overtime types are requested. Every server reply arrives in mHandler,
 * keyed by msg.what. The handler fills the fields, rebuilds the type buttons, and then sets the
 * status label and which action bars are visible. The record id is kept as the tag of the
 * description view, and null there means no saved record. Action bar clicks read the form into a
 * JSONObject and hand it to HrRopManager together with mHandler.
 */
package com.tc.xty.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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

public class H_OvertimeApplyFragment extends Fragment {

    private static String TAG = "H_OvertimeApplyFragment";
    
    TextView startDateTime;
    TextView endDateTime;
    EditText mApplyMan;
    EditText hours;
    LinearLayout mtripTypesBtns;    

    /**
     * Its tag carries the t00hd037Id of the loaded or saved record. findData and the cancel action
     * read that tag, so clearing it switches the form back to new-entry behaviour.
     */
    TextView mOvertimeApplyDesc;

    /**
     * Holds the currently highlighted type button. Its tag is sent as overTimeTypeId, so it must
     * be set before a save or send. showTripTypes sets it when it adds the first type.
     */
    TextView btnTypeSelected;
    TextView mActionBack;        
    TextView mActionSave;
    TextView mActionSend;
    TextView mActionCancel;
    
    TextView mMsg;
    
    TextView overtime_apply_status;
    

    /**
     * Holds the default start and end text, in the form date + "HH:mm", for example
     * "yyyy年MM月dd日08:00". These values also seed the pickers, so a picker always opens at the
     * default and not at the shown value.
     */
    private String initStartDateTime;
    private String initEndDateTime;
    
    List<JSONObject> tripTypes = new ArrayList<JSONObject>();
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.h_overtime_apply__fragment, container, false);       
        mtripTypesBtns = (LinearLayout)view.findViewById(R.id.h_overtime_apply_type_ll);
        mOvertimeApplyDesc = (TextView)view.findViewById(R.id.overtime_apply_desc);
        mApplyMan = (EditText)view.findViewById(R.id.overtime_apply_man);
        hours = (EditText)view.findViewById(R.id.overtime_apply_hours);
        overtime_apply_status = (TextView)view.findViewById(R.id.overtime_apply_status);
        // Must run before initSubView, because that method writes these two strings into the date
        // views as their first text.
        this.initDateAndTime("0800", "1700");  
        initSubView(view);
        initBaseData();
        return view;        
    }
    
    /**
     * Prefills the applicant with the current user. It then asks HrRopManager for the base data,
     * and the reply comes back to mHandler.
     */
    private void initBaseData(){
        if(mApplyMan!=null){
            mApplyMan.setText(Constant.getCurrentUserJid(getActivity()));
        }
        (new HrRopManager(getActivity())).getOvertimeApplyBaseData(mHandler);
    }
    
    /**
     * Both arguments must be four-digit "HHmm" strings, and substring fails if either is shorter.
     * For example, "0800" becomes "08:00" and is appended straight after the formatted date with
     * no separator.
     */
    private void initDateAndTime(String start,String end){
        SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        String currDate = sf.format(new Date());
        String startTime = start.substring(0,2)+":"+start.substring(2,4);
        String endTime = end.substring(0,2)+":"+end.substring(2,4);
        initStartDateTime = currDate + startTime;
        initEndDateTime = currDate + endTime;
    }
    
    /**
     * Every branch may set status, and the shared code after the branches maps status to button
     * visibility and the status label. A branch that leaves status as "" leaves the buttons as
     * they were and blanks the label.
     */
    final Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String status = "";
            // Base-data reply. On success it resets both dates to the 08:00/17:00 defaults and
            // then adds one button per type.
            if(msg.what==100){
                try {
                    JSONObject retInfoObj = (JSONObject)msg.obj;                    
                    if (retInfoObj!=null && retInfoObj.getBoolean("success")==true) {
                        JSONArray tripTypesArr = retInfoObj.getJSONArray("types");                    
                        H_OvertimeApplyFragment.this.initDateAndTime("0800", "1700");                    
                        H_OvertimeApplyFragment.this.startDateTime.setText(H_OvertimeApplyFragment.this.initStartDateTime);
                        H_OvertimeApplyFragment.this.endDateTime.setText(H_OvertimeApplyFragment.this.initEndDateTime);
                        showTripTypes(tripTypesArr);
                    }else{
                        showMsgView(retInfoObj.getString("message"));
                        hideMsgView();
                    }
                }catch (JSONException e) {
                }                
            } else if (msg.what == 200) {
                // msgStr is read before the flag check, so a failed save still shows the server
                // text. On flag "Y" the returned id becomes the description tag, and later sends
                // and cancels refer to that record.
                String msgStr = "";
                try { 
                    JSONObject retInfoObj = (JSONObject)msg.obj;
                    msgStr = retInfoObj.getString("msg");
                    if (retInfoObj != null && "Y".equals(retInfoObj.getString("flag"))){
                        msgStr = "祝您加班愉悦," + msgStr;
                        String t00hd037Id = retInfoObj.getString("t00hd037Id");
                        mOvertimeApplyDesc.setTag(t00hd037Id);
                        //此时更新状态为“已儲存”
                        status = "01";
                    }
                } catch (JSONException e) {
                }                
                showMsgView(msgStr);
                hideMsgView();
            } else if (msg.what == 300) {
                try { 
                    JSONObject retInfoObj = (JSONObject)msg.obj;
                    String msgStr = retInfoObj.getString("msg");
                    // A successful reply sets status "03", so only the cancel bar stays visible.
                    if ("Y".equals(retInfoObj.getString("flag"))){
                        //发送成功后
                        status = "03";
                    }
                    showMsgView(msgStr);
                    hideMsgView();
                } catch (JSONException e) {
                }                                
            } else if(msg.what==400){
                try {
                    JSONObject retInfoObj = (JSONObject)msg.obj;
                    String msgStr = retInfoObj.getString("msg");
                    // A successful reply sets status back to "01", which brings back the save and
                    // send bars.
                    if("Y".equals(retInfoObj.getString("flag"))){
                        //作废成功后
                        status = "01";
                    }
                    showMsgView(msgStr);
                    hideMsgView();
                } catch (Exception e) {
                }
            } else if(msg.what==500){
                try {
                    JSONObject retInfoObj = (JSONObject)msg.obj;
                    String msgStr = retInfoObj.getString("msg");
                    // A reply whose message equals the server's no-data text means nothing exists
                    // for the date, so the form is reset for a new entry with defaultSet.
                    if("查无资料。".equals(msgStr)){
                        msgStr = "可以新增加班申请啦！";
                        //新增模式下的默认设置
                        (H_OvertimeApplyFragment.this).defaultSet();
                    } else {
                        // Otherwise the server record is copied into the form, and its status
                        // decides the buttons below.
                        String startDate;
                        String endDate;
                        String jid = retInfoObj.getString("empNo");
                        //此时更新状态为retInfoObj.getString("status")
                        status = retInfoObj.getString("status");
                        startDate = retInfoObj.getString("startDate");
                        endDate = retInfoObj.getString("endDate");
                        String hoursStr = retInfoObj.getString("hours");
                        String overtime_desc = retInfoObj.getString("description");
                        String overtime_type_id = retInfoObj.getString("overTimeTypeId");
                        String t00hd037Id = retInfoObj.getString("t00hd037Id");
                        
                        H_OvertimeApplyFragment.this.hours.setText(hoursStr);
                        mApplyMan.setText(jid);
                        // The server sends dates as "yyyy-MM-dd HH:mm", and they are converted to
                        // the on-screen form used by the pickers and by findData.
                        startDate = formatDateStr(startDate, "yyyy-MM-dd HH:mm", 
                                "yyyy年MM月dd日HH:mm");
                        startDateTime.setText(startDate);
                        endDate = formatDateStr(endDate, "yyyy-MM-dd HH:mm", 
                                "yyyy年MM月dd日HH:mm");
                        endDateTime.setText(endDate);
                        // Before the matching type button is highlighted, the old one is reset to
                        // the normal style so that only one looks selected.
                        TextView btnType = getTextView(mtripTypesBtns, overtime_type_id);
                        btnTypeSelected = setUpTextViewNormalStyle(btnTypeSelected);
                        btnTypeSelected = setUpTextViewSelectedStyle(btnType);
                        mOvertimeApplyDesc.setTag(t00hd037Id);
                        mOvertimeApplyDesc.setText(overtime_desc);
                    }
                    showMsgView(msgStr);
                    hideMsgView();
                } catch (JSONException e) {
                }                
            }

//          ”已儲存“        ==>状态为“01”
//          ”已送审核“      ==>状态为“03”
//          ”已退回“        ==>状态为“04”
//          ”审核结束“      ==>状态为“05”           
            if(status!=null&&status.equals("01")||status.equals("02")||status.equals("04")||status.equals("07")){
                //”儲存、送审“按钮可用
                //”撤回“不可见
                mActionSave.setVisibility(View.VISIBLE);
                mActionSend.setVisibility(View.VISIBLE);
                mActionCancel.setVisibility(View.GONE);
            } else if(status!=null&&status.equals("03")){
                //”撤回“按钮可用
                //”儲存、送审“不可见
                mActionCancel.setVisibility(View.VISIBLE);
                mActionSend.setVisibility(View.GONE);
                mActionSave.setVisibility(View.GONE);
            } else if(status!=null&&status.equals("05")){
                //所有按钮不可见
                mActionCancel.setVisibility(View.GONE);
                mActionSend.setVisibility(View.GONE);
                mActionSave.setVisibility(View.GONE);
            }
            // The visibility chain above handles statuses "01", "02", "04", "07", "03" and "05".
            // Any other value, including "", changes no button.
            String statusCName = getStatusCname(status);
            overtime_apply_status.setText(statusCName);
        }
    } ;
    
    /**
     * Maps the status codes "01" to "05" to display names. Any other code, including "07" and
     * null, gives "".
     */
    private String getStatusCname(String status) {
        String statusCName = "";
        if("01".equals(status)){
            statusCName = "未送审";
        } else if ("02".equals(status)){
            statusCName = "已撤回";
        } else if ("03".equals(status)){
            statusCName = "审核中";
        } else if ("04".equals(status)){
            statusCName = "已退回";
        } else if ("05".equals(status)){
            statusCName = "审核结束";
        } else {
            statusCName = "";
        }
        return statusCName;
    }
    
    /**
     * Restores the new-entry state: default dates, current user, first type selected, no
     * description and no record id. Only the save bar is visible.
     */
    private void defaultSet() {
        startDateTime.setText(initStartDateTime);
        endDateTime.setText(initEndDateTime);
        mApplyMan.setText(Constant.getCurrentUserJid(getActivity()));
        // Assumes showTripTypes has already added at least one child. Otherwise the styling calls
        // receive null.
        TextView btnType = (TextView)mtripTypesBtns.getChildAt(0);
        btnTypeSelected = setUpTextViewNormalStyle(btnTypeSelected);
        btnTypeSelected = setUpTextViewSelectedStyle(btnType);
        mOvertimeApplyDesc.setText("");
        mOvertimeApplyDesc.setTag(null);
        mActionCancel.setVisibility(View.GONE);
        mActionSend.setVisibility(View.GONE);
        mActionSave.setVisibility(View.VISIBLE);
    }

    /**
     * Walks the children and stops at the first one whose tag equals the given string. If nothing
     * matches, the last child is returned, and an empty or null parent gives null.
     */
    private TextView getTextView(LinearLayout parent, String string) {
        
        TextView tag = null;
        
        if(parent != null) {
            int childCount = parent.getChildCount();
            for(int i = 0; i < childCount; i ++) {
                tag = (TextView)(parent.getChildAt(i));
                if (tag != null) {
                    if (tag.getTag().equals(string)) {
                        break;
                    }
                }
            }
        }
        return tag;
    }

    /**
     * Adds one styled TextView per entry, using "overtime_type_id" as its tag and
     * "overtime_type_idName" as its text. A null array adds nothing.
     */
    private void showTripTypes(JSONArray tripTypesArr) throws JSONException {
        int len = tripTypesArr == null ? 0 : tripTypesArr.length();
        for(int i=0; i<len;i++){
            JSONObject type = tripTypesArr.getJSONObject(i);
            String typeName = type.getString("overtime_type_idName");
            String typeId = type.getString("overtime_type_id");
            
            TextView btnType = new TextView(getActivity()); 
            btnType.setTag(typeId);
            btnType.setText(typeName);
            btnType = initTextViewStyle(btnType);
            btnType = setUpTextViewNormalStyle(btnType);
            // Only index 0 is preselected, so btnTypeSelected stays null when the array is empty.
            if(i==0){
                btnType = setUpTextViewSelectedStyle(btnType);
                btnTypeSelected = btnType;
            };
            mtripTypesBtns.addView(btnType);
            // The listener consumes touch events that reach the layout itself, and it is set again
            // on each pass of the loop.
            mtripTypesBtns.setOnTouchListener(new OnTouchListener() {
                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            btnType.setOnClickListener(new BtnTypeOnClickListener(btnType));
        }
    }
    
    /**
     * Moves the highlight. The previous selection goes back to normal style, and the clicked view
     * becomes btnTypeSelected.
     */
    class BtnTypeOnClickListener implements OnClickListener{
        TextView btnView;
        public BtnTypeOnClickListener(TextView btnView){
            this.btnView = btnView;
        }
        @Override
        public void onClick(View v) {
            setUpTextViewNormalStyle(btnTypeSelected);
            // v and btnView are the same button because each listener is attached to the view it
            // was built with.
            btnTypeSelected = (TextView)v;
            setUpTextViewSelectedStyle(btnView);            
        }        
    };
    
    /**
     * Uses the default locale for both patterns. If parsing fails, the error is logged and the
     * input is returned unchanged, so bad server dates still show as raw text.
     */
    private String formatDateStr(String input,String inputFormat,String outputFormat){                             
        SimpleDateFormat sdf = new SimpleDateFormat(inputFormat);
        SimpleDateFormat sdf2 = new SimpleDateFormat(outputFormat);
        try {
            return sdf2.format(sdf.parse(input));
        } catch (ParseException e) {
            L.e("formatDateStr", e);
            return input;
        }
    }    

    /**
     * Queries the record by the shown start date. Action 3 needs an existing record id and does
     * nothing without one, and action 2 without an id falls back to action 1.
     */
    public void findData(int actionId){
        String t00hd037Id = (String)mOvertimeApplyDesc.getTag();
        if(t00hd037Id==null&&actionId==3){
            return;
        }else if(t00hd037Id==null&&actionId==2){
            actionId = 1;
        }
        //其余全部根据“拉取日期”重新查询
            String startDateTime = this.startDateTime.getText()+":00";
            startDateTime = startDateTime.replace("年", "-").replace("月", "-").replace("日", " ");
            HrRopManager hrRopManager = new HrRopManager(getActivity());
            String username = Constant.getCurrentUserJid(getActivity());
            hrRopManager.getOvertimeApplyInfo(mHandler, username, startDateTime, actionId);
    }
    
    /**
     * Sets wrap-content size with a margin of 3 on each side and centred grey text at size 13. It
     * returns the same view so the calls can be chained.
     */
    private TextView initTextViewStyle(TextView tag){
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(3, 3, 3, 3);
        tag.setLayoutParams(layoutParams);
        tag.setGravity(Gravity.CENTER);
        tag.setTextColor(Color.rgb(105,105,105));
        tag.setTextSize(13);
        return tag;
    }

    /**
     * The normal and selected styles differ only in text colour and background drawable. Each
     * returns its argument so the result can be assigned.
     */
    private TextView setUpTextViewNormalStyle(TextView btn) {
        btn.setTextColor(Color.rgb(105,105,105));         
        btn.setBackgroundResource(R.drawable.bg_h_vacation_btn);
        return btn;
    }

    private TextView setUpTextViewSelectedStyle(TextView btn) {
        btn.setTextColor(Color.WHITE);
        btn.setBackgroundResource(R.drawable.bg_h_vacation_tag_blue);
        return btn;
    }     

    /**
     * Binds the action bars and date fields. All three submit bars share one listener type that
     * tells them apart by view id.
     */
    private void initSubView(View correntView){
        mMsg = (TextView)correntView.findViewById(R.id.overtime_apply_msg);
        mActionBack = (TextView)correntView.findViewById(R.id.overtime_apply_action_back);
        mActionBack.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                (H_OvertimeApplyFragment.this).getActivity().finish();
            }
        });
        mActionSave = (TextView)correntView.findViewById(R.id.overtime_apply_save_bar);
        mActionSave.setOnClickListener(new SubmitBtnOnClickListener());
        mActionSend = (TextView)correntView.findViewById(R.id.overtime_apply_send_bar);
        mActionSend.setOnClickListener(new SubmitBtnOnClickListener());
        mActionCancel = (TextView)correntView.findViewById(R.id.overtime_apply_cancel_bar);
        mActionCancel.setOnClickListener(new SubmitBtnOnClickListener());
        startDateTime = (TextView)correntView.findViewById(R.id.overtime_apply_start_date_time);
        // initStartDateTime must already be set here, and onCreateView ensures that by calling
        // initDateAndTime first.
        startDateTime.setText(initStartDateTime);
        startDateTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker writes the chosen value back into startDateTime, and that text is
                // what findData and getOvertimeApplyModel read.
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
                        getActivity(), initStartDateTime);
                dateTimePicKDialog.dateTimePicKDialog(startDateTime);                
            }
        });
        
        endDateTime = (TextView)correntView.findViewById(R.id.overtime_apply_end_date_time);
        endDateTime.setText(initEndDateTime);
        endDateTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
                        getActivity(), initEndDateTime);
                dateTimePicKDialog.dateTimePicKDialog(endDateTime);                
            }
        });
    }

    /**
     * Save and send both build the same model and differ only in the HrRopManager call. Cancel
     * needs the stored record id instead of the form.
     */
    class SubmitBtnOnClickListener implements OnClickListener{
        @Override
        public void onClick(View v) {
            // A null model means a validation message is already on screen, so no request is made.
            if(v.getId()==R.id.overtime_apply_save_bar){
                JSONObject paramsObj = getOvertimeApplyModel();
                if(paramsObj!=null){
                    try{
                        HrRopManager hrRopManager = new HrRopManager(getActivity());
                        hrRopManager.saveOvertimeApplyInfo(mHandler, paramsObj);
                    }catch(Exception ex){
                    }
                }
            }else if(v.getId()==R.id.overtime_apply_send_bar){
                JSONObject paramsObj = getOvertimeApplyModel();
                if(paramsObj!=null){
                    try{
                        HrRopManager hrRopManager = new HrRopManager(getActivity());
                        hrRopManager.sendOverTimeApplyInfo(mHandler,paramsObj);
                    }catch(Exception ex){
                    }
                }
            }else if(v.getId()==R.id.overtime_apply_cancel_bar){
                // Without a saved record id there is nothing to withdraw, so only a message is
                // shown.
                String t00hd037Id = (String)mOvertimeApplyDesc.getTag();
                if(t00hd037Id==null){
                    showMsgView("无加班申请可撤回！");
                    hideMsgView();
                } else {
                    String jid = Constant.getCurrentUserJid(getActivity());
                    HrRopManager hrRopManager = new HrRopManager(getActivity());
                    hrRopManager.drawOverTimeApplyInfo(mHandler, jid, t00hd037Id);                                                
                }
            }
        }
        
        /**
         * Checks the fields in order: start, end, applicant, hours. The first empty field shows
         * its message and returns null. The description may be empty.
         */
        private JSONObject getOvertimeApplyModel(){
            String startDateTimeStr = startDateTime.getText().toString();
            if(startDateTimeStr==null||startDateTimeStr.trim().equals("")){
                showMsgView("开始时间不能为空。");
                hideMsgView();
                return null;
            }                
            
            String endDateTimeStr = endDateTime.getText().toString();
            if(endDateTimeStr==null||endDateTimeStr.trim().equals("")){
                showMsgView("结束时间不能为空。");
                hideMsgView();
                return null;
            }
            // Re-reads the text and converts it the same way findData does. For example, "…日17:30"
            // becomes "yyyy-MM-dd 17:30", and ":00" is added below.
            startDateTimeStr = startDateTime.getText().toString();
            startDateTimeStr = startDateTimeStr.replace("年", "-").replace("月", "-").replace("日", " ");
            
            endDateTimeStr = endDateTime.getText().toString();
            endDateTimeStr = endDateTimeStr.replace("年", "-").replace("月", "-").replace("日", " ");
            
            // Relies on a type button having been selected, which showTripTypes or a type click
            // provides.
            String typeId = (String)btnTypeSelected.getTag();
            
            String applyMan = mApplyMan.getText().toString();
            if(applyMan==null||applyMan.equals("")){
                showMsgView("请输入申请人");
                hideMsgView();
                return null;
            }

            String desStr = mOvertimeApplyDesc.getText().toString();
            // A missing record id is sent as "", which marks the save or send as a new record.
            String t00hd037Id = mOvertimeApplyDesc.getTag()==null?"":(String)mOvertimeApplyDesc.getTag();
            
            String hoursStr = H_OvertimeApplyFragment.this.hours.getText().toString();
            if(hoursStr==null||hoursStr.equals("")){
                showMsgView("请输入加班小时数");
                hideMsgView();
                return null;
            }
            JSONObject paramObj = new JSONObject();
            try {
                paramObj.put("empNo", applyMan);
                paramObj.put("currentUserNo", Constant.getCurrentUserJid(getActivity()));
                // Seconds are appended so that "yyyy-MM-dd HH:mm" becomes "yyyy-MM-dd HH:mm:00".
                paramObj.put("startDate", startDateTimeStr+":00");
                paramObj.put("endDate", endDateTimeStr+":00");
                paramObj.put("description", desStr);
                paramObj.put("overTimeTypeId", typeId);
                paramObj.put("hours", hoursStr);
                paramObj.put("t00hd037Id", t00hd037Id);
            } catch (JSONException e) {
            }
            return paramObj;
        }
    }

    /**
     * Shows the banner straight away. Callers pair it with hideMsgView so that it goes away again.
     */
    private void showMsgView(String msg) {
        mMsg.setVisibility(View.VISIBLE);
        mMsg.setText(msg);
    }
    
    /**
     * Each call schedules its own hide 3000 ms later. A message shown soon after an earlier one
     * can be hidden by the earlier call's timer.
     */
    private void hideMsgView() {
        final Handler h =new Handler();
        h.postDelayed(new Runnable(){    
            public void run() {
                mMsg.setVisibility(View.GONE);
            }    
         }, 3000);
    }
    
}
