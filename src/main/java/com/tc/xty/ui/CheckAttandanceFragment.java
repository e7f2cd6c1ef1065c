/*
 * Runs the attendance clock-in screen. It shows the user's name, the date, a clock that ticks each
 * second, the work schedule and the address from a one-shot AMap location fix. initData starts the
 * ticker thread, asks CheckAttandanceManage for clock points and schedule info, and creates the
 * location client. Ticker ticks, location fixes and server replies all reach mHandler, which
 * updates the views and the shared fields mClockInfo and the schedule. The clock-in button uses
 * the latest geoLat/geoLng and mClockInfo. Regular staff are allowed only inside a clock point's
 * range, while field staff save a record tagged as location or wifi mode. onResume recreates the
 * client and starts a fix, and onStop destroys it.
 */
package com.tc.xty.ui;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.jl.jlgtpt.R;
import com.tc.xty.utils.CheckAttandanceManage;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.DialogUtil;
import com.tc.xty.utils.HrRopManager;
import com.tc.xty.utils.LocationUtil;
import com.tc.xty.widget.PositionDialog;
import com.xt.xtbaselib.utils.DateUtils;
import com.xt.xtbaselib.utils.L;

import java.util.Date;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own Runnable, so the ticker thread created in initData runs this object's
 * run method.
 */
public class CheckAttandanceFragment extends Fragment implements Runnable{

    TextView mActionBack;
    private TextView mCheckDataTv;
    private Button mImageBtn;
    private TextView mTimeTv;
    private TextView mserverTimeTv;
    private TextView mDateweekTv,mWorkTimeTv,mUserNameTv,mAddressTv;
    private static String TAG = CheckAttandanceFragment.class.getSimpleName();

    private ImageView mLocationIv,mCheckSetIv;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Overwritten by each location callback. A clock-in attempt before the first fix measures its
     * distance from (0, 0).
     */
    private Double geoLat = 0.0, geoLng = 0.0;
    private int imageId = R.drawable.icon_kaoqin;
    /**
     * Holds the "desc" extra of the latest location fix. It starts empty and keeps its old value
     * when a fix has no description.
     */
    private String mAddress = "";
    /**
     * Clock points from the server reply. Each entry carries clockNo, compId and a rangeList of
     * latitude, longitude and range objects. It stays null until that reply arrives.
     */
    private JSONArray mClockInfo;
    private Thread ticker;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view  =  inflater.inflate(R.layout.h_check_attandance_fragment,container,false);
        mImageBtn = view.findViewById(R.id.imageBtn_kaoqin);
        mUserNameTv = view.findViewById(R.id.userName_kaoqin);
        mAddressTv = view.findViewById(R.id.localAddress_kaoqin);
        mCheckDataTv = view.findViewById(R.id.tv_check_data);
        mActionBack = view.findViewById(R.id.action_back);
        mTimeTv = view.findViewById(R.id.timeKaoqin);
        mserverTimeTv = view.findViewById(R.id.serverTimeKaoqin);
        mDateweekTv = view.findViewById(R.id.dateWeekKaoqin);
        mCheckSetIv = view.findViewById(R.id.checkSet);
        mWorkTimeTv = view.findViewById(R.id.kaoqin_time);
        mLocationIv = view.findViewById(R.id.image_location_kaoqin);
        mActionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        mImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userJid = Constant.getCurrentUserJid(getActivity());
                String noGpsUser = Constant.isOutUser(getActivity());
                String compId = Constant.getCurrentUserTempCompId(getActivity());
                if(compId == null || "".equals(compId))
                    compId = "";
                //外勤员工不在打卡范围不进行限制
                if (noGpsUser.equals("N")) {
                    //判断是否在考勤范围
                    String clockNo = "";
                    // valid becomes true as soon as one range contains the user. min keeps the
                    // smallest distance seen so it can be reported when no range matches.
                    boolean valid = false;
                    // A min of 0.0 means no distance has been seen yet, so the first distance
                    // computed always replaces it.
                    double min = 0.0;
                    try {
                        // With no clock points loaded yet, the user is asked to retry instead of
                        // being rejected as out of range.
                        if(mClockInfo == null || mClockInfo.length() == 0){
                            Toast.makeText(getActivity(), "数据读取中... 再试一试！", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The outer loop walks the clock points and stops at the top of the next
                        // pass once a range has matched.
                        for (int index = 0; index < mClockInfo.length(); index++) {
                            if(valid == true) break;
                            JSONObject object = mClockInfo.getJSONObject(index);
                            JSONArray rangeList = object.getJSONArray("rangeList");
                            // Points without ranges are skipped before clockNo and compId are
                            // read, so they never overwrite the values sent to the server.
                            if(rangeList == null || rangeList.length() == 0)
                                continue;
                            // Read before the point's ranges are tested, so after a match these
                            // fields hold the matching point's values.
                            clockNo = object.getString("clockNo");
                            compId = object.getString("compId");
                            for(int j = 0; j < rangeList.length(); j++){
                                JSONObject rangeObj = rangeList.getJSONObject(j);
                                double lat = rangeObj.getDouble("latitude");
                                double lng = rangeObj.getDouble("longitude");
                                double range = rangeObj.getDouble("range");
                                // The user is inside when the distance minus the range is
                                // negative. For example, a distance of 80 with a range of 100
                                // gives -20, which is valid. A distance of 150 with a range of 100
                                // gives 50, which is not, and 150 becomes min if it is the
                                // smallest so far.
                                double dis = LocationUtil.DistanceOfTwoPoints(geoLat,geoLng, lat, lng);
                                if(min == 0.0 || min > dis)
                                    min = dis;
                                double result = dis - range;
                                if(result < 0.0){
                                    valid = true;
                                    break;
                                }
                            }
                        }
                    }catch(Exception ex){}
                    // A JSON lookup that throws ends the scan early, and valid keeps whatever it
                    // had reached by then.
                    if(valid == false){
                        Toast.makeText(getActivity(), "不在有效打卡范围内,离最近打卡点距离为" + String.valueOf(min) + " 米，打卡无效！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    HrRopManager hrRopManager = new HrRopManager(getActivity());
                    // Sends the matched clockNo and compId with the last fix's address, and the
                    // reply is delivered to mHandler.
                    hrRopManager.postCheckAttandanceData(mHandler, clockNo, userJid, mAddress, compId, "");
                }else {
                    // Field staff skip the range check entirely. The record carries the user, the
                    // company and the current coordinate.
                    JSONObject object = new JSONObject();
                    JSONObject record = new JSONObject();
                    try {
                        record.put("checkPersonName",Constant.getCurrentUserName(getActivity()));
                        record.put("checkPersonNo",userJid);
                        record.put("compId",Constant.getCurrentUserCompId(getActivity()));
                        record.put("compName", Constant.getCurrentUserCompanyName(getActivity()));
                        // The coordinate is written longitude first. For example, geoLng 120.1 and
                        // geoLat 30.2 give "120.1,30.2".
                        record.put("coordinate",String.valueOf(geoLng) + "," + String.valueOf(geoLat));
                        if(imageId == R.drawable.wifi){
                            record.put("checkStyle","02");
                            record.put("address",mAddressTv.getText());
                        } else {
                            record.put("checkStyle","01");
                            record.put("address",mAddress);
                        }
                        object.put("record",record);
                        CheckAttandanceManage manage = new CheckAttandanceManage(getActivity());
                        manage.saveRecordInfo(mHandler,object);
                    } catch (Exception e) {
                    }
                }
            }
        });
        mCheckDataTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CheckAttandanceDataActivity.class);
                startActivity(intent);
            }
        });
        // A long press on the address opens a dialog that copies its text.
        mAddressTv.setOnLongClickListener(contentLongClickListener);
        mCheckSetIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CheckAttandanceSetActivity.class);
                startActivity(intent);
            }
        });
        mLocationIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching to wifi destroys the location client, so no later fix replaces the
                // SSID in mAddressTv. Switching back only changes the icon and the flag, and the
                // client is created again at the next onResume.
                if(imageId == R.drawable.icon_kaoqin){
                    mLocationIv.setImageResource(R.drawable.wifi);
                    imageId = R.drawable.wifi;

                    stopAmap();
                    WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // Shows the SSID exactly as WifiManager returns it.
                    if(wifiInfo != null)
                        mAddressTv.setText(wifiInfo.getSSID());
                } else {
                    mLocationIv.setImageResource(R.drawable.icon_kaoqin);
                    imageId = R.drawable.icon_kaoqin;
                }
            }
        });
        initData();
        return view;
    }

    private void initData(){
        mUserNameTv.setText(Constant.getCurrentUserName(getActivity())+", 你好！");
        // EEEE adds the full weekday name after the date.
        mDateweekTv.setText(DateUtils.format(new Date(), "yyyy年MM月dd日 EEEE"));
        // Starts the clock ticker that runs run(); onDestroyView interrupts it.
        ticker = new Thread(this);
        ticker.start();
        CheckAttandanceManage manage = new CheckAttandanceManage(getActivity());
        String compId = Constant.getCurrentUserTempCompId(getActivity());
        // Falls back to the user's own company id when no temporary one is stored.
        if(compId == null || compId.equals(""))
            compId = Constant.getCurrentUserCompId(getActivity());
        // Both replies are parsed in mHandler: the clock points and server time, and the schedule.
        manage.queryClockInfo(mHandler,compId);
        manage.queryCheckInfo(mHandler,compId,Constant.getCurrentUserJid(getActivity()));
        // onResume calls this again, but it does nothing once a client exists.
        initLocationClientManager();
    }

    private static final String ACTION_START_LOCATION = "startLocation";
    /**
     * Holds a pending start request. startLocation adds it, and it is removed only after a fix has
     * really been started, so it stays set while waiting on permissions or on the user enabling
     * location.
     */
    private final HashSet<String> actionList = new HashSet<String>();

    public void startLocation() {
        actionList.add(ACTION_START_LOCATION);
        accessBackgroundLocation();
    }

    /**
     * Request code passed with the coarse and fine location permission request.
     */
    private final int locationPermissionsRequestCode = 55;
    public boolean hasLocationPermissions() {
        String locationPermissions[] = {android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION};
        PackageManager pm = getContext().getPackageManager();
        String packageName = getContext().getPackageName();
        int hasCoarseLocation = pm.checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION, packageName);
        int hasFineLocation = pm.checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, packageName);

        // Both permissions are required; if either is missing both are requested with code 55
        // and false is returned, so location does not start this time.
        if(hasCoarseLocation == PackageManager.PERMISSION_DENIED || hasFineLocation == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(getActivity(), locationPermissions, locationPermissionsRequestCode);
            return false;
        }
        return true;
    }

    /**
     * Starts a fix only when permissions are granted and either the GPS or the network provider is
     * on. With both providers off, it either asks for background location with code 12 or shows a
     * dialog that leads to the settings screen, with a toast if the user cancels.
     */
    public void accessBackgroundLocation(){
        if(!hasLocationPermissions()){
            return;
        }

        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if(!gps_enabled && !network_enabled){
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    android.Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{android.Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                        12);
                return;
            }

            DialogUtil.showPositionDialog(getContext(), new PositionDialog.AccessBackgroundLocationListener() {
                @Override
                public void openBackgroundLocation() {
                    openBackGroundLocation();
                }

                @Override
                public void onCancel() {
                    Toast.makeText(getContext(), "无法获取您的位置信息，请您再次打开考勤页面，按照提示开启位置服务", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            // The client is non-null here because onResume calls initLocationClientManager before
            // startLocation.
            mLocationClient.startLocation();
            actionList.remove(ACTION_START_LOCATION);
        }
    }

    public void openBackGroundLocation(){
        openGPSSettings(getContext());
    }

    /**
     * Builds a copy dialog for the long-pressed TextView. The second option row is hidden, and
     * "复制" copies the view's displayed text to the clipboard and closes the dialog.
     */
    private void showDialog(View view){    //   长按弹出复制框
        final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
        dlg.show();
        Window dialogWindow = dlg.getWindow();
        // The content is replaced after show(), so the dialog uses this layout instead of the
        // default AlertDialog body.
        dialogWindow.setContentView(R.layout.community_dialog_main);
        TextView tv = (TextView) view;
        final String content = (String)tv.getTag();
        TextView copyTextView = dialogWindow.findViewById(R.id.tv_content1);
        LinearLayout ll = dialogWindow.findViewById(R.id.ll_content2);
        ll.setVisibility(View.GONE);
        copyTextView.setText("复制");
        copyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData textCd = ClipData.newPlainText("text", tv.getText().toString());
                cm.setPrimaryClip(textCd);
                dlg.cancel();
            }
        });
    }

    /**
     * Opens the system location settings only when the GPS provider is off. With GPS already on,
     * nothing happens.
     */
    public void openGPSSettings(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gps) {
            Toast.makeText(context, "请开启GPS！", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            context.startActivity(intent);
        }
    }

    View.OnLongClickListener contentLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            showDialog(view);
            // Returning false reports the long click as not consumed.
            return false;
        }
    };

    /**
     * Posts the current HH:mm:ss as message 100 once a second. The loop ends only when the thread
     * is interrupted, which onDestroyView does.
     */
    @Override
    public void run() {
        try{
            while(true){
                String time_hms = DateUtils.format(new Date(), "HH:mm:ss");
                mHandler.sendMessage(mHandler.obtainMessage(100,time_hms));
                Thread.sleep(1000);
            }
        }catch(InterruptedException e){
            e.printStackTrace();
        }
    }

    /**
     * Processes messages on the thread that created the fragment, dispatching on what. 100 sets
     * the clock and 101 sets the address. 200 stores the clock points and server time, and 203
     * shows and saves the schedule. 201 and 204 open the records screen with the returned flag,
     * and a failed 204 shows the server message. Any parse error is logged and the message is
     * dropped.
     */
    final Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message message){
            super.handleMessage(message);
            try{
                if(message.what == 200){
                    JSONObject object = new JSONObject(message.obj.toString());
                    boolean success = object.getBoolean("success");
                    if(success == true){
                        JSONObject values = object.getJSONObject("values");
                        // Replacing mClockInfo here is what enables range checking on the clock-in
                        // button.
                        mClockInfo = values.getJSONArray("data");
                        String serverTime = values.getString("serverTime");
                        if(serverTime != null)
                            mserverTimeTv.setText("服务器当前时间: " + serverTime);
                    }
                }else if(message.what == 201){
                    JSONObject object = new JSONObject(message.obj.toString());
                    boolean success = object.getBoolean("success");
                    if(success == true){
                        JSONObject values = object.getJSONObject("values");
                        String flag = values.getString("flag");
                        Intent intent = new Intent(getActivity(), CheckAttandanceDataActivity.class);
                        intent.putExtra("flag",flag);
                        startActivity(intent);
                    }
                } else if(message.what == 100){
                    mTimeTv.setText((String)message.obj);
                } else if(message.what == 101){
                    mAddressTv.setText((String)message.obj);
                } else if(message.what == 203){
                    JSONObject object = new JSONObject(message.obj.toString());
                    boolean success = object.getBoolean("success");
                    if(success){
                        JSONObject values = object.getJSONObject("values");
                        JSONObject checkInfo = values.getJSONObject("checkInfo");
                        String check = checkInfo.getString("check");
                        String userJid = Constant.getCurrentUserJid(getActivity());
                        //check不等于Y 则不是排班员工，不显示信息
                        if ("Y".equals(check)) {
                            JSONObject checkAttVO = checkInfo.getJSONObject("checkAttVO");
                            int checkTimes = checkAttVO.getInt("checkTimes");
                            String workStartTimeA = checkAttVO.getString("workStartTimeA");
                            String workStartTimeP = "";
                            String workEndTimeA = "";
                            String workEndTimeP = checkAttVO.getString("workEndTimeP");
                            String kaoqinTime = workStartTimeA + "~" + workEndTimeP;
                            // When checkTimes is 1, two spans are shown, for example "08:00~12:00
                            // 13:30~17:30". Any other value shows the single span "08:00~17:30"
                            // and saves empty strings for the afternoon start and the morning end.
                            if (checkTimes == 1) {
                                workStartTimeP = checkAttVO.getString("workStartTimeP");
                                workEndTimeA = checkAttVO.getString("workEndTimeA");
                                kaoqinTime = workStartTimeA + "~" + workEndTimeA + "  " + workStartTimeP + "~" + workEndTimeP;
                            }
                            mWorkTimeTv.setText(kaoqinTime);
                            mWorkTimeTv.setVisibility(View.VISIBLE);
                            // Each value is stored under the user's jid plus a suffix, for example
                            // "<jid>_workStartA".
                            Constant.saveUserCheckInfo(getActivity(), userJid + "_workStartA", workStartTimeA);
                            Constant.saveUserCheckInfo(getActivity(), userJid + "_workStartP", workStartTimeP);
                            Constant.saveUserCheckInfo(getActivity(), userJid + "_workEndA", workEndTimeA);
                            Constant.saveUserCheckInfo(getActivity(), userJid + "_workEndP", workEndTimeP);
                            Constant.saveUserCheckInfo(getActivity(), userJid + "_checkTimes", String.valueOf(checkTimes));
                        }
                        // The check flag is saved for every successful reply, including
                        // non-scheduled users.
                        Constant.saveUserCheckInfo(getActivity(), userJid + "_check", check);
                    }
                } else if(message.what == 204){
                    JSONObject object = new JSONObject(message.obj.toString());
                    boolean success = object.getBoolean("success");
                    if(success == true){
                        JSONObject values = object.getJSONObject("values");
                        String flag = values.getString("flag");
                        Intent intent = new Intent(getActivity(), CheckAttandanceDataActivity.class);
                        intent.putExtra("flag",flag);
                        startActivity(intent);
                    } else {
                        String msg = object.getString("message");
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                    }
                }
            }catch(Exception ex){
                L.e(ex);
            }
        }
    };

    /**
     * Destroys the location client when the screen is no longer visible. onResume recreates it and
     * requests a new fix.
     */
    @Override
    public void onStop(){
        super.onStop();
        stopAmap();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Ends the clock ticker started with this view; the next view starts its own.
        ticker.interrupt();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        initLocationClientManager();
        startLocation();
    }

    /**
     * Creates the client only when none exists. Its listener stores the coordinates and
     * description in the shared fields, then posts the text to show as message 101.
     */
    private void initLocationClientManager(){
        if (mLocationClient == null)
        {
            mLocationClient = new AMapLocationClient(this.getContext());
            //Callback接口获取异步定位结果
            mLocationClient = new AMapLocationClient(this.getContext());
            //需要将自己实现AMapLocationListener的类通过setLocationListener（）方法设置到定位客户端中
            mLocationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation amapLocation) {
                    if (amapLocation != null) {
                        geoLat = amapLocation.getLatitude();
                        geoLng = amapLocation.getLongitude();
                        Message message = new Message();
                        String result = "";
                        Bundle bundle = amapLocation.getExtras();
                        if(bundle != null)
                            result = bundle.getString("desc");
                        // A fix with no description keeps the previous mAddress.
                        if(result != null)
                            mAddress = result;
                        String userJid = Constant.getCurrentUserJid(getActivity());
                        // When the user's stored showLocation value is "1", the displayed text
                        // gets "lat=…long=…" appended. mAddress itself never includes the
                        // coordinates.
                        String showLocation = Constant.queryLocalStoredValue(getActivity(), userJid + "_showLocation");
                        if(showLocation != null && showLocation.equals("1"))
                            message.obj = result + "lat=" + String.valueOf(geoLat) + "long=" + String.valueOf(geoLng);
                        else
                            message.obj = result;
                        message.what = 101;
                        mHandler.sendMessage(message);
                    }
                }
            });

            mLocationOption = new AMapLocationClientOption();
            // One-shot mode means each startLocation call yields a single fix.
            mLocationOption.setOnceLocation(true);
            mLocationClient.setLocationOption(mLocationOption);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        }
    }

    /**
     * Nulls the client and its options after destroying them so initLocationClientManager builds
     * new ones. A call when the client is already null does nothing.
     */
    private void stopAmap(){
        if (null != mLocationClient){
            mLocationClient.onDestroy();
            mLocationClient = null;
            mLocationOption = null;
        }
    }

}
