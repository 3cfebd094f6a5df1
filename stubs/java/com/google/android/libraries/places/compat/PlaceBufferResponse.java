// Stand-in for the Places compatibility library's PlaceBufferResponse (no registry serves it).
package com.google.android.libraries.places.compat;

import java.util.ArrayList;
import java.util.List;

/**
 * The places of a getPlaceById request. release() frees the buffer.
 */
public class PlaceBufferResponse {

    private final List<Place> places;

    PlaceBufferResponse(List<Place> places) {
        this.places = new ArrayList<>(places);
    }

    public Place get(int position) {
        return places.get(position);
    }

    public void release() {
        places.clear();
    }
}
