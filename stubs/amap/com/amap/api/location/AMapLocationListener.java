/*
 * Stand-in for the AMap location SDK (not served by any registry): a location device with only the
 * types and members the app calls. See AMapLocationClient.
 */
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
