/*
 * Supplies rows for an Android list of tasks held as JSONObjects. It inflates item_task_list only
 * when no view is recycled and caches the row's views in a ViewHolder stored as the view's tag.
 * Each row shows the title, a summary line and the leader's avatar, which LoadUserAvatar fetches
 * and the callback places on the ImageView. updateListView replaces the data and triggers a
 * redraw.
 */
package com.tc.xty.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jl.jlgtpt.R;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.LoadUserAvatar;

import java.util.List;

public class TaskListAdapter extends BaseAdapter {
	private Context mContext; // 上下文
	private List<JSONObject> list = null; // 数据源
	/**
	 * Shared field reassigned on every getView call; it holds only the holder of the row currently
	 * being bound.
	 */
	ViewHolder viewHolder = null;
	private LoadUserAvatar avatarLoader;
    
    public TaskListAdapter(Context context, List<JSONObject> list) {
        this.mContext = context;
        this.list = list;
        avatarLoader = new LoadUserAvatar(context, Constant.AVATAR);
    }
    
    /**
     * Keeps the given list reference; later changes to that list appear only after another
     * notifyDataSetChanged.
     */
    public void updateListView(List<JSONObject> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }
    
	@Override
	public int getCount() {
		// A null list throws here, so callers must pass a non-null list.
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
	public View getView(int position, View view, ViewGroup viewGroup) {
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_task_list, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.task_title);
			viewHolder.tvCont = (TextView) view.findViewById(R.id.task_cont);
			viewHolder.avatar = (ImageView) view.findViewById(R.id.task_avatar);
			viewHolder.taskLayout = (LinearLayout) view.findViewById(R.id.task_layout);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		JSONObject task = list.get(position);
		try {
			viewHolder.tvTitle.setText(task.getString("title"));
			// Only the first 10 characters of completeTime are shown. A missing key or a shorter
			// value throws; the catch below then leaves the title just set, but the summary and
			// avatar still show what the recycled view last held.
			viewHolder.tvCont.setText(task.getString("leaderName") + " " + task.getString("completeRate") + "% " + task.getString("completeTime").substring(0, 10));
			avatarLoader.loadAvatar(viewHolder.avatar, task.getString("leader"), new LoadUserAvatar.AvatarDownloadCallBack() {
	                
				@Override
				public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
					// Sets the bitmap on the ImageView passed back to the callback rather than on
					// the shared viewHolder field, which may already point to another row by the
					// time the download finishes.
					imageView.setImageBitmap(bitmap);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}
	
	final static class ViewHolder {
	    TextView tvTitle; //标题
	    TextView tvCont; //状态描述
	    ImageView avatar;
	    LinearLayout taskLayout;
	}

}
