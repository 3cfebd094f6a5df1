/*
 * Stands in for Google Maps for Android (play-services-maps), which needs Google Play services: the maps library's start (nothing to load here).
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** 0, the success code. */
    public static int initialize(Context context) {
        return 0;
    }
}
