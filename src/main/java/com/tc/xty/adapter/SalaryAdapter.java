/*
 * Shows salary rows as key-value maps, where any row also found in splitData is drawn as a
 * non-clickable section header instead of a detail line. Each row is read for "itemTitle" and
 * "itemDetail", and a fresh view is inflated on every call. There are three layouts: header,
 * normal detail, and a third layout for rows whose detail is empty.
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
import java.util.Map;

public class SalaryAdapter extends BaseAdapter {
	private List<Map<String, String>> listData = null;
	private List<Map<String, String>> splitData = null;
	private LayoutInflater mInflater = null;

	public SalaryAdapter(Context context, List<Map<String, String>> listData,
			List<Map<String, String>> splitData) {
		this.mInflater = LayoutInflater.from(context);
		this.listData = listData;
		this.splitData = splitData;
	}

	@Override
	public int getCount() {
		return this.listData.size();
	}

	@Override
	public Object getItem(int position) {
		return this.listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 使得自定义的分割栏不可选状态
	 */
	@Override
	public boolean isEnabled(int position) {
		// List.contains uses Map.equals, so any row whose entries equal a separator map counts as
		// a separator, even if it is a different object.
		if (splitData.contains(listData.get(position))) {
			return false;
		} else {
			return super.isEnabled(position);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		String itemDetail = this.listData.get(position).get("itemDetail");
		String itemTitle = this.listData.get(position).get("itemTitle");
		if (splitData.contains(listData.get(position))) {
			// Separator rows show only the title.
			view = mInflater.inflate(R.layout.h_salary_list_items_tag, null);
		} else {
			view = mInflater.inflate(R.layout.h_salary_list_items, null);
			TextView tvItemDetail = (TextView) view
					.findViewById(R.id.itemDetail);
			tvItemDetail.setTextSize(12);
			// An empty detail swaps in the zhubukou layout. The detail view and its text size set
			// above are dropped, and the title is then looked up in the new layout.
			if (itemDetail.equals("")) {
				view = mInflater.inflate(R.layout.h_salary_list_zhubukou, null);
			} else {
				tvItemDetail.setText(itemDetail);
			}
		}

		TextView tvItemTitle = (TextView) view.findViewById(R.id.itemTitle);
		tvItemTitle.setTextSize(12);
		tvItemTitle.setText(itemTitle);

		return view;
	}
}
