/*
 * Shows an employee's late/early card-swipe records one at a time and lets the user submit or
 * recall an explanation for the record shown. onCreateView binds the views, builds the reason
 * tags, then showContext asks HrRopManager for the records; its handler stores the returned array
 * in list and renders the first entry through showContentSub. Horizontal flings on the main area
 * move recordIndex through list and call findData. showContentSub also stores the record's id in
 * mlateId, which the recall and save buttons send. The three acitonSaveAndSend helpers switch
 * between the submit and recall buttons as those requests run and finish.
 */
package com.tc.xty.ui;

import android.content.Context;
import android.graphics.Color;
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
import android.widget.TextView;

import com.jl.jlgtpt.R;
import com.tc.xty.adapter.MainPagerV2Adapter;
import com.tc.xty.utils.HrRopManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LateFragment extends Fragment {
    private static final String TAG = LateFragment.class.getSimpleName();

    TextView mNoDataTip_tv;
    LinearLayout mMainContext;

    LinearLayout mLateCause;
    TextView mCardOnduty;
    TextView mCardOffduty;
    TextView mOndutyBegin;
    TextView mOndutyEnd;

    TextView mMsg;
    TextView mAcitonBack;
    TextView mActionRecall;
    EditText mDesc;
    TextView mTagSelected;
    TextView mAcitonSaveAndSend;
    Context mContext;
    private GestureDetector mGestureDetector;

    /**
     * Maps each reason-tag key to its label; the key of the selected tag is sent when a reason is
     * submitted.
     */
    Map<String, String> tags;
    /**
     * Records from the last query reply; null until that reply arrives, so the fling and findData
     * check it first.
     */
    JSONArray list;
    /**
     * Id of the record on screen, or the id returned by a successful submit; recall and submit
     * both send it.
     */
    String mlateId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.h_late_fragment, container, false);
        // The views must be bound first: initTagsView adds tags to mLateCause and the query
        // handler writes into the views.
        initSubView(view);
        initTags();
        initTagsView();
        showContext();
        mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float diffX = e2.getRawX() - e1.getRawX();
                // A rightward fling of more than one pixel shows the next record and a leftward one
                // the previous, within the list; smaller moves fall through to the default handling.
                if (diffX - 1.0 > 0) {
                    if (list != null && recordIndex < list.length() - 1) findData(++recordIndex);
                    return true;
                } else if (e1.getRawX() - e2.getRawX() > 1.0) {
                    if (recordIndex > 0) findData(--recordIndex);
                    return true;
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });
        // Returning true consumes every touch on the main area, so the gesture detector receives
        // the full down-move-up sequence it needs to report a fling.
        mMainContext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                return true;
            }
        });
        return view;
    }


    /**
     * Only the upper bound is checked here; the fling handler keeps the index at or above zero
     * before calling.
     */
    public void findData(int i) {
        try {
            if (list != null && i <= list.length() - 1) {
                JSONObject obj = (JSONObject) list.get(i);
                showContentSub(obj);
            }
        } catch (JSONException e) {
            Log.e(TAG, "，异常原因：" + e.getLocalizedMessage());
        }

    }

    /**
     * Starts at 0 to match the first record that showContext renders.
     */
    int recordIndex = 0;

    public void showContext() {
        // Created on the UI thread, so messages posted to it run there and may touch the views
        // directly.
        Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Replies with any other what value are ignored.
                if (msg.what == 990018) {
                    JSONObject jsonObject = ((JSONObject) msg.obj);
                    String message = null;
                    try {
                        message = jsonObject.getString("mess");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A null message, or one containing the no-data text, hides the badge in
                    // MainPagerV2Adapter and shows the empty-state tip instead of a record.
                    if (message != null && !message.contains("查无资料")) {
                        if (MainPagerV2Adapter.lateMsgNotify != null) {
                            MainPagerV2Adapter.lateMsgNotify.setVisibility(View.VISIBLE);
                        }
                        mNoDataTip_tv.setVisibility(View.GONE);
                        mMainContext.setVisibility(View.VISIBLE);
                        try {

                            list = jsonObject.getJSONArray("list");
                            // Always opens on the first record, matching recordIndex's starting
                            // value.
                            JSONObject obj = (JSONObject) list.get(0);
                            showContentSub(obj);


                        } catch (JSONException e) {
                            Log.e(TAG, "，异常原因：" + e.getLocalizedMessage());
                        }
                    } else {
                        if (MainPagerV2Adapter.lateMsgNotify != null) {
                            MainPagerV2Adapter.lateMsgNotify.setVisibility(View.GONE);
                        }
                        mNoDataTip_tv.setVisibility(View.VISIBLE);
                    }

                }
            }
        };

        // The handler is handed to lateQuery; the reply it receives drives everything shown above.
        HrRopManager hrRopManager = new HrRopManager(mContext);
        hrRopManager.lateQuery(myHandler);
    }

    /**
     * Missing or null swipe times become empty strings so the no-record text is shown instead of a
     * parsed time.
     */
    private void showContentSub(JSONObject jsonObject) throws JSONException {
        String card_onduty;
        if (!jsonObject.isNull("cardOnduty"))
            card_onduty = jsonObject.getString("cardOnduty");
        else card_onduty = "";
        String card_offduty;
        if (!jsonObject.isNull("cardOffduty"))
            card_offduty = jsonObject.getString("cardOffduty");
        else card_offduty = "";
        mlateId = jsonObject.getString("id");
        String ondutyBegin;
        if (jsonObject.getString("ondutyBegin") != null)

            ondutyBegin = dateToString(jsonObject.getString("ondutyBegin"));
        else ondutyBegin = "";
        String ondutyEnd;
        if (jsonObject.getString("ondutyEnd") != null)
            ondutyEnd = dateToString(jsonObject.getString("ondutyEnd"));
        else ondutyEnd = "";
        if (card_onduty.trim().equals("")) {
            mCardOnduty.setText("无刷卡记录");
            mCardOnduty.setTextColor(Color.rgb(255, 115, 0));
        } else {
            // The difference is swipe minus scheduled start; a negative result means the card was
            // swiped in time, so the plain time is shown, otherwise the delay is shown in orange.
            String s = dateSubtraction(card_onduty, ondutyBegin);
            if (s.contains("-")) {
                mCardOnduty.setText(dateToString(card_onduty));
                mCardOnduty.setTextColor(Color.rgb(105, 105, 105));
            } else {
                mCardOnduty.setText(s);
                mCardOnduty.setText("延迟" + s + "刷卡");
                mCardOnduty.setTextColor(Color.rgb(255, 115, 0));
            }

        }
        if (card_offduty.trim().equals("")) {
            mCardOffduty.setText("无刷卡记录");
            mCardOffduty.setTextColor(Color.rgb(255, 115, 0));
        } else {
            // Here a negative result is the bad case: swiping before the scheduled end shows the
            // early amount with its minus signs removed, e.g. "-1小时-5分" becomes "1小时5分".
            String s = dateSubtraction(card_offduty, ondutyEnd);
            if (s.contains("-")) {
                String replace = s.replace("-", "");
                mCardOffduty.setText(replace);
                mCardOffduty.setText("提前" + replace + "刷卡");
                mCardOffduty.setTextColor(Color.rgb(255, 115, 0));
            } else {
                mCardOffduty.setText(dateToString(card_offduty));
                mCardOffduty.setTextColor(Color.rgb(105, 105, 105));
            }

        }

        // The scheduled times are shown in the normalised form returned by dateToString, which the
        // submit button later reads back.
        mOndutyBegin.setText(ondutyBegin);
        mOndutyEnd.setText(ondutyEnd);
    }


    private void initSubView(View view) {
        mNoDataTip_tv = (TextView) view.findViewById(R.id.no_late_data_tip);
        mLateCause = (LinearLayout) view.findViewById(R.id.h_late_cause);
        mCardOnduty = (TextView) view.findViewById(R.id.card_onduty);
        mCardOffduty = (TextView) view.findViewById(R.id.card_offduty);
        mOndutyBegin = (TextView) view.findViewById(R.id.onduty_begin);
        mOndutyEnd = (TextView) view.findViewById(R.id.onduty_end);
        mMsg = (TextView) view.findViewById(R.id.late_msg);
        mMainContext = (LinearLayout) view.findViewById(R.id.main_context);
        mAcitonBack = (TextView) view.findViewById(R.id.action_back);
        mAcitonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back action closes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });
        mActionRecall = (TextView) view.findViewById(R.id.action_recall);
        mActionRecall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a reply with an empty message counts as a successful recall; it shows the
                // submit button again at full opacity, while any other text is just displayed.
                Handler myHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == 990020) {
                            JSONObject result = (JSONObject) msg.obj;
                            try {
                                String message = result.getString("mess");
                                if (message.equals("")) {
                                    showMsgView("撤回成功");
                                    acitonSaveAndSendShow();
                                } else {
                                    showMsgView(message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                HrRopManager hrRop = new HrRopManager(mContext);
                hrRop.lateReCall(myHandler, mlateId);
            }
        });
        mDesc = (EditText) view.findViewById(R.id.h_vacation_desc);
        mAcitonSaveAndSend = (TextView) view.findViewById(R.id.action_save_and_send);
        mAcitonSaveAndSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The submit button is dimmed and relabelled before the request is sent, so the
                // user sees progress until the reply arrives.
                acitonSaveAndSendDoing();
                Handler myHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == 990019) {
                            JSONObject result = (JSONObject) msg.obj;
                            try {
                                String message = result.getString("mess");
                                if (message.equals("")) {
                                    // On success the server's id replaces mlateId so a later
                                    // recall targets the submitted record.
                                    mlateId = result.getString("id");
                                    showMsgView("送出成功");
                                    acitonSaveAndSendDone();
                                } else {
                                    showMsgView(message);
                                    // Both success and error replies switch to the recall button.
                                    acitonSaveAndSendDone();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                // The date sent is the displayed scheduled start, parsed and reformatted with the
                // given pattern.
                String lateDate = dateToStringByFormat(mOndutyBegin.getText().toString(), "yyyy-MM-ddHH:mm");
                HrRopManager hrRop = new HrRopManager(mContext);
                // Sends the key stored as the selected tag's view tag, not its visible label,
                // together with the typed description.
                hrRop.lateSaveAndSend(myHandler, lateDate, mTagSelected.getTag().toString(), mDesc.getText().toString());
            }
        });
    }

    /**
     * 初始化标签项
     */
    private void initTags() {
        // Existing entries are kept; put only overwrites the same keys, so a repeat call leaves
        // the same eight entries.
        if (tags == null) {
            tags = new HashMap<String, String>();
        }
        tags.put("fe72795dad034fba8de26d99edf3d6da", "员工卡丢失，正在补办中");
        tags.put("aeff1e29b3e74fad9b0a9c9112b6bf64", "员工卡损坏，正在补办中");
        tags.put("a94ef7307d6e4ef4a9a63c63b48ffec0", "员工卡未携带");
        tags.put("9af29efb9bc04a0d90d19245124e6853", "外出公事未能返回公司刷卡");
        tags.put("17211289689e4be8bab0c029f3789b12", "忘刷卡");
        tags.put("d39a3308938542ceb3350e517b2d0777", "连班替班");
        tags.put("e6645dc029884c46a73ade4407e6c663", "在有效打卡时间之外刷卡");
        tags.put("1bbe5af971b8483e91be247e1bc4c2f2", "在无效刷卡地点刷卡");
    }

    /**
     * 初始化Tag View
     */
    private void initTagsView() {
        // HashMap gives no defined iteration order, so tags may appear in a different order than
        // they were added.
        for (Map.Entry<String, String> entry : tags.entrySet()) {
            TextView textView = initTextViewStyle(new TextView(mContext));
            setUpTextViewNormalStyle(textView);
            textView.setTag(entry.getKey());
            textView.setText(entry.getValue());

            // This one key starts selected, so mTagSelected is set before any click and the submit
            // handler can read its tag.
            if ("fe72795dad034fba8de26d99edf3d6da".equals(entry.getKey())) {
                mTagSelected = setUpTextViewSelectedStyle(textView);
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets the previous selection to the normal style first, so only one tag
                    // looks selected at a time.
                    if (mTagSelected != null) {
                        mTagSelected = setUpTextViewNormalStyle(mTagSelected);
                    }
                    mTagSelected = setUpTextViewSelectedStyle((TextView) v);
                }
            });
            mLateCause.addView(textView);
        }
    }

    private TextView initTextViewStyle(TextView textView) {
        LinearLayout.LayoutParams ll;
        ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.gravity = Gravity.CENTER;
        // Margins are in pixels, not density-independent units.
        ll.setMargins(3, 3, 3, 3);
        textView.setLayoutParams(ll);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.rgb(105, 105, 105));
        textView.setTextSize(13);
        return textView;
    }

    /**
     * 为TextView设置普通样式
     *
     * @param view
     */
    private TextView setUpTextViewNormalStyle(TextView view) {
        view.setTextColor(Color.rgb(105, 105, 105));
        view.setBackgroundResource(R.drawable.bg_h_vacation_btn);
        return view;
    }

    /**
     * 为TextView设置选中时样式
     *
     * @param view
     */
    private TextView setUpTextViewSelectedStyle(TextView view) {
        view.setTextColor(Color.WHITE);
        view.setBackgroundResource(R.drawable.bg_h_vacation_tag_blue);
        return view;
    }

    // 日期相减
    private static String dateSubtraction(String date1, String date2) {
        // Splits date1 minus date2 into days, hours and minutes; e.g. a swipe at 09:15:00 against
        // a start of 09:00:00 gives 900000 ms, so 0 days, 0 hours, 15 minutes and the result
        // "15分".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dateNow = null;
        Date date = null;
        try {
            dateNow = sdf.parse(date1); //初始日期
            date = sdf.parse(date2); //截止日期
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long l = dateNow.getTime() - date.getTime();
        // Division truncates toward zero, so a negative gap keeps a minus sign on every non-zero
        // part: -65 minutes gives hour -1 and min -5.
        long day = l / (24 * 60 * 60 * 1000);
        long hour = (l / (60 * 60 * 1000) - day * 24);
        long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);
        // Leading zero units are dropped; a gap of under a minute, seconds included, returns an
        // empty string.
        if (day != 0) return day + "天" + hour + "小时" + min + "分";
        if (hour != 0) return hour + "小时" + min + "分";
        if (min != 0) return min + "分";
        return "";
    }

    /**
     * Parses and reformats with the same pattern, so the result is in the canonical "yyyy-MM-dd
     * HH:mm:ss" layout.
     */
    private static String dateToString(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date dateNow = null;
        try {
            dateNow = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return sdf.format(dateNow);
    }


    /**
     * Same as dateToString but with a caller-chosen pattern used both to parse and to format.
     */
    private static String dateToStringByFormat(String date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);

        Date dateNow = null;
        try {
            dateNow = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return sdf.format(dateNow);
    }

    private void showMsgView(String msg) {
        mMsg.setVisibility(View.VISIBLE);
        mMsg.setText(msg);
        // The message hides itself after 4000 ms; each call schedules its own hide.
        Handler hid = new Handler();
        hid.postDelayed(new Runnable() {
            @Override
            public void run() {
                mMsg.setVisibility(View.GONE);
            }
        }, 4000);
    }

    /**
     * Used while a submit request is pending: recall is hidden and submit is shown at half
     * opacity.
     */
    private void acitonSaveAndSendDoing() {
        mActionRecall.setVisibility(View.GONE);
        mAcitonSaveAndSend.setVisibility(View.VISIBLE);
        mAcitonSaveAndSend.setAlpha(0.5f);
        mAcitonSaveAndSend.setText("提交中...");
    }

    /**
     * Once a submit reply arrives, only the recall button remains visible.
     */
    private void acitonSaveAndSendDone() {
        mAcitonSaveAndSend.setVisibility(View.GONE);
        mActionRecall.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the submit button's full opacity and its resource label after a successful recall.
     */
    private void acitonSaveAndSendShow() {
        mActionRecall.setVisibility(View.GONE);
        mAcitonSaveAndSend.setVisibility(View.VISIBLE);
        mAcitonSaveAndSend.setAlpha(1.0f);
        mAcitonSaveAndSend.setText(R.string.hr_late_submit);
    }
}
