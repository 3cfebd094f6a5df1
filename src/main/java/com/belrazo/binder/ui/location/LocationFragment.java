/*
 * Acts as the LocationPresenter of a LocationServiceProviderImpl. It forwards its lifecycle
 * callbacks and the user's actions (list taps, picked suggestions, keyword searches, the
 * my-location button) to the provider. The provider calls the presenter methods back to change the
 * current place, the places list and the search suggestions. place and places are the state those
 * callbacks share. Cancel finishes the activity with RESULT_CANCELED, and Send finishes it through
 * getSnapshot, setFilePath and closeForResult.
 */
package com.belrazo.binder.ui.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.location.google.map.LocationServiceProviderImpl;
import com.belrazo.binder.ui.provider.LocationServiceProvider;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The location picker: a map with a pin, the address under the pin, places nearby or found by
 * the search box. Send takes a picture of the map and hands the place back to the screen that
 * opened this one, as the "place" extra (an {@link MXPlace}) of a RESULT_OK result.
 */
public class LocationFragment extends MXFragment implements LocationPresenter, SimpleBarConfigurationFactory,
        View.OnClickListener {
    /**
     * Created with the fragment, so it exists before onCreate hands it this fragment as its
     * presenter.
     */
    private final LocationServiceProvider provider = new LocationServiceProviderImpl();
    /**
     * The place that is shown and returned. setPlace replaces it, while list taps and setFilePath
     * change its fields.
     */
    private MXPlace place = new MXPlace();
    /**
     * The adapter uses this list directly, so it is changed in place and then notifyDataSetChanged
     * is called. It is never replaced.
     */
    private final List<MXPlace> places = new ArrayList<>();
    private ArrayAdapter<MXPlace> placesAdapter;
    private AutoCompleteTextView searchBox;
    private TextView titleView;
    private TextView addressView;
    private ListView listView;

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isPortrait) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Location);
                actionBarView.showLeftButtonAsNormal(R.string.Cancel);
                actionBarView.showRightButtonAsBold(R.string.Send);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialize runs before onCreate, so the provider knows its presenter before any
        // lifecycle call.
        provider.initialize(this);
        provider.onCreate(this, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_location, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = (TextView) view.findViewById(R.id.tv_place_title);
        addressView = (TextView) view.findViewById(R.id.tv_place_address);
        listView = (ListView) view.findViewById(R.id.lv_places);
        // super.getView fills the title view with the item's toString; both texts are then set
        // from the place.
        placesAdapter = new ArrayAdapter<MXPlace>(view.getContext(), R.layout.row_location_place, R.id.tv_place_title, places) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                MXPlace p = getItem(position);
                ((TextView) row.findViewById(R.id.tv_place_title)).setText(p.getTitle());
                ((TextView) row.findViewById(R.id.tv_place_address)).setText(p.getAddress());
                return row;
            }
        };
        listView.setAdapter(placesAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Copies four fields into the current place instead of pointing place at the list
                // item, so later changes to place, such as the picture path, leave the list rows
                // unchanged.
                MXPlace picked = places.get(position);
                place.setTitle(picked.getTitle());
                place.setAddress(picked.getAddress());
                place.setLatitude(picked.getLatitude());
                place.setLongitude(picked.getLongitude());
                setAddressText();
                // The text is updated first; the provider is then told of the tap and the map
                // moves to the picked place.
                provider.notifyItemClick();
                provider.animateTo(picked);
            }
        });
        searchBox = (AutoCompleteTextView) view.findViewById(R.id.et_search);
        searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                UIDevice.hideSoftKeyboard(getActivity(), searchBox);
                // Only the position is passed; the provider looks the suggestion up itself.
                provider.OnItemClickAutoTextView(position);
            }
        });
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                // Acts only on the search key with non-empty text. Returning false leaves other
                // keys to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(v.getText())) {
                    UIDevice.hideSoftKeyboard(getActivity(), searchBox);
                    provider.searchPlaceByKeyWord(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
        view.findViewById(R.id.btn_my_location).setOnClickListener(this);
        // Called last, after every listener is set.
        provider.onViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        provider.onResume(this);
    }

    @Override
    public void onPause() {
        // Teardown calls the provider before super, the reverse of onResume, which calls it after.
        provider.onPause(this);
        super.onPause();
    }

    @Override
    public void onStop() {
        provider.onStop(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        provider.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        provider.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            // The place goes back once the map picture is saved (setFilePath, closeForResult).
            provider.getSnapshot();
        } else if (id == R.id.btn_left_text) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }
        } else if (id == R.id.btn_my_location) {
            provider.animateToCurrentLocation();
        }
    }

    @Override
    public void setPlace(MXPlace newPlace, boolean force, boolean needsNearbySearch) {
        place = newPlace;
        // While the user types in the search box, a new place does not overwrite the shown text
        // unless force is set. A null search box, before the view exists, counts as not typing.
        if (force || searchBox == null || !searchBox.hasFocus()) {
            setAddressText();
        }
    }

    @Override
    public void setAddressText() {
        // The views are null until onViewCreated, and the provider may call in before that.
        if (titleView != null) {
            titleView.setText(place.getTitle());
        }
        if (addressView != null) {
            addressView.setText(place.getAddress());
        }
    }

    @Override
    public void setAutoCompleteAdapter(AbsPlaceAutocompleteAdapter adapter) {
        if (searchBox != null) {
            searchBox.setAdapter(adapter);
        }
    }

    @Override
    public void showList(boolean show) {
        if (listView != null) {
            listView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setListItems(ArrayList<MXPlace> list) {
        // Copies into the adapter's own list so the adapter keeps its reference.
        places.clear();
        places.addAll(list);
        if (placesAdapter != null) {
            placesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void clearListItems() {
        places.clear();
        if (placesAdapter != null) {
            placesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setSearchResultListItems(ArrayList<MXPlace> list) {
        // Search results replace the list and also make it visible, even if it was hidden.
        setListItems(list);
        showList(true);
    }

    @Override
    public void setFilePath(String path, String thumbnailPath) {
        // Only the full picture's path is kept with the place; the thumbnail path is dropped.
        place.setOriginalPath(path);
    }

    @Override
    public void closeForResult() {
        // A detached fragment has no activity, so nothing is returned.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("place", place);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
