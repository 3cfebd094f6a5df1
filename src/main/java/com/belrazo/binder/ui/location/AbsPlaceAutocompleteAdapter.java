/*
 * Holds its suggestions in its own resultList instead of ArrayAdapter's storage, and getCount and
 * getItem read only that list. The Filter calls a subclass's getAutocomplete in performFiltering,
 * off the main thread. publishResults then runs on the main thread, swaps the list in and notifies
 * the view.
 */
package com.belrazo.binder.ui.location;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

/**
 * The suggestions of the location search box. Subclasses look the typed text up
 * (getAutocomplete runs on the filter's worker thread and may block).
 */
public abstract class AbsPlaceAutocompleteAdapter extends ArrayAdapter<AbsPlaceAutocompleteAdapter.PlaceAutocomplete>
        implements Filterable {
    /**
     * Starts empty, so the count is 0 until a lookup returns results. The list is replaced as a
     * whole rather than edited.
     */
    private ArrayList<PlaceAutocomplete> resultList = new ArrayList<>();

    public AbsPlaceAutocompleteAdapter(Context context, int resource) {
        super(context, resource);
    }

    /** The suggestions for the text, or null when the lookup failed. */
    public abstract ArrayList<PlaceAutocomplete> getAutocomplete(CharSequence constraint);

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public PlaceAutocomplete getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Null text skips the lookup and returns count 0.
                if (constraint != null) {
                    ArrayList<PlaceAutocomplete> found = getAutocomplete(constraint);
                    if (found != null) {
                        results.values = found;
                        results.count = found.size();
                    }
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // An empty or failed lookup keeps the previous list and calls
                // notifyDataSetInvalidated instead of showing new rows.
                if (results != null && results.count > 0) {
                    resultList = (ArrayList<PlaceAutocomplete>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The text put into the search box when a suggestion is picked; anything else
                // gives "".
                return resultValue instanceof PlaceAutocomplete ? ((PlaceAutocomplete) resultValue).description : "";
            }
        };
    }

    /** One suggestion: the place's id at the place service, and its text. */
    public static class PlaceAutocomplete {
        public CharSequence placeId;
        public CharSequence description;

        public PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            // A null description shows as "null".
            return String.valueOf(description);
        }
    }
}
