/*
 * Shows a message hub with three entries (pending work, latest news, processed work) and a red
 * badge holding the pending count. The pending and news entries start their activities directly.
 * The processed entry first asks MobiLoginManager for a ticket, which arrives on mMsgHandler;
 * there the ticket and user id fill a configured URL that opens in CommonWebView. Building the
 * view calls oaMsgNotify, whose reply updates the badge, the registered OnNeedTodoMessageListener
 * and Constant.unread_subscribe_number. The listener is called without a null check, so it must be
 * set before that reply arrives.
 */
package com.tc.xty.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jl.jlgtpt.R;
import com.tc.xty.XtyApplication;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.MobiLoginManager;
import com.tc.xty.utils.ServiceConfiguration;
import com.xt.xtbaselib.utils.T;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends Fragment {
    // 已处理中
    final Handler mMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 200) {
                String tokencode = (String) msg.obj;
                // A null or empty ticket falls to the failure text ending in 1; only a nonempty
                // ticket goes on to build the page URL.
                if (tokencode != null && !"".equals(tokencode)) {
                    String outuser = Constant.isOutUser(XtyApplication.getContext());
                    // The web page opens only when Constant.isOutUser returns "N". Any other value
                    // shows an under-development notice instead.
                    if (outuser.equals("N")) {
                        String url = ServiceConfiguration
                                .getConfguration(
                                        XtyApplication.getContext(),
                                        "MOBILE_OFFICE_TASK_PROCESSED_LIST");
                        // An empty configuration entry falls back to the built-in template, which
                        // carries the same {empCode} and {ticket} placeholders.
                        if ("".equals(url)) {
                            url = "https://portal.example/de/msgProcessed.html?empCode={empCode}&ticket={ticket}&appflag=true";
                        }
                        // Placeholders are replaced as literal text and the values go in as-is.
                        // For example, ?empCode={empCode}&ticket={ticket} with user id u1 and
                        // ticket t9 becomes ?empCode=u1&ticket=t9.
                        url = url.replace("{empCode}", Constant.getCurrentUserJid(XtyApplication.getContext()));
                        url = url.replace("{ticket}", tokencode == null ? "" : tokencode);
                        Intent intent = new Intent(XtyApplication.getContext(), CommonWebView.class);
                        intent.putExtra("appName", "已处理工作");
                        intent.putExtra("url", url);
                        startActivity(intent);
                    } else {
                        T.showLong(XtyApplication.getContext(), "开发中，敬请期待...");

                    }


                } else {
                    T.showLong(XtyApplication.getContext(), "获取用户登录信息失败1！");
                }
            } else if (msg.what == 116700) {
                T.showShort(XtyApplication.getContext(), "获取用户登录信息失败2！" + msg.obj);
            }

        }
    };

    private View need_todo;//待办工作
    private View message;//最新资讯
    private View done;//已处理工作
    private TextView small_red_point;
    /**
     * Receives the pending count from every oaMsgNotify reply; it is set through
     * setOnNeedTodoMessageListener.
     */
    private OnNeedTodoMessageListener onNeedTodoMessageListener;

    /**
     * Callback that receives the latest pending-work count each time the count is fetched.
     */
    public interface OnNeedTodoMessageListener {
        void messageNum(int num);
    }

    public void setOnNeedTodoMessageListener(OnNeedTodoMessageListener onNeedTodoMessageListener) {
        this.onNeedTodoMessageListener = onNeedTodoMessageListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so layout parameters from the fragment's
        // container are not applied to the root view.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_message, null);

        need_todo = rootView.findViewById(R.id.need_todo);
        message = rootView.findViewById(R.id.message);
        done = rootView.findViewById(R.id.done);
        small_red_point = (TextView) rootView.findViewById(R.id.small_red_point);


        need_todo.setOnClickListener(view -> {
            Intent intent = new Intent(XtyApplication.getContext(), TaskToDoList.class);
            intent.putExtra("title", "待处理工作");
            getActivity().startActivity(intent);
        });
        message.setOnClickListener(view -> {
            Intent intent = new Intent(XtyApplication.getContext(), LastNewsActivity.class);
            intent.putExtra("title", "最新资讯");
            getActivity().startActivity(intent);
        });
        done.setOnClickListener(view -> {
            // No activity starts here. The ticket request replies to mMsgHandler with code 200,
            // and the page opens from there.
            MobiLoginManager.getTicket(XtyApplication.getContext(), mMsgHandler, 200);
        });
        // This runs on every view creation, so the badge is fetched again whenever the fragment's
        // view is rebuilt.
        oaMsgNotify();


        return rootView;
    }


    /**
     * Requests the pending-work count and handles the reply on a Handler created here. That
     * Handler binds to the calling thread's Looper, which is the main thread when called from
     * onCreateView.
     */
    public void oaMsgNotify() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only replies with code 114245 are handled. A null object returns early. A
                // missing sum makes org.json's get throw JSONException, which is caught below, so
                // the badge and the listener stay untouched either way.
                if (msg.what == 114245) {
                    JSONObject obj = (JSONObject) msg.obj;
                    if (obj == null) {
                        return;
                    }
                    try {
                        if (obj.get("sum") == null) {
                            return;
                        }
                        int num = obj.getInt("sum");
                        onNeedTodoMessageListener.messageNum(num);
                        // For example, a sum of 3 shows "3" on a visible badge, while 0 or a
                        // negative count hides the badge and clears its text.
                        if (num > 0) {
                            small_red_point.setText(num + "");
                            small_red_point.setVisibility(View.VISIBLE);
                        } else {
                            small_red_point.setVisibility(View.INVISIBLE);
                            small_red_point.setText("");
                        }
                        // The count is also kept in the shared static field
                        // Constant.unread_subscribe_number.
                        Constant.unread_subscribe_number = num;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        new MobiLoginManager(getContext()).oaMsgNotify(handler);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
