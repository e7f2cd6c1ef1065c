/*
 * Background service that once a minute checks the current user's stored attendance settings, may
 * take one location fix and submit an automatic check-in, and posts reminder notifications near
 * the stored start and end times. onStartCommand starts MessageThread, which sleeps a minute and
 * then posts what 101 to mHandler. For 101, isAutoSing decides which of four stored flags is due
 * and records it in workTimeFlag, startAmap locates and sends the record, and getServerMessage
 * builds any reminder text. The save reply arrives as what 204: on flag "Y" it notifies and saves
 * that flag as "Y". onDestroy ends the thread and releases the location client.
 */
package com.tc.xty.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.jl.jlgtpt.R;
import com.tc.xty.ui.CheckAttandanceActivity;
import com.tc.xty.ui.CheckAttandanceDataActivity;
import com.tc.xty.utils.CheckAttandanceManage;
import com.tc.xty.utils.Constant;
import com.xt.xtbaselib.utils.DateUtils;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class AutoSignService extends Service
{
    /**
     * Suffixes of per-user stored keys such as "<jid>_workStartAFlag"; isAutoSing treats null or
     * "N" as still due, and the 204 branch writes "Y" once the sign succeeds.
     */
    private static final String WORKSTARTPFLAG = "workStartPFlag";

    private static final String WORKSTARTAFLAG = "workStartAFlag";

    private static final String WORKENDPFLAG = "workEndPFlag";

    private static final String WORKENDAFLAG = "workEndAFlag";

    // 经度
    private Double geoLng = 0.0;

    // 纬度
    private Double geoLat = 0.0;

    private String address;

    /**
     * Rebuilt for each notification: CheckAttandanceActivity for reminders,
     * CheckAttandanceDataActivity after a successful automatic sign.
     */
    private Intent messageIntent = null;

    private PendingIntent messagePendingIntent = null;

    // 通知栏消息
    private int messageNotificationID = 1000;

    private Notification messageNotification = null;

    private MessageThread messageThread = null;

    /**
     * At most one client exists at a time: startAmap releases any previous one first, and stopAmap
     * nulls the field after destroying it.
     */
    private AMapLocationClient mLocationClient = null;


    /**
     * Written by isAutoSing before startAmap runs and read when the 204 reply arrives, so the
     * saved "Y" goes to the flag chosen on the tick that started the location.
     */
    private String workTimeFlag;

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returns null, so clients can't bind; the service runs only through start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Only the first start command launches the ticking thread; onDestroy stops it.
        if (messageThread == null) {
            messageThread = new MessageThread();
            messageThread.isRunning = true;
            messageThread.start();
        }

        return super.onStartCommand(intent, 1, startId);
    }

    /**
     * No-argument Handler tied to the looper of the thread that creates the service, so thread
     * ticks and save replies are handled there one message at a time.
     */
    final Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Any exception in either branch, such as a missing stored time or a malformed reply,
            // ends handling of that message with nothing shown.
            try {
                if(msg.what == 101){  //定时刷新消息
                    // Runs before the reminder check so workTimeFlag is set before startAmap sends
                    // a record; it keeps returning true each minute until the chosen flag is saved
                    // as "Y".
                    if(isAutoSing()){
                        //开始定位
                        startAmap();
                    }
                    // null means no reminder falls on this minute.
                    String text = getServerMessage();
                    if(text!=null){
                        NotificationManager messageNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        messageIntent = new Intent(AutoSignService.this, CheckAttandanceActivity.class);
                        messagePendingIntent = PendingIntent.getActivity(AutoSignService.this, 0, messageIntent, PendingIntent.FLAG_IMMUTABLE);

                        // Below API 16 the older setLatestEventInfo is reached by reflection on a
                        // new Notification. Any failure there is only printed.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            messageNotification = new Notification(R.drawable.ic_launcher, "新消息", System.currentTimeMillis());
                            Class noti = messageNotification.getClass();
                            try {
                                Method setLatestEventInfo = noti.getDeclaredMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
                                setLatestEventInfo.invoke(messageNotification, getBaseContext(), "新消息", "您有新消息。" + text + "提醒", messagePendingIntent);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        } else {
                            // channel() also registers the channel on API 26 and up before the
                            // builder uses its id.
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext(), channel());
                            messageNotification = builder.setTicker("新消息")
                                    .setContentTitle("新消息")
                                    .setContentText("您有新消息。" + text + "提醒")
                                    .setSmallIcon(R.drawable.ic_launcher)
                                    .setContentIntent(messagePendingIntent)
                                    .setDefaults(Notification.DEFAULT_SOUND).build();
                        }


                        messageNotification.flags |= Notification.FLAG_AUTO_CANCEL;// 点击后通知自动消除
                        // Every notification reuses the same ID, so a new one replaces whichever
                        // is still showing.
                        messageNotificationManager.notify(messageNotificationID, messageNotification);

                    }

                }else
                if(msg.what==204){
                    //自动刷卡结果
                    JSONObject result = new JSONObject(msg.obj.toString());
                    // The reply must be JSON with boolean "success" and a "values" object holding
                    // string "flag"; a missing key throws and the outer catch drops the message.
                    if(result.getBoolean("success")){
                        JSONObject values = result.getJSONObject("values");
                        String ifSuccess = values.getString("flag");
                        // Only "Y" notifies and marks the sign done; any other flag leaves it due,
                        // so the next tick tries again.
                        if(ifSuccess.equals("Y")){
                            NotificationManager messageNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            messageIntent = new Intent(AutoSignService.this, CheckAttandanceDataActivity.class);
                            messagePendingIntent = PendingIntent.getActivity(AutoSignService.this, 0, messageIntent, PendingIntent.FLAG_IMMUTABLE);

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                messageNotification = new Notification(R.drawable.ic_launcher, "新消息", System.currentTimeMillis());
                                Class noti = messageNotification.getClass();
                                try {
                                    Method setLatestEventInfo = noti.getDeclaredMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
                                    setLatestEventInfo.invoke(messageNotification, getBaseContext(), "新消息", "您有新消息。自动刷卡成功！", messagePendingIntent);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            } else {
                                NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext(), channel());
                                messageNotification = builder.setTicker("新消息")
                                        .setContentTitle("新消息")
                                        .setContentText("您有新消息。自动刷卡成功！")
                                        .setSmallIcon(R.drawable.ic_launcher)
                                        .setContentIntent(messagePendingIntent)
                                        .setDefaults(Notification.DEFAULT_SOUND).build();
                            }
                            // Replaces any reminder still showing under the same ID.
                            messageNotificationManager.notify(messageNotificationID, messageNotification);

                            // Only the flag just signed is set to "Y"; isAutoSing resets the flags
                            // per time window.
                            String currentUserJid = Constant.getCurrentUserJid(getBaseContext());
                            //刷卡成功
                            Constant.saveUserCheckInfo(getBaseContext(), currentUserJid + "_" + workTimeFlag, "Y");
                        }
                        //关闭定位
                        stopAmap();

                    }
                }

            }catch (Exception e){
            }
        }
    };

    /**
     * Returns true when an automatic sign is due now and sets workTimeFlag to that flag's key.
     * Times are "HH:mm" strings compared as text, which orders like clock time only when the
     * stored times use the same zero-padded form, e.g. "08:59" before "09:00". The stored times
     * used by the chosen branch must exist, because compareTo throws on null.
     */
    private boolean isAutoSing(){
        String currentUserJid = Constant.getCurrentUserJid(getBaseContext());
        //判断当前是否需要提供自动刷卡功能
        String workday = Constant.queryLocalStoredValue(getBaseContext(), currentUserJid + "_check");
        String checkTimes = Constant.queryLocalStoredValue(getBaseContext(), currentUserJid + "_checkTimes");
        String workStartA = Constant.queryLocalStoredValue(getBaseContext(), currentUserJid + "_workStartA");
        String workStartP = Constant.queryLocalStoredValue(getBaseContext(), currentUserJid + "_workStartP");
        String workEndA = Constant.queryLocalStoredValue(getBaseContext(), currentUserJid + "_workEndA");
        String workEndP = Constant.queryLocalStoredValue(getBaseContext(), currentUserJid + "_workEndP");
        String isAutoSign = Constant.queryLocalStoredValue(getBaseContext(), currentUserJid + "_isAutoSign");

        // A missing setting or "0" disables auto-sign; any other value enables it.
        if(isAutoSign==null||isAutoSign.equals("0")){
            //未开启自动刷卡功能
            return false;
        }
        String workStartAFlag = Constant.queryLocalStoredValue(getBaseContext(), currentUserJid + "_" + WORKSTARTAFLAG);
        String workStartPFlag = Constant.queryLocalStoredValue(getBaseContext(), currentUserJid + "_" + WORKSTARTPFLAG);
        String workEndAFlag = Constant.queryLocalStoredValue(getBaseContext(), currentUserJid + "_" + WORKENDAFLAG);
        String workEndPFlag = Constant.queryLocalStoredValue(getBaseContext(), currentUserJid + "_" + WORKENDPFLAG);
        // Only a stored workday value of "Y" continues; missing or anything else stops here.
        if(workday==null||!workday.equals("Y")){
            return false;
        }
        // checkTimes "0" uses only workStartA and workEndP; any other value, null included, uses
        // the midday pair workEndA and workStartP instead.
        if(checkTimes!=null&&checkTimes.equals("0")){
                // Example with workStartA "08:30" and workEndP "17:30": at 10:00 both flags are
                // re-armed to "N" and the end check returns false; at 17:45 the end flag is "N",
                // so WORKENDPFLAG is chosen until its save succeeds; at 08:00 next day
                // WORKSTARTAFLAG is chosen, since the flag was reset during the previous day.
                String timeNow = DateUtils.format(DateUtils.getCurTimestamp(), "HH:mm");
                //判断当前日期补签信息是否需要初始化
                if(timeNow.compareTo(workStartA)>0&&timeNow.compareTo(workEndP)<0){
                //初始化上下午上班时间补签信息
                if(!"N".equals(workStartAFlag)){
                    // Re-arming inside the working span makes tomorrow's start sign and this
                    // evening's end sign due again.
                    Constant.saveUserCheckInfo(getBaseContext(), currentUserJid + "_" + WORKSTARTAFLAG, "N");
                }
                if(!"N".equals(workEndPFlag)){
                    Constant.saveUserCheckInfo(getBaseContext(), currentUserJid + "_" + WORKENDPFLAG, "N");
                }
            }

            //上班时间之前设置为上班打卡状态
            if(timeNow.compareTo(workStartA)<0&&(workStartAFlag==null||(workStartAFlag!=null&&workStartAFlag.equals("N")))){
                //上班打卡
                workTimeFlag = WORKSTARTAFLAG;
            }else{
                // Returns false up to and including workEndP ("17:30" with end "17:30" is too
                // early) and once the end flag holds anything but "N"; a null flag still counts as
                // due.
                if(DateUtils.format(DateUtils.getCurTimestamp(), "HH:mm").compareTo(workEndP)<=0||(workEndPFlag!=null&&!workEndPFlag.equals("N"))){
                    return false;
                }
                //下班打卡
                workTimeFlag = WORKENDPFLAG;
            }
        }else{
                String timeNow = DateUtils.format(DateUtils.getCurTimestamp(), "HH:mm");
                // Outside the midday gap, before workEndA or after workStartP, both midday flags
                // are re-armed to "N".
                if(timeNow.compareTo(workEndA)<0||timeNow.compareTo(workStartP)>0){
                    //初始化上下午上班时间补签信息
                    //判断当前日期补签信息是否需要初始化
                    if(!"N".equals(workEndAFlag)){
                        Constant.saveUserCheckInfo(getBaseContext(), currentUserJid + "_" + WORKENDAFLAG, "N");
                    }
                    if(!"N".equals(workStartPFlag)){
                        Constant.saveUserCheckInfo(getBaseContext(), currentUserJid + "_" + WORKSTARTPFLAG, "N");
                    }

                }

            // Example with workEndA "12:00" and workStartP "13:30": at 12:05 the end flag is due,
            // so WORKENDAFLAG; once it is "Y", the 12:06 tick falls to the else branch and picks
            // WORKSTARTPFLAG while that flag is null or "N". This branch never picks the
            // morning-start or evening-end flags.
            if(timeNow.compareTo(workEndA)>0&&timeNow.compareTo(workStartP)<0&&(workEndAFlag==null||(workEndAFlag!=null&&workEndAFlag.equals("N")))){
                //下班打卡
                workTimeFlag = WORKENDAFLAG;
            }else{
                String timeCheck = DateUtils.format(DateUtils.getCurTimestamp(), "HH:mm");
                // The afternoon sign proceeds only strictly inside the gap and while its flag is
                // null or "N".
                if(timeCheck.compareTo(workEndA)<=0||timeCheck.compareTo(workStartP)>=0||(workStartPFlag!=null&&!workStartPFlag.equals("N"))){
                    return false;
                }
                //上班打卡
                workTimeFlag = WORKSTARTPFLAG;
            }
        }
        // Every path reaching here has just set workTimeFlag.
        return true;
    }

    /**
     * Returns the reminder text due this minute, or null. Example: remindOnDuty "10" at 08:20
     * gives "08:30", matching workStartA "08:30"; remindOffDuty "5" at 17:35 gives "17:30",
     * matching workEndP. The match is exact to the minute, so a reminder shows only on a tick that
     * falls in that minute.
     */
    private String getServerMessage(){
        String currentUserJid = Constant.getCurrentUserJid(getBaseContext());
        String isRemindOnDuty = Constant.queryLocalStoredValue(getBaseContext(), currentUserJid + "_isRemindOnDuty");
        String isRemindOffDuty = Constant.queryLocalStoredValue(getBaseContext(), currentUserJid + "_isRemindOffDuty");
        String remindOnDuty = Constant.queryLocalStoredValue(getBaseContext(), currentUserJid + "_remindOnDuty");
        String remindOffDuty = Constant.queryLocalStoredValue(getBaseContext(), currentUserJid + "_remindOffDuty");
        String checkTimes = Constant.queryLocalStoredValue(getBaseContext(), currentUserJid + "_checkTimes");
        String text = null;
        if(isRemindOnDuty!=null&&isRemindOnDuty.equals("1")){
            String workStartA = Constant.queryLocalStoredValue(getBaseContext(), currentUserJid + "_workStartA");
            // remindOnDuty must parse as an integer when on-duty reminders are on; otherwise
            // NumberFormatException ends the tick in handleMessage's catch.
            String remind = DateUtils.format(DateUtils.addMinutes(DateUtils.getCurTimestamp(),Integer.parseInt(remindOnDuty)), "HH:mm");
            if(remind.equals(workStartA)){
                text = "上班刷卡";
            }
            // Only checkTimes "1" also checks the afternoon start, with the same shifted time.
            if(checkTimes!=null&&checkTimes.equals("1")){
                String workStartP = Constant.queryLocalStoredValue(getBaseContext(), currentUserJid + "_workStartP");
                if(remind.equals(workStartP)){
                    text = "上班刷卡";
                }
            }
        }
        // Checked after the on-duty case, so when both match in one minute the off-duty text wins.
        if(isRemindOffDuty!=null&&isRemindOffDuty.equals("1")){
            String workEndP  =Constant.queryLocalStoredValue(getBaseContext(), currentUserJid + "_workEndP");
            // Subtracts the minutes, so this reminder comes after the end time rather than before
            // it.
            String remind = DateUtils.format(DateUtils.addMinutes(DateUtils.getCurTimestamp(),-Integer.parseInt(remindOffDuty)), "HH:mm");
            if(remind.equals(workEndP)){
                text = "下班刷卡";
            }
            if(checkTimes!=null&&checkTimes.equals("1")){
                String workEndA = Constant.queryLocalStoredValue(getBaseContext(), currentUserJid + "_workEndA");
                if(remind.equals(workEndA)){
                    text = "下班刷卡";
                }
            }

        }
        return text;
    }

    /**
     * Sleeps before each post, so the first 101 arrives about a minute after the service starts.
     */
    class MessageThread extends Thread
    {
        /**
         * Cleared by onDestroy, which ends the loop after the current sleep.
         */
        public boolean isRunning = true;

        public void run()
        {
            // An interrupt during sleep is printed and the loop test runs again, so the thread
            // ends only once isRunning is false.
            while (isRunning) {
                try {
                    Thread.sleep(1 * 60 * 1000);// 线程暂停1分钟，单位毫秒
                    Message message = new Message();
                    message.what = 101;
                    message.obj = "";
                    mHandler.sendMessage(message);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onDestroy()
    {
        // isRunning must be cleared before the interrupt; an interrupt alone ends one sleep and
        // the loop continues.
        if (messageThread != null) {
            messageThread.isRunning = false;
            messageThread.interrupt();
        }
        // Releases any client left by startAmap, since the 204 branch stops it only when the reply
        // reports success.
        stopAmap();
        super.onDestroy();
    }

    /**
     * Takes one fix and saves the check-in as the check-in screen does (saveRecordInfo); the reply
     * comes back as what 204.
     */
    private void startAmap(){
        //开始定位
        stopAmap();
        // Any earlier client was released just above, so only this one can deliver a fix.
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // A null fix sends nothing, and because the request is one-shot no further fix
                // arrives until the next startAmap.
                if (amapLocation == null) {
                    return;
                }
                geoLat = amapLocation.getLatitude();
                geoLng = amapLocation.getLongitude();
                // Falls back to "" when the fix has no extras; extras without "desc" give null.
                address = amapLocation.getExtras() == null ? "" : amapLocation.getExtras().getString("desc");
                try {
                    JSONObject record = new JSONObject();
                    record.put("checkPersonName", Constant.getCurrentUserName(getBaseContext()));
                    record.put("checkPersonNo", Constant.getCurrentUserJid(getBaseContext()));
                    record.put("compId", Constant.getCurrentUserCompId(getBaseContext()));
                    record.put("compName", Constant.getCurrentUserCompanyName(getBaseContext()));
                    // Longitude comes first, e.g. "120.1,30.2".
                    record.put("coordinate", String.valueOf(geoLng) + "," + String.valueOf(geoLat));
                    record.put("checkStyle", "01");
                    record.put("address", address);
                    JSONObject object = new JSONObject();
                    object.put("record", record);
                    // Passes mHandler so the reply is paired with the workTimeFlag chosen on this
                    // tick.
                    new CheckAttandanceManage(getBaseContext()).saveRecordInfo(mHandler, object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        AMapLocationClientOption option = new AMapLocationClientOption();
        // One fix per request: each due minute starts a fresh client instead of keeping updates
        // running.
        option.setOnceLocation(true);
        mLocationClient.setLocationOption(option);
        mLocationClient.startLocation();
    }

    /**
     * Does nothing when no client exists, so startAmap, the 204 branch and onDestroy can all call
     * it.
     */
    private void stopAmap(){
        //停止定位
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    /**
     * 通知渠道：Android 8.0 起通知须属于一个渠道才会显示
     */
    private String channel(){
        // Creating a channel whose id already exists adds no second one, so calling this for each
        // notification is harmless; below API 26 the id only goes to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("autosign", "考勤提醒", NotificationManager.IMPORTANCE_DEFAULT));
        }
        return "autosign";
    }



}
