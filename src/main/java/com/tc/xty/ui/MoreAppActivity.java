/*
 * Displays one category of apps as a list in which each row has an icon, a name and a switch
 * marking whether the current user has added that app. The constructor that takes a JSONArray
 * filters it through initAppData into applist and appMap. onCreateView then loads two things: the
 * user's saved list from the default SharedPreferences key myapplist into haslist, and the
 * LIFE_DOMAIN host used for remote icons. Tapping a switch sends an add or delete request through
 * UserAppManager; the reply on mHandler records the result and rereads the saved list. The
 * no-argument constructor leaves applist empty, so a fragment recreated by the framework shows no
 * rows.
 */
package com.tc.xty.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.jl.jlgtpt.R;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.ServiceConfiguration;
import com.tc.xty.utils.UserAppManager;
import com.tc.xty.widget.EaseSwitchButton;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class MoreAppActivity extends Fragment {
    private ListView lv_applist;
    private Activity activity;
    private ImageView backBtn;

    public MoreAppActivity() {

    }

    /**
     * moreapp页面
     *
     * @param applist applist
     */
    @SuppressLint("ValidFragment")
    public MoreAppActivity(JSONArray applist) {
        // Filtering happens at construction, before any view exists, so the list is ready when
        // onCreateView attaches the adapter.
        initAppData(applist);
    }

    private MyAdapter myAdapter;
    // 整个应用列表
    private JSONArray applist = new JSONArray();
    // 拥有应用列表
    private JSONArray haslist = new JSONArray();
    /**
     * Shared between the row click listener and mHandler: add and delete replies open or close
     * whichever switch was tapped last.
     */
    private EaseSwitchButton curBtn;
    private String curapp;
    private String HOST = "";
    /**
     * Maps each kept app's uuid to itself. The click listener looks the uuid up here to pass it to
     * UserAppManager.
     */
    public Map<String, String> appMap = new HashMap<String, String>();
    private JSONObject result;

    /**
     * Handles three reply codes. Code 100 refilters a new app array. Codes 200 and 300 are the add
     * and delete results: when their flag is "Y", the handler sets the last-tapped switch and
     * rereads the saved list.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String flag = null;
            switch (msg.what) {
                case 100:
                    JSONArray applist = (JSONArray) msg.obj;
                    initAppData(applist);
                    break;
                case 200:
                    // 保存用户应用
                    flag = ((JSONObject) msg.obj).getString("flag");
                    // The reply is stored in result whatever its flag. A flag other than "Y"
                    // leaves the switch as the click already set it.
                    MoreAppActivity.this.result = (JSONObject) msg.obj;
                    if ("Y".equals(flag)) {
                        curBtn.openSwitch();
                        initMyApplist();
                    }
                    break;
                case 300:
                    // 删除应用
                    flag = ((JSONObject) msg.obj).getString("flag");
                    MoreAppActivity.this.result = (JSONObject) msg.obj;
                    if ("Y".equals(flag)) {
                        curBtn.closeSwitch();
                        initMyApplist();
                    }
                    break;

            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.moreapp_activity, container,false);
        activity = getActivity();
        lv_applist = (ListView) rootView.findViewById(R.id.lv_applist);
        myAdapter = new MyAdapter();
        lv_applist.setAdapter(myAdapter);
        initMyApplist();
        return rootView;
    }


    // 读取用户已添加的应用列表
    private void initMyApplist() {
        // The host is refreshed here together with the saved list, so remote icon URLs built in
        // getView use the current LIFE_DOMAIN value.
        HOST = ServiceConfiguration
                .getConfguration(getActivity(), "LIFE_DOMAIN");
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(activity);
        // A missing preference keeps the previous haslist, which starts empty, so every switch
        // then starts closed.
        String myapplist = settings.getString("myapplist", null);
        if (myapplist != null) {
            haslist = JSONArray.parseArray(myapplist);
        }

    }

    // 用applist初始化appMap
    private void initAppData(JSONArray applist) {
        // Returns on null input before applist is reassigned, so the previous list stays in place.
        JSONArray arr = new JSONArray();
        if (applist == null) {
            return;
        }
        for (int i = 0; i < applist.size(); i++) {
            JSONObject obj = applist.getJSONObject(i);
            String iconAndroid = obj.getString("iconAndroid");
            String classNameAndroid = obj.getString("classNameAndroid");
            // Entries lacking an Android icon or class name are skipped, including those holding
            // the literal string "null". For example, of three entries where one has iconAndroid
            // "", only two reach applist and appMap.
            if (iconAndroid == null || "null".equals(iconAndroid)
                    || "".equals(iconAndroid)) {
                continue;
            }
            if (classNameAndroid == null || "null".equals(classNameAndroid)
                    || "".equals(classNameAndroid)) {
                continue;
            }
            obj.getString("appName");
            String uuid = obj.getString("uuid");
            arr.add(obj);
            appMap.put(uuid, uuid);
        }
        MoreAppActivity.this.applist = arr;

    }

    // 自定义图标转换
    public int convertNameToImg(String name) {
        Integer _img = 0;
        Class cl = R.drawable.class;
        Field[] field = cl.getDeclaredFields();
        for (Field f : field) {
            String dbimg = f.getName();
            if (dbimg.equals(name)) {
                try {
                    // For a static field the object argument of Field.get is ignored, so passing
                    // the class works.
                    _img = (Integer) f.get(cl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return _img;
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return applist.size();
        }

        @Override
        public Object getItem(int position) {
            return applist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = View.inflate(activity,
                    R.layout.moreapp_item, null);
            ImageView icon = (ImageView) v.findViewById(R.id.iv_appicon);
            TextView appdesc = (TextView) v.findViewById(R.id.tv_appdesc);
            final EaseSwitchButton appbtn = (EaseSwitchButton) v
                    .findViewById(R.id.bt_appbtn);
            JSONObject ele = applist.getJSONObject(position);
            Integer img = convertNameToImg(ele.getString("iconAndroid"));
            // For example, an iconAndroid value that names a drawable field loads that resource.
            // An unmatched value such as "img/a.png" is loaded by Glide from HOST + "img/a.png".
            if (img == 0) {
                Glide.with(MoreAppActivity.this).load(HOST + ele.getString("iconAndroid"))
                        .into(icon);
            } else {
                Glide.with(MoreAppActivity.this).load(img).into(icon);
            }

            appbtn.setUuid(ele.getString("uuid"));
            appdesc.setText(ele.getString("appName"));
            appbtn.setTag(ele);
            boolean isHas = false;
            // Linear scan over the saved list: the switch opens if any saved entry has this row's
            // uuid.
            for (int i = 0; i < haslist.size(); i++) {
                JSONObject haseapp = haslist.getJSONObject(i);
                if (haseapp.getString("uuid").equals(ele.getString("uuid"))) {
                    isHas = true;
                }
            }
            if (isHas) {
                appbtn.openSwitch();

            } else {
                appbtn.closeSwitch();
            }
            appbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the tapped switch and its uuid for mHandler. The switch flips at
                    // once; a later reply with flag "Y" only confirms it.
                    curBtn = (EaseSwitchButton) v;
                    JSONObject json = (JSONObject) curBtn.getTag();
                    curapp = appbtn.getUuid();
                    // The current switch state picks the action. An open switch means the app is
                    // owned, so it is deleted, and only the delete call also receives the row's
                    // JSON from the tag. A closed switch means the app is added.
                    if (curBtn.isSwitchOpen()) {
                        // 关闭,删除
                        new UserAppManager(activity).deleteApp(mHandler,
                                Constant.getCurrentUserJid(activity), appMap.get(curapp), json);
                        curBtn.closeSwitch();
                    } else {
                        // 打开,添加
                        new UserAppManager(activity).addApp(mHandler,
                                Constant.getCurrentUserJid(activity), appMap.get(curapp));
                        curBtn.openSwitch();
                    }
                }
            });
            return v;
        }

    }
}
