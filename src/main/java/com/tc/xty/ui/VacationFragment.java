/*
 * Hosts a leave-request form that lets the user pick a start and end time and a leave type, submit
 * or recall a request, and swipe left or right to page through past requests. onCreateView fills
 * in today's default times, builds the views and then loads the leave types, which become tagged
 * buttons. Saving and recalling go through HrRopManager, and the replies come back as Handler
 * messages. Those replies, the swipe paging and defaultSet all share vacationId, btnViewSelected
 * and the JSON tag on mHVacationDesc. Together these decide which record is shown and whether the
 * next save sends an existing id.
 */
package com.tc.xty.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jl.jlgtpt.R;
import com.tc.xty.adapter.VacationApprovalProcessAdapter;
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

/**
 * Pages through records by sending findData flag 1 for the latest record, 2 for the previous one
 * and 3 for the next one. Each record received is rendered in the shared mHandler.
 */
public class VacationFragment extends Fragment {
    private final static String TAG = VacationFragment.class.getSimpleName();
    private Activity activity;
    /**
     * Fed by the touch listener on scrollLinearLayout, which reads this field when a touch arrives
     * rather than when the listener is registered.
     */
    private GestureDetector mGestureDetector;

    TextView mActionBack;
    TextView mActionSave;
    TextView mActionCancel;
    TextView startDateTime;
    TextView endDateTime;
    /**
     * Holds the leave-type button whose JSON tag supplies leaId on save; it is set once the leave
     * types are shown or a record is loaded.
     */
    TextView btnViewSelected;// 当前选中的按钮
    /**
     * Display form "yyyy年MM月dd日HH:mm", rebuilt by initDateAndTime and also used as each picker's
     * initial value.
     */
    private String initStartDateTime; // 初始化开始时间
    private String initEndDateTime; // 初始化结束时间

    EditText mHVacationDesc;
    LinearLayout scrollLinearLayout;
    LinearLayout mHVacationBtns;
    TextView mHVacationTypeDesc;
    TextView mHVacationLeaderName;
    TextView mHVacationRemainderDays;
    TextView mMsg;
    ListView mHVacationApprovalProcess;

    /**
     * Is null while the form holds a new request; otherwise it holds the id of the shown or last
     * saved record, sent on save and used for recall and paging.
     */
    private String vacationId; // 考勤Id

    Context mContext;

    /**
     * Caches the leave-type list from the server, so a rebuilt view within the same instance
     * reuses it instead of querying again.
     */
    JSONArray vacationTypeMap = new JSONArray();

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup mContainer, Bundle savedInstanceState) {
        View view = mInflater.inflate(R.layout.h_vacation_fragment, mContainer, false);

        activity = getActivity();
        mContext = getActivity();

        scrollLinearLayout = (LinearLayout) view.findViewById(R.id.scrollLinearLayout);
        // Returning true consumes every touch, so the gesture detector sees the full down/move/up
        // sequence it needs to detect a fling.
        scrollLinearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                return true;
            }
        });

        mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Compares raw X positions only. A rightward fling of more than 1 pixel asks for
                // the previous record (flag 2), a leftward one asks for the next (flag 3), and
                // anything else falls through to the default handling.
                if (e2.getRawX() - e1.getRawX() > 1) {
                    findData(2);
                    return true;
                } else if (e1.getRawX() - e2.getRawX() > 1) {
                    findData(3);
                    return true;
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });

        try {

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA); // 日期格式化类
            String date = format.format(new Date());
            // Defaults to today 08:00–17:00. This must run before initSubView, because the start
            // and end text views are filled from the fields it sets.
            initDateAndTime(date + " 08:00", date + " 17:00"); // 初始化日期时间
            initSubView(view); // 初始化子视图
            // Runs after initSubView because showVacationType adds buttons to mHVacationBtns and
            // writes to mHVacationTypeDesc, which only exist after that call.
            initVacationTypeMap(); // 请求假别数据集合，来初始化 页面显示的假别按钮组。

        } catch (Exception e) {
            Log.e(TAG, "报错了", e);
        }
        return view;
    }

    /**
     * 初始化假别组。
     */
    private void initVacationTypeMap() {

        // With a non-empty cache the buttons are built at once; otherwise they are built when the
        // server reply arrives as message 990011.
        if (vacationTypeMap.length() > 0) {
            try {
                showVacationType(vacationTypeMap);
            } catch (JSONException e) {
                L.e(e);
            }
        } else {
            Handler mHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 990011) { // 假别查询。
                        vacationTypeMap = (JSONArray) msg.obj;
                        try {
                            showVacationType(vacationTypeMap);
                        } catch (JSONException e) {
                            L.e(e);
                        }
                    }
                }
            };

            // The reply is delivered to the local handler above, which stores the array in the
            // cache and then shows it.
            new HrRopManager(mContext).getLeaveInfo(mHandler);

        }
    }

    /**
     * 请假单，初始化子视图。
     */
    private void initSubView(View view) {

        mMsg = (TextView) view.findViewById(R.id.msg);

        startDateTime = (TextView) view.findViewById(R.id.start_date_time); // 开始时间
        startDateTime.setText(initStartDateTime);
        startDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap creates a new picker seeded with the current initial string and hands
                // it the text view it edits.
                DateTimePickDialogUtil dateTimePickDialog = new DateTimePickDialogUtil(activity, initStartDateTime);
                dateTimePickDialog.dateTimePicKDialog(startDateTime);
            }
        });

        endDateTime = (TextView) view.findViewById(R.id.end_date_time); // 结束时间
        endDateTime.setText(initEndDateTime);
        endDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePickDialogUtil dateTimePickDialog = new DateTimePickDialogUtil(activity,
                        initEndDateTime);
                dateTimePickDialog.dateTimePicKDialog(endDateTime);
            }
        });

        // 流程结构。
        ListView approvalProcess = (ListView) view.findViewById(R.id.h_vacation_approval_process);
        // 设置分割线
        approvalProcess.setDivider(new ColorDrawable(Color.LTGRAY));
        // 设置分割线的高度
        approvalProcess.setDividerHeight(1);
        // 隐藏流程列表。
        approvalProcess.setVisibility(View.GONE);

        // Gives the hidden approval-process list two placeholder rows, so the adapter has items to
        // render.
        List<Object> lh = new ArrayList<Object>();
        lh.add(new Object());
        lh.add(new Object());

        VacationApprovalProcessAdapter adapter = new VacationApprovalProcessAdapter(activity, lh);
        approvalProcess.setAdapter(adapter);

        mHVacationBtns = (LinearLayout) view.findViewById(R.id.h_vacation_btns);

        mHVacationTypeDesc = (TextView) view.findViewById(R.id.h_vacation_type_desc);

        mHVacationLeaderName = (TextView) view.findViewById(R.id.h_vacation_leader_name);

        mHVacationRemainderDays = (TextView) view.findViewById(R.id.h_vacation_remainder_days);

        mHVacationDesc = (EditText) view.findViewById(R.id.h_vacation_desc);

        mActionBack = (TextView) view.findViewById(R.id.action_back); // 返回键
        mActionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mActionSave = (TextView) view.findViewById(R.id.action_save); // 提交按钮
        mActionSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order (start time, end time, leave type) and stop at the first
                // failure, showing its message for 4000 ms.
                String startDateTextView = startDateTime.getText().toString(); // 开始时间
                if (startDateTextView == null || startDateTextView.trim().equals("")) {
                    showMsgView("开始时间不能为空。");
                    hideMsgView();
                    return;
                }

                String endDateTextView = endDateTime.getText().toString(); // 结束时间
                if (endDateTextView == null || endDateTextView.trim().equals("")) {
                    showMsgView("结束时间不能为空。");
                    hideMsgView();
                    return;
                }

                if (btnViewSelected == null) { // 假别尚未取得
                    showMsgView("请选择假别。");
                    hideMsgView();
                    return;
                }

                // 更改为不可用状态
                mActionSave.setAlpha(0.5f);
                // Disables the button, so a second tap cannot send a duplicate request while one
                // is in flight.
                mActionSave.setEnabled(false);
                mActionSave.setText("提交中...");

                // Handles only message 990013, the save reply. A null reply returns at once and
                // leaves the button in its disabled state.
                Handler mHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == 990013) { // 请假单保存送审。
                            JSONObject rsp = (JSONObject) msg.obj;

                            if (rsp == null) {
                                return;
                            }

                            try {
                                String mess = rsp.getString("mess") == null ? "" : rsp.getString("mess");

                                // Hides the message view 4000 ms after any save reply is received,
                                // whether or not the save succeeded.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        mMsg.setVisibility(View.GONE);
                                    }
                                }, 4000);

                                if (mess.contains("成功")) {

                                    // On success the returned id replaces vacationId, so recall
                                    // targets the saved record. optString keeps the old id when
                                    // the reply has none, and the submit button is swapped for
                                    // recall.
                                    vacationId = rsp.optString("t00hd033Id", vacationId); // 撤回用新单据的 id
                                    mActionSave.setAlpha(1.0f);
                                    mActionSave.setEnabled(true);
                                    mActionSave.setText("提    交");
                                    mActionSave.setVisibility(View.GONE);
                                    mActionCancel.setVisibility(View.VISIBLE);

                                } else {

                                    // On failure the button is restored and the server message is
                                    // shown, prefixed with the failure text.
                                    mActionSave.setAlpha(1.0f);
                                    mActionSave.setEnabled(true);
                                    mActionSave.setText("提    交");

                                    showMsgView("操作失败：" + mess);

                                }

                            } catch (JSONException e) {
                                L.e(e);
                            }

                            Log.i(TAG, "请假单，返回的数据 === " + rsp);
                        }
                    }
                };

                // Converts display text to the request format. Each 年 and 月 becomes "-", 日 and
                // spaces are dropped, and ":00" is appended, so "yyyy年MM月dd日08:00" becomes
                // "yyyy-MM-dd08:00:00".
                String startDate = startDateTime.getText().toString().replace("年", "-").replace("月", "-").replace("日", "")
                        .replace(" ", "") + ":00"; // 开始时间
                String endDate = endDateTime.getText().toString().replace("年", "-").replace("月", "-").replace("日", "")
                        .replace(" ", "") + ":00"; // 结束时间

                // The button tag is the leave-type JSON object set in showVacationType, and its
                // leaId is sent as the leave type.
                JSONObject btnJsonObject = (JSONObject) btnViewSelected.getTag();
                String leaType = null;

                try {
                    leaType = btnJsonObject.getString("leaId");
                } catch (JSONException e) {
                    L.e(e);
                }

                String reason = mHVacationDesc.getText().toString();

                // A null vacationId submits a new request, while a set one resubmits the loaded
                // record.
                new HrRopManager(mContext).saveLeaveInfo(mHandler, startDate, endDate, leaType, reason, vacationId);

            }
        });

        mActionCancel = (TextView) view.findViewById(R.id.action_cancel);
        mActionCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes the recall reply to the field mHandler, where message 101 restores the
                // submit button.
                new HrRopManager(getActivity()).reCallLeaveInfo(mHandler, vacationId);
            }
        });

    }

    /**
     * Applies the layout shared by all leave-type buttons: wrap-content size, centered, 3-pixel
     * margins, gray text at 13 sp. Colors and background are applied separately, by the normal and
     * selected styles.
     */
    private TextView initTextViewStyle(TextView tv) {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.setMargins(3, 3, 3, 3);
        tv.setLayoutParams(params);

        tv.setGravity(Gravity.CENTER); // 居中对齐
        tv.setTextColor(Color.rgb(105, 105, 105));
        tv.setTextSize(13.0f);

        return tv;
    }

    /**
     * Unselected look: gray text on the standard button background, undoing
     * setUpTextViewSelectedStyle.
     */
    private TextView setUpTextViewNormalStyle(TextView tv) {
        tv.setTextColor(Color.rgb(105, 105, 105));
        tv.setBackgroundResource(R.drawable.bg_h_vacation_btn);
        return tv;
    }

    /**
     * Selected look: white text on the blue tag background.
     */
    private TextView setUpTextViewSelectedStyle(TextView tv) {
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundResource(R.drawable.bg_h_vacation_tag_blue);
        return tv;
    }

    /**
     * 初始化日期时间。
     */
    private void initDateAndTime(String initStartDateTime, String initEndDateTime) throws ParseException {
        // Expects "yyyy-MM-dd HH:mm" or longer. Characters 0–9 are the date, split on "-", and
        // characters 11–15 are the time.
        String startDate = initStartDateTime.substring(0, 10);
        String[] sp = startDate.split("-");
        String startTime = initStartDateTime.substring(11, 16);
        String endDate = initEndDateTime.substring(0, 10);
        String[] ep = endDate.split("-");
        String endTime = initEndDateTime.substring(11, 16);

        // Reassembles the date with Chinese unit characters and no space before the time. For
        // example, "yyyy-MM-dd 08:00" yields "yyyy年MM月dd日08:00".
        String startDateTemp = sp[0] + "年" + sp[1] + "月" + sp[2] + "日"; // 拼装开始日期时间
        String endDateTemp = ep[0] + "年" + ep[1] + "月" + ep[2] + "日"; // 拼装结束日期时间

        this.initStartDateTime = startDateTemp + startTime;
        this.initEndDateTime = endDateTemp + endTime;
    }

    /**
     * 展示假别选项。
     */
    private void showVacationType(JSONArray array) throws JSONException {
        // Builds one button per leave type in array order and tags each with its JSON object, so
        // later code can read leaId and isIncHol from the view.
        int length = array.length(); // 取得假别集合的个数

        for (int i = 0; i < length; i++) {
            JSONObject data = array.getJSONObject(i);
            String leaName = data.getString("leaName"); // 假别
            String isIncHol = data.getString("isIncHol") == null ? "" : data.getString("isIncHol");

            // 生成假别按钮。
            TextView btn = new TextView(mContext);
            btn.setTag(data);
            btn.setText(leaName);
            btn = initTextViewStyle(btn); // 设置文本样式
            btn = setUpTextViewNormalStyle(btn);

            // 第一个设为选中效果。
            if (i == 0) {
                // The first type starts selected, so btnViewSelected is set whenever the list is
                // non-empty. Its isIncHol value "1" shows the includes-holidays text; any other
                // value shows the excludes text.
                btn = this.setUpTextViewSelectedStyle(btn);
                btnViewSelected = btn; // 设为当前选中的按钮。
                if ("1".equals(isIncHol)) {
                    mHVacationTypeDesc.setText("包含节假日");
                } else {
                    mHVacationTypeDesc.setText("不包含节假日");
                }
            }

            // Appends to the existing children without clearing them first.
            mHVacationBtns.addView(btn);
            btn.setOnClickListener(new BtnOnClickListener(btn));

        }
    }

    /**
     * Holds its own button, so a tap can restyle it without looking it up. A tap is only possible
     * after showVacationType has selected the first button, so btnViewSelected is non-null here.
     */
    class BtnOnClickListener implements View.OnClickListener {

        TextView btnView;

        public BtnOnClickListener(TextView btnView) {
            this.btnView = btnView;
        }

        @Override
        public void onClick(View v) {
            setUpTextViewNormalStyle(btnViewSelected);
            btnViewSelected = btnView; // 设为当前选中的按钮。
            setUpTextViewSelectedStyle(btnView);

            // Reads isIncHol from the tapped view's tag to update the holiday description.
            JSONObject btnJsonObject = (JSONObject) v.getTag();
            String isIncHol = null;
            try {
                isIncHol = btnJsonObject.getString("isIncHol") == null ? "" : btnJsonObject.getString("isIncHol");
            } catch (JSONException e) {
                L.e(e); // 输出错误日志。
            }

            if ("1".equals(isIncHol)) {
                mHVacationTypeDesc.setText("包含节假日");
            } else {
                mHVacationTypeDesc.setText("不包含节假日");
            }

            // Clears the leader name and remaining-days fields, since those belonged to the
            // previous leave type.
            mHVacationLeaderName.setText(""); // 清空上级主管文本域的值
            mHVacationRemainderDays.setText(""); // 清空剩余天数文本域的值
        }

    }

    /**
     * 查询数据
     */
    public void findData(int flag) {
        // The tag is the JSON of the record currently displayed, set in mHandler for message 100.
        // Reading its id here keeps paging anchored to the shown record.
        JSONObject zs1 = (JSONObject) mHVacationDesc.getTag();

        if (zs1 != null) {
            try {
                vacationId = zs1.getString("t00hd033Id");
                Log.i(TAG, "vacationId=" + vacationId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 如果目前展示的是空白页，则点下一页不响应任何动作。
        if (vacationId == null && flag == 3) {
            // With no record loaded there is nothing after it, so a next-page swipe does nothing,
            // and a previous-page swipe is turned into a request for the latest record.
            return;
        }

        // 如果目前展示的是空白页，则点上一页默认获取最新的一页数据
        if (vacationId == null && flag == 2) {
            flag = 1;
        }

        // Turns 年 and 月 into "-" and 日 into a space. For example, "yyyy年MM月dd日08:00" becomes
        // "yyyy-MM-dd 08:00", which is sent with the user id and flag.
        String time = (String) startDateTime.getText();
        time = time.replace("年", "-").replace("月", "-").replace("日", " ");

        HrRopManager haRopManager = new HrRopManager(this.getActivity());
        haRopManager.getLeaveRecordInfo(mHandler, Constant.getCurrentUserJid(getActivity()), time, flag);

    }

    // 异步处理程序
    final Handler mHandler = new Handler() {
        // Shared reply handler for record queries (100), recall (101) and the save-error path
        // (990013). Exceptions in each branch are caught, so a malformed reply does not reach the
        // looper.
        public void handleMessage(Message msg) {

            if (msg.what == 100) { // 查询请假单。

                try {
                    JSONObject data = (JSONObject) msg.obj;

                    // The "no data" reply resets the form to a blank new request instead of
                    // rendering fields.
                    if (data != null && data.getString("mess").equals("查无资料！")) {
                        defaultSet();
                        return;
                    }

                    // Storing the whole record as the tag lets findData recover its id on the next
                    // swipe.
                    mHVacationDesc.setTag(data);
                    mHVacationDesc.setText(data.getString("description"));

                    String startDate = data.getString("startDate");
                    String endDate = data.getString("endDate");

                    vacationId = data.getString("t00hd033Id");
                    String leaveId = data.getString("leaTypeId");

                    String status = data.getString("status");

                    // Reparses the record's start and end into display form and refreshes both
                    // text views.
                    initDateAndTime(startDate, endDate);

                    startDateTime.setText(initStartDateTime);
                    endDateTime.setText(initEndDateTime);

                    Object isIncHol = data.get("isIncHol");
                    if ("1".equals(isIncHol)) {
                        mHVacationTypeDesc.setText("包含节假日");
                    } else {
                        mHVacationTypeDesc.setText("不包含节假日");
                    }

                    // 更换假种按钮样式。
                    TextView textView = getTextView(mHVacationBtns, leaveId);

                    // Moves the selection to the button whose leaId matches the record's
                    // leaTypeId, found by getTextView.
                    setUpTextViewNormalStyle(btnViewSelected);
                    btnViewSelected = textView;
                    setUpTextViewSelectedStyle(textView);

                    // Statuses 01, 02, 04 and 07 allow resubmitting, 03 allows recall only, and 05
                    // hides both actions. Any other status leaves the buttons as they were.
                    if (status != null && status.equals("01") || status.equals("02") || status.equals("04") || status.equals("07")) { // 重新送审。
                        mActionSave.setVisibility(View.VISIBLE);
                        mActionCancel.setVisibility(View.GONE);
                    } else if (status != null && status.equals("03")) {
                        mActionCancel.setVisibility(View.VISIBLE);
                        mActionSave.setVisibility(View.GONE);
                    } else if (status != null && status.equals("05")) {
                        mActionCancel.setVisibility(View.GONE);
                        mActionSave.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }

            } else if (msg.what == 101) { // 请假撤回。

                try {
                    JSONObject rsp = (JSONObject) msg.obj;

                    String mess = rsp.getString("mess") == null ? "" : rsp.getString("mess");

                    // Only a message containing "撤回成功" brings back an enabled submit button and
                    // hides recall.
                    if (mess.contains("撤回成功")) {
                        // 更改为可用状态
                        mActionSave.setAlpha(1.0f);
                        mActionSave.setEnabled(true);
                        mActionSave.setVisibility(View.VISIBLE);
                        mActionCancel.setVisibility(View.GONE);
                        mActionSave.setText("提    交");
                    }

                } catch (Exception e) {}

            } else if (msg.what == 990013) { // 请假保存送审异常。

                try {

                    // On this path the same success text swaps the other way, hiding submit and
                    // showing recall.
                    JSONObject json = (JSONObject) msg.obj; // 接收消息
                    String mess = json.getString("mess") == null ? "" : json.getString("mess");

                    if (mess.contains("撤回成功")) {
                        mActionSave.setVisibility(View.GONE);
                        mActionCancel.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    Log.e(TAG, "请假保存送审失败！", e);
                }
            }
        }
    };

    /**
     * Shows the text but never hides it; callers pair this with hideMsgView or the delayed hide in
     * the save handler.
     */
    private void showMsgView(String msg) {
        mMsg.setVisibility(View.VISIBLE);
        mMsg.setText(msg);
    }

    /**
     * Posts a hide 4000 ms later on a new Handler bound to the calling thread's looper.
     */
    private void hideMsgView() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mMsg.setVisibility(View.GONE);
            }
        }, 4000);
    }

    /**
     * Puts the form back into new-request state: today 08:00–17:00, leave type 1001 selected,
     * submit shown and recall hidden.
     */
    private void defaultSet() throws ParseException {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA); // 日期格式化类
        String date = format.format(new Date());
        initDateAndTime(date + " 08:00", date + " 17:00"); // 初始化日期时间

        startDateTime.setText(initStartDateTime);
        endDateTime.setText(initEndDateTime);

        // 默认选中假别 1001。
        TextView textView = getTextView(mHVacationBtns, "1001");

        // If no button has leaId 1001, this selects whatever getTextView returned instead.
        setUpTextViewNormalStyle(btnViewSelected);
        btnViewSelected = textView;
        setUpTextViewSelectedStyle(textView);

        // 更改为可用状态
        mActionSave.setAlpha(1.0f);
        mActionSave.setEnabled(true);
        mActionSave.setText("提    交");

        mActionCancel.setVisibility(View.GONE);
        mActionSave.setVisibility(View.VISIBLE);

        // 清空描述。
        mHVacationDesc.setText("");
        // With the tag and the id cleared, the next save is a new request.
        mHVacationDesc.setTag(null);
        // With the tag and the id cleared, findData treats the form as blank, so a next-page swipe
        // is ignored and a previous-page swipe asks for the latest record.
        vacationId = null;

    }

    // 获取LinearLayout中Tag为leaId的TextView
    private TextView getTextView(LinearLayout layout, String leaId) {
        // Scans children in order and returns the first whose tag's leaId equals the argument.
        TextView txtView = null;

        if (layout != null) {
            int childCount = layout.getChildCount();
            try {
                for (int i = 0; i < childCount; i++) {
                    txtView = (TextView) layout.getChildAt(i);
                    JSONObject jObject = (JSONObject) txtView.getTag();
                    String tid = jObject.getString("leaId");

                    // Compares the tag's leaId string as given, so "1001" matches only the exact
                    // text.
                    if (txtView != null && tid.equals(leaId)) {
                        return txtView;
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "JSONObject 转换错误", e);
            }
        }

        // Reached when nothing matched. It holds the last child checked, or null when the layout
        // is null or empty.
        return txtView;
    }
}
