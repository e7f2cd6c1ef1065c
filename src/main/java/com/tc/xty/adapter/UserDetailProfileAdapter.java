/*
 * Shows contact fields. Each list entry is a string split on ";": the first part is the label and
 * the second is both the field type and the displayed value. Phone, landline and e-mail types get
 * a quick-action area with either a mail or a call icon, and other types hide it. updateListView
 * swaps in a new list and refreshes the view, and a null list counts as empty.
 */
package com.tc.xty.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jl.jlgtpt.R;

import java.util.List;

public class UserDetailProfileAdapter extends BaseAdapter {
    private static final String TAG = UserDetailProfileAdapter.class
            .getSimpleName();

    private List<String> list = null;

    private Context mContext;

    public UserDetailProfileAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.list = list;
    }

    public void updateListView(List<String> list) {
        this.list = list;
        // Replaces the list reference and asks the list view to rebind all rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the view can exist before data arrives.
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        if (list == null) {
            return null;
        }
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the child views found once per inflated row, so that recycled rows skip findViewById.
     */
    static final class ViewHolder {
        LinearLayout phoneQuickLink;
        TextView tvTitle;
        TextView tvPhoneNumber;
        ImageView ivEmail;
        ImageView ivPhone;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_user_profile, null);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
            holder.tvPhoneNumber = (TextView) convertView
                    .findViewById(R.id.telphone_number);
            holder.phoneQuickLink = (LinearLayout) convertView
                    .findViewById(R.id.phone_quick_link_linearl);
            holder.ivEmail = (ImageView) convertView
                    .findViewById(R.id.iv_email_send_img);
            holder.ivPhone = (ImageView) convertView
                    .findViewById(R.id.image_phone_call);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null entry leaves the recycled row showing its old content.
        if (list.get(position) != null) {
            Log.d(TAG, list.get(position).split(";")[0]);
            // Index 1 must exist; an entry without ";" throws ArrayIndexOutOfBoundsException. For
            // example, "Office;座机" gives type 座机, which shows the call icon.
            String type = list.get(position).split(";")[1];
            if ("手机".equals(type) || "座机".equals(type) || "E-mail".equals(type)) {
                holder.phoneQuickLink.setVisibility(View.VISIBLE);
                // "E-mail" shows the mail icon, phone types the call icon.
                if ("E-mail".equals(type)) {
                    holder.ivEmail.setVisibility(View.VISIBLE);
                    holder.ivPhone.setVisibility(View.GONE);
                } else {
                    holder.ivEmail.setVisibility(View.GONE);
                    holder.ivPhone.setVisibility(View.VISIBLE);
                }
            } else {
                // Every type other than the three above hides the whole quick-action area, so
                // neither icon shows.
                holder.phoneQuickLink.setVisibility(View.GONE);
            }
            // A label that is the literal text "null" is shown as a single space.
            holder.tvTitle.setText(list.get(position).split(";")[0].equals("null") == true ? " " : list
                    .get(position).split(";")[0]);
            // The second field is shown as the number text, which is the same value used above as
            // the type.
            holder.tvPhoneNumber.setText(list.get(position).split(";")[1]);
        }
        return convertView;
    }

}
