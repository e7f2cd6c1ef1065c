/*
 * Lists schedule items as one text line each, made from the time part of the "start" field and the
 * "title", with the item's uuid in a second text view. The list is held by reference and can be
 * swapped with setContentList. The flage flag given at construction reveals the open_add view on
 * bound rows.
 */
package com.tc.xty.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jl.jlgtpt.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanAdapter extends BaseAdapter {
    /**
     * When true, getView makes the open_add view visible.
     */
    private boolean flage = false;
    private List<JSONObject> contentList = null;
    private Context context = null;

    public PlanAdapter(List<JSONObject> contentList, Context context, boolean flage) {
        this.contentList = contentList;
        this.context = context;
        this.flage = flage;
    }

    /**
     * Only replaces the reference. The caller must call notifyDataSetChanged for the list view to
     * redraw.
     */
    public void setContentList(List<JSONObject> contentList) {
        this.contentList = contentList;
    }

    @Override
    public int getCount() {
        return this.contentList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.contentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView == null) {
            view = LayoutInflater.from(this.context).inflate(
                    R.layout.item_plan, null);
        } else {
            view = convertView;
        }
        TextView txtView = (TextView) view
                .findViewById(R.id.item_plan);
        TextView uuidView = (TextView) view.findViewById(R.id.item_plan_id);
        try {
            // Takes characters 11 to 15 of "start". For a value laid out as yyyy-MM-dd HH:mm:ss,
            // that is HH:mm. A shorter string throws StringIndexOutOfBoundsException, which the
            // JSONException catch does not handle.
            txtView.setText(this.contentList.get(position).getString("start")
                    .substring(11, 16)
                    + " "
                    + this.contentList.get(position).getString("title"));
            uuidView.setText(this.contentList.get(position).getString("uuid"));
            if (this.flage) {
                View addView = view.findViewById(R.id.open_add);
                addView.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return view;
    }

}
