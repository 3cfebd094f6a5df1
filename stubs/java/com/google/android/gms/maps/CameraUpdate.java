/*
 * Stands in for Google Maps for Android (play-services-maps), which needs Google Play services: a move of the camera: to a camera position, or to a point at the zoom it has.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final CameraPosition position;
    final LatLng target;

    CameraUpdate(CameraPosition position, LatLng target) {
        this.position = position;
        this.target = target;
    }
}
