/*
 * Drives a location-picking screen with a Google map, the device's location, Places autocomplete
 * and HTTP place searches, and reports results to a LocationPresenter. The hosting fragment's
 * lifecycle calls inflate the map, connect a GoogleApiClient and build the autocomplete adapter.
 * Once connected, the last known fix centres the camera. Each later camera change redraws the pin,
 * updates the shared currentPlace, starts a nearby search and, when needed, a reverse-geocode
 * task. The isDrag, needsNearbySearch and mItemClickCount fields carry state between these
 * callbacks so camera moves made by code are handled apart from user drags. getCurrentLocation is
 * a separate one-shot path that returns a place with a map image through a callback, and
 * getSnapshot saves the rendered map to the cache directory.
 */
package com.belrazo.binder.ui.location.google.map;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.compat.GeoDataClient;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.PlaceBufferResponse;
import com.google.android.libraries.places.compat.Places;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.location.AbsPlaceAutocompleteAdapter;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.location.LocationPresenter;
import com.belrazo.binder.ui.location.MXPlace;
import com.belrazo.binder.ui.provider.LocationServiceProvider;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the map-ready, client-connection, camera-change and location listener interfaces, so
 * one instance is registered for each of them. The fields below are shared by those callbacks and
 * by the inner AsyncTasks.
 */
public class LocationServiceProviderImpl implements LocationServiceProvider, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnCameraChangeListener, LocationListener {

    private static final String LOG_TAG = LocationServiceProviderImpl.class.getSimpleName();

    /**
     * Appended as the key parameter to every web-service URL built by the nearby, keyword and
     * reverse-geocode tasks.
     */
    private static final String GOOGLE_PLACES_KEY = "YOUR_GOOGLE_API_KEY";

    /**
     * Used by both connection paths. It asks for high-accuracy updates every 5000 ms and accepts
     * them as often as every 16 ms. The listeners registered with it do nothing with the updates;
     * the position is read with getLastLocation instead.
     */
    private static final LocationRequest LOCATION_REQUEST =
            LocationRequest.create().setInterval(5000).setFastestInterval(16).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    /**
     * Set by initialize; every call on it in this class is null-guarded, so the provider keeps
     * working before initialize or without a presenter.
     */
    private LocationPresenter presenter;

    /**
     * The hosting activity from onCreate, but getCurrentLocation overwrites it with the context it
     * is given.
     */
    private Context context;

    /**
     * initMap reads the child fragment manager from it, so onViewCreated must come after onCreate
     * and before onDestroy clears it.
     */
    private Fragment fragment;

    private GeoDataClient geoDataClient;

    /**
     * Null until onMapReady; the camera, marker and snapshot code returns early or skips drawing
     * while it is null.
     */
    private GoogleMap googleMap;
    /**
     * The place being picked. Autocomplete details, camera changes, the connection fix and reverse
     * geocoding all write to it. The keyword and reverse-geocode URLs read from it, and
     * notifyPlaceChanged hands it to the presenter.
     */
    MXPlace currentPlace = new MXPlace();
    /**
     * Last device fix from onConnected; animateToCurrentLocation does nothing until it is set.
     */
    private LatLng currentLatLng = null;
    /**
     * Loaded in onMapReady; onCameraChange draws no pin until it exists.
     */
    private BitmapDescriptor pinIcon = null;
    /**
     * True after the camera is sent to the device location, so the next camera change starts a
     * reverse geocode even though isDrag is false; it is cleared as soon as that task starts and
     * is also passed to the presenter on each notify.
     */
    private boolean needsNearbySearch = false;
    /**
     * Built in initMap or in getCurrentLocation; the later call replaces the field, so onPause
     * disconnects whichever client was built last.
     */
    private GoogleApiClient googleApiClient;
    /**
     * When true, the next camera change counts as a user drag: the title and address are blanked
     * and a reverse geocode starts. Code that moves the camera itself sets it false first, and
     * onCameraChange sets it back to true.
     */
    public boolean isDrag = true;
    /**
     * Created in initMap and handed to the presenter in onResume; its bounds are replaced once a
     * location fix arrives.
     */
    public AbsPlaceAutocompleteAdapter mAutoCompleteAdapter;
    /**
     * Starting bias box for autocomplete; onConnected replaces it with a box one degree on each
     * side of the device fix.
     */
    private LatLngBounds searchBounds = new LatLngBounds(
            new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));

    /**
     * Counts notifyItemClick calls; while it is positive, the next camera change only redraws the
     * pin, resets it to 0 and returns without touching currentPlace or searching.
     */
    public int mItemClickCount = 0;

    /**
     * Fetches full details for the tapped suggestion asynchronously; placeDetailsListener then
     * fills currentPlace and moves the camera there.
     */
    @Override
    public void OnItemClickAutoTextView(int position) {
        // Cleared so the camera change that follows the animateTo in placeDetailsListener keeps
        // the chosen title and address instead of blanking them and reverse geocoding.
        isDrag = false;
        /*
         Retrieve the place ID of the selected item from the Adapter. The adapter stores each
         Place suggestion in a PlaceAutocomplete object, from which we read the place ID.
         */
        final AbsPlaceAutocompleteAdapter.PlaceAutocomplete item = mAutoCompleteAdapter.getItem(position);
        // Converts the adapter's stored id to the String that getPlaceById takes.
        final String placeId = String.valueOf(item.placeId);
        Log.i(LOG_TAG, "Autocomplete item selected: " + item.description);

        /*
         Issue a request to the Places Geo Data Client to retrieve a Place object with additional
         details about the place.
          */
        Task<PlaceBufferResponse> placeResult = geoDataClient.getPlaceById(placeId);
        placeResult.addOnCompleteListener(placeDetailsListener);

        Log.i(LOG_TAG, "Called getPlaceById to get Place details for " + item.placeId);

    }

    /**
     * Runs when getPlaceById finishes. It copies the first buffered place's name, address and
     * coordinates into currentPlace, notifies the presenter without forcing, animates the camera
     * there and asks the presenter to refresh its address text.
     */
    private OnCompleteListener<PlaceBufferResponse> placeDetailsListener = new OnCompleteListener<PlaceBufferResponse>() {
        @Override
        public void onComplete(Task<PlaceBufferResponse> task) {
            // getResult is only called on success, so a failed task leaves this null.
            PlaceBufferResponse places = task.isSuccessful() ? task.getResult() : null;

            if (!task.isSuccessful()) {
                Log.e(LOG_TAG, "Place query did not complete. Error: " +
                        task.getException());
                if (places != null) {
                    places.release();
                }
                return;
            }
            // Get the Place object from the buffer.
            final Place place = places.get(0);
            // The name and address come back as CharSequence and are stored as String in MXPlace.
            currentPlace.setTitle(place.getName().toString());
            currentPlace.setAddress(place.getAddress().toString());
            currentPlace.setLatitude(place.getLatLng().latitude);
            currentPlace.setLongitude(place.getLatLng().longitude);

            //update view.
            notifyPlaceChanged(false);
            // The camera change this animation triggers arrives later through onCameraChange,
            // which still runs a nearby search at the new centre.
            animateTo(currentPlace);

            if (presenter != null)
                presenter.setAddressText();

            Log.i(LOG_TAG, "Place details received: " + place.getName());

            // Releases the place buffer once its values have been copied; place must not be used
            // after this.
            places.release();
        }
    };

    @Override
    public void initialize(LocationPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(LocationFragment fragment, Bundle savedInstanceState) {
        // The activity is used later for the API client, the Places client, map initialisation and
        // cache files.
        this.fragment = fragment;
        this.context = fragment.getActivity();
    }

    @Override
    public void onViewCreated(LocationFragment fragment, View view, Bundle savedInstanceState) {
        // Swaps the stub for the Google map layout; initMap then places the map fragment in the
        // R.id.map container of that layout.
        final ViewStub mapViewStub = view.findViewById(R.id.mx_map_view_stub);
        mapViewStub.setLayoutResource(R.layout.layout_google_map_view);
        View locationView = mapViewStub.inflate();
        initMap(locationView);
    }

    @Override
    public void onResume(LocationFragment fragment) {
        // The adapter exists only after initMap has run, so a resume before the view is created
        // passes nothing.
        if (presenter != null && this.mAutoCompleteAdapter != null) {
            presenter.setAutoCompleteAdapter(this.mAutoCompleteAdapter);
        }
    }

    @Override
    public void onDestroy(LocationFragment fragment) {
        // Only the fragment reference is dropped; the client, map and adapter fields keep their
        // values.
        this.fragment = null;
    }

    @Override
    public void onActivityResult(LocationFragment fragment, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onPause(LocationFragment fragment) {
        // connect is called only in initMap and getCurrentLocation, so a resume alone does not
        // reconnect the client this disconnects.
        googleApiClient.disconnect();
    }

    @Override
    public void onStop(LocationFragment fragment) {

    }

    //Google map
    private void initMap(View locationView) {
        Log.d(LOG_TAG, "initMap");
        // Reuses a SupportMapFragment already in the child manager, for example after recreation,
        // and otherwise creates and commits one. The client is built with this instance as its
        // callbacks, so connecting leads to onConnected or onConnectionFailed below.
        FragmentManager fragmentManager = fragment.getChildFragmentManager();

        SupportMapFragment mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.map);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            // commit is asynchronous, but getMapAsync is called on the instance itself and
            // delivers onMapReady once the map exists.
            fragment.getChildFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();
        }
        mapFragment.getMapAsync(this);
        googleApiClient = new GoogleApiClient.Builder(this.context)
                .addApi(LocationServices.API).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();

        googleApiClient.connect();

        geoDataClient = Places.getGeoDataClient(context);
        // The adapter starts with the bounds in effect now; onConnected later narrows them through
        // setBounds.
        mAutoCompleteAdapter = new PlaceAutocompleteAdapter(context, android.R.layout.simple_list_item_1, geoDataClient, searchBounds, null);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d(LOG_TAG, "onMapReady");
        // Shows the list once the map is usable.
        if (presenter != null)
            presenter.showList(true);
        // Initialises the Maps library so BitmapDescriptorFactory can build the pin icon on the
        // next line.
        MapsInitializer.initialize(context);

        pinIcon = BitmapDescriptorFactory.fromResource(R.drawable.location_pin);
        // Needs location permission granted beforehand, or the call throws a SecurityException.
        googleMap.setMyLocationEnabled(true);
        googleMap.setOnCameraChangeListener(this);
        // Stored only after setup, so code that checks googleMap for null sees a configured map.
        this.googleMap = googleMap;

        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    /**
     * Runs for every camera move, whether from code or a user drag. The flags decide whether
     * currentPlace is updated, blanked or reverse geocoded; a nearby search then follows at the
     * new centre.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        Log.d(LOG_TAG, "onCameraChange");
        double latitude = cameraPosition.target.latitude;
        double longitude = cameraPosition.target.longitude;

        Log.d(LOG_TAG, "onCameraChange latitude:" + latitude + "-longitude:" + longitude);

        // A zero on either axis is taken as no position and ignored, which covers the map's
        // starting target of 0,0; for example latitude 0 with longitude 30 is skipped too.
        if (longitude != 0 && latitude != 0) {

            if (googleMap != null && pinIcon != null) {
                // clear removes all earlier markers, so only one pin shows, at the new centre.
                googleMap.clear();
                googleMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).icon(pinIcon));
            }

            // An item click already set currentPlace, so this move only redraws the pin; the count
            // resets and isDrag returns to true for later moves.
            if (mItemClickCount > 0) {
                mItemClickCount = 0;
                isDrag = true;
                return;
            }
            currentPlace.setLatitude(latitude);
            currentPlace.setLongitude(longitude);

            // A drag makes the previous name and address stale, so they are blanked and the
            // presenter is told with force true.
            if (isDrag) {
                currentPlace.setAddress("");
                currentPlace.setTitle("");
                notifyPlaceChanged(true);
            }

            // The task reads currentPlace when it runs, so it uses the coordinates just set.
            // Clearing needsNearbySearch after starting it means later notifies pass false.
            if (needsNearbySearch || isDrag) {
                new ReverseGeocodeTask(context).execute();
                needsNearbySearch = false;
            }
            // Resets the default so any later move counts as a drag unless code clears it again.
            isDrag = true;
            searchNearby(latitude, longitude);
        }
    }

    /**
     * Forwards the shared currentPlace with the caller's force flag and the current
     * needsNearbySearch value; how they are used is up to the presenter.
     */
    private void notifyPlaceChanged(boolean bForce) {
        if (presenter != null)
            presenter.setPlace(currentPlace, bForce, needsNearbySearch);
    }

    /**
     * Builds its own client with anonymous callbacks and replaces this.context and
     * this.googleApiClient. On connection it reads the last fix, builds a static-map URL,
     * downloads the image with Glide off the main thread and returns the place through
     * callback.onCompleted. A null fix, a client that is not connected, or a failed connection
     * each call onError with code 0.
     */
    @Override
    public void getCurrentLocation(final Context context, final Interactor.Callback<MXPlace> callback) {
        this.context = context;
        this.googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        Log.d(LOG_TAG, "onConnected");
                        FusedLocationProviderApi locationAPI = LocationServices.FusedLocationApi;
                        // Exists only to be registered and then removed around the getLastLocation
                        // read; it does nothing with updates.
                        final LocationListener oneShotListener = new LocationListener() {
                            @Override
                            public void onLocationChanged(Location location) {
                            }
                        };
                        locationAPI.requestLocationUpdates(googleApiClient, LOCATION_REQUEST, oneShotListener);

                        // getLastLocation can return null when no fix is known yet. Updates are
                        // removed right after the read, so no fresh update is awaited.
                        if (googleApiClient.isConnected()) {
                            Location location = locationAPI.getLastLocation(googleApiClient);
                            locationAPI.removeLocationUpdates(googleApiClient, oneShotListener);
                            // The client is disconnected before the result is used; the rest works
                            // on the copied coordinates.
                            googleApiClient.disconnect();
                            if (location == null) {
                                Log.e(LOG_TAG, "mGoogleApiClient location is null");
                                callback.onError(0, "Can not get current location.");
                                return;
                            }

                            double dbLat = location.getLatitude();
                            double dbLng = location.getLongitude();
                            final MXPlace place = new MXPlace();
                            place.setLatitude(dbLat);
                            place.setLongitude(dbLng);
                            String imgPath = "";
                            //staticmap api.
                            String IMAGE_URL = "https://maps.googleapis.com/maps/api/staticmap?center=%s,%s&markers=color:red%s%s,%s&zoom=12&size=600x400";
                            try {
                                // If the package lookup fails, the exception is printed and
                                // imgPath stays empty.
                                ApplicationInfo app = LocationServiceProviderImpl.this.context.getPackageManager()
                                        .getApplicationInfo(LocationServiceProviderImpl.this.context.getPackageName(), PackageManager.GET_META_DATA);
                                Bundle metaData = app.metaData;
                                String imageKey = metaData.getString("com.google.android.geo.API_KEY");
                                String iconUrl = "%7C";
                                // The arguments are the centre's latitude and longitude, the
                                // marker separator, then the marker's latitude and longitude.
                                String markerUrl = String.format(IMAGE_URL, place.getLatitude(), place.getLongitude(), iconUrl, place.getLatitude(), place.getLongitude());

                                imgPath = markerUrl;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            final String finalImgPath = imgPath;
                            // doInBackground blocks off the main thread until Glide's download
                            // finishes; onPostExecute then returns the place on the main thread.
                            new AsyncTask<String, Void, String>() {
                                @Override
                                protected String doInBackground(String... params) {
                                    String imagePath = null;
                                    // The 600 by 400 request matches the size asked of the static
                                    // map; future.get waits until the file is in Glide's cache.
                                    Future<File> future =
                                            Glide.with(LocationServiceProviderImpl.this.context)
                                                    .download(params[0])
                                                    .submit(600, 400);
                                    try {
                                        File cacheFile = future.get();
                                        imagePath = cacheFile.getPath();

                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    } catch (ExecutionException e) {
                                        e.printStackTrace();
                                    } finally {
                                        // Fall back to the bundled pin image when the map image is unavailable
                                        if (TextUtils.isEmpty(imagePath)) {
                                            String cachePath = LocationServiceProviderImpl.this.context.getCacheDir().getPath();
                                            File saveFile = new File(cachePath, "Location_Cover" + ".png");
                                            if (!saveFile.exists()) {
                                                Bitmap bmp = BitmapFactory.decodeResource(LocationServiceProviderImpl.this.context.getResources(), R.drawable.location_pin_2);
                                                ImageUtil.saveAsPNG(bmp, saveFile, 100);
                                            }

                                            imagePath = saveFile.getPath();
                                        }
                                    }

                                    return imagePath;

                                }

                                @Override
                                protected void onPostExecute(String path) {
                                    // The image path is stored on the place before the place is
                                    // handed to the caller.
                                    place.setOriginalPath(path);
                                    callback.onCompleted(place);
                                }
                            }.execute(finalImgPath);

                        } else {
                            Log.w(LOG_TAG, "mGoogleApiClient is not connected");
                            callback.onError(0, "Can not get current location.");
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {

                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        // A failed connection reports the same code and message as a missing fix.
                        callback.onError(0, "Can not get current location.");
                    }
                })
                .build();


        this.googleApiClient.connect();
    }

    /**
     * Map path. It reads the last fix into currentPlace and currentLatLng, then sets
     * needsNearbySearch true and isDrag false before moving the camera. The camera change that
     * follows therefore reverse geocodes without blanking the place and searches nearby. It then
     * forces a presenter update and narrows the autocomplete bounds.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d(LOG_TAG, "onConnected");
        FusedLocationProviderApi locationAPI = LocationServices.FusedLocationApi;
        // Updates go to onLocationChanged below, which ignores them; the position is read once
        // with getLastLocation.
        locationAPI.requestLocationUpdates(googleApiClient, LOCATION_REQUEST, this);

        if (googleApiClient.isConnected()) {
            Location location = locationAPI.getLastLocation(googleApiClient);
            // Without a fix, the camera, currentPlace and the search bounds stay as they were.
            if (location == null) {
                Log.e(LOG_TAG, "mGoogleApiClient location is null");
                return;
            }

            double dbLat = location.getLatitude();
            double dbLng = location.getLongitude();

            currentPlace.setLatitude(dbLat);
            currentPlace.setLongitude(dbLng);
            currentLatLng = new LatLng(dbLat, dbLng);
            needsNearbySearch = true;
            isDrag = false;
            moveCameraTo(currentLatLng);
            Log.d(LOG_TAG, "latitude:" + dbLat + "-longitude:" + dbLng);

            notifyPlaceChanged(true);

            // Box of one degree on each side of the fix; for example a fix at 48.2, 16.3 gives
            // corners 47.2, 15.3 and 49.2, 17.3. The cast relies on the adapter being the
            // PlaceAutocompleteAdapter built in initMap.
            searchBounds = new LatLngBounds(
                    new LatLng(dbLat - 1, dbLng - 1), new LatLng(dbLat + 1, dbLng + 1));
            ((PlaceAutocompleteAdapter) mAutoCompleteAdapter).setBounds(searchBounds);

        } else {
            Log.w(LOG_TAG, "mGoogleApiClient is not connected");
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void animateToCurrentLocation() {
        // Does nothing before the map is ready or before onConnected has stored a fix.
        if (googleMap == null || currentLatLng == null) {
            return;
        }
        // Sets the same flags as onConnected, so the camera change this animation causes reverse
        // geocodes without blanking the place.
        isDrag = false;
        needsNearbySearch = true;
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(currentLatLng), null);
    }

    @Override
    public void animateTo(MXPlace place) {
        // Leaves the flags alone; callers set isDrag beforehand if the move should not count as a
        // drag.
        if (googleMap == null || place == null) {
            return;
        }
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(place.getLatitude(), place.getLongitude())), null);
    }

    private void moveCameraTo(LatLng latLng) {
        // Jumps without animation to a fixed zoom of 15 centred on the point.
        moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(latLng).zoom(15).build()));
    }

    private void moveCamera(CameraUpdate cameraUpdate) {
        moveCameraWithCallback(cameraUpdate, null);
    }

    private void moveCameraWithCallback(CameraUpdate cameraUpdate, final GoogleMap.CancelableCallback callback) {
        // Skips the move while the map is not ready, so a fix that arrives before onMapReady does
        // not move the camera.
        if (googleMap != null) {
            googleMap.moveCamera(cameraUpdate);
        }
    }

    private void searchNearby(final double latitude, final double longitude) {
        Log.d(LOG_TAG, "nearbySearch");
        // Clears the old list and shows progress; NearbyPlaceSearchTask hides progress when it
        // finishes, with or without results.
        if (presenter != null)
            presenter.clearListItems();
        showProgress();
        new NearbyPlaceSearchTask(context).execute(latitude, longitude);
    }

    @Override
    public void searchPlaceByKeyWord(String keyword) {
        // The keyword task centres its search on currentPlace as it is when the background work
        // runs.
        showProgress();
        new KeywordPlaceSearchTask(this.context).execute(keyword);
    }

    public void addAll(ArrayList<MXPlace> list) {
        // A null list, such as one from a failed parse, leaves the presenter's list unchanged.
        if (list == null)
            return;
        if (presenter != null) {
            presenter.setListItems(list);
        }
    }

    @Override
    public void getSnapshot() {

        // Without a map there is nothing to capture, and the presenter is not closed.
        if (this.googleMap == null) {
            return;
        }
        // Saves the full bitmap as Location_ plus the current millisecond time, so successive
        // snapshots do not overwrite each other. It also makes a thumbnail in the same cache
        // directory, then gives both paths to the presenter and closes for result.
        final GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                Log.d(LOG_TAG, "GoogleMap onMapScreenShot");
                String cachePath = context.getCacheDir().getPath();
                String saveTime = String.valueOf(System.currentTimeMillis());
                String saveName = "Location_" + saveTime;
                File saveFile = new File(cachePath, saveName + ".png");
                ImageUtil.saveAsPNG(bitmap, saveFile, 100);

                String iconPath = ImageUtil.createThumbnailImage(cachePath, bitmap);

                if (presenter != null) {
                    presenter.setFilePath(saveFile.getPath(), iconPath);
                    presenter.closeForResult();
                }

            }
        };
        // Waits until the map reports it has loaded, so the snapshot is taken once the map has
        // finished loading.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                googleMap.snapshot(callback);
            }
        });
    }

    /**
     * Parse JSONArray
     *
     * @return List<MxPlace>
     */
    private ArrayList<MXPlace> parsePlaces(String jsonData) {
        // Reads name, vicinity and geometry.location lat and lng from each entry of results. Any
        // missing key throws JSONException and the whole method returns null, dropping places
        // already parsed; an empty results array gives an empty list.
        ArrayList<MXPlace> searchedPlaces = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONArray jsonArray = jsonObject.getJSONArray("results");

            MXPlace place;

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonItem = (JSONObject) jsonArray.get(i);
                place = new MXPlace();
                place.setTitle(jsonItem.getString("name"));
                place.setAddress(jsonItem.getString("vicinity"));

                // geometry is read as text and parsed again to reach its nested location object.
                JSONObject geometry = new JSONObject(jsonItem.getString("geometry"));
                JSONObject location = new JSONObject(geometry.getString("location"));

                place.setLatitude(location.getDouble("lat"));
                place.setLongitude(location.getDouble("lng"));

                searchedPlaces.add(place);
            }

            return searchedPlaces;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private String parseFormattedAddress(String jsonData) {
        // Returns the formatted_address of the first result only; it is null when results is empty
        // or the JSON cannot be parsed.
        String formattedAddress = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONArray jsonArray = jsonObject.getJSONArray("results");

            if (jsonArray.length() > 0) {
                JSONObject jsonItem = (JSONObject) jsonArray.get(0);
                formattedAddress = jsonItem.getString("formatted_address");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return formattedAddress;
    }

    /**
     * Obtain the content of a stream into a string
     *
     * @param is input stream
     * @return stream content as string
     */
    private String readStream(InputStream is) {
        // The \A delimiter matches only at the start of input, so next returns the whole stream as
        // one token; an empty stream gives an empty string.
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    public void showProgress() {
        if (presenter != null)
            presenter.showProgress();
    }

    public void hideProgress() {
        if (presenter != null)
            presenter.hideProgress();
    }

    @Override
    public void notifyItemClick() {
        // The next camera change uses up the count; see onCameraChange.
        mItemClickCount++;
        isDrag = false;
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * An async task to get nearby locations from google search api
     */
    class NearbyPlaceSearchTask extends AsyncTask<Double, Integer, ArrayList<MXPlace>> {

        NearbyPlaceSearchTask(Context context) {
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Expects latitude then longitude, as passed by searchNearby, and searches within a 1000 m
         * radius.
         */
        @Override
        protected ArrayList<MXPlace> doInBackground(Double... params) {
            HttpURLConnection urlConnection = null;
            double lat = params[0];
            double lon = params[1];

            try {
                String urlString = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?" +
                        "location=" + lat + ","
                        + lon + "&radius=1000&key=" + GOOGLE_PLACES_KEY;

                URL url = new URL(urlString);
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream is = new BufferedInputStream(urlConnection.getInputStream());
                String jsonString = readStream(is);
                // Returns the parsed list, or null if parsing failed; onPostExecute treats null as
                // no results.
                return parsePlaces(jsonString);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(ArrayList<MXPlace> list) {
            // Progress is hidden whether or not results came back.
            if (list != null) {
                addAll(list);
            }
            hideProgress();
        }
    }

    /**
     * Searches within 50000 m of currentPlace for the given keyword. Results go to the presenter's
     * search-result list, not the nearby list.
     */
    class KeywordPlaceSearchTask extends AsyncTask<String, Integer, ArrayList<MXPlace>> {
        KeywordPlaceSearchTask(Context context) {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ArrayList<MXPlace> doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            String keyword = params[0];
            try {
                String urlString = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?" +
                        "location=" + currentPlace.getLatitude() + ","
                        + currentPlace.getLongitude() + "&radius=50000&keyword="
                        + URLEncoder.encode(String.valueOf(keyword), "UTF-8") + "&key=" + GOOGLE_PLACES_KEY;

                URL url = new URL(urlString);
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream is = new BufferedInputStream(urlConnection.getInputStream());
                String jsonString = readStream(is);
                return parsePlaces(jsonString);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(ArrayList<MXPlace> list) {
            if (list != null && presenter != null) {
                presenter.setSearchResultListItems(list);
            }
            hideProgress();
        }
    }

    /**
     * An async task to fetch the formatted address of the current place
     */
    class ReverseGeocodeTask extends AsyncTask<Void, Integer, String> {

        ReverseGeocodeTask(Context context) {
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * Uses currentPlace as it is when the task runs, not when it was started.
         */
        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection urlConnection = null;
            try {
                String urlString = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + currentPlace.getLatitude() + "," + currentPlace.getLongitude()
                        + "&key=" + GOOGLE_PLACES_KEY;

                URL url = new URL(urlString);
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream is = new BufferedInputStream(urlConnection.getInputStream());
                String jsonString = readStream(is);
                return parseFormattedAddress(jsonString);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(String formattedAddress) {
            // A null or empty address blanks the address. The title is always cleared, and the
            // presenter is notified without forcing.
            if (!TextUtils.isEmpty(formattedAddress)) {
                currentPlace.setAddress(formattedAddress);
            } else {
                currentPlace.setAddress("");
            }
            currentPlace.setTitle("");
            notifyPlaceChanged(false);
        }
    }
}
