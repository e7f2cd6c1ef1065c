package com.tc.xty.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jl.jlgtpt.R;
import com.tc.xty.domain.Organization;

import java.util.List;

/**
 * 通讯录顶部的横向路径：每个组织一项，showArrow 时名称后带“>”
 */
public class HorizontalListViewAdapter extends BaseAdapter {

    private Context mContext;
    private List<Organization> list;
    private boolean showArrow;

    public HorizontalListViewAdapter(Context context, List<Organization> list, boolean showArrow) {
        this.mContext = context;
        this.list = list;
        this.showArrow = showArrow;
    }

    public void updateListView(List<Organization> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_org_path, parent, false);
        }
        String name = list.get(position).getName();
        ((TextView) convertView).setText(showArrow && position < list.size() - 1 ? name + " >" : name);
        return convertView;
    }
}
