package com.tc.xty.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jl.jlgtpt.R;

import java.util.List;

/**
 * 请假审批流程：每项一行，按顺序显示第几步审批
 */
public class VacationApprovalProcessAdapter extends BaseAdapter {
	private Activity activity;
	private List<Object> steps;

	public VacationApprovalProcessAdapter(Activity activity, List<Object> steps) {
		this.activity = activity;
		this.steps = steps;
	}

	@Override
	public int getCount() {
		return steps.size();
	}

	@Override
	public Object getItem(int position) {
		return steps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
		row.setPadding(12, 12, 12, 12);
		row.setText(activity.getString(R.string.hr_approval_step, position + 1));
		return row;
	}
}
