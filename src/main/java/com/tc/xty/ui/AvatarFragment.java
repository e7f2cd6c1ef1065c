package com.tc.xty.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jl.jlgtpt.R;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.LoadUserAvatar;

/**
 * 个人头像：整屏显示当前用户的头像
 */
public class AvatarFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_avatar, container, false);
		new LoadUserAvatar(getActivity(), Constant.AVATAR).loadImage((ImageView) view.findViewById(R.id.avatar_image),
				Constant.getCurrentUserJid(getActivity()));
		return view;
	}
}
