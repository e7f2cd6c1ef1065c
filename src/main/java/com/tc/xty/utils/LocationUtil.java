/*
 * Great-circle distance in metres between two latitude/longitude points, computed with the
 * haversine formula.
 */
package com.tc.xty.utils;

/**
 * 定位距离计算
 */
public class LocationUtil {

    /** 地球平均半径（米） */
    private static final double EARTH_RADIUS = 6371000;

    /**
     * 两个经纬度坐标之间的球面距离（米），与打卡点的范围（米）比较
     */
    public static double DistanceOfTwoPoints(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Example: 0.001° of latitude at equal longitude gives about 111 m.
        return EARTH_RADIUS * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
