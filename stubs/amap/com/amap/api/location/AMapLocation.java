/*
 * Stand-in for the AMap location SDK (not served by any registry): one fix as AMapLocationClient
 * reports it, with the address under "desc" in the extras.
 */
package com.amap.api.location;

import android.os.Bundle;

public class AMapLocation {

    private final double latitude;
    private final double longitude;
    private final Bundle extras = new Bundle();

    AMapLocation(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        extras.putString("desc", address);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Bundle getExtras() {
        return extras;
    }
}
