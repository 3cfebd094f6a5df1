/*
 * Stands in for Google Maps for Android (play-services-maps), which needs Google Play services: a marker's picture (a drawable resource).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
