package com.tc.xty.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jl.jlgtpt.R;
import com.tc.xty.domain.EaseUser;

import java.util.List;

/**
 * 员工列表，每行由 resource 布局显示姓名（name）
 */
public class ContactAdapter extends ArrayAdapter<EaseUser> {

    private final int resource;

    public ContactAdapter(Context context, int resource, List<EaseUser> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(getItem(position).getNick());
        return convertView;
    }
}
