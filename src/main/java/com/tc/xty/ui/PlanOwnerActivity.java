/*
 * Shows the users of the current company returned by the queryUsers endpoint, filtered by the
 * search box text and loaded a page at a time. Tapping a user opens PlanOtherActivity with that
 * user's number and nickname. getEmpList posts the company id, the search text and curPage from an
 * OkHttp thread. mhandler takes the reply's rows on the main thread, replacing the list when
 * curPage is 1 and appending otherwise. Typing resets curPage to 1 and onLoad advances it, and a
 * colleague picked through GroupContactsActivity opens the same screen.
 */
package com.tc.xty.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jl.jlgtpt.R;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.LoadListView;
import com.tc.xty.utils.LoadUserAvatar;
import com.tc.xty.utils.ServiceConfiguration;
import com.xt.xtbaselib.base.BaseActivity;
import com.xt.xtbaselib.utils.L;
import com.xt.xtbaselib.utils.OkHttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class PlanOwnerActivity extends BaseActivity implements LoadListView.ILoadListener {

    private LoadListView listView = null;
    /**
     * A single list object for the whole activity: the adapter is given this same object, and the
     * click listener reads rows by list position from it.
     */
    private List<JSONObject> planOwnerList = new ArrayList<>();
    private PlanOwnerAdapter planOwnerAdapter = null;

    private EditText queryuser;
    private String xtDomain;
    /**
     * Path appended to xtDomain to form the request URL.
     */
    private String EMPS_URL = "/public/AppUserLogin/queryUsers.do";
    /**
     * Page sent with the next request; mhandler treats 1 as a fresh result set and any other value
     * as a further page to append.
     */
    private int curPage = 1;

    /**
     * Fired with what 10001 and a reply's rows, which are merged into planOwnerList. The adapter is
     * created on the first reply and shares that same list object, so later replies only need a
     * refresh.
     */
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10001) {
                JSONArray list = (JSONArray) msg.obj;
                // Example: after three pages are loaded, typing sets curPage to 1, so the next
                // reply replaces all rows instead of adding to them.
                if (planOwnerList != null && curPage == 1) {
                    planOwnerList.clear();
                }

                for (int i = 0; i < list.size(); i++) {
                    planOwnerList.add((JSONObject) list.get(i));
                }
                if (planOwnerAdapter != null) {
                    planOwnerAdapter.OwnerList = planOwnerList;
                    planOwnerAdapter.notifyDataSetChanged();
                } else {
                    planOwnerAdapter = new PlanOwnerAdapter(planOwnerList);
                    listView.setAdapter(planOwnerAdapter);
                }
                // Called on every handled reply, empty or not, so the list can ask for the next
                // page again.
                listView.loadComplete();
            }

        }
    };

    @Override
    protected void initData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_owner);
        // Base address for every request; getEmpList prefixes it to EMPS_URL.
        xtDomain = ServiceConfiguration.getConfguration(this, "LIFE_DOMAIN");
        queryuser = (EditText) findViewById(R.id.query);
        // queryuser must be found before initViewS attaches the watcher and before initDataS reads
        // its text for the first query.
        initViewS();
        initDataS();
    }

    private void initViewS() {
        queryuser.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each change, including a deletion, restarts at page 1 and sends a new query with
                // the whole current text.
                curPage = 1;
                getEmpList();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        listView = (LoadListView) findViewById(R.id.listview_plan_ower);
        // Makes this activity's onLoad the callback for loading the next page.
        listView.setInterface(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position,
                                    long id) {
                try {
                    // The row position indexes planOwnerList directly; any exception here is only
                    // printed, so nothing opens.
                    String empNo = planOwnerList.get(position).getString("userNo");
                    String empName = planOwnerList.get(position).getString("nikName");
                    Intent intent = new Intent(PlanOwnerActivity.this, PlanOtherActivity.class);
                    intent.putExtra("empNo", empNo);
                    intent.putExtra("empname", empName);
                    PlanOwnerActivity.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void initDataS() {
        getEmpList();
    }

    private void getEmpList() {
        try {
            JSONObject jsonRequest = new JSONObject();
            // Request body: company of the signed-in user, the search text as options and the page
            // number.
            jsonRequest.put("compId", Constant.getCurrentUserCompId(this));
            jsonRequest.put("options", queryuser.getText().toString());
            jsonRequest.put("curPage", curPage);


            OkHttpUtil.post(xtDomain + EMPS_URL, jsonRequest.toString(), new okhttp3.Callback() {

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is parsed with fastjson; the rows are read from values.list.
                    JSONObject result = JSONObject.parseObject(response.body().string());
                    // A reply without values or list ends like a failed request, and the list stays
                    // as it was.
                    JSONObject values = (JSONObject) result.get("values");
                    if (values == null || values.getJSONArray("list") == null) {
                        // onFailure is called directly so a server-side error is logged with the
                        // reply's message.
                        onFailure(call, new IOException(result.getString("message")));
                        return;
                    }
                    JSONArray list = values.getJSONArray("list");

                    // The rows are merged on the main thread through mhandler, where the list
                    // view reads them.
                    Message msg = new Message();
                    msg.what = 10001;
                    msg.obj = list;
                    mhandler.sendMessage(msg);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    L.e("查询用户列表失败！", e);
                    if (null != listView) {
                        // This runs on the OkHttp thread, so the footer is reset on the main thread.
                        mhandler.post(() -> listView.loadComplete());

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the contacts picker in single-choice mode with request code 0, which onActivityResult
     * checks for.
     */
    public void add(View v) {
        Intent intent = new Intent(PlanOwnerActivity.this,
                GroupContactsActivity.class);
        intent.putExtra("isSignleChecked", true);
        startActivityForResult(intent, 0);
    }

    /**
     * The colleague picked in the contacts opens like a tapped row: PlanOtherActivity shows his plans.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // newmembers and nicknames are read as parallel arrays; only their first entries are used.
        if (requestCode == 0 && resultCode == RESULT_OK && data.getStringArrayExtra("newmembers").length > 0) {
            Intent intent = new Intent(this, PlanOtherActivity.class);
            intent.putExtra("empNo", data.getStringArrayExtra("newmembers")[0]);
            intent.putExtra("empname", data.getStringArrayExtra("nicknames")[0]);
            startActivity(intent);
        }
    }

    /**
     * OwnerList is the activity's planOwnerList, so getCount follows whatever mhandler has
     * added.
     */
    public class PlanOwnerAdapter extends BaseAdapter {
        /**
         * Public so mhandler can assign it; it always holds the activity's planOwnerList.
         */
        public List<JSONObject> OwnerList;

        private LoadUserAvatar avatarLoader;

        public PlanOwnerAdapter(List<JSONObject> list) {
            OwnerList = list;
            // One avatar loader per adapter, reused for every row.
            avatarLoader = new LoadUserAvatar(PlanOwnerActivity.this, Constant.AVATAR);
        }

        @Override
        public int getCount() {
            return OwnerList.size();
        }

        @Override
        public Object getItem(int position) {
            return OwnerList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call; convertView is not used.
            View view = LayoutInflater.from(PlanOwnerActivity.this).inflate(R.layout.item_plan_owner_list,
                    null);

            ImageView img = (ImageView) view.findViewById(R.id.plan_avatar);
            TextView empName = (TextView) view.findViewById(R.id.empname);


            try {
                empName.setText(OwnerList.get(position).getString("nikName"));
                String uid = OwnerList.get(position).getString("userNo");
                // The avatar is fetched by userNo, and the callback puts the bitmap on the image
                // view it is handed.
                avatarLoader.loadAvatar(img, uid, new LoadUserAvatar.AvatarDownloadCallBack() {
                    @Override
                    public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
                        imageView.setImageBitmap(bitmap);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }
    }


    @Override
    public void showPre(View view) {
    }

    @Override
    public void showNext(View view) {

    }

    @Override
    protected void initView() {

    }

    @Override
    public void onLoad() {
        // curPage is raised before the request, so mhandler appends the reply; onLoad never resets
        // it, only a text change does.
        curPage++;
        getEmpList();
    }
}
