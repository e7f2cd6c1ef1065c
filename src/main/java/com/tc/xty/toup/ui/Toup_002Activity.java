/*
 * Shows one vote topic, lets the current user pick options and submit them, and lets them like,
 * comment on, reply to and delete comments. onCreate finds the views and then asks ToupRopManager
 * to load the topic identified by the "touP001Id" intent extra; every request hands its JSON reply
 * back through mHandler. On success the handler's initview rebuilds the header, the option list
 * (MyAdapter) and the comment list (MyAdapterPL) from that reply. Picked options are gathered in
 * itemList_OnClick until the save bar submits them, and reply targets are kept in the userNo_p,
 * touP102Id_p and userId_p fields until the next comment is sent.
 */
package com.tc.xty.toup.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jl.jlgtpt.R;
import com.tc.xty.domain.User;
import com.tc.xty.utils.Constant;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Toup_002Activity extends Activity implements View.OnClickListener {

    private static String TAG = Toup_002Activity.class.getSimpleName();


    private TextView top;

    private TextView topName;

    private TextView isTopMark;

    private TextView topType;

    private TextView ticketTotal;
    private TextView status;
    TextView mActionAddItem;

    TextView mMsg;
    private TextView topEndDate;


    TextView mActionBack;


    private ListView lv;

    private MyAdapter adapter;

    private TextView save_bar;

    private TextView send_bar;

    private ListView lv_comments;

    private MyAdapterPL adapterPL;

    private TextView zan_bar;

    private TextView pingl_bar;

    private TextView comments;//评论/回复


    /**
     * Topic id read from the launching intent; it is sent with every load, vote, like, comment and
     * delete request.
     */
    private String touP001Id;
    /**
     * Hint of the comment box as inflated from the layout, kept so the comment bar can restore it
     * after a reply or lock hint has replaced it.
     */
    private String commentsHintStr = "";

    /**
     * Comment id chosen by the last long-press; showDeleteMessage reads it when the delete is
     * confirmed.
     */
    private String touP102Id;

    /**
     * Reply target set when a commenter's name is tapped; getPLjsonHF copies these three values
     * into the outgoing comment.
     */
    private String userNo_p;
    private String touP102Id_p;
    private String userId_p;

    /**
     * Appended to the comment hint by initComments when the topic's isComment value is "不允许".
     */
    private String massage_comm = "此投票已被发布者锁定,不可评论...";

    /**
     * itemList holds one JSON object per vote option, with counts merged in by initview.
     * itemList_OnClick holds the options picked but not yet submitted. itemList_PL holds the
     * comments. All three are rebuilt by every successful reply.
     */
    private ArrayList<JSONObject> itemList;
    private ArrayList<JSONObject> itemList_OnClick;
    private ArrayList<JSONObject> itemList_PL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toup_002__activity);
        // init must run before dodspy: dodspy starts the load, and the reply handler writes into
        // the views that init looks up.
        init();
        dodspy();
    }




    /**
     * Asks for the comment text in a dialog and sends it through toup_002send. Empty text is
     * rejected with a toast before any request is made. A JSONException while building the body is
     * swallowed, so nothing is sent and the user sees nothing.
     */
    private void toComment() {

        final EditText editText = new EditText(this);
        editText.setBackground(getResources().getDrawable(R.drawable.bg_input_text));
        new AlertDialog.Builder(this)
                .setMessage("评论")
                .setView(editText).setPositiveButton(
                R.string.dl_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String comments = editText.getText().toString();

                        if (TextUtils.isEmpty(comments)) {
                            Toast.makeText(Toup_002Activity.this, "评论内容不能为空！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            // The choice rests on the typed text: if it contains "回复", the stored
                            // reply target fields are added, otherwise a plain comment is sent.
                            // The hint set by a name tap does not count, only the text in the box.
                            if (comments.indexOf("回复") > -1) {
                                JSONObject jsonObjHF = getPLjson(comments);
                                new ToupRopManager(getBaseContext()).toup_002send(mHandler, getPLjsonHF(jsonObjHF));
                            } else {
                                new ToupRopManager(getBaseContext()).toup_002send(mHandler, getPLjson(comments));
                            }
                        } catch (JSONException e) {
                        }
                    }
                }
        ).setNegativeButton(
                R.string.dl_cancel,
                null
        ).show();

    }

    /**
     * Looks up every view and wires the click listeners. The activity itself handles the save,
     * like, comment-bar and comment-box taps, and the back view just finishes the activity.
     */
    private void init() {
        mMsg = (TextView) findViewById(R.id.toup_002_msg);

        mActionBack = (TextView) findViewById(R.id.toup_002_action_back);
        mActionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toup_002Activity.this.finish();
            }
        });
        lv = (ListView) findViewById(R.id.toup_002_lv);
        save_bar = (TextView) findViewById(R.id.toup_002_save_bar);
        save_bar.setOnClickListener(this);

        top = (TextView) findViewById(R.id.toup_002_top);
        topName = (TextView) findViewById(R.id.toup_002_topName);
        isTopMark = (TextView) findViewById(R.id.toup_002_isTopMark);
        topType = (TextView) findViewById(R.id.toup_002_topType);
        ticketTotal = (TextView) findViewById(R.id.toup_002_ticketTotal);
        status = (TextView) findViewById(R.id.toup_002_status);
        topEndDate = (TextView) findViewById(R.id.toup_002_topEndDate);

        zan_bar = (TextView) findViewById(R.id.toup_002_zan_bar);
        zan_bar.setOnClickListener(this);
        pingl_bar = (TextView) findViewById(R.id.toup_002_pingl_bar);
        pingl_bar.setOnClickListener(this);
        comments = (TextView) findViewById(R.id.toup_002_comments);
        comments.setOnClickListener(this);
        // The layout's original hint is captured here, before initComments or a reply tap
        // overwrites it.
        commentsHintStr = String.valueOf(comments.getHint());

        lv_comments = (ListView) findViewById(R.id.toup_002_lv_comments);


    }


    /**
     * Requires the launching intent to carry extras with a "touP001Id" string. The bundle is used
     * without a null check, so extras must be present.
     */
    private void dodspy() {


        Bundle bundle = getIntent().getExtras();
        touP001Id = bundle.getString("touP001Id");

        initBaseData();


    }

    /**
     * Dispatches taps by view id. Any exception from a branch is caught and dropped, so a failed
     * tap leaves the screen unchanged.
     */
    @Override
    public void onClick(View v) {

        try {
            if (v.getId() == R.id.toup_002_save_bar) {

                String status1 = status.getText().toString();

                // itemList_OnClick is null until the first successful load and empty until an
                // option is picked. In both cases the tap does nothing.
                if (null == itemList_OnClick || itemList_OnClick.size() == 0) {
                    return;
                }

                // The confirm dialog opens only while the status label reads "投票中", so taps on a
                // closed topic are ignored.
                if ("投票中".equals(status1)) {
                    showCrtMessage();
                }


            } else if (v.getId() == R.id.toup_002_zan_bar) {

                // Sends the like request with the stored like id from zan_bar's tag, which
                // initComments sets. The server reply decides whether the like is added or
                // removed.
                new ToupRopManager(getBaseContext()).toup_002zan(mHandler, getZanjson());

            } else if (v.getId() == R.id.toup_002_pingl_bar) {
                // Returns the comment box to its layout hint, dropping a reply prompt from the
                // screen.
                comments.setHint(commentsHintStr);
                send_bar.setTag("");
            } else if (v.getId() == R.id.toup_002_comments) {
                toComment();
            }


        } catch (Exception e) {
        }


    }

    /**
     * Builds the like request body. The stored like id goes under "mytp102id", and the current
     * user's jid and name go under "userId" and "userNo". "zhan" and "comments" both carry the
     * fixed text "点赞".
     */
    private JSONObject getZanjson() throws JSONException {
        JSONObject jsonObj = new JSONObject();

        // zan_bar's tag is null until initComments has run, so a like tapped before the first load
        // fails here and the exception is swallowed by onClick.
        jsonObj.put("mytp102id", zan_bar.getTag().toString());
        jsonObj.put("touP001Id", touP001Id);


        User user = Constant.getCurrentUser(getBaseContext());
        jsonObj.put("IPAddress", "");
        jsonObj.put("zhan", "点赞");
        jsonObj.put("comments", "点赞");
        jsonObj.put("userId", user.getJid());
        jsonObj.put("userNo", user.getName());


        return jsonObj;
    }

    /**
     * Builds a comment body from the topic id, the current user's jid and name, and the text.
     * "zhan" is set to "评论" to mark it as a comment.
     */
    private JSONObject getPLjson(String comments) throws JSONException {
        JSONObject jsonObj = new JSONObject();


        jsonObj.put("touP001Id", touP001Id);


        User user = Constant.getCurrentUser(getBaseContext());
        jsonObj.put("IPAddress", "");
        jsonObj.put("zhan", "评论");
        jsonObj.put("comments", comments);
        jsonObj.put("userId", user.getJid());
        jsonObj.put("userNo", user.getName());

        return jsonObj;
    }

    /**
     * Adds the reply target fields, as last set by tapping a commenter's name, to an existing
     * comment body and returns the same object.
     */
    private JSONObject getPLjsonHF(JSONObject jsonObj) throws JSONException {

        jsonObj.put("userNo_p", userNo_p);
        jsonObj.put("touP102Id_p", touP102Id_p);
        jsonObj.put("userId_p", userId_p);

        return jsonObj;
    }

    /**
     * Runs on the thread that created the activity, so the view updates here are safe from that
     * thread. Codes 200, 201 and 202 show the server "message" on failure, and 201 and 202 also
     * show it on success. Code 500 only refreshes, and only on success. Any missing key ends
     * handling through the swallowed JSONException.
     */
    final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 200) {


                try {

                    JSONObject json = (JSONObject) msg.obj;
                    String message = json.getString("message");
                    if (!json.getBoolean("success")) {
                        ToupUtil.showMessage(getApplicationContext(), message);

                    } else {

                        initview(json);
                    }


                } catch (JSONException e) {
                }
            } else if (msg.what == 201) {

                try {
                    JSONObject json = (JSONObject) msg.obj;
                    String message = json.getString("message");
                    if (!json.getBoolean("success")) {
                        ToupUtil.showMessage(getApplicationContext(), message);

                    } else {
                        ToupUtil.showMessage(getApplicationContext(), message);

                        initview(json);

                    }

                } catch (JSONException e) {
                }


            } else if (msg.what == 202) {

                try {
                    JSONObject json = (JSONObject) msg.obj;
                    String message = json.getString("message");
                    if (!json.getBoolean("success")) {
                        ToupUtil.showMessage(getApplicationContext(), message);

                    } else {
                        ToupUtil.showMessage(getApplicationContext(), message);

                        initview(json);

                    }

                } catch (JSONException e) {
                }


            } else if (msg.what == 500) {


                try {
                    JSONObject obj = (JSONObject) msg.obj;
                    boolean success = obj.getBoolean("success");
                    if (success) {

                        initview(obj);
                    }
                } catch (JSONException e) {
                }
            }

        }

        private void initview(JSONObject json) throws JSONException {


            // The payload sits two levels down, under "values" and then "values" again. All eight
            // keys read below must be present, or the whole refresh stops.
            JSONObject values = json.getJSONObject("values");

            JSONObject values2 = values.getJSONObject("values");

            JSONObject tp001vo = values2.getJSONObject("tp001vo");//投票主题信息

            JSONArray tp002listvo = values2.getJSONArray("tp002listvo");//投票子项

            JSONArray tp101listvo = values2.getJSONArray("tp101listvo");//投票信息

            JSONArray mytp101listvo = values2.getJSONArray("mytp101listvo");//我的投票

            JSONArray tp102listvopl = values2.getJSONArray("tp102listvopl");//评论信息

            String mytp102id = values2.getString("mytp102id");//我的点赞

            int tp102zansize = values2.getInt("tp102zansize");//点赞数



			/*
			 *
			 * 主信息
			 *
			 * */


            top.setText(tp001vo.getString("top"));//题目
            // The topic's isComment value is kept as the status label's hint. initComments reads
            // it back from there to decide whether commenting is locked.
            status.setHint(tp001vo.getString("isComment"));
            topName.setText(tp001vo.getString("topName"));//姓名
            isTopMark.setText(tp001vo.getString("isTopMark") + "投票");//类型
            topType.setText(tp001vo.getString("topType"));//投票类型：单选，多选
            status.setText(tp001vo.getString("status"));//状态
            topEndDate.setText("投票将于" + tp001vo.getString("topEndDate") + "关闭");//截止时间

			/*
			 *我的投票
			 *
			 *
			 */


            Map<String, JSONObject> mytpmap = new HashMap<String, JSONObject>();
            // Indexes the current user's own vote records by option id, so each option can be
            // marked as already chosen.
            for (int i = 0; i < mytp101listvo.length(); i++) {
                JSONObject obj = (JSONObject) mytp101listvo.get(i);
                String touP002Id = obj.getString("touP002Id");//子id
                mytpmap.put(touP002Id, obj);
            }

			/*
			 *
			 * 总体投票信息
			 *
			 * */


            Map<String, ArrayList<JSONObject>> tpmap = new HashMap<String, ArrayList<JSONObject>>();//按子id

            // Used only as a set of distinct voter ids. Records from users A, A and B give a voter
            // count of 2, while the vote total below stays 3.
            Map<String, String> unqMap = new HashMap<String, String>();//按用户

            // Groups all vote records by option id. An option with no records gets no entry, which
            // later counts as 0.
            for (int i = 0; i < tp101listvo.length(); i++) {
                JSONObject obj = (JSONObject) tp101listvo.get(i);
                String touP002Id = obj.getString("touP002Id");//子id
                unqMap.put(obj.getString("userId"), "");
                ArrayList<JSONObject> arrjson = tpmap.get(touP002Id);
                if (null == arrjson) {
                    arrjson = new ArrayList<JSONObject>();
                }
                arrjson.add(obj);
                tpmap.put(touP002Id, arrjson);
            }


            // The headline vote count comes from the server's ticketTotal field, while the voter
            // count is computed locally from unqMap.
            String ticketTotalFormat = tp001vo.getString("ticketTotal");

			/*
			 *
			 * 组装子信息
			 *
			 * */

            ticketTotal.setText(unqMap.size() + "人已投" + ticketTotalFormat + "票");//投票次数

            // Each option object is changed in place. myticketTotals is how many votes the user
            // cast in total, my101vo_101Id is the user's vote id for this option or "",
            // ticketTotals is every vote on the topic, and ticketTotals_son is this option's
            // votes.
            itemList = new ArrayList<JSONObject>();

            for (int i = 0; i < tp002listvo.length(); i++) {
                JSONObject obj = (JSONObject) tp002listvo.get(i);


                String tp002_id = obj.getString("touP002Id");

                JSONObject objMy101vo = mytpmap.get(tp002_id);//我的投票:类型


                obj.put("myticketTotals", mytp101listvo.length());
                obj.put("my101vo_101Id", null == objMy101vo ? "" : objMy101vo.getString("touP101Id"));

                obj.put("ticketTotals", tp101listvo.length());//总投票数
                List<JSONObject> arrJsonObj = tpmap.get(tp002_id);


                obj.put("ticketTotals_son", null == arrJsonObj ? 0 : arrJsonObj.size());//子项投票计数


                itemList.add(obj);
            }



			/*
			 *
			 * 按钮控制
			 *
			 * */


            if ("投票中".equals(status.getText().toString())) {


            } else {
                // A topic not in "投票中" gets a grey "投票已关闭" bar. If the user has any vote, the
                // yellow "已投票" below overrides that text on both open and closed topics.
                save_bar.setText("投票已关闭");
                save_bar.setTextColor(Color.parseColor("#808080"));
            }


            if (mytp101listvo.length() > 0) {

                save_bar.setText("已投票");

                save_bar.setTextColor(Color.parseColor("#FFCC00"));
            }


            // Pending picks are reset on every refresh, so a reply that arrives while the user is
            // choosing clears their choices.
            itemList_OnClick = new ArrayList<JSONObject>();
            adapter = new MyAdapter(getBaseContext(), R.layout.toup_002__activity, itemList);
            lv.setAdapter(adapter);


			/*
			 * 加载评论等
			 *
			 * */


            initComments(tp102listvopl, mytp102id, tp102zansize);
        }

        // Fills the like bar and the comment list. Every comment object also gets the user's like
        // id and the like count. An empty mytp102id means the user has not liked, and any other
        // value adds ",取消" to the bar.
        private void initComments(JSONArray tp102listvopl, String mytp102id, int tp102zansize) throws JSONException {//PinLun

            // Reads the isComment value that initview stored as the status label's hint. When it
            // equals "不允许", the comment box hint is prefixed to say comments are locked.
            String isComment = status.getHint().toString();
            if ("不允许".equals(isComment)) {
                comments.setHint("糟糕," + massage_comm);
            }


            itemList_PL = new ArrayList<JSONObject>();

            for (int i = 0; i < tp102listvopl.length(); i++) {
                JSONObject obj = (JSONObject) tp102listvopl.get(i);
                obj.put("mytp102id", mytp102id);
                obj.put("tp102zansize", tp102zansize);

                itemList_PL.add(obj);
            }

            // The tag holds the like id that getZanjson sends back, so it must be set before a
            // like can be tapped.
            zan_bar.setTag(mytp102id);//实际有效ID
            zan_bar.setText("赞(" + tp102zansize + ")");


            if (!"".equals(mytp102id)) {
                zan_bar.setText("赞(" + tp102zansize + "),取消");

            }


            pingl_bar.setText("评论(" + itemList_PL.size() + ")");
            adapterPL = new MyAdapterPL(getBaseContext(), R.layout.toup_002__activity, itemList_PL);
            lv_comments.setAdapter(adapterPL);
            ToupUtil toupUtil = new ToupUtil();
            // Sets the comment list's height from its children, since the count can change on
            // every refresh.
            toupUtil.setListViewHeightBasedOnChildren(lv_comments);

        }
    };


    /**
     * Draws one row per vote option from itemList, with its checkbox state, and the count and
     * percentage once the user has voted. Rows reuse views through ViewHolder. Any exception while
     * binding is printed and leaves the row partly filled.
     */
    class MyAdapter extends ArrayAdapter<JSONObject> {

        public MyAdapter(Context context, int resource, List<JSONObject> data) {
            super(context, resource, data);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            JSONObject item = getItem(position);

            ViewHolder viewHolder = null;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.item_toup_002_002list, null);
                viewHolder = new ViewHolder();
                viewHolder.item = (TextView) convertView.findViewById(R.id.toup_002_item_002_item);
                viewHolder.select = (TextView) convertView.findViewById(R.id.toup_002_item_002_select);
                viewHolder.rite = (TextView) convertView.findViewById(R.id.toup_002_item_002_rite);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {


                viewHolder.item.setTag(item.getString("touP002Id"));
                viewHolder.item.setText(item.getString("item"));//投票项

                // The percentage stays zero when the option or the topic has no votes, which
                // avoids dividing by zero. Otherwise the quotient is rounded to 4 places with
                // rounding mode 4 (half-up) and multiplied by 100. For 1 vote out of 3 this gives
                // 0.3333 and then "33.3300%".
                BigDecimal perc = BigDecimal.ZERO;
                if (new BigDecimal(item.getString("ticketTotals_son")).compareTo(BigDecimal.ZERO) != 0) {
                    if (new BigDecimal(item.getString("ticketTotals")).compareTo(BigDecimal.ZERO) != 0) {
                        perc = new BigDecimal(item.getString("ticketTotals_son")).divide(new BigDecimal(item.getString("ticketTotals")), 4, 4).multiply(new BigDecimal("100"));
                    }
                }

                // A row counts as selected when the user already voted for it or when it is among
                // the pending picks. The "0" or "1" tag on select is what the click listener
                // toggles.
                String my101vo_101Id = item.getString("my101vo_101Id");

                // An item picked but not yet sent stays checked when its row is drawn again.
                if ("".equals(my101vo_101Id) && !itemList_OnClick.contains(item)) {
                    viewHolder.select.setBackgroundResource(R.drawable.checkbox_unable);
                    viewHolder.rite.setText("");
                    viewHolder.select.setTag("0");
                } else {
                    viewHolder.select.setTag("1");
                    viewHolder.select.setBackgroundResource(R.drawable.checkbox_pressed);
                }
                // Counts and percentages are shown only after the user has cast at least one vote.
                // Before that, the text stays as it was last set.
                if (item.getInt("myticketTotals") > 0) {
                    viewHolder.rite
                            .setText(item.getString("ticketTotals_son") + "票," + perc + "%");
                }
                // A new listener is attached on every bind, so the position it holds always
                // matches the row currently shown.
                convertView.findViewById(R.id.toup_item_id).setOnClickListener(new OnItemChildClickListener(viewHolder.select, position));

            } catch (Exception e) {
                e.printStackTrace();
            }


            return convertView;
        }

        /**
         * Toggles one option. For a topic whose type label reads "单选", it first unchecks every row
         * currently attached to the list and clears the pending picks. The tag is then read after
         * that reset, so tapping an option that was already checked in single mode leaves it
         * checked and picked, rather than unchecking it.
         */
        private class OnItemChildClickListener implements View.OnClickListener {

            private int position;

            private TextView select;

            public OnItemChildClickListener(TextView select, int position) {
                this.select = select;
                this.position = position;
            }

            @Override
            public void onClick(View v) {

                JSONObject item = getItem(position);


                String topType = Toup_002Activity.this.topType.getText().toString();

                if ("单选".equals(topType)) {
                    // Only rows attached to the ListView are visited. Each child is cast to
                    // LinearLayout, so the row layout's root must be one.
                    for (int i = 0; i < lv.getChildCount(); i++) {
                        LinearLayout childAt = (LinearLayout) lv.getChildAt(i);
                        TextView toup_002_item_002_select = (TextView) childAt.findViewById(R.id.toup_002_item_002_select);
                        String tag = toup_002_item_002_select.getTag().toString();//取出标识符
                        if (tag != null) {
                            if ("1".equals(tag)) {
                                toup_002_item_002_select.setTag("0");
                                toup_002_item_002_select.setBackgroundResource(R.drawable.checkbox_unable);
                            }
                        }
                    }
                    itemList_OnClick.clear();
                }

                String tag = select.getTag().toString();//取出标识符

                if ("0".equals(tag)) {
                    select.setBackgroundResource(R.drawable.checkbox_pressed);

                    select.setTag("1");
                    itemList_OnClick.add(item);
                } else {
                    select.setBackgroundResource(R.drawable.checkbox_unable);

                    select.setTag("0");
                    itemList_OnClick.remove(item);
                }


                // While voting is open, the bar text changes to "投票" so the user can submit the
                // picks. Its colour is not changed here.
                if ("投票中".equals(status.getText().toString())) {
                    save_bar.setText("投票");
                }
            }

        }

        /**
         * View复用
         */
        class ViewHolder {

            TextView top;
            TextView cretEmp;
            TextView cretTime;

            TextView updEmp;
            TextView updTime;

            TextView touP002Id;
            TextView touP001Id;

            TextView item;
            TextView select;
            TextView rite;
        }


    }

    /**
     * Draws the comment list. The name line shows "说", or "回复:" with the replied-to name. Tapping
     * the name makes that comment the reply target, and the current user's own comments get a
     * long-press delete.
     */
    class MyAdapterPL extends ArrayAdapter<JSONObject> {

        public MyAdapterPL(Context context, int resource, List<JSONObject> data) {
            super(context, resource, data);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            JSONObject item = getItem(position);

            ViewHolder viewHolder = null;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.item_toup_002_list_comments, null);
                viewHolder = new ViewHolder();
                viewHolder.userNo = (TextView) convertView.findViewById(R.id.toup_userNo);
                viewHolder.cretTime = (TextView) convertView.findViewById(R.id.toup_cretTime);
                viewHolder.comments = (TextView) convertView.findViewById(R.id.toup_comments);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            try {


                viewHolder.userNo.setText(item.getString("userNo") + "说");
                String userNo_p = item.getString("userNo_p");
                // Besides empty, the literal text "null" is treated as no reply, because a JSON
                // null read with getString comes back as that text.
                if (userNo_p != null && !userNo_p.equals("") && !userNo_p.equals("null")) {
                    viewHolder.userNo.setText(item.getString("userNo") + "回复:" + userNo_p);
                }

                viewHolder.cretTime.setText(item.getString("cretTimeF"));
                viewHolder.comments.setTag(item.getString("touP102Id"));
                viewHolder.comments.setText(item.getString("comments"));

                viewHolder.userNo.setOnClickListener(new OnItemChildClickListener(viewHolder.userNo, position));

                User user = Constant.getCurrentUser(getBaseContext());
                // The long-press delete is attached only when the current user's jid equals the
                // comment's userId.
                if (user.getJid().equals(item.getString("userId"))) {

                    viewHolder.comments.setOnLongClickListener(new OnLongClickListenerOne(position));
                }


            } catch (Exception e) {
                e.printStackTrace();
            }


            return convertView;
        }

        /**
         * Sets the comment box hint to a reply prompt for the tapped commenter and stores that
         * comment's user name, id and userId in the activity fields. toComment later adds them to
         * the outgoing body.
         */
        private class OnItemChildClickListener implements View.OnClickListener {

            private int position;

            private TextView texv;


            public OnItemChildClickListener(TextView texv, int position) {
                this.texv = texv;

                this.position = position;
            }

            @Override
            public void onClick(View v) {

                try {
                    JSONObject item = getItem(position);

                    comments.setHint("回复" + item.getString("userNo") + ":");

                    userNo_p = item.getString("userNo");
                    touP102Id_p = item.getString("touP102Id");
                    userId_p = item.getString("userId");


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        }

        /**
         * Stores the pressed comment's touP102Id in the activity field and opens the delete
         * confirmation. Returning true consumes the long-press.
         */
        private class OnLongClickListenerOne implements View.OnLongClickListener {

            private int position;

            public OnLongClickListenerOne(int position) {
                this.position = position;

            }

            @Override
            public boolean onLongClick(View v) {
                JSONObject item = getItem(position);


                try {
                    touP102Id = item.getString("touP102Id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                showDeleteMessage();

                return true;
            }

        }

        private void showDeleteMessage() {
            //提示
            new AlertDialog.Builder(Toup_002Activity.this).setTitle("系统提示").setMessage("删除评论？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // The delete body holds only touP102Id and touP001Id, and goes through
                            // the same toup_002send call that posts comments.
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("touP102Id", touP102Id);
                                jsonObject.put("touP001Id", touP001Id);


                                new ToupRopManager(getBaseContext()).toup_002send(mHandler, jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).show();
        }

        /**
         * View复用
         */
        class ViewHolder {

            TextView userNo;
            TextView userId;
            TextView touP001Id;
            TextView zhan;
            TextView cretTime;
            TextView comments;
            TextView IPAddress;
            TextView touP102Id;
            TextView userNo_p;
            TextView userId_p;
            TextView touP102Id_p;
        }


    }


    /**
     * Starts the load of the topic. The reply arrives at mHandler, which fills the screen through
     * initview.
     */
    private void initBaseData() {

        try {
            new ToupRopManager(getBaseContext()).getToup_002Info(mHandler, touP001Id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks for confirmation, because the dialog states that votes can't be changed afterwards. On
     * confirm it submits the pending picks as they stand at that moment.
     */
    private void showCrtMessage() {


        new AlertDialog.Builder(this).setTitle("系统提示").setMessage("确定投票操作？投票后,不可变动！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        try {
                            new ToupRopManager(getBaseContext()).toup_002save(mHandler, itemList_OnClick);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }


}
