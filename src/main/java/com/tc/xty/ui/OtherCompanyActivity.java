/*
 * Lists companies returned by the server page by page, filtered by a name typed in a search box,
 * and lets the user ask to join one after confirming. Requests go through OkHttpUtil to
 * LIFE_DOMAIN endpoints; the OkHttp callbacks run off the main thread and hand their results to
 * mhandler, which updates companyList, the adapter and the toasts on the main thread. curPage,
 * queryName and companyList are the shared paging state: each search edit resets them to page 0,
 * onLoad from LoadListView moves to the next page, and every reply either replaces the rows (page
 * 0) or appends to them.
 */
package com.tc.xty.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jl.jlgtpt.R;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.LoadListView;
import com.tc.xty.utils.ServiceConfiguration;
import com.xt.xtbaselib.base.BaseActivity;
import com.xt.xtbaselib.utils.L;
import com.xt.xtbaselib.utils.OkHttpUtil;
import com.xt.xtbaselib.utils.T;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class OtherCompanyActivity extends BaseActivity implements LoadListView.ILoadListener {
    private LoadListView listView = null;
    private List<JSONObject> companyList = new ArrayList<JSONObject>();
    private companyAdapter adapter = null;
    private String xtDomain;
    /**
     * Paths appended to xtDomain for the list query and the join request.
     */
    private String QUERY_COMPANY = "/public/AppUserLogin/queryCompany.do";
    private String SAVE_COMPANY = "/public/AppUserLogin/saveCompId.do";
    /**
     * Zero-based page sent to the server; each search edit resets it to 0 and each load-more
     * raises it by one.
     */
    private int curPage = 0;
    private String queryName = "";

    /**
     * Left empty; onCreate below builds the screen itself.
     */
    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_company);
        // Must be set before the first request, because both URLs are built from it.
        xtDomain = ServiceConfiguration.getConfguration(OtherCompanyActivity.this, "LIFE_DOMAIN");
        // The first page is requested before the views are bound; its reply reaches mhandler only
        // after onCreate returns, by which time initViewS has assigned listView.
        initDataS();
        initViewS();
    }

    private void initViewS() {
        EditText text = (EditText) findViewById(R.id.query);
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit, clearing the box included, restarts from page 0 with a fresh list,
                // so the next reply replaces the rows instead of appending.
                queryName = s + "";
                curPage = 0;
                companyList = new ArrayList<JSONObject>();
                getCompanyList();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        listView = (LoadListView) findViewById(R.id.listview_other_company);
        // Registers this activity as the LoadListView listener, so reaching the end of the list
        // calls onLoad.
        listView.setInterface(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // position indexes companyList directly; the two line up because the 10001
                    // branch hands this same list to the adapter.
                    final String compId = companyList.get(position).getString("compId");
                    final String compName = companyList.get(position).getString("compName");
                    new AlertDialog.Builder(OtherCompanyActivity.this).setMessage("确定要加入：" + compName + "?")
                            .setPositiveButton(R.string.dl_ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    updateCompany(compId, compName);
                                }

                            }).setNegativeButton(R.string.dl_cancel, null).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the chosen compId with the current company id as compIdOld and the user id; a success
     * reply posts 20001, any other reply posts 20002 with the server message, and a network
     * failure is only logged, so the user sees nothing.
     */
    private void updateCompany(String compId, String compName) {
        try {
            JSONObject object = new JSONObject();
            object.put("compId", compId);
            object.put("compIdOld", Constant.getCurrentUserCompId(OtherCompanyActivity.this));
            object.put("userNo", Constant.getCurrentUserJid(OtherCompanyActivity.this));
            OkHttpUtil.post(xtDomain + SAVE_COMPANY, object.toString(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    L.e("查询用户列表失败！", e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseStr = response.body().string();
                    JSONObject json = JSONObject.parseObject(responseStr);
                    // Built on the OkHttp thread and passed to mhandler so the toast is shown on
                    // the main thread.
                    Message m = new Message();
                    if (json.getBooleanValue("success")) {
                        m.what = 20001;
                    } else {
                        m.what = 20002;
                        m.obj = json.getString("message");
                    }
                    mhandler.sendMessage(m);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 10001 carries a fastjson JSONArray of company rows; 20001 and 20002 carry the join result.
     */
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10001) {
                JSONArray companyArray = (JSONArray) msg.obj;
                // Page 0 means a first load or a new search, so old rows are dropped; later pages
                // append, so page 0 with 10 rows followed by page 1 with 10 rows leaves 20 rows.
                if (companyList != null && curPage == 0) {
                    companyList.clear();
                }
                for (int i = 0; i < companyArray.size(); i++) {
                    companyList.add((JSONObject) companyArray.get(i));
                }
                if (adapter != null) {
                    // The adapter's list is re-pointed each time because a search edit swaps
                    // companyList for a new ArrayList.
                    adapter.companyList = companyList;
                    adapter.notifyDataSetChanged();
                } else {
                    adapter = new companyAdapter(companyList);
                    listView.setAdapter(adapter);
                }
                if (listView != null) {
                    // Ends the current load-more so the list can ask for the next page.
                    listView.loadComplete();
                }
            } else if (msg.what == 20001) {
                T.showShort(OtherCompanyActivity.this, "申请加入成功，请等待审核通过！");
            } else if (msg.what == 20002) {
                T.showShort(OtherCompanyActivity.this, msg.obj.toString());
            }
        }
    };

    @Override
    public void showNext(View view) {

    }

    @Override
    public void showPre(View view) {

    }

    /**
     * Reads rows from whichever list it was last given; the item id is just the position.
     */
    public class companyAdapter extends BaseAdapter {
        private List<JSONObject> companyList;

        public companyAdapter(List<JSONObject> companyList) {
            this.companyList = companyList;
        }

        @Override
        public int getCount() {
            return companyList.size();
        }

        @Override
        public Object getItem(int position) {
            return companyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a new row for every call without reusing convertView, and shows only the
            // company name.
            convertView = LayoutInflater.from(OtherCompanyActivity.this).inflate(R.layout.item_other_company, null);
            TextView tv_name = (TextView) convertView.findViewById(R.id.item_other_company);
            try {
                tv_name.setText(companyList.get(position).getString("compName"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    private void initDataS() {
        getCompanyList();
    }

    private void getCompanyList() {
        try {
            JSONObject object = new JSONObject();
            // The query body carries the user's company id, the page number and the name filter.
            object.put("compId", Constant.getCurrentUserCompId(this));
            object.put("curPage", curPage);
            object.put("compName", queryName);
            OkHttpUtil.post(xtDomain + QUERY_COMPANY, object.toString(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (listView != null) {
                        // This runs on the OkHttp thread, so the footer is reset on the main thread.
                        mhandler.post(() -> listView.loadComplete());
                    }
                    L.e("查询用户列表失败！", e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseStr = response.body().string();
                    JSONObject json = JSONObject.parseObject(responseStr);
                    JSONObject js = (JSONObject) json.get("values");
                    // An unsuccessful reply has no values and ends like a failed request.
                    if (js == null) {
                        onFailure(call, new IOException(json.getString("message")));
                        return;
                    }
                    // The rows sit under values.jlPage.list.
                    JSONObject jlPage = js.getJSONObject("jlPage");
                    JSONArray companyArray = jlPage.getJSONArray("list");
                    // The rows are merged on the main thread through mhandler, where the list view
                    // reads them.
                    Message m = new Message();
                    m.what = 10001;
                    m.obj = companyArray;
                    mhandler.sendMessage(m);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoad() {
        // Moves to the next page; its reply is appended because curPage is no longer 0.
        curPage++;
        getCompanyList();
    }
}
