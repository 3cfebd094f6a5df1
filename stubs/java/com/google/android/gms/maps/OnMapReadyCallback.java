/*
 * Stands in for Google Maps for Android (play-services-maps), which needs Google Play services: the callback that gets the map once its view is made.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
