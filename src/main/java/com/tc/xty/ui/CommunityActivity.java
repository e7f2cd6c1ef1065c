/*
 * Shows the current user a pull-to-refresh list of community topics, fetched from TopicManager in
 * pages of ten. Each row shows the author's avatar and name, the topic text, the publish day, up
 * to nine image thumbnails, a like line and the replies. Server responses come back as Handler
 * messages. initHandler and the refresh and load-more handlers parse a "values" object into the
 * shared topics array, which MyHadapter reads row by row. The activity-wide handler applies the
 * results of delete, like and comment requests, then reloads page 1. Owners get copy/delete
 * dialogs on their own topics and replies. A popup on each row's comment icon either toggles a
 * like or opens the comment input bar.
 */
package com.tc.xty.ui;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jl.jlgtpt.R;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.LoadUserAvatar;
import com.tc.xty.utils.ServiceConfiguration;
import com.tc.xty.utils.TopicManager;
import com.tc.xty.widget.TopicV2PullDownView;
import com.tc.xty.widget.TopicV2ScrollOverListView;
import com.xt.xtbaselib.base.BaseActivity;
import com.xt.xtbaselib.utils.L;
import com.xt.xtbaselib.utils.T;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityActivity extends BaseActivity {
    private final static String TAG = "CommunityFragment";
    /**
     * Page size, sent as a string to every queryTopics call, so each request asks the server for
     * 10 topics.
     */
    private static final String queryNum = "10";
    /**
     * Shared list of topic objects, read by MyHadapter. It is null until the first response
     * arrives. Page-1 loads (initHandler, onRefresh) replace it, and onLoadMore appends to it.
     */
    private JSONArray topics;
    private TopicV2PullDownView pullDownView;
    private TopicV2ScrollOverListView listView;
    private MyHadapter myAdapter;
    /**
     * These fields are public and hold the comment input bar. The list's touch listener hides
     * re_edittext, and showCommentEditText looks it up again and shows it.
     */
    public RelativeLayout parentLayout;
    public RelativeLayout re_edittext;
    public EditText et_comment;
    /**
     * One-based number of the last page requested by refresh or load-more. onRefresh and
     * initHandler set it to 1, and onLoadMore increments it before asking, so the first load-more
     * requests page 2.
     */
    private int page = 1;

    /**
     * Built with Constant.AVATAR and used only through showUserAvatar to fill row avatars by user
     * number.
     */
    private LoadUserAvatar avatarLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android rejects the request
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.community_fragment);
        re_edittext = (RelativeLayout) findViewById(R.id.re_edittext);
        et_comment = (EditText) findViewById(R.id.et_comment);
        parentLayout = (RelativeLayout) findViewById(R.id.fragment_layout);
        avatarLoader = new LoadUserAvatar(this, Constant.AVATAR);
        // 实例化下拉刷新listview
        pullDownView = (TopicV2PullDownView) findViewById(R.id.pull_refresh_list);
        // 启用滚动条
        pullDownView.setVerticalScrollBarEnabled(true);
        // 启用自动加载更多
        pullDownView.enableAutoFetchMore(true, 0);
        // 获取实例化后listview
        listView = pullDownView.getListView();
        //设置一条线
        listView.setDivider(new ColorDrawable(0xFFCCCCCC));
        listView.setDividerHeight(1);
        listView.setVerticalScrollBarEnabled(false);
        myAdapter = new MyHadapter(this);
        // 设置适配器
        listView.setAdapter(myAdapter);
        // Any touch on the list hides the comment bar. Returning false leaves the event
        // unconsumed, so scrolling and item clicks still work.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                re_edittext.setVisibility(View.GONE);
                return false;
            }
        });
        // The first load requests page "1" through initHandler (getData adds one to its zero-based
        // argument).
        getData(0);

        // 设置更新监听
        pullDownView.setOnPullDownListener(new TopicV2PullDownView.OnPullDownListener() {

            @Override
            public void onRefresh() {
                // Runs on the main looper because it is created inside the listener callback on
                // the UI thread. A JSON error leaves topics as it was, but the list is still told
                // to redraw and the refresh is still ended.
                Handler handler = new Handler() {
                    public void handleMessage(Message msg) {
                        String jsonTopicString = (String) msg.obj;
                        try {
                            JSONObject jsonTopic = new JSONObject(jsonTopicString);
                            JSONObject values = jsonTopic.getJSONObject("values");
                            topics = values.getJSONArray("topics");
                        } catch (JSONException e) {
                            Log.e(TAG, e.getMessage());
                        }
                        myAdapter.notifyDataSetChanged();
                        // The argument is true only when there is no topic at all, either because
                        // topics is null or because it has length 0.
                        pullDownView.notifyDidRefresh((topics == null || (topics != null && topics.length() == 0)));

                    }

                };
                // The counter is reset before the request, so a load-more after this refresh
                // continues at page 2.
                page = 1;
                new TopicManager(CommunityActivity.this).queryTopics(handler, queryNum, "" + page);
            }

            @Override
            public void onLoadMore() {
                // Appends each topic from the new page to the end of topics, in server order, so
                // earlier rows keep their positions.
                Handler handler = new Handler() {
                    public void handleMessage(Message msg) {
                        String jsonTopicString = (String) msg.obj;
                        try {
                            JSONObject jsonTopic = new JSONObject(jsonTopicString);
                            JSONObject values = jsonTopic.getJSONObject("values");
                            JSONArray newTopics = values.getJSONArray("topics");
                            for (int i = 0; i < newTopics.length(); i++) {
                                topics.put(newTopics.getJSONObject(i));
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, e.getMessage());
                        }
                        myAdapter.notifyDataSetChanged();
                        pullDownView.notifyDidLoadMore((topics == null || (topics != null && topics.length() == 0)));
                    }

                };
                // The pre-increment happens before the string is built. Right after a refresh,
                // page is 1 and "2" is requested. The counter advances even if that request later
                // fails.
                new TopicManager(CommunityActivity.this).queryTopics(handler, queryNum, "" + (++page));
            }
        });

    }

    /**
     * 刷新列表
     */
    public void refresh() {
        // Goes through initHandler, so page 1 replaces the current list and the page counter
        // resets to 1.
        getData(0);
    }

    /**
     * 用户头像
     */
    private void showUserAvatar(ImageView iamgeView, String userNo) {
        // The default picture is set first. A recycled row then never shows the previous user's
        // avatar while loading, or when userNo is null or empty and nothing is loaded.
        iamgeView.setImageResource(R.drawable.default_useravatar);
        if (userNo != null && !userNo.equals("") ) {
            avatarLoader.loadImage(iamgeView, userNo);
        }
    }

    /**
     * 给表格赋值。
     *
     * @param componet
     * @param jsonArray
     * @throws JSONException
     */
    private void setUpReply(TopicComponet componet, JSONArray jsonArray)
            throws JSONException {

        // Rebuilds the reply table from scratch. The table is shown whenever the array is
        // non-empty. A reply whose replyContext is blank is logged and skipped, so the visible
        // table can hold fewer rows than the array.
        componet.commonts.removeAllViews();
        if (jsonArray.length() > 0) {
            componet.commonts.setVisibility(View.VISIBLE);
        } else {
            componet.commonts.setVisibility(View.GONE);
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            TextView textviewName = new TextView(getContext());
            // The sender's name is followed by a full-width colon, then the reply text sits in the
            // next cell.
            textviewName.setText(jsonObject.getString("userName") + "：");
            // The 12sp set here is replaced by setTextSize(13) below, because the one-argument
            // form also uses sp units.
            textviewName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textviewName.setPadding(5, 2, 2, 2);
            textviewName.setLayoutParams(new TableRow.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textviewName.setTextSize(13);
            textviewName.setGravity(Gravity.CENTER_VERTICAL);

            String c_conetnt = "";
            if (jsonObject.getString("replyContext") == null) {
                c_conetnt = "";
            } else {
                c_conetnt = jsonObject.getString("replyContext");
            }

            if (c_conetnt.trim().equals("")) {
                Log.e(TAG, "评论遍历：评论内容为空。");
            } else {
                TextView content = new TextView(getContext());
                content.setText(c_conetnt);
                content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                // The reply id is stored on the content cell. showPhotoDialog reads it back as the
                // row's child at index 1, so the name cell must stay first and the content cell
                // second.
                content.setTag(jsonObject.getString("replyId"));
                content.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ColorStateList colors = getApplicationContext()
                        .getResources()
                        .getColorStateList(R.color.gray_normal);
                if (colors != null) {
                    content.setTextColor(colors);
                }
                ColorStateList names = getApplicationContext()
                        .getResources()
                        .getColorStateList(R.color.commont_blue);

                if (names != null) {
                    textviewName.setTextColor(names);
                }
                TableRow row = new TableRow(getContext());
                row.addView(textviewName);
                row.addView(content);
                row.setPadding(1, 1, 5, 1);

                String userNo = "";
                if (jsonObject.getString("userNo") != null) {
                    userNo = jsonObject.getString("userNo");
                }
                // 判断登录人,与当前评论人是否是同一个人，同一个人则可删除
                if (Constant.getCurrentUserJid(getContext()).equals(userNo)) {
                    row.setOnClickListener(new MyListener(componet));
                }
                componet.commonts.addView(row);
            }
        }

    }

    /**
     * 评论点击事件
     */
    class MyListener implements View.OnClickListener {
        private TopicComponet comp;

        public MyListener(TopicComponet componet) {
            this.comp = componet;
        }

        @Override
        public void onClick(View v) {
            showPhotoDialog(v, comp);
        }
    }


    /**
     * 赞，设置点赞人
     *
     * @return 当前用户是否还能点赞
     */
    private boolean setupZan(TopicComponet componet, JSONArray jsonArray) {
        TableLayout zanLayout = componet.zans;
        zanLayout.removeAllViews();
        if (jsonArray.length() == 0) {
            zanLayout.setVisibility(View.GONE);
            return true;
        } else {
            boolean canZan = true;
            TableRow row = new TableRow(getContext());
            ImageView im = new ImageView(getContext());
            im.setImageResource(R.drawable.ic_pop_digg_normal);
            TableRow.LayoutParams impinlp = new TableRow.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            row.addView(im, impinlp);
            try {
                String userNo = Constant.getCurrentUserJid(getContext());
                TextView textviewName = new TextView(getContext());
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject zanUser = jsonArray.getJSONObject(i);
                    stringBuffer.append(zanUser.getString("userName")).append(",");
                    // If any liker's userNo matches the current user's jid, the method returns
                    // false, meaning the user has already liked the topic.
                    if (userNo.equals(zanUser.getString("userNo"))) {
                        canZan = false;
                    }
                }
                if (jsonArray.length() > 0) {
                    textviewName.setText(stringBuffer.substring(0, stringBuffer.length() - 1) + " 觉得赞！");
                }

                ColorStateList names = getApplicationContext()
                        .getResources()
                        .getColorStateList(R.color.gray_normal);
                textviewName.setTextSize(12);
                textviewName.setTextColor(names);
                TableRow.LayoutParams tinlp = new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tinlp.gravity = Gravity.CENTER;
                row.addView(textviewName, tinlp);
                zanLayout.addView(row);
                zanLayout.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                L.e(e);
            }
            return canZan;
        }
    }

    /**
     * 点击图片查看大图
     */
    class ImageListener implements View.OnClickListener {
        String[] images;
        int page;

        public ImageListener(String[] images, int page) {
            this.images = images;
            this.page = page;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), TopicImageZoomActivity.class);
            intent.putExtra("index", page);
            intent.putExtra("imageUrls", images);
            startActivity(intent);
        }
    }

    /**
     * 处理删除、点赞、评论等请求的结果
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 200) {
                try {
                    TopicComponet componet = (TopicComponet) msg.obj;
                    String jsonTopicString = msg.getData().getString("obj");
                    JSONObject jsonTopic;
                    jsonTopic = new JSONObject(jsonTopicString);
                    JSONObject values = jsonTopic.getJSONObject("values");
                    if ("1".equals(values.getString("returnValue"))) {
                        if (jsonTopicString == null) {
                            Toast.makeText(getContext(), "网络链接异常", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                    } else {
                        T.showLong(CommunityActivity.this, jsonTopic.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 201) {
                TableRow row = (TableRow) msg.obj;

                TableLayout tableLayout = (TableLayout) row.getParent();

                tableLayout.removeView(row);
                // Once the last row of a table is removed, the table is hidden, so an empty reply
                // block takes no space.
                if (tableLayout.getChildCount() == 0) {
                    tableLayout.setVisibility(View.GONE);
                }
            } else if (msg.what == 203) {
                try {
                    TopicComponet componet = (TopicComponet) msg.obj;
                    Bundle bundle = msg.getData();
                    JSONObject jsonObject = new JSONObject(bundle
                            .getString("response"));
                    JSONObject values = jsonObject.getJSONObject("values");
                    JSONArray zanJsonArray = values.getJSONArray("zanList");
                    setupZan(componet, zanJsonArray);
                } catch (JSONException e) {
                    L.e("赞修改", e);
                }
            } else if (msg.what == 204) {
                myAdapter.notifyDataSetChanged();
            }
            getData(0);
        }

    };

    /**
     * 是自己的话长按删除对话框
     */
    private void showDialog(View view) {
        final android.app.AlertDialog dlg = new AlertDialog.Builder(CommunityActivity.this).create();
        // The dialog is shown before its window content is replaced. AlertDialog installs its own
        // layout when first shown, which would overwrite an earlier setContentView.
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.community_dialog_main);
        final TextView tv = (TextView) view;
        final String topicId = (String) tv.getTag();

        // 复制内容
        TextView copyTextView = (TextView) window.findViewById(R.id.tv_content1);
        copyTextView.setText("复制");
        copyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("text", tv.getText().toString());
                cmb.setPrimaryClip(clipData);
                dlg.cancel();
            }
        });
        TextView deleteTextView = (TextView) window.findViewById(R.id.tv_content2);
        deleteTextView.setText("删除");
        // 删除主题
        deleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new TopicManager(v.getContext()).deleteTopics(handler, topicId,
                        Constant.getCurrentUserJid(getContext()));
                dlg.cancel();
            }
        });
    }

    /**
     * 点击自己的评论，弹出复制/删除对话框
     */
    private void showPhotoDialog(View trView, TopicComponet componet) {

        final android.app.AlertDialog dlg = new AlertDialog.Builder(CommunityActivity.this).create();
        dlg.show();

        Window window = dlg.getWindow();
        window.setContentView(R.layout.community_dialog_main);
        final String topicId = (String) componet.contentTv.getTag();
        // 评论行的第二列是评论内容，tag 为评论 id
        final TextView tv = (TextView) ((TableRow) trView).getChildAt(1);
        final String replyId = (String) tv.getTag();
        // 复制评论
        TextView copyTextView = (TextView) window.findViewById(R.id.tv_content1);
        copyTextView.setText("复制");
        copyTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("text", tv.getText().toString());
                cmb.setPrimaryClip(clipData);
                dlg.cancel();
            }
        });
        TextView deleteTextView = (TextView) window.findViewById(R.id.tv_content2);
        deleteTextView.setText("删除");

        deleteTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new TopicManager(v.getContext()).deleteComment(handler, replyId, topicId, trView);
                dlg.cancel();
            }
        });
    }

    /**
     * 点击评论，弹出输入框
     *
     * @param topicId
     * @param comp
     */
    public void showCommentEditText(final String topicId, final TopicComponet comp) {
        if (re_edittext != null && re_edittext.getVisibility() == View.VISIBLE) {
            return;
        } else {
            re_edittext = (RelativeLayout) findViewById(R.id.re_edittext);
            re_edittext.setVisibility(View.VISIBLE);
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // This local shadows the et_comment field, and the send listener captures this local.
            final EditText et_comment = (EditText) re_edittext
                    .findViewById(R.id.et_comment);
            et_comment.requestFocus();
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            Button btn_send = (Button) re_edittext.findViewById(R.id.btn_send);
            btn_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String commentsStr = et_comment.getText().toString().trim();
                    if (TextUtils.isEmpty(commentsStr)) {
                        Toast.makeText(getApplicationContext(), "请输入评论", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    } else {
                        submitComment(topicId, commentsStr, comp);
                        et_comment.setText("");
                        et_comment.clearFocus();
                        hideCommentEditText();
                    }

                }
            });
        }

    }

    /**
     * 隐藏评论框
     */
    public void hideCommentEditText() {
        if (re_edittext != null && re_edittext.getVisibility() == View.VISIBLE) {
            re_edittext.setVisibility(View.GONE);
        }
    }

    /**
     * 评论提交
     *
     * @param topicId
     * @param commentsStr
     * @param comp
     */
    private void submitComment(String topicId, String commentsStr, TopicComponet comp) {
        // userName holds getCurrentUserName and userNo holds getCurrentUserJid. setGood passes the
        // same pairing to TopicManager.
        String userName = Constant.getCurrentUserName(getContext());
        String userNo = Constant.getCurrentUserJid(getContext());
        // The comment request goes out with the topic id, the trimmed text and the row component
        // comp.
        new TopicManager(getContext()).comment(handler, userNo, topicId, commentsStr, userName, comp);
    }

    /**
     * Left empty; all view setup and the first load happen in onCreate.
     */
    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void showPre(View view) {

    }

    @Override
    public void showNext(View view) {

    }

    /**
     * 加载数据
     *
     * @param page 从 0 开始的页码
     */
    private void getData(int page) {
        // The page parameter is zero-based and shadows the page field; initHandler resets that
        // counter. getData(0) asks the server for page "1" of queryNum (10)
        // topics.
        new TopicManager(getContext()).queryTopics(initHandler, queryNum, "" + (page + 1));
    }



    /**
     * Supplies one row per entry in the shared topics array. Each row's TopicComponet is kept in
     * the row view's tag and reused when Android recycles the view. getView resets the image
     * cells, then binds text, avatar, replies, likes, images and the comment-icon popup.
     */
    private class MyHadapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private Context context;
        private Intent intent;

        public MyHadapter(Context context) {
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {

            // While topics is null the list reports no rows, so nothing is drawn before the first
            // response.
            if (topics == null) {
                return 0;
            } else {
                return topics.length();
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns null when the position cannot be read as a JSON object.
         */
        @Override
        public Object getItem(int position) {

            JSONObject jsonObject = null;
            try {
                jsonObject = topics.getJSONObject(position);
            } catch (JSONException e) {
                L.e(TAG, e);
            }
            return jsonObject;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            TopicComponet componet;
            try {
                // A recycled view already carries its holder in its tag. A new view is inflated
                // against parent without attaching it, its cells are looked up once, and the
                // holder is stored with setTag.
                if (view != null) {
                    componet = (TopicComponet) view.getTag();
                } else {
                    componet = new TopicComponet();
                    view = layoutInflater.inflate(
                            R.layout.community_fragment_list_item, parent, false);
                    componet.contentTv = (TextView) (view
                            .findViewById(R.id.community_list_item_content));
                    componet.uerName = (TextView) (view.findViewById(R.id.community_list_userName));
                    componet.dateTime = (TextView) (view.findViewById(R.id.community_list_dateTime));
                    componet.imageHeadIv = (ImageView) (view
                            .findViewById(R.id.community_list_head_iv));
                    componet.imageSingleIv = (ImageView) view.findViewById(R.id.community_list_item_image);
                    componet.imageIv1 = (ImageView) view.findViewById(R.id.community_list_item_image1);
                    componet.imageIv2 = (ImageView) view.findViewById(R.id.community_list_item_image2);
                    componet.imageIv3 = (ImageView) view.findViewById(R.id.community_list_item_image3);
                    componet.imageIv4 = (ImageView) view.findViewById(R.id.community_list_item_image4);
                    componet.imageIv5 = (ImageView) view.findViewById(R.id.community_list_item_image5);
                    componet.imageIv6 = (ImageView) view.findViewById(R.id.community_list_item_image6);
                    componet.imageIv7 = (ImageView) view.findViewById(R.id.community_list_item_image7);
                    componet.imageIv8 = (ImageView) view.findViewById(R.id.community_list_item_image8);
                    componet.imageIv9 = (ImageView) view.findViewById(R.id.community_list_item_image9);
                    componet.commentIv = (ImageView) view.findViewById(R.id.community_list_comment_image);
                    componet.commonts = (TableLayout) view
                            .findViewById(R.id.community_huati_comment_tableList);
                    componet.zans = (TableLayout) view
                            .findViewById(R.id.community_huati_zan_table);

                    view.setTag(componet);
                }
                // All image cells start hidden, so a recycled row never keeps thumbnails from the
                // topic it showed before.
                componet.imageSingleIv.setVisibility(View.GONE);
                componet.imageIv1.setVisibility(View.GONE);
                componet.imageIv2.setVisibility(View.GONE);
                componet.imageIv3.setVisibility(View.GONE);
                componet.imageIv4.setVisibility(View.GONE);
                componet.imageIv5.setVisibility(View.GONE);
                componet.imageIv6.setVisibility(View.GONE);
                componet.imageIv7.setVisibility(View.GONE);
                componet.imageIv8.setVisibility(View.GONE);
                componet.imageIv9.setVisibility(View.GONE);
                JSONObject jsonObject = topics.getJSONObject(position);
                componet.contentTv.setText(jsonObject.getString("topicContext"));
                String userPublishTime = jsonObject.getString("publishTime");
                String userNo = jsonObject.getString("userNo");
                String topicId = jsonObject.getString("topicId");
                // The topic id on contentTv's tag is what the dialogs, the like toggle and the
                // comment bar read later.
                componet.contentTv.setTag(topicId);
                // Only the author gets the long-press dialog. Other rows set the listener to null
                // to clear one left over from recycling.
                if (userNo.equals(Constant.getCurrentUserJid(getContext()))) {
                    componet.contentTv.setOnLongClickListener(topicContentLongClickListener);
                } else {
                    componet.contentTv.setOnLongClickListener(null);
                }
                // 显示的值，为几天前
                String userDateTime = "";
                if (userPublishTime != null & userPublishTime.equals("0")) {
                    userDateTime = "今天发布";
                } else {
                    userDateTime = userPublishTime + "天前发布";
                }
                showUserAvatar(componet.imageHeadIv, userNo);
                componet.dateTime.setText(userDateTime);
                componet.uerName.setText(jsonObject.getString("userName"));

                JSONArray jsonArray = jsonObject.getJSONArray("reply");
                // The default is true, so a topic with no likes offers "赞".
                boolean can_good = true;

                componet.commonts.removeAllViews();
                setUpReply(componet, jsonArray);

                JSONArray zanList = jsonObject.getJSONArray("zanList");

                // 放点赞人列表,并判断当前用户是否已经点过赞
                componet.zans.removeAllViews();
                // setupZan runs only when there is at least one like. can_good then says whether
                // the current user is missing from the likers.
                if (zanList != null && zanList.length() > 0) {
                    can_good = setupZan(componet, zanList);
                }

                // Each image URL is the configured FILE_DOMAIN_URL followed by the UTF-8
                // URL-decoded relative path from the topic.
                String fileDomainUrl = ServiceConfiguration.getConfguration(context, "FILE_DOMAIN_URL");
                JSONArray files = jsonObject.getJSONArray("topicImages");
                // A lone image goes to the single large cell. A "url" holding the text "null"
                // shows nothing.
                if (files != null && files.length() == 1) {
                    JSONObject topicImage = files.getJSONObject(0);
                    if (!topicImage.getString("url").equals("null")) {
                        String imageUrl = fileDomainUrl + URLDecoder.decode(topicImage.getString("url"), "utf-8");
                        String[] imageUrls = {imageUrl};
                        Glide.with(context).load(imageUrl).into(componet.imageSingleIv);   //显示图片,imageUrl为图片路径
                        componet.imageSingleIv.setVisibility(View.VISIBLE);
                        componet.imageSingleIv.setOnClickListener(new ImageListener(imageUrls, 0));
                    }

                }
                // Two or more images fill the grid cells in order. Each case shows its cell, marks
                // the cells after it in the same group of three INVISIBLE so they keep their
                // space, and rebinds listeners on every cell filled so far. With four images,
                // cells 1–4 are visible, 5 and 6 are invisible, and 7–9 stay gone.
                if (files != null && files.length() > 1) {
                    String[] imageUrls = new String[files.length()];
                    for (int i = 0; i < files.length(); i++) {
                        JSONObject topicImage = files.getJSONObject(i);
                        String imageUrl = fileDomainUrl + URLDecoder.decode(topicImage.getString("url"), "utf-8");
                        imageUrls[i] = imageUrl;
                        // There is no default case, so images past the ninth get no cell. They are
                        // still in imageUrls, so the zoom screen can page to them. All listeners share
                        // the one imageUrls array, which is fully filled by the time anyone clicks.
                        switch (i) {
                            case 0:
                                Glide.with(context).load(imageUrl).into(componet.imageIv1);   //显示图片,imageUrl为图片路径
                                componet.imageIv1.setVisibility(View.VISIBLE);
                                componet.imageIv2.setVisibility(View.INVISIBLE);
                                componet.imageIv3.setVisibility(View.INVISIBLE);
                                componet.imageIv1.setOnClickListener(new ImageListener(imageUrls, 0));
                                break;
                            case 1:
                                Glide.with(context).load(imageUrl).into(componet.imageIv2);   //显示图片,imageUrl为图片路径
                                componet.imageIv2.setVisibility(View.VISIBLE);
                                componet.imageIv3.setVisibility(View.INVISIBLE);
                                componet.imageIv1.setOnClickListener(new ImageListener(imageUrls, 0));
                                componet.imageIv2.setOnClickListener(new ImageListener(imageUrls, 1));
                                break;
                            case 2:
                                Glide.with(context).load(imageUrl).into(componet.imageIv3);   //显示图片,imageUrl为图片路径
                                componet.imageIv3.setVisibility(View.VISIBLE);
                                componet.imageIv1.setOnClickListener(new ImageListener(imageUrls, 0));
                                componet.imageIv2.setOnClickListener(new ImageListener(imageUrls, 1));
                                componet.imageIv3.setOnClickListener(new ImageListener(imageUrls, 2));
                                break;
                            case 3:
                                Glide.with(context).load(imageUrl).into(componet.imageIv4);   //显示图片,imageUrl为图片路径
                                componet.imageIv4.setVisibility(View.VISIBLE);
                                componet.imageIv5.setVisibility(View.INVISIBLE);
                                componet.imageIv6.setVisibility(View.INVISIBLE);
                                componet.imageIv1.setOnClickListener(new ImageListener(imageUrls, 0));
                                componet.imageIv2.setOnClickListener(new ImageListener(imageUrls, 1));
                                componet.imageIv3.setOnClickListener(new ImageListener(imageUrls, 2));
                                componet.imageIv4.setOnClickListener(new ImageListener(imageUrls, 3));
                                break;
                            case 4:
                                Glide.with(context).load(imageUrl).into(componet.imageIv5);   //显示图片,imageUrl为图片路径
                                componet.imageIv5.setVisibility(View.VISIBLE);
                                componet.imageIv6.setVisibility(View.INVISIBLE);
                                componet.imageIv1.setOnClickListener(new ImageListener(imageUrls, 0));
                                componet.imageIv2.setOnClickListener(new ImageListener(imageUrls, 1));
                                componet.imageIv3.setOnClickListener(new ImageListener(imageUrls, 2));
                                componet.imageIv4.setOnClickListener(new ImageListener(imageUrls, 3));
                                componet.imageIv5.setOnClickListener(new ImageListener(imageUrls, 4));
                                break;
                            case 5:
                                Glide.with(context).load(imageUrl).into(componet.imageIv6);   //显示图片,imageUrl为图片路径
                                componet.imageIv6.setVisibility(View.VISIBLE);
                                componet.imageIv1.setOnClickListener(new ImageListener(imageUrls, 0));
                                componet.imageIv2.setOnClickListener(new ImageListener(imageUrls, 1));
                                componet.imageIv3.setOnClickListener(new ImageListener(imageUrls, 2));
                                componet.imageIv4.setOnClickListener(new ImageListener(imageUrls, 3));
                                componet.imageIv5.setOnClickListener(new ImageListener(imageUrls, 4));
                                componet.imageIv6.setOnClickListener(new ImageListener(imageUrls, 5));
                                break;
                            case 6:
                                Glide.with(context).load(imageUrl).into(componet.imageIv7);   //显示图片,imageUrl为图片路径
                                componet.imageIv7.setVisibility(View.VISIBLE);
                                componet.imageIv8.setVisibility(View.INVISIBLE);
                                componet.imageIv9.setVisibility(View.INVISIBLE);
                                componet.imageIv1.setOnClickListener(new ImageListener(imageUrls, 0));
                                componet.imageIv2.setOnClickListener(new ImageListener(imageUrls, 1));
                                componet.imageIv3.setOnClickListener(new ImageListener(imageUrls, 2));
                                componet.imageIv4.setOnClickListener(new ImageListener(imageUrls, 3));
                                componet.imageIv5.setOnClickListener(new ImageListener(imageUrls, 4));
                                componet.imageIv6.setOnClickListener(new ImageListener(imageUrls, 5));
                                componet.imageIv7.setOnClickListener(new ImageListener(imageUrls, 6));
                                break;
                            case 7:
                                Glide.with(context).load(imageUrl).into(componet.imageIv8);   //显示图片,imageUrl为图片路径
                                componet.imageIv8.setVisibility(View.VISIBLE);
                                componet.imageIv9.setVisibility(View.INVISIBLE);
                                componet.imageIv1.setOnClickListener(new ImageListener(imageUrls, 0));
                                componet.imageIv2.setOnClickListener(new ImageListener(imageUrls, 1));
                                componet.imageIv3.setOnClickListener(new ImageListener(imageUrls, 2));
                                componet.imageIv4.setOnClickListener(new ImageListener(imageUrls, 3));
                                componet.imageIv5.setOnClickListener(new ImageListener(imageUrls, 4));
                                componet.imageIv6.setOnClickListener(new ImageListener(imageUrls, 5));
                                componet.imageIv7.setOnClickListener(new ImageListener(imageUrls, 6));
                                componet.imageIv8.setOnClickListener(new ImageListener(imageUrls, 7));
                                break;
                            case 8:
                                Glide.with(context).load(imageUrl).into(componet.imageIv9);   //显示图片,imageUrl为图片路径
                                componet.imageIv9.setVisibility(View.VISIBLE);
                                componet.imageIv1.setOnClickListener(new ImageListener(imageUrls, 0));
                                componet.imageIv2.setOnClickListener(new ImageListener(imageUrls, 1));
                                componet.imageIv3.setOnClickListener(new ImageListener(imageUrls, 2));
                                componet.imageIv4.setOnClickListener(new ImageListener(imageUrls, 3));
                                componet.imageIv5.setOnClickListener(new ImageListener(imageUrls, 4));
                                componet.imageIv6.setOnClickListener(new ImageListener(imageUrls, 5));
                                componet.imageIv7.setOnClickListener(new ImageListener(imageUrls, 6));
                                componet.imageIv8.setOnClickListener(new ImageListener(imageUrls, 7));
                                componet.imageIv9.setOnClickListener(new ImageListener(imageUrls, 8));
                                break;

                        }

                    }
                }

                // The icon's tag tracks the like state: "赞" means the user may like, and "取消"
                // means they already have. A tap flips the tag at once, before the server answers.
                final ImageView commentIv = componet.commentIv;
                commentIv.setTag(can_good ? "赞" : "取消");
                final TopicComponet comp = componet;
                componet.commentIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In the popup, choice 1 sends a like ("1") or an unlike ("0") depending
                        // on the tag. Any other choice opens the comment bar for this row's topic.
                        new AddPopWindow(getContext(), commentIv, new AddPopWindow.ClickCallBack() {
                            @Override
                            public void clicked(int choice) {
                                if (choice == 1) {
                                    if (commentIv.getTag().equals("赞")) {
                                        setGood((String) comp.contentTv.getTag(), comp, "1");
                                        commentIv.setTag("取消");
                                    } else {
                                        setGood((String) comp.contentTv.getTag(), comp, "0");
                                        commentIv.setTag("赞");
                                    }
                                } else {
                                    showCommentEditText((String) comp.contentTv.getTag(), comp);
                                }
                            }
                        }).showPopupWindow(commentIv);
                    }
                });

            } catch (Exception e) {
                L.e(TAG, e);
            }
            return view;
        }

        /**
         * 赞或取消赞
         */
        private void setGood(String topicId, TopicComponet componet, String zan_value) {
            String userName = Constant.getCurrentUserName(getContext());
            String userNo = Constant.getCurrentUserJid(getContext());
            new TopicManager(getApplicationContext()).updateZan(handler, topicId, userNo, userName, zan_value, componet);
        }
    }

    /**
     * Handles page-1 loads from getData, replacing topics and resetting page. It is created with
     * the activity, so it runs on the main looper. On a JSON error nothing changes and the pull
     * view is not notified.
     */
    Handler initHandler = new Handler() {
        public void handleMessage(Message msg) {
            String jsonTopicString = (String) msg.obj;
            try {
                JSONObject jsonTopic = new JSONObject(jsonTopicString);
                JSONObject values = jsonTopic.getJSONObject("values");
                if (values != null)
                    topics = values.getJSONArray("topics");
                // Page 1 replaces the list, so the next load-more asks for page 2 again.
                page = 1;
                myAdapter.notifyDataSetChanged();
                // Unlike refresh and load-more, this always passes false to notifyDidDataLoad,
                // even when the list is empty.
                pullDownView.notifyDidDataLoad(false);

            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }

        }
    };

    /**
     * topic主体部分 长按对话框监听
     */
    View.OnLongClickListener topicContentLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            showDialog(v);
            return false;
        }
    };
    /**
     * 控件封装类
     */
    public class TopicComponet {
        TextView titleTv;
        TextView uerName;
        TextView contentTv;
        TextView dateTime;
        // 缩略图
        ImageView imageHeadIv;
        /**
         * The single large cell is used when a topic has exactly one image. imageIv1 to imageIv9
         * are the grid, filled in order.
         */
        ImageView imageSingleIv;
        ImageView imageIv1;
        ImageView imageIv2;
        ImageView imageIv3;
        ImageView imageIv4;
        ImageView imageIv5;
        ImageView imageIv6;
        ImageView imageIv7;
        ImageView imageIv8;
        ImageView imageIv9;

        // 评论ImageView
        ImageView commentIv;

        // 评论
        LinearLayout linearLayoutCommnet;
        LinearLayout linearLayoutListItem;
        LinearLayout linearLayoutZan;

        TextView zanNum;
        // 评论列表
        TableLayout commonts;
        // 赞的列表
        TableLayout zans;
    }

}
