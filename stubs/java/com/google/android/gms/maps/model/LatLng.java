/*
 * Stands in for Google Maps for Android (play-services-maps), which needs Google Play services: a point by latitude and longitude.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
