/*
 * Shows User rows for a contact search, each with a name, a second line, an avatar and a checkbox.
 * The list reference is held as given and swapped by updateListView, and getView reuses rows
 * through a ViewHolder kept as the row's tag.
 */
package com.tc.xty.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jl.jlgtpt.R;
import com.tc.xty.domain.User;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.LoadUserAvatar;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchListAdapter extends BaseAdapter {
	private Context mContext;

	private static final String TAG = ContactSearchListAdapter.class.getSimpleName();
	private List<User> list;

	/**
	 * False unless the three-argument constructor sets it; when false, every row's checkbox is
	 * hidden.
	 */
	private boolean mShowCheckBox;

	public ContactSearchListAdapter(Context context, ArrayList<User> list) {
		this.mContext = context;
		this.list = list;
	}

	public ContactSearchListAdapter(Context context, ArrayList<User> list, boolean showCheckBox) {
		this.mContext = context;
		this.list = list;
		this.mShowCheckBox = showCheckBox;
	}

	/**
	 * Swaps in the new list without copying it and redraws; the list must not be null, because
	 * getCount reads its size.
	 */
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
		ViewHolder holder;
		User user = list.get(position);
		// New rows are inflated once and their views cached in the tag; reused rows take the
		// cached holder.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contact_search_list, null);
			holder.name = (TextView) convertView.findViewById(R.id.title);
			holder.phoneNumber = (TextView) convertView.findViewById(R.id.telphone_number);
			holder.avatar = (ImageView) convertView.findViewById(R.id.contact_avatar);
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(user.getName());
		// The checked state is set again for every row, so a reused row never keeps the previous
		// user's tick; uncheckable users get a disabled box.
		holder.checkbox.setChecked(user.isChecked());
		if (!mShowCheckBox) {
			holder.checkbox.setVisibility(View.GONE);
		}
		if (user.isUnCheckAble()) {
			holder.checkbox.setEnabled(false);
		} else {
			holder.checkbox.setEnabled(true);
		}

		// The second line shows the mobile number when it is non-null and non-empty, otherwise the
		// post name.
		if (user.getMobile() != null && !user.getMobile().equals("")) {
			holder.phoneNumber.setText(user.getMobile());
		} else {
			holder.phoneNumber.setText(user.getPostName());
		}

		// Users without a jid get the default contact image; for the others the avatar is loaded
		// by jid and set on this row's ImageView when the callback delivers the bitmap.
		if (user.getJid() == null) {
			holder.avatar.setImageResource(R.drawable.contact_list_normal);
		} else {
			new LoadUserAvatar(mContext, Constant.AVATAR).loadAvatar(holder.avatar, user.getJid(), new LoadUserAvatar.AvatarDownloadCallBack() {

				@Override
				public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
					imageView.setImageBitmap(bitmap);
				}
			});
		}
		return convertView;
	}

	static final class ViewHolder {
		TextView name;
		TextView phoneNumber;
		ImageView avatar;
		CheckBox checkbox;

	}
}
