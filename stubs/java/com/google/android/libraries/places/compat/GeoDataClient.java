// Stand-in for the Places compatibility library's GeoDataClient (no registry serves it).
package com.google.android.libraries.places.compat;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A plain form over the platform Geocoder instead of the Places web service: predictions are the
 * addresses the Geocoder finds for the query (within the bounds, if given), and each can then be
 * fetched as a Place by its id. Requests run off the main thread and complete their Tasks.
 */
public class GeoDataClient {

    private static final int MAX_RESULTS = 5;
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context context;
    private final Map<String, Place> places = new ConcurrentHashMap<>();

    GeoDataClient(Context context) {
        this.context = context;
    }

    @SuppressWarnings("deprecation")
    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(final String query, final LatLngBounds bounds,
                                                                              final AutocompleteFilter filter) {
        return Tasks.call(EXECUTOR, () -> {
            Geocoder geocoder = new Geocoder(context);
            List<Address> addresses = bounds == null
                    ? geocoder.getFromLocationName(query, MAX_RESULTS)
                    : geocoder.getFromLocationName(query, MAX_RESULTS, bounds.southwest.latitude, bounds.southwest.longitude,
                            bounds.northeast.latitude, bounds.northeast.longitude);
            List<AutocompletePrediction> predictions = new ArrayList<>();
            if (addresses != null) {
                for (Address address : addresses) {
                    if (!address.hasLatitude() || !address.hasLongitude()) {
                        continue;
                    }
                    String id = UUID.randomUUID().toString();
                    String name = address.getFeatureName() != null ? address.getFeatureName() : query;
                    Place place = new Place(name, addressText(address), new LatLng(address.getLatitude(), address.getLongitude()));
                    places.put(id, place);
                    predictions.add(new AutocompletePrediction(id, name));
                }
            }
            return new AutocompletePredictionBufferResponse(predictions);
        });
    }

    /** Fails when an id was not handed out by getAutocompletePredictions. */
    public Task<PlaceBufferResponse> getPlaceById(final String... placeIds) {
        return Tasks.call(EXECUTOR, () -> {
            List<Place> found = new ArrayList<>();
            for (String placeId : placeIds) {
                Place place = places.get(placeId);
                if (place == null) {
                    throw new IllegalArgumentException("Unknown place id " + placeId);
                }
                found.add(place);
            }
            return new PlaceBufferResponse(found);
        });
    }

    private static String addressText(Address address) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(address.getAddressLine(i));
        }
        return text.toString();
    }
}
