/*
 * Binds a list of JSON report rows to item_daily_list views and reuses inflated views through a
 * tag-held ViewHolder. The userNo given at construction sets the mode: when it equals the current
 * user's id (DailyActivity's own list), each row shows the local user's name and avatar and may
 * show the edit icon. With an empty userNo (DailyOtherActivity), each row uses its own member
 * fields and the icon stays hidden.
 */
package com.tc.xty.summaryDaily;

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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DailyListAdapter extends BaseAdapter {

    private Context mContext;
    private LoadUserAvatar avatarLoader;
    private String userNo = "";
    /**
     * Holds the caller's list itself, so appends made by the caller appear after
     * notifyDataSetChanged.
     */
    private List<Object> list = null;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    public DailyListAdapter(Context mContext, List<Object> list, String userNo) {
        this.mContext = mContext;
        this.list = list;
        avatarLoader = new LoadUserAvatar(mContext, Constant.AVATAR);
        this.userNo = userNo;
    }

    /**
     * Swaps in a different list and redraws; later changes to the old list no longer affect the
     * view.
     */
    public void updateListView(List<Object> list) {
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
        // Uses the position as the id, since rows carry no id the adapter relies on.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        // Inflates and looks up child views only for a new row; a recycled view reuses the holder
        // saved in its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_daily_list, null);
            viewHolder.tvUser = (TextView) convertView
                    .findViewById(R.id.daily_user);
            viewHolder.tvCont = (TextView) convertView
                    .findViewById(R.id.daily_cont);
            viewHolder.avatar = (ImageView) convertView
                    .findViewById(R.id.daily_avatar);
            viewHolder.tvdate = (TextView) convertView
                    .findViewById(R.id.daily_date);
            viewHolder.dailyLayout = (LinearLayout) convertView.findViewById(R.id.daily_layout);
            viewHolder.open = (ImageView) convertView.findViewById(R.id.daily_open);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Each element must be a JSONObject; other types fail this cast, which sits outside the
        // try block.
        JSONObject map = (JSONObject) list.get(position);

        try {
            String userId = map.getString("member");
            String userName = map.getString("memberName");
            // Own-list mode: the name and avatar id come from the local user instead of the row's
            // member fields.
            if (userNo.equals(Constant.getCurrentUserJid(mContext))) {
                userId = userNo;
                userName = Constant.getCurrentUserName(mContext);
            }
            viewHolder.tvUser.setText(userName);
            // A null description shows placeholder text instead of an empty row.
            viewHolder.tvCont.setText(map.getString("descript") == null ? "无日报内容" : map.getString("descript"));
            String date = map.getString("recordDate");
            viewHolder.tvdate.setText(date);
            // Same editable rule as DailyActivity's item click (no content, or dated today), and
            // also limited to own-list mode, so the icon matches the rows that respond to a tap.
            if (((map.getString("descript") == null) || (format.format(new Date()).equals(date))) && (userNo.equals(Constant.getCurrentUserJid(mContext)))) {
                    viewHolder.open.setVisibility(View.VISIBLE);
            } else {
                viewHolder.open.setVisibility(View.GONE);
            }
                // Avatar loading is keyed by userId and finishes through the callback, which sets
                // the bitmap on the ImageView that is passed back.
                avatarLoader.loadAvatar(viewHolder.avatar, userId, new LoadUserAvatar.AvatarDownloadCallBack() {
                        @Override
                        public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
                        imageView.setImageBitmap(bitmap);
                        }
                        });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Caches the row's child views so each getView call skips the findViewById lookups.
     */
    static final class ViewHolder {
        TextView tvUser;
        TextView tvCont;
        TextView tvdate;
        ImageView avatar;
        LinearLayout dailyLayout;
        ImageView open;
    }
}
