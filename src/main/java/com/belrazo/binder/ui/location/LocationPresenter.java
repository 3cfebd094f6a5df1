package com.belrazo.binder.ui.location;

import java.util.ArrayList;

/**
 * What the map service (a LocationServiceProvider) reports to the location screen: the place the
 * map points at, places nearby and places found by keyword, the search box's suggestions, and the
 * map picture taken when the user sends the place.
 */
public interface LocationPresenter {
    /** The place under the map's pin; force: also when the user is typing; needsNearbySearch: look for places around it. */
    void setPlace(MXPlace place, boolean force, boolean needsNearbySearch);

    /** Shows the current place's title and address again. */
    void setAddressText();

    void setAutoCompleteAdapter(AbsPlaceAutocompleteAdapter adapter);

    void showList(boolean show);

    void setListItems(ArrayList<MXPlace> places);

    void clearListItems();

    void setSearchResultListItems(ArrayList<MXPlace> places);

    /** The map picture of the place and its thumbnail were saved. */
    void setFilePath(String path, String thumbnailPath);

    /** Hands the place back to the screen that asked for it. */
    void closeForResult();

    void showProgress();

    void hideProgress();
}
