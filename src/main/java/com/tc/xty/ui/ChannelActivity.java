package com.tc.xty.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jl.jlgtpt.R;
import com.tc.xty.utils.CheckAttandanceManage;
import com.tc.xty.utils.Constant;
import com.xt.xtbaselib.base.BaseActivity;
import com.xt.xtbaselib.utils.T;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道订阅：点“我的频道”中的一项退订，点“更多频道”中的一项订阅；返回时以 200 告诉资讯页是否有改动
 */
public class ChannelActivity extends BaseActivity {

    private ListView myList, moreList;
    private JSONArray myChannel, moreChannel;
    /** 已提交、等待服务端确认的订阅 */
    private JSONArray newMy, newMore;
    private boolean isChanged = false;

    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 201) {
                JSONObject reply = JSONObject.parseObject(msg.obj.toString());
                if (reply != null && reply.getBooleanValue("success")) {
                    myChannel = newMy;
                    moreChannel = newMore;
                    isChanged = true;
                    show();
                } else {
                    T.showShort(getContext(), "订阅失败！");
                }
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.channel_activity);
        myList = (ListView) findViewById(R.id.channel_my);
        moreList = (ListView) findViewById(R.id.channel_more);
        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                move(myChannel, moreChannel, position, false);
            }
        });
        moreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                move(moreChannel, myChannel, position, true);
            }
        });
    }

    @Override
    protected void initData() {
        myChannel = JSONArray.parseArray(getIntent().getStringExtra("myChannel"));
        moreChannel = JSONArray.parseArray(getIntent().getStringExtra("moreChannel"));
        show();
    }

    /**
     * 把 from 中的第 position 个频道移到 to 的末尾，并把新的订阅提交给服务端
     */
    private void move(JSONArray from, JSONArray to, int position, boolean subscribe) {
        JSONArray nextFrom = (JSONArray) from.clone();
        JSONArray nextTo = (JSONArray) to.clone();
        nextTo.add(nextFrom.remove(position));
        newMy = subscribe ? nextTo : nextFrom;
        newMore = subscribe ? nextFrom : nextTo;
        try {
            new CheckAttandanceManage(getContext()).manageSubscribe(mHandler, Constant.getCurrentUserJid(this),
                    new org.json.JSONArray(newMy.toJSONString()));
        } catch (org.json.JSONException e) {
            T.showShort(getContext(), "订阅失败！");
        }
    }

    private void show() {
        myList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names(myChannel)));
        moreList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names(moreChannel)));
    }

    private static List<String> names(JSONArray channels) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < channels.size(); i++) {
            names.add(channels.getJSONObject(i).getString("name"));
        }
        return names;
    }

    @Override
    public void finish() {
        setResult(200, new Intent().putExtra("isChanged", isChanged));
        super.finish();
    }

    @Override
    public void showPre(View view) {
    }

    @Override
    public void showNext(View view) {
    }
}
