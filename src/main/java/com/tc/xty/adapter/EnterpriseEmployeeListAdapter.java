package com.tc.xty.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jl.jlgtpt.R;
import com.tc.xty.domain.User;

import java.util.List;

/**
 * 部门员工列表：姓名、职位、手机
 */
public class EnterpriseEmployeeListAdapter extends BaseAdapter {

    private Context mContext;
    private List<User> list;

    public EnterpriseEmployeeListAdapter(Context context, List<User> list) {
        this.mContext = context;
        this.list = list;
    }

    public void updateListView(List<User> list) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_enterprise_employee, parent, false);
        }
        User user = list.get(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(user.getName() + "  " + user.getPostName());
        ((TextView) convertView.findViewById(R.id.telphone_number)).setText(user.getMobile());
        return convertView;
    }
}
