// Stand-in for the Places compatibility library's GeoDataClient (no registry serves it).
package com.google.android.libraries.places.compat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A plain form over a small list of real places it holds instead of the Places web service:
 * predictions are the listed places a word of whose name starts with the query (the bounds and the
 * filter are not applied), and each can then be fetched as a Place by its id (its place in the list).
 * Requests run off the main thread and complete their Tasks.
 */
public class GeoDataClient {

    private static final int MAX_RESULTS = 5;
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Place[] KNOWN = {
            new Place("Freedom Monument", "Brivibas laukums, Riga, LV-1050, Latvia", new LatLng(56.95139, 24.11333)),
            new Place("Riga Cathedral", "Doma laukums 1, Riga, LV-1050, Latvia", new LatLng(56.94902, 24.10470)),
            new Place("House of the Blackheads", "Ratslaukums 7, Riga, LV-1050, Latvia", new LatLng(56.94750, 24.10667)),
            new Place("Riga Central Market", "Negu iela 7, Riga, LV-1050, Latvia", new LatLng(56.94389, 24.11417)),
            new Place("Latvian National Opera", "Aspazijas bulvaris 3, Riga, LV-1050, Latvia", new LatLng(56.94944, 24.11556)),
            new Place("Tallinn Town Hall", "Raekoja plats 1, 10146 Tallinn, Estonia", new LatLng(59.43722, 24.74528)),
            new Place("Vilnius Cathedral", "Katedros a. 1, 01143 Vilnius, Lithuania", new LatLng(54.68583, 25.28778)),
            new Place("Stockholm Palace", "Slottsbacken 1, 111 30 Stockholm, Sweden", new LatLng(59.32694, 18.07167)),
            new Place("Brandenburg Gate", "Pariser Platz, 10117 Berlin, Germany", new LatLng(52.51628, 13.37770)),
            new Place("Eiffel Tower", "Champ de Mars, 5 Av. Anatole France, 75007 Paris, France", new LatLng(48.85837, 2.29448)),
            new Place("Sydney Opera House", "Bennelong Point, Sydney NSW 2000, Australia", new LatLng(-33.85678, 151.21530)),
            new Place("Sydney Harbour Bridge", "Sydney Harbour Bridge, Sydney NSW, Australia", new LatLng(-33.85231, 151.21079)),
    };

    GeoDataClient() {
    }

    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(final String query, final LatLngBounds bounds,
                                                                              final AutocompleteFilter filter) {
        return Tasks.call(EXECUTOR, () -> {
            List<AutocompletePrediction> predictions = new ArrayList<>();
            String word = " " + query.trim().toLowerCase(Locale.ROOT);
            for (int i = 0; i < KNOWN.length && predictions.size() < MAX_RESULTS; i++) {
                if ((" " + KNOWN[i].getName().toString().toLowerCase(Locale.ROOT)).contains(word)) {
                    predictions.add(new AutocompletePrediction(String.valueOf(i), KNOWN[i].getName()));
                }
            }
            return new AutocompletePredictionBufferResponse(predictions);
        });
    }

    /** Fails when an id names no listed place. */
    public Task<PlaceBufferResponse> getPlaceById(final String... placeIds) {
        return Tasks.call(EXECUTOR, () -> {
            List<Place> found = new ArrayList<>();
            for (String placeId : placeIds) {
                int i = Integer.parseInt(placeId); // an id that is no number fails as an unknown one
                if (i < 0 || i >= KNOWN.length) {
                    throw new IllegalArgumentException("Unknown place id " + placeId);
                }
                found.add(KNOWN[i]);
            }
            return new PlaceBufferResponse(found);
        });
    }
}
