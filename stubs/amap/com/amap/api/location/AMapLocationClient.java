/*
 * Stand-in for the AMap location SDK (not served by any registry): a location device. After
 * startLocation() it reports, on the main thread as the real client does after a fix, the position
 * that the settings give: system properties amap.latitude, amap.longitude and amap.address. With
 * no amap.latitude set the device has no fix and the listener gets null, which the app checks.
 * Without the single-fix option it reports again every 2 seconds until destroyed.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            String lat = System.getProperty("amap.latitude");
            AMapLocation location = lat == null ? null : new AMapLocation(Double.parseDouble(lat),
                    Double.parseDouble(System.getProperty("amap.longitude", "0")), System.getProperty("amap.address", ""));
            if (!option.onceLocation) {
                handler.postDelayed(this, 2000);
            }
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(fix);
        handler.post(fix);
    }

    public void onDestroy() {
        handler.removeCallbacks(fix);
        listener = null;
    }
}
