/*
 * Builds a grid of app launcher icons from a JSON app list kept in local storage, always followed
 * by one extra "more apps" tile. initApp fills img_text with one icon name per grid slot and fills
 * imgMap and classMap, both keyed by icon name; getView and the click listener then look each slot
 * up in these. Icons that match a bundled drawable are loaded locally, and all others are loaded
 * from the LIFE_DOMAIN host. Only the tile whose icon is icon_btn_gongwen starts a background
 * query that shows or hides its badge.
 */
package com.tc.xty.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.jl.jlgtpt.R;
import com.tc.xty.ui.MoreAppTabActivity;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.HrRopManager;
import com.tc.xty.utils.ServiceConfiguration;
import com.xt.xtbaselib.utils.L;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class MainPagerV2Adapter extends BaseAdapter {
    private Context mContext;
    private final static String TAG = MainPagerV2Adapter.class.getSimpleName();
    /* 应用列表 */
    private JSONArray appList;
    /**
     * Icon name for each grid slot. Slot i matches appList entry i, and the last slot always holds
     * the plus icon.
     */
    public String[] img_text = null;

    /**
     * Set to the badge of the gongwen tile once its query reply arrives. It is static, so other
     * code can reach that badge without holding the adapter.
     */
    public static TextView lateMsgNotify;
    TextView msgNotify;
    /**
     * Maps icon name to the label shown under it. If two apps share an icon name, the later app's
     * label wins for both slots.
     */
    public Map<String, String> imgMap = new HashMap<String, String>();
    /**
     * Maps icon name to the fully qualified Activity class that the click listener starts.
     */
    public Map<String, String> classMap = new HashMap<String, String>();

    /**
     * Prefix joined to an icon name when no local drawable has that name, giving the remote image
     * URL.
     */
    private String HOST = "";

    public MainPagerV2Adapter(Context mContext) {
        this.mContext = mContext;
        HOST = ServiceConfiguration.getConfguration(mContext, "LIFE_DOMAIN");
        initApp();
    }

    /**
     * 初始化应用
     */
    private void initApp() {
        // Reads the stored JSON text of the user's app list. If nothing parses, appList is null
        // and only the plus tile is shown.
        String appS = Constant.queryLocalStoredValue(mContext, "myapplist");
        try {
            int index = 0;
            appList = JSONArray.parseArray(appS);
            if (appList != null) {
                // One extra slot is kept for the plus tile. For example, 3 apps give a length of
                // 4, with the plus at index 3.
                img_text = new String[appList.size() + 1];
                for (int i = 0; i < appList.size(); i++) {
                    JSONObject obj = appList.getJSONObject(i);
                    String appName = obj.getString("appName");
                    String iconName = obj.getString("iconAndroid");
                    String className = obj.getString("classNameAndroid");
                    imgMap.put(iconName, appName);
                    classMap.put(iconName, className);
                    img_text[i] = iconName;
                    // After the loop, index equals appList.size(), so the plus tile lands in the
                    // spare last slot.
                    index++;
                }
            } else {
                img_text = new String[1];
            }

            imgMap.put("em_roominfo_add_btn_pressed", "更多应用");
            img_text[index] = "em_roominfo_add_btn_pressed";
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "initApp应用类名反射出错：" + e.getMessage());
        }

    }

    @Override
    public int getCount() {
        // App count plus the plus tile.
        return img_text.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the app entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.main_pager_icon_item, parent, false);
        }
        TextView txt = (TextView) convertView.findViewById(R.id.tv_item);
        ImageView img = (ImageView) convertView.findViewById(R.id.msg_icon);
        // Replaced on every call, so this field only holds the badge of the most recently bound
        // row.
        msgNotify = (TextView) convertView.findViewById(R.id.msg_notify);
        // The badge starts hidden on each bind, so a recycled view does not keep a badge from a
        // previous row; checkMsgNotify may show it again later.
        msgNotify.setVisibility(View.INVISIBLE);
        Integer imgId = convertNameToImg(img_text[position]);

        // A non-zero id means a bundled drawable has this name. Zero means none does, so the name
        // is treated as a path under HOST.
        if (imgId != 0) {
            Glide.with(mContext).load(imgId).into(img);
        } else {
            Glide.with(mContext).load(HOST + img_text[position]).into(img);
        }
        txt.setText(imgMap.get(img_text[position]));
        // A new listener is set on each bind, so a recycled view always opens the app for its
        // current position.
        img.setOnClickListener(new OnClickListenerImpl(position));

        checkMsgNotify(convertNameToImg(img_text[position]), msgNotify);

        return convertView;
    }

    /**
     * Scans every static field of R.drawable by reflection and returns the id of the one whose
     * name equals imgName. It returns 0 when no field matches, including when imgName is null.
     */
    public int convertNameToImg(String imgName) {
        Integer imgId = 0;
        Field[] flds = R.drawable.class.getDeclaredFields();// 获取所有属性

        for (Field fld : flds) {
            if (fld.getName().equals(imgName)) {
                try {
                    // The drawable fields are static, so the object argument to get() is ignored.
                    imgId = (Integer) fld.get(R.drawable.class);
                    //如果属性名相同则取出imgId
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return imgId;
    }

    /**
     * 每个item的点击事件处理
     */
    private class OnClickListenerImpl implements View.OnClickListener {
        int position;

        public OnClickListenerImpl(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            try {
                // Reads the icon name at click time through the outer adapter, so the maps built
                // by initApp decide where the click goes.
                String imgName = MainPagerV2Adapter.this.img_text[position];
                String appName = MainPagerV2Adapter.this.imgMap.get(imgName);
                /* 点击加号触发事件 */
                if ("em_roominfo_add_btn_pressed".equals(imgName)) {
                    Intent moreAppIntent = new Intent(mContext, MoreAppTabActivity.class);
                    mContext.startActivity(moreAppIntent);
                    return;
                }
                String className = MainPagerV2Adapter.this.classMap.get(imgName);
                /**
                 * 已停用的旧版模块只给出提示
                 */
                if ("Welcome".equals(className)) {
                    Toast.makeText(mContext, "该版本已经停用，请到应用中选择新版邮箱！", Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                /* 构造意图，路由，存参数 */
                Intent intent = new Intent();
                // The same index is valid here because appList entries fill img_text slots in
                // order, and the plus tile has already returned above.
                JSONObject jsonObject = appList.getJSONObject(position);
                intent.putExtra("appName", appName);
                if (jsonObject != null) {
                    intent.putExtra("url", jsonObject.getString("urlDesc"));
                    intent.putExtra("compIdSelected",
                            jsonObject.getString("compId"));
                    intent.putExtra("uuid", jsonObject.getString("uuid"));
                    // loginUrl is passed only when it is present, not empty, and not the literal
                    // text "null".
                    if (jsonObject.getString("loginUrl") != null
                            && "".equals(jsonObject.getString("loginUrl")) == false
                            && "null".equals(jsonObject.getString("loginUrl")) == false) {
                        intent.putExtra("loginUrl",
                                jsonObject.getString("loginUrl"));
                    }
                }
                // The class name comes from the stored app list. If the Activity cannot be
                // started, the catch below shows the update prompt instead.
                intent.setClassName(mContext, className);
                mContext.startActivity(intent);
            } catch (Exception e) {
                L.e(e);
                Toast.makeText(mContext, "更新最新版本才可以使用！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void checkMsgNotify(int imgId, TextView msgNotify) {
        // Only the tile whose icon resolves to icon_btn_gongwen gets a badge query; every other
        // tile keeps its badge hidden.
        if (R.drawable.icon_btn_gongwen == imgId) {
            lateMsgNotify(mContext, msgNotify);
        }
    }

    public void lateMsgNotify(Context context, final TextView msgNotify) {

        // Created on the thread that runs getView, so the badge is changed on that thread. Each
        // bind of the gongwen tile creates a new handler and a new query.
        Handler msgNotifyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Only replies with this what code are handled. A non-empty "list" array shows the
                // badge, while a missing or empty one hides it with GONE.
                if (msg.what == 990018) {

                    org.json.JSONObject obj = (org.json.JSONObject) msg.obj;
                    org.json.JSONArray array = null;
                    try {
                        array = obj.getJSONArray("list");
                    } catch (org.json.JSONException e) {
                        e.printStackTrace();
                    }
                    if (array != null && array.length() > 0) {
                        msgNotify.setVisibility(View.VISIBLE);
                    } else {
                        msgNotify.setVisibility(View.GONE);
                    }
                    lateMsgNotify = msgNotify;
                }
            }
        };

        HrRopManager manager = new HrRopManager(mContext);
        // Passes the handler to HrRopManager.lateQuery; the badge changes only if a matching
        // message is later delivered to it.
        manager.lateQuery(msgNotifyHandler);
    }
}
