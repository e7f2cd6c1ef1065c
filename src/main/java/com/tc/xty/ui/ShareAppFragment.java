/*
 * Shows a share screen with a back label that finishes the host activity and a button that opens
 * the system share chooser. The shared text is me_share_text formatted with the value that
 * ServiceConfiguration holds under IM_APK_FILE_URL.
 */
package com.tc.xty.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jl.jlgtpt.R;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.ServiceConfiguration;

public class ShareAppFragment extends Fragment {
	Context mContext;

	TextView mActionBack;

	Button share;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_share_app, container, false);
		
		// Kept for the configuration lookup in showShare.
		mContext= getActivity();
		
		mActionBack=(TextView) view.findViewById(R.id.action_back);
		share=(Button) view.findViewById(R.id.share);
		mActionBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
			
		});
		share.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				showShare();
			}
			
		});
		return view;
	}
	private void showShare() {
		// 用系统的分享面板分享下载地址
		Intent intent = new Intent(Intent.ACTION_SEND);
		// A plain-text type with EXTRA_TEXT lets any app that accepts plain text receive the
		// message.
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.me_share_text,
				ServiceConfiguration.getConfguration(mContext, Constant.IM_APK_FILE_URL)));
		// The chooser, titled with me_share, is shown on every tap rather than a remembered
		// default app.
		startActivity(Intent.createChooser(intent, getString(R.string.me_share)));
	}

}
