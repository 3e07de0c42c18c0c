/*
 * Computes distances on a sphere of mean Earth radius with the haversine formula.
 */
package com.pelvorix.vbox.main.util;

public class DistanceUtils {
    private static final double EARTH_RADIUS_KM = 6371.0;

    /**
     * Great-circle distance in km between two points given in degrees.
     */
    public static double calculateDistance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        // a is the haversine of the central angle; points one degree of latitude apart give about
        // 111.2 km.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
    }
}
