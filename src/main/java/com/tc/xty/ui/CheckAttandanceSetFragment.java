/*
 * Shows and saves one user's attendance settings: automatic sign-in, on-duty and off-duty
 * reminders with lead times of 5 to 60 minutes, and whether location is shown. onCreateView binds
 * the switches and pickers, then initData fills them from values stored locally under keys
 * prefixed with the current user's jid. If no auto-sign value is stored, initData shows defaults
 * and queries the server through CheckAttandanceManage. Clicks on the reminder switches only
 * change the screen, while the auto-sign and location switches act at once. Save sends the current
 * state to the server, and mHandler writes local storage only after a successful reply (what 201)
 * or applies and stores queried settings (what 202).
 */
package com.tc.xty.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.jl.jlgtpt.R;
import com.tc.xty.utils.CheckAttandanceManage;
import com.tc.xty.utils.Constant;
import com.tc.xty.widget.CustomNumberPicker;
import com.tc.xty.widget.EaseSwitchButton;
import com.xt.xtbaselib.utils.L;

import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so a single onClick handles the four switches and the save
 * button by checking the view id.
 */
public class CheckAttandanceSetFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * 是否开启自动考勤以及上下班提醒开关
	 */
	private EaseSwitchButton mIsAutoSignSwitcher, mIsRemindOnDutySwitcher,
			mIsRemindOffDutySwitcher, mIsShowLocationSwitcher;

	/**
	 * 保存设置（按钮）
	 */
	private Button mCheckSetSaveBtn;

	/**
	 * 上下班提醒时间选择控键
	 */
	private CustomNumberPicker mRemindOnMinutePicker, mRemindOffMinutePicker;

	/**
	 * Every view is bound and every listener attached before initData runs, because initData sets
	 * values on these fields directly.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.h_check_attandance_set_fragment,
				container, false);

		mIsAutoSignSwitcher = (EaseSwitchButton) view
				.findViewById(R.id.isAutoSwitcher);
		mIsRemindOnDutySwitcher = (EaseSwitchButton) view
				.findViewById(R.id.isRemindOnDutySwitcher);
		mIsRemindOffDutySwitcher = (EaseSwitchButton) view
				.findViewById(R.id.isRemindOffDutySwitcher);
		mIsShowLocationSwitcher = (EaseSwitchButton) view
				.findViewById(R.id.isShowLocationSwitcher);
		mCheckSetSaveBtn = (Button) view.findViewById(R.id.btn_checkSetSave);

		mRemindOnMinutePicker = (CustomNumberPicker) view
				.findViewById(R.id.remindOnMinitePicker);
		// Both pickers share one listener, which tells them apart by view id.
		mRemindOnMinutePicker
				.setOnValueChangedListener(minutePickerValueChangedListener);
		mRemindOffMinutePicker = (CustomNumberPicker) view
				.findViewById(R.id.remindOffMinitePicker);
		mRemindOffMinutePicker
				.setOnValueChangedListener(minutePickerValueChangedListener);

		mCheckSetSaveBtn.setOnClickListener(this);
		mIsRemindOffDutySwitcher.setOnClickListener(this);
		mIsAutoSignSwitcher.setOnClickListener(this);
		mIsRemindOnDutySwitcher.setOnClickListener(this);
		mIsShowLocationSwitcher.setOnClickListener(this);

		initData();
		return view;
	}

	/**
	 * 初始化本地保存数据
	 */
	private void initData() {
		// Each stored key is the jid plus a suffix, so settings are kept per user; for example,
		// jid "u1" reads "u1_isAutoSign".
		String currentUserJid = Constant.getCurrentUserJid(getActivity());
		String isAutoSign = Constant.queryLocalStoredValue(getActivity(),
				currentUserJid + "_isAutoSign");
		String isRemindOnDuty = Constant.queryLocalStoredValue(getActivity(),
				currentUserJid + "_isRemindOnDuty");
		String isRemindOffDuty = Constant.queryLocalStoredValue(getActivity(),
				currentUserJid + "_isRemindOffDuty");
		String remindOnDuty = Constant.queryLocalStoredValue(getActivity(),
				currentUserJid + "_remindOnDuty");
		String remindOffDuty = Constant.queryLocalStoredValue(getActivity(),
				currentUserJid + "_remindOffDuty");
		String showLocation = Constant.queryLocalStoredValue(getActivity(),
				currentUserJid + "_showLocation");

		// Location display is read apart from the other settings and opens only for the exact
		// string "1"; null or any other value closes it.
		if (showLocation != null && showLocation.equals("1")) {
			mIsShowLocationSwitcher.openSwitch();
		} else {
			mIsShowLocationSwitcher.closeSwitch();
		}

		// 本地无设置时先显示默认值，再向服务器查询
		if (isAutoSign == null) {
			// The 5..60 minute range is set before the values, so the defaults 30 and 5 fall
			// inside it.
			mRemindOnMinutePicker.setMaxValue(60);
			mRemindOnMinutePicker.setMinValue(5);
			mRemindOffMinutePicker.setMaxValue(60);
			mRemindOffMinutePicker.setMinValue(5);
			mRemindOnMinutePicker.setValue(30);
			mRemindOffMinutePicker.setValue(5);// 下班默认提前5分钟

			// All three switches start closed. They stay closed unless the 202 branch of mHandler
			// receives server values that open them.
			mIsAutoSignSwitcher.closeSwitch();
			mIsRemindOnDutySwitcher.closeSwitch();
			mIsRemindOffDutySwitcher.closeSwitch();

			// mHandler is passed so the reply reaches this fragment. Nothing is stored locally
			// until a 201 or 202 reply succeeds, so this branch runs again on each creation until
			// then.
			CheckAttandanceManage manage = new CheckAttandanceManage(
					getActivity());
			JSONObject param = new JSONObject();
			try {
				param.put("empNo", currentUserJid);
				// 查询自定义考勤设置
				manage.queryCheckCustomSet(mHandler, param);
			} catch (Exception e) {
				// A failure is only logged, and the defaults stay on screen.
				L.e(e);
			}

		} else {

			// The stored branch sets the same range so that stored minute values fit inside it.
			mRemindOnMinutePicker.setMaxValue(60);
			mRemindOnMinutePicker.setMinValue(5);
			mRemindOffMinutePicker.setMaxValue(60);
			mRemindOffMinutePicker.setMinValue(5);

			// A switch opens only for the stored string "1", which matches the String.valueOf(int)
			// values the handler writes.
			if (isAutoSign != null && isAutoSign.equals("1")) {
				mIsAutoSignSwitcher.openSwitch();
			} else {
				mIsAutoSignSwitcher.closeSwitch();
			}

			if (isRemindOnDuty != null && isRemindOnDuty.equals("1")) {
				mIsRemindOnDutySwitcher.openSwitch();
			} else {
				mIsRemindOnDutySwitcher.closeSwitch();
			}

			if (isRemindOffDuty != null && isRemindOffDuty.equals("1")) {
				mIsRemindOffDutySwitcher.openSwitch();
			} else {
				mIsRemindOffDutySwitcher.closeSwitch();
			}

			// The handler saves minutes as decimal strings, so "30" parses back to 30.
			mRemindOnMinutePicker.setValue(Integer.parseInt(remindOnDuty));
			mRemindOffMinutePicker.setValue(Integer.parseInt(remindOffDuty));

		}

	}

	/**
	 * 数字选择器
	 */
	private NumberPicker.OnValueChangeListener minutePickerValueChangedListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

			// Only changes on the on-duty picker are logged. Changes on the off-duty picker do
			// nothing here, and both values are read only when saving.
			switch (picker.getId()) {
			case R.id.remindOnMinitePicker:
				L.i("oldVal===" + oldVal);
				L.i("newVal===" + newVal);
				return;
			}
		}
	};

	/**
	 * The two reminder switches only flip on screen. Their state reaches the server and local
	 * storage only through save and its 201 reply.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.isRemindOffDutySwitcher) // 下班提醒开关
		{
			if (mIsRemindOffDutySwitcher.isSwitchOpen()) {
				mIsRemindOffDutySwitcher.closeSwitch();
			} else {
				mIsRemindOffDutySwitcher.openSwitch();
			}

		} else if (view.getId() == R.id.isRemindOnDutySwitcher) // 上班提醒开关
		{

			if (mIsRemindOnDutySwitcher.isSwitchOpen()) {
				mIsRemindOnDutySwitcher.closeSwitch();
			} else {
				mIsRemindOnDutySwitcher.openSwitch();
			}

		} else if (view.getId() == R.id.isAutoSwitcher) // 自动考勤开关
		{
			// The auto-sign switch acts at once: closing it stops the service for action
			// xt.CHECKAUTOSIGN_SERVICE and opening it starts that service, with the intent limited
			// to package com.jl.jlgtpt.
			if (mIsAutoSignSwitcher.isSwitchOpen()) {
				mIsAutoSignSwitcher.closeSwitch();
				final Intent intent = new Intent();
				intent.setAction("xt.CHECKAUTOSIGN_SERVICE");
				intent.setPackage("com.jl.jlgtpt");
				getActivity().stopService(intent);
			} else {
				mIsAutoSignSwitcher.openSwitch();
				final Intent intent = new Intent();
				intent.setAction("xt.CHECKAUTOSIGN_SERVICE");
				intent.setPackage("com.jl.jlgtpt");
				getActivity().startService(intent);
			}

		} else if (view.getId() == R.id.btn_checkSetSave) // 保存设置
		{

			// Builds {customSet:{compId, checkPersonNo, checkPersonName, the three flags,
			// remindOffDuty, remindOnDuty}}. For example, auto-sign on with pickers at 30 and 5
			// sends isAutoSign 1, remindOnDuty 30 and remindOffDuty 5.
			CheckAttandanceManage manage = new CheckAttandanceManage(
					getActivity());
			JSONObject param = new JSONObject();
			try {

				param.put("compId",
						Constant.getCurrentUserCompId(getActivity()));
				param.put("checkPersonNo",
						Constant.getCurrentUserJid(getActivity()));
				param.put("checkPersonName",
						Constant.getCurrentUserName(getActivity()));
				int autoSign = mIsAutoSignSwitcher.isSwitchOpen() ? 1 : 0;
				int remindOn = mIsRemindOnDutySwitcher.isSwitchOpen() ? 1 : 0;
				int remindOff = mIsRemindOffDutySwitcher.isSwitchOpen() ? 1 : 0;

				param.put("isAutoSign", autoSign);
				param.put("isRemindOnDuty", remindOn);
				param.put("isRemindOffDuty", remindOff);

				param.put("remindOffDuty", mRemindOffMinutePicker.getValue());
				param.put("remindOnDuty", mRemindOnMinutePicker.getValue());
				JSONObject params = new JSONObject();
				params.put("customSet", param);

				manage.saveCheckCustomSet(mHandler, params);
			} catch (Exception e) {

				// If building the request fails, the failure is only logged and nothing is sent.
				L.e(e);
			}
		} else if (view.getId() == R.id.isShowLocationSwitcher) {
			// Show-location is kept only locally: it is saved at once and never included in the
			// save request.
			String userJid = Constant.getCurrentUserJid(getActivity());
			if (mIsShowLocationSwitcher.isSwitchOpen()) {

				mIsShowLocationSwitcher.closeSwitch();
				Constant.saveUserCheckInfo(getActivity(), userJid
						+ "_showLocation", "0");
			} else {
				mIsShowLocationSwitcher.openSwitch();
				Constant.saveUserCheckInfo(getActivity(), userJid
						+ "_showLocation", "1");
			}

		}

	}

	/**
	 * Built with the no-argument constructor, so it handles messages on the Looper of the thread
	 * that creates the fragment. msg.obj is parsed as JSON text carrying a boolean "success".
	 */
	final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			try {
				// 201 answers the save request. The local values are read from the controls when
				// the reply arrives, not taken from the request that was sent.
				if (msg.what == 201) // 保存设置
				{
					JSONObject obj = new JSONObject(msg.obj.toString());
					boolean isSuccess = obj.getBoolean("success");
					if (isSuccess) {
						String userJid = Constant
								.getCurrentUserJid(getActivity());
						int isAutoSign = mIsAutoSignSwitcher.isSwitchOpen() ? 1
								: 0;
						int isRemindOnDuty = mIsRemindOnDutySwitcher
								.isSwitchOpen() ? 1 : 0;
						int isRemindOffDuty = mIsRemindOffDutySwitcher
								.isSwitchOpen() ? 1 : 0;

						Constant.saveUserCheckInfo(getActivity(), userJid
								+ "_isAutoSign", String.valueOf(isAutoSign));
						Constant.saveUserCheckInfo(getActivity(), userJid
								+ "_isRemindOnDuty",
								String.valueOf(isRemindOnDuty));
						Constant.saveUserCheckInfo(getActivity(), userJid
								+ "_isRemindOffDuty",
								String.valueOf(isRemindOffDuty));

						Constant.saveUserCheckInfo(getActivity(), userJid
								+ "_remindOnDuty", String.valueOf(mRemindOnMinutePicker.getValue()));
						Constant.saveUserCheckInfo(getActivity(), userJid
								+ "_remindOffDuty", String.valueOf(mRemindOffMinutePicker.getValue()));

						// Every successful save resets these four work flags to "N".
						Constant.saveUserCheckInfo(getActivity(), userJid
								+ "_workStartAFlag", "N");
						Constant.saveUserCheckInfo(getActivity(), userJid
								+ "_workStartPFlag", "N");
						Constant.saveUserCheckInfo(getActivity(), userJid
								+ "_workEndAFlag", "N");
						Constant.saveUserCheckInfo(getActivity(), userJid
								+ "_workEndPFlag", "N");
						Toast.makeText(getActivity(), "保存成功！",
								Toast.LENGTH_SHORT).show();
					} else {
						// Shown when "success" is false; a reply that cannot be parsed reaches the
						// outer catch instead.
						Toast.makeText(getActivity(), "保存失败，检查网络是否通畅，稍后再试！",
								Toast.LENGTH_SHORT).show();

					}
				}else if (msg.what == 202){ // 获取考勤设置数据
					// 202 answers the initData query. values.customSet supplies the five fields
					// the save sends, which are applied to the controls and then stored, so the
					// next initData takes the stored branch.
					try {
						JSONObject obj = new JSONObject(msg.obj.toString());
						boolean isSuccess = obj.getBoolean("success");
						if (isSuccess ) {
							String userJid = Constant
									.getCurrentUserJid(getActivity());
							JSONObject value = obj.getJSONObject("values").getJSONObject("customSet");
							int isAutoSign = value.getInt("isAutoSign");
							int isRemindOnDuty = value.getInt("isRemindOnDuty");
							int isRemindOffDuty = value.getInt("isRemindOffDuty");
							int remindOnDuty = value.getInt("remindOnDuty");
							int remindOffDuty = value.getInt("remindOffDuty");

							// The int is compared as text, so only 1 opens a switch and 0 or any
							// other number closes it.
							if (String.valueOf(isAutoSign).equals("1")) {
								mIsAutoSignSwitcher.openSwitch();
							} else {
								mIsAutoSignSwitcher.closeSwitch();
							}

							if (String.valueOf(isRemindOnDuty).equals("1")) {
								mIsRemindOnDutySwitcher.openSwitch();
							} else {
								mIsRemindOnDutySwitcher.closeSwitch();
							}

							if (String.valueOf(isRemindOffDuty).equals("1")) {
								mIsRemindOffDutySwitcher.openSwitch();
							} else {
								mIsRemindOffDutySwitcher.closeSwitch();
							}


							mRemindOnMinutePicker.setValue(remindOnDuty);
							mRemindOffMinutePicker.setValue(remindOffDuty);


							Constant.saveUserCheckInfo(getActivity(), userJid
									+ "_isAutoSign", String.valueOf(isAutoSign));
							Constant.saveUserCheckInfo(getActivity(), userJid
									+ "_isRemindOnDuty",
									String.valueOf(isRemindOnDuty));
							Constant.saveUserCheckInfo(getActivity(), userJid
									+ "_isRemindOffDuty",
									String.valueOf(isRemindOffDuty));

							Constant.saveUserCheckInfo(getActivity(), userJid
									+ "_remindOnDuty", String.valueOf(remindOnDuty));
							Constant.saveUserCheckInfo(getActivity(), userJid
									+ "_remindOffDuty", String.valueOf(remindOffDuty));

						}
					} catch (Exception e) {
						// A missing key or malformed reply is logged, and the controls keep
						// whatever was already applied.
						L.e(e);
					}
				}
			} catch (Exception e) {
				// Catches failures in the 201 branch, such as a reply that cannot be parsed.
				L.e("考勤设置Handler异常", e);
			}

		}
	};

}
