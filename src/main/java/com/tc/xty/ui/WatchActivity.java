/*
 * Shows up to four video streams, one per slot, and lets the user pick, enlarge and start them.
 * Each slot's stream address comes from the default SharedPreferences keys PLAY_POS_1 to
 * PLAY_POS_4. initData runs on every onResume and after sizeNormal; on Wi-Fi it starts every
 * configured slot through play, and otherwise it shows a manual play button. Tapping a slot makes
 * it the active one for the list button, and gotoList opens a web page for choosing streams, then
 * finishes this screen. A Timer started by showNetSpeed sends the received-byte rate each second
 * to a main-thread Handler that fills tv_netspeed, and onDestroy cancels that Timer.
 */
package com.tc.xty.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.jl.jlgtpt.R;
import com.tc.xty.utils.Constant;
import com.xt.xtbaselib.base.BaseActivity;
import com.xt.xtbaselib.utils.NetUtil;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

public class WatchActivity extends BaseActivity {

    /**
     * Per-slot controls, numbered 1 to 4 to match the slot containers: an add button opens the
     * list for that slot, and a large button toggles that slot between enlarged and normal size.
     */
    private ImageView iv_add1, iv_add2, iv_add3, iv_add4, iv_large1, iv_large2, iv_large3, iv_large4;
    private VideoView vv_play1, vv_play2, vv_play3, vv_play4;
    private ImageView iv_watchlist, iv_play1, iv_play2, iv_play3, iv_play4;
    private RelativeLayout rl_play1, rl_play2, rl_play3, rl_play4;
    /**
     * Static, so one flag serves all four large buttons and outlives a single instance of this
     * activity; it records only whether some slot is enlarged, not which one.
     */
    private static boolean isScreen = false;
    private TextView tv_netspeed;
    private Timer mTimer;
    /**
     * Received-byte total at the previous sample; 0 means no sample yet, and getNetSpeed treats
     * that as the baseline case.
     */
    private long preRxBytes = 0L;
    private Handler mHandler;
    /**
     * Serves both as the Handler message code and as the number of timer ticks per speed report.
     */
    private final int UPDATE_FREQUENCY = 1;
    /**
     * Tick counter compared with UPDATE_FREQUENCY; it starts at 1, so the first tick already
     * reports.
     */
    private int times = 1;
    private String xtDomain;
    /**
     * Read once in initView and not refreshed on resume; it decides whether initData auto-starts
     * slots and which network label the speed text shows.
     */
    private boolean isWifi = false;
    /**
     * Slot from 1 to 4 that the list button opens; nothing is highlighted until a slot is tapped,
     * because initView never calls setActive.
     */
    private int activeIndex = 1;

    @Override
    protected void initView() {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_watch);

        // Base address that gotoList prefixes to the watch-list page path.
        xtDomain = Constant.getXtDomain(this);

        // Any result other than Wi-Fi produces the 4G warning toast, whatever the actual
        // connection is.
        isWifi = NetUtil.isWifi(this);
        if (!isWifi) {
            Toast.makeText(this,"当前网络环境是4G，建议切换WIFI下观看",Toast.LENGTH_LONG).show();
        }

        vv_play1 = (VideoView) findViewById(R.id.vv_play1);
        vv_play2 = (VideoView) findViewById(R.id.vv_play2);
        vv_play3 = (VideoView) findViewById(R.id.vv_play3);
        vv_play4 = (VideoView) findViewById(R.id.vv_play4);

        rl_play1 = (RelativeLayout) findViewById(R.id.rl_play1);
        rl_play2 = (RelativeLayout) findViewById(R.id.rl_play2);
        rl_play3 = (RelativeLayout) findViewById(R.id.rl_play3);
        rl_play4 = (RelativeLayout) findViewById(R.id.rl_play4);

        iv_add1 = (ImageView) findViewById(R.id.iv_add1);
        iv_add2 = (ImageView) findViewById(R.id.iv_add2);
        iv_add3 = (ImageView) findViewById(R.id.iv_add3);
        iv_add4 = (ImageView) findViewById(R.id.iv_add4);

        iv_large1 = (ImageView) findViewById(R.id.iv_large1);
        iv_large2 = (ImageView) findViewById(R.id.iv_large2);
        iv_large3 = (ImageView) findViewById(R.id.iv_large3);
        iv_large4 = (ImageView) findViewById(R.id.iv_large4);

        iv_play1 = (ImageView) findViewById(R.id.iv_play1);
        iv_play2 = (ImageView) findViewById(R.id.iv_play2);
        iv_play3 = (ImageView) findViewById(R.id.iv_play3);
        iv_play4 = (ImageView) findViewById(R.id.iv_play4);

        iv_watchlist = (ImageView) findViewById(R.id.iv_watchlist);

        tv_netspeed = (TextView) findViewById(R.id.tv_netspeed);

        // 监控列表
        iv_watchlist.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the per-slot add buttons, this button targets whichever slot was last
                // tapped.
                gotoList(activeIndex);
            }
        });

        // 窗口1
        rl_play1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 设置为当前窗口
                activeIndex = 1;
                setActive(activeIndex);
            }
        });
        iv_add1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Always targets slot 1, whatever activeIndex is.
                gotoList(1);
            }
        });
        iv_large1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle reads the shared static flag, so the first press enlarges and the
                // next press restores, whichever slot's button was pressed.
                if (!isScreen) {
                    isScreen = true;
                    autoSize(1);
                } else {
                    sizeNormal(1);
                    isScreen = false;
                }
            }
        });
        iv_play1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Manual start path for slots that initData left stopped off Wi-Fi; the address is
                // read at tap time, so the latest saved value is used.
                iv_play1.setVisibility(View.GONE);
                vv_play1.setVisibility(View.VISIBLE);
                String PLAY_POS_1 = PreferenceManager.getDefaultSharedPreferences(WatchActivity.this).getString("PLAY_POS_1", null);
                play(vv_play1, PLAY_POS_1, "1");
            }
        });


        // 窗口2
        rl_play2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 设置为当前窗口
                activeIndex = 2;
                setActive(activeIndex);
            }
        });
        iv_add2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoList(2);
            }
        });
        iv_large2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isScreen) {
                    isScreen = true;
                    autoSize(2);
                } else {
                    sizeNormal(2);
                    isScreen = false;
                }
            }
        });
        iv_play2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_play2.setVisibility(View.GONE);
                vv_play2.setVisibility(View.VISIBLE);
                String PLAY_POS_2 = PreferenceManager.getDefaultSharedPreferences(WatchActivity.this).getString("PLAY_POS_2", null);
                play(vv_play2, PLAY_POS_2, "2");
            }
        });

        // 窗口3
        rl_play3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 设置为当前窗口
                activeIndex = 3;
                setActive(activeIndex);
            }
        });
        iv_add3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoList(3);
            }
        });
        iv_large3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isScreen) {
                    isScreen = true;
                    autoSize(3);
                } else {
                    sizeNormal(3);
                    isScreen = false;
                }
            }
        });
        iv_play3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_play3.setVisibility(View.GONE);
                vv_play3.setVisibility(View.VISIBLE);
                String PLAY_POS_3 = PreferenceManager.getDefaultSharedPreferences(WatchActivity.this).getString("PLAY_POS_3", null);
                play(vv_play3, PLAY_POS_3, "3");
            }
        });

        // 窗口4
        rl_play4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 设置为当前窗口
                activeIndex = 4;
                setActive(activeIndex);
            }
        });
        iv_add4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoList(4);
            }
        });
        iv_large4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isScreen) {
                    isScreen = true;
                    autoSize(4);
                } else {
                    sizeNormal(4);
                    isScreen = false;
                }
            }
        });
        iv_play4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_play4.setVisibility(View.GONE);
                vv_play4.setVisibility(View.VISIBLE);
                String PLAY_POS_4 = PreferenceManager.getDefaultSharedPreferences(WatchActivity.this).getString("PLAY_POS_4", null);
                play(vv_play4, PLAY_POS_4, "4");
            }
        });

    }

    /**
     * Resets all four containers to the inactive colour and then highlights only num; a value
     * outside 1 to 4 leaves none highlighted.
     */
    public void setActive(int num) {
        rl_play1.setBackgroundColor(Color.parseColor("#a2d9ef"));
        rl_play2.setBackgroundColor(Color.parseColor("#a2d9ef"));
        rl_play3.setBackgroundColor(Color.parseColor("#a2d9ef"));
        rl_play4.setBackgroundColor(Color.parseColor("#a2d9ef"));
        switch (num) {
            case 1:
                rl_play1.setBackgroundColor(Color.parseColor("#158fed"));
                break;
            case 2:
                rl_play2.setBackgroundColor(Color.parseColor("#158fed"));
                break;
            case 3:
                rl_play3.setBackgroundColor(Color.parseColor("#158fed"));
                break;
            case 4:
                rl_play4.setBackgroundColor(Color.parseColor("#158fed"));
                break;
        }
    }

    /**
     * Builds the list URL from the domain, the slot number and the current user's ids, for example
     * positionId 3 gives ".../watchList.html?positionId=3&empNo=...&compId=...". It then opens it
     * in CommonWebView with a fixed title.
     */
    public void gotoList(int positionId) {
        Intent intent = new Intent(this, CommonWebView.class);
        intent.putExtra("appName", "监控列表");
        String url = xtDomain + "/pages/other/watch/public/watchList.html?positionId=" + positionId + "&empNo=" + Constant.getCurrentUserJid(this) + "&compId=" + Constant.getCurrentUserCompId(this);
        intent.putExtra("url", url);
        startActivity(intent);
        // Finishing here means returning to this screen creates a new instance, which reads the
        // saved addresses again; the running players and Timer end through onDestroy.
        finish();
    }


    // 窗口最大化
    public void autoSize(int index) {
        // Default display size in pixels; the chosen slot gets the full width and half the height,
        // so on a 1080 by 1920 display it becomes 1080 by 960.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        // The casts below require each slot container's parent to be a LinearLayout, or
        // getLayoutParams returns a type that throws ClassCastException.
        LinearLayout.LayoutParams params;
        switch (index) {
            case 1:
                // The other three containers and their videos are hidden so that only the chosen
                // slot stays on screen at the enlarged size.
                rl_play2.setVisibility(View.GONE);
                rl_play3.setVisibility(View.GONE);
                rl_play4.setVisibility(View.GONE);
                vv_play2.setVisibility(View.GONE);
                vv_play3.setVisibility(View.GONE);
                vv_play4.setVisibility(View.GONE);
                params = (LinearLayout.LayoutParams) rl_play1.getLayoutParams();
                params.width = width;
                params.height = height / 2;
                rl_play1.setLayoutParams(params);
                break;
            case 2:
                rl_play1.setVisibility(View.GONE);
                rl_play3.setVisibility(View.GONE);
                rl_play4.setVisibility(View.GONE);
                vv_play1.setVisibility(View.GONE);
                vv_play3.setVisibility(View.GONE);
                vv_play4.setVisibility(View.GONE);
                params = (LinearLayout.LayoutParams) rl_play2.getLayoutParams();
                params.width = width;
                params.height = height / 2;
                rl_play2.setLayoutParams(params);
                break;
            case 3:
                rl_play1.setVisibility(View.GONE);
                rl_play2.setVisibility(View.GONE);
                rl_play4.setVisibility(View.GONE);
                vv_play1.setVisibility(View.GONE);
                vv_play2.setVisibility(View.GONE);
                vv_play4.setVisibility(View.GONE);
                params = (LinearLayout.LayoutParams) rl_play3.getLayoutParams();
                params.width = width;
                params.height = height / 2;
                rl_play3.setLayoutParams(params);
                break;
            case 4:
                rl_play1.setVisibility(View.GONE);
                rl_play2.setVisibility(View.GONE);
                rl_play3.setVisibility(View.GONE);
                vv_play1.setVisibility(View.GONE);
                vv_play2.setVisibility(View.GONE);
                vv_play3.setVisibility(View.GONE);
                params = (LinearLayout.LayoutParams) rl_play4.getLayoutParams();
                params.width = width;
                params.height = height / 2;
                rl_play4.setLayoutParams(params);
                break;
        }
    }

    // 恢复窗口正常大小
    public void sizeNormal(int index) {
        // Undoes autoSize for the given slot and shows the other three containers and videos
        // again, including videos of slots that have no saved address.
        LinearLayout.LayoutParams params;
        switch (index) {
            case 1:
                rl_play2.setVisibility(View.VISIBLE);
                rl_play3.setVisibility(View.VISIBLE);
                rl_play4.setVisibility(View.VISIBLE);
                vv_play2.setVisibility(View.VISIBLE);
                vv_play3.setVisibility(View.VISIBLE);
                vv_play4.setVisibility(View.VISIBLE);
                params = (LinearLayout.LayoutParams) rl_play1.getLayoutParams();
                // Weight 1 with width 0 lets the LinearLayout share the row width by weight again,
                // replacing the absolute width that autoSize set.
                params.weight = 1;
                // Fixed pixel height, set whatever height autoSize used before.
                params.height = 525;
                params.width = 0;
                rl_play1.setLayoutParams(params);
                break;
            case 2:
                rl_play1.setVisibility(View.VISIBLE);
                rl_play3.setVisibility(View.VISIBLE);
                rl_play4.setVisibility(View.VISIBLE);
                vv_play1.setVisibility(View.VISIBLE);
                vv_play3.setVisibility(View.VISIBLE);
                vv_play4.setVisibility(View.VISIBLE);
                params = (LinearLayout.LayoutParams) rl_play2.getLayoutParams();
                params.weight = 1;
                params.height = 525;
                params.width = 0;
                rl_play2.setLayoutParams(params);
                break;
            case 3:
                rl_play1.setVisibility(View.VISIBLE);
                rl_play2.setVisibility(View.VISIBLE);
                rl_play4.setVisibility(View.VISIBLE);
                vv_play1.setVisibility(View.VISIBLE);
                vv_play2.setVisibility(View.VISIBLE);
                vv_play4.setVisibility(View.VISIBLE);
                params = (LinearLayout.LayoutParams) rl_play3.getLayoutParams();
                params.weight = 1;
                params.height = 525;
                params.width = 0;
                rl_play3.setLayoutParams(params);
                break;
            case 4:
                rl_play1.setVisibility(View.VISIBLE);
                rl_play2.setVisibility(View.VISIBLE);
                rl_play3.setVisibility(View.VISIBLE);
                vv_play1.setVisibility(View.VISIBLE);
                vv_play2.setVisibility(View.VISIBLE);
                vv_play3.setVisibility(View.VISIBLE);
                params = (LinearLayout.LayoutParams) rl_play4.getLayoutParams();
                params.weight = 1;
                params.height = 525;
                params.width = 0;
                rl_play4.setLayoutParams(params);
                break;
        }
        // Re-reads the saved addresses, which hides the videos of empty slots made visible above
        // and restarts playback and the speed Timer.
        initData();
    }

    /**
     * Points videoView at the address and starts it; pos appears only in the error toast, so users
     * see which slot failed.
     */
    public void play(VideoView videoView, String uri, final String pos) {
        Uri mVideoUri = Uri.parse(uri);

        // 视频铺满父布局
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        videoView.setLayoutParams(layoutParams);

        videoView.setVideoURI(mVideoUri);
        videoView.start();
        videoView.requestFocus();
        // Returning true marks the error as handled, so VideoView shows only this toast and not
        // its own error dialog, and it does not go on to call a completion listener.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                Toast.makeText(WatchActivity.this, "窗口" + pos + "视频地址错误，无法播放！", Toast.LENGTH_LONG).show();
                return true;
            }
        });

    }

    @Override
    protected void initData() {
        // Each slot follows the same rule: a non-empty address hides the add button, then on Wi-Fi
        // the slot plays with its large button shown, and otherwise only the play button is shown.
        // A null or empty address hides the video and shows the add button.
        String PLAY_POS_1 = PreferenceManager.getDefaultSharedPreferences(this).getString("PLAY_POS_1", null);
        String PLAY_POS_2 = PreferenceManager.getDefaultSharedPreferences(this).getString("PLAY_POS_2", null);
        String PLAY_POS_3 = PreferenceManager.getDefaultSharedPreferences(this).getString("PLAY_POS_3", null);
        String PLAY_POS_4 = PreferenceManager.getDefaultSharedPreferences(this).getString("PLAY_POS_4", null);
        // Null, meaning the key was never saved, and the empty string, both count as an
        // unconfigured slot.
        if (PLAY_POS_1 != null && !"".equals(PLAY_POS_1)) {
            iv_add1.setVisibility(View.GONE);
            if (isWifi) {
                iv_play1.setVisibility(View.GONE);
                iv_large1.setVisibility(View.VISIBLE);
                vv_play1.setVisibility(View.VISIBLE);
                play(vv_play1, PLAY_POS_1,"1");
            } else {
                iv_play1.setVisibility(View.VISIBLE);
            }
        } else {
            vv_play1.setVisibility(View.GONE);
            iv_add1.setVisibility(View.VISIBLE);
        }
        if (PLAY_POS_2 != null && !"".equals(PLAY_POS_2)) {
            iv_add2.setVisibility(View.GONE);
            if (isWifi) {
                iv_play2.setVisibility(View.GONE);
                iv_large2.setVisibility(View.VISIBLE);
                vv_play2.setVisibility(View.VISIBLE);
                play(vv_play2, PLAY_POS_2,"2");
            } else {
                iv_play2.setVisibility(View.VISIBLE);
            }
        } else {
            vv_play2.setVisibility(View.GONE);
            iv_add2.setVisibility(View.VISIBLE);
        }
        if (PLAY_POS_3 != null && !"".equals(PLAY_POS_3)) {
            iv_add3.setVisibility(View.GONE);
            if (isWifi) {
                iv_play3.setVisibility(View.GONE);
                iv_large3.setVisibility(View.VISIBLE);
                vv_play3.setVisibility(View.VISIBLE);
                play(vv_play3, PLAY_POS_3,"3");
            } else {
                iv_play3.setVisibility(View.VISIBLE);
            }
        } else {
            vv_play3.setVisibility(View.GONE);
            iv_add3.setVisibility(View.VISIBLE);
        }
        if (PLAY_POS_4 != null && !"".equals(PLAY_POS_4)) {
            iv_add4.setVisibility(View.GONE);
            if (isWifi) {
                iv_play4.setVisibility(View.GONE);
                iv_large4.setVisibility(View.VISIBLE);
                vv_play4.setVisibility(View.VISIBLE);
                play(vv_play4, PLAY_POS_4,"4");
            } else {
                iv_play4.setVisibility(View.VISIBLE);
            }
        } else {
            vv_play4.setVisibility(View.GONE);
            iv_add4.setVisibility(View.VISIBLE);
        }

        // Called at the end of every initData, so each resume and each sizeNormal replaces the
        // running Timer.
        showNetSpeed();
    }

    /**
     * Creates a Handler on the calling thread's Looper, which is the main thread when called from
     * onResume, so handleMessage can update the TextView. The Timer thread only computes the speed
     * and posts it.
     */
    private void showNetSpeed() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.obj is the Double from getNetSpeed, shown with one decimal place, for
                // example "12.5".
                if (msg.what == UPDATE_FREQUENCY) {
                    String net = "";
                    if (isWifi){
                        net = "WIFI";
                    }else{
                        net = "4G";
                    }
                    tv_netspeed.setText("当前网络为" + net + ",网速：" + msg.obj + "kb/s");
                }
                super.handleMessage(msg);
            }
        };
        // Cancelling the previous Timer first keeps only one sampling thread running, however many
        // times initData is called.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // Always true after the block above, so a new Timer is created on every call.
        if (mTimer == null) {
            mTimer = new Timer();
            // First tick comes after one second, then one tick each second.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // With UPDATE_FREQUENCY at 1 and times reset to 1, this branch runs on every
                    // tick. A larger value would report every N ticks, but getNetSpeed would then
                    // return N seconds of bytes under a per-second label.
                    if (times == UPDATE_FREQUENCY) {
                        Message message = new Message();
                        message.what = UPDATE_FREQUENCY;
                        // getNetSpeed runs on the Timer thread; only the result crosses to the
                        // main thread inside the message.
                        message.obj = getNetSpeed();
                        mHandler.sendMessage(message);
                        times = 1;
                    } else {
                        times++;
                    }
                }
            }, 1000, 1000);
        }
    }

    /**
     * Returns kilobytes received since the previous call, device-wide and not just this app,
     * rounded half-up to one decimal place. For example, a previous total of 5,000,000 and a
     * current total of 5,131,000 give 131,000 / 1024 = 127.93, returned as 127.9.
     */
    public double getNetSpeed() {
        long curRxBytes = TrafficStats.getTotalRxBytes();
        // On the first sample the baseline is set to the current total, so the result is 0 and not
        // everything received since boot.
        if (preRxBytes == 0L) {
            preRxBytes = curRxBytes;
        }
        long rxBytes = curRxBytes - preRxBytes;
        preRxBytes = curRxBytes;
        return new BigDecimal(rxBytes / 1024.0).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Deletes all four saved addresses and puts every slot back into its add-button state, with
     * video, large and play buttons hidden.
     */
    public void clearConf(View view) {
        SharedPreferences.Editor spe = PreferenceManager.getDefaultSharedPreferences(this).edit();
        spe.remove("PLAY_POS_1");
        spe.remove("PLAY_POS_2");
        spe.remove("PLAY_POS_3");
        spe.remove("PLAY_POS_4");
        // commit writes synchronously, so a following initData already sees the keys as absent.
        spe.commit();
        Log.e("WatchActivity", "===" + activeIndex);
        vv_play1.setVisibility(View.GONE);
        vv_play2.setVisibility(View.GONE);
        vv_play3.setVisibility(View.GONE);
        vv_play4.setVisibility(View.GONE);
        iv_large1.setVisibility(View.GONE);
        iv_large2.setVisibility(View.GONE);
        iv_large3.setVisibility(View.GONE);
        iv_large4.setVisibility(View.GONE);
        iv_play1.setVisibility(View.GONE);
        iv_play2.setVisibility(View.GONE);
        iv_play3.setVisibility(View.GONE);
        iv_play4.setVisibility(View.GONE);
        iv_add1.setVisibility(View.VISIBLE);
        iv_add2.setVisibility(View.VISIBLE);
        iv_add3.setVisibility(View.VISIBLE);
        iv_add4.setVisibility(View.VISIBLE);
        Toast.makeText(this, "清除成功！", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to this screen, so slot state, playback and the speed Timer are
        // rebuilt from the saved addresses.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The net-speed Timer's thread would otherwise keep ticking into this finished screen.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }


    @Override
    public void showNext(View view) {

    }

    /**
     * Empty override of a BaseActivity hook, so this action does nothing on this screen.
     */
    @Override
    public void showPre(View view) {

    }
}
