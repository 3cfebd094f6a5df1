package com.belrazo.binder.ui.provider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.location.LocationPresenter;
import com.belrazo.binder.ui.location.MXPlace;

/**
 * The map behind the location screen: it follows the fragment's life, finds the current place
 * and places by keyword, moves the map and takes its snapshot, and reports to the presenter
 * given with initialize.
 */
public interface LocationServiceProvider {
    void initialize(LocationPresenter presenter);

    void onCreate(LocationFragment fragment, Bundle savedInstanceState);

    /** Puts the map into the fragment's view. */
    void onViewCreated(LocationFragment fragment, View view, Bundle savedInstanceState);

    void onResume(LocationFragment fragment);

    void onPause(LocationFragment fragment);

    void onStop(LocationFragment fragment);

    void onDestroy(LocationFragment fragment);

    void onActivityResult(LocationFragment fragment, int requestCode, int resultCode, Intent data);

    void getCurrentLocation(Context context, Interactor.Callback<MXPlace> callback);

    void animateToCurrentLocation();

    void animateTo(MXPlace place);

    void searchPlaceByKeyWord(String keyword);

    /** Takes a picture of the map; the presenter receives it. */
    void getSnapshot();

    /** A place of the list was picked, so the map move it causes is no drag. */
    void notifyItemClick();

    /** A suggestion of the search box at this position was picked. */
    void OnItemClickAutoTextView(int position);
}
