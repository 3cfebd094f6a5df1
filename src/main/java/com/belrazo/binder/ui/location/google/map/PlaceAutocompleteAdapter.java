package com.belrazo.binder.ui.location.google.map;

import android.content.Context;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.AutocompletePrediction;
import com.google.android.libraries.places.compat.AutocompletePredictionBufferResponse;
import com.google.android.libraries.places.compat.GeoDataClient;
import com.belrazo.binder.ui.location.AbsPlaceAutocompleteAdapter;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import com.google.android.gms.tasks.Tasks;

/**
 * Autocomplete adapter backed by GeoDataClient predictions, limited by the given bounds and
 * place-type filter.
 */
public class PlaceAutocompleteAdapter extends AbsPlaceAutocompleteAdapter {

    private static final String TAG = AbsPlaceAutocompleteAdapter.class.getSimpleName();

    private LatLngBounds bounds;
    private AutocompleteFilter filter;
    private GeoDataClient geoDataClient;

    /**
     * Constructor
     *
     * @param context        Context
     * @param resource       Layout resource
     * @param geoDataClient  Client for retrieving place information
     * @param bounds         The bounds used to limit searched places
     * @param filter         The autocomplete filter used to restrict queries to a specific set of place types
     */
    public PlaceAutocompleteAdapter(Context context, int resource, GeoDataClient geoDataClient,
                                    LatLngBounds bounds, AutocompleteFilter filter) {
        super(context, resource);
        this.geoDataClient = geoDataClient;
        this.bounds = bounds;
        this.filter = filter;
    }

    @Override
    public ArrayList<PlaceAutocomplete> getAutocomplete(CharSequence constraint) {
        Log.i(TAG, "Starting autocomplete query for: " + constraint);

        // Submit the query to the autocomplete API; the returned Task holds the results when the query completes.
        Task<AutocompletePredictionBufferResponse> results = geoDataClient.getAutocompletePredictions(constraint.toString(), bounds, filter);

        try {
            // Block and wait for at most 60s for a result from the API.
            AutocompletePredictionBufferResponse autocompletePredictions = Tasks.await(results, 60, TimeUnit.SECONDS);

            Log.i(TAG, "Query completed. Received " + autocompletePredictions.getCount() + " predictions.");

            // Freeze the results immutable representation that can be stored safely.
            Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
            // Each prediction is reduced to its place id and unstyled primary text. The list is
            // sized from the buffer count.
            ArrayList<PlaceAutocomplete> resultList = new ArrayList<>(autocompletePredictions.getCount());
            while (iterator.hasNext()) {
                AutocompletePrediction prediction = iterator.next();
                resultList.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction.getPrimaryText(null)));
            }
            // Release the prediction buffer once the results are copied.
            autocompletePredictions.release();

            return resultList;
        } catch (Exception e) {
            Log.e(TAG, "Exception getting autocomplete prediction API call" + e.toString());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Set the bounds used for the autocomplete search.
     *
     * @param bounds
     */
    public void setBounds(LatLngBounds bounds) {
        // New bounds apply only to queries started afterwards.
        this.bounds = bounds;
    }
}
