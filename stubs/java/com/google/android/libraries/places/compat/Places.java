// Stand-in for the Places compatibility library's com.google.android.libraries.places.compat.Places
// (no registry serves it).
package com.google.android.libraries.places.compat;

import android.content.Context;

/**
 * Where a GeoDataClient comes from.
 */
public final class Places {

    private Places() {
    }

    public static GeoDataClient getGeoDataClient(Context context) {
        return new GeoDataClient();
    }
}
