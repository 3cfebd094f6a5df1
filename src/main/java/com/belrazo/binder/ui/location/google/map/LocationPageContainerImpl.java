/*
 * Shows a page's saved location on an embedded Google Maps view and can snapshot that map as a
 * bitmap. Each constructor creates the MapView. When the view is attached, the map goes beneath
 * the other children, the page is read from the view's tag, and the map is requested
 * asynchronously. onMapReady stores the map, loads the pin icon and then reads the page's
 * geo_location tag, so the camera move and the marker both wait for that callback. The owner must
 * relay onCreate, onResume, onPause and onDestroy, which are passed on to the MapView.
 */
package com.belrazo.binder.ui.location.google.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.page.location.AbsLocationPageContainer;
import com.belrazo.binder.ui.util.JSONUtil;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationPageContainerImpl extends AbsLocationPageContainer implements OnMapReadyCallback {
    private static final String logTag = LocationPageContainerImpl.class.getSimpleName();

    /**
     * Created by every constructor, so it is non-null for the container's lifetime; it is added to
     * this container on attach only when it has no parent.
     */
    private MapView mapView;
    /**
     * Null until onMapReady runs; moveCamera and showMarker do nothing while it is null.
     */
    private GoogleMap googleMap;
    private UiSettings uiSettings;
    private Marker marker;
    private BitmapDescriptor pinIcon = null;

    public LocationPageContainerImpl(Context context) {
        super(context);
        initMapView();
    }

    /**
     * Parses the geo_location tag as JSON holding title, address and a nested location object with
     * lat and lng, then centres the camera and drops the marker there. For example, a location of
     * {lat: 40.7, lng: -74.0} moves the camera to that point at zoom 15. A null page or tag map
     * returns silently; an empty tag, a null parse result or a non-object location is only logged.
     */
    private void getLocation() {
        BinderPage mPage = this.mPage;
        if (mPage != null) {
            Map<String, String> tags = mPage.getPageTags();
            if (tags != null) {
                String geoLocation = tags.get("geo_location");
                if (!TextUtils.isEmpty(geoLocation)) {
                    Map<String, Object> map = JSONUtil.parse(geoLocation);

                    if (map != null) {
                        String title = (String) map.get("title");
                        String address = (String) map.get("address");
                        Object location = map.get("location");
                        // Any other type for location, including null, falls to the logged else
                        // branch.
                        if (location instanceof JSONObject) {
                            double latitude = 0D;
                            double longitude = 0D;
                            // If lat is missing or not numeric, lng is never read and both stay 0;
                            // if only lng fails, latitude is kept and longitude stays 0. In either
                            // case the camera and marker still move to that point.
                            try {
                                latitude = ((JSONObject) location).getDouble("lat");
                                longitude = ((JSONObject) location).getDouble("lng");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            LatLng latLng = new LatLng(latitude, longitude);
                            moveCamera(latLng);
                            showMarker(latLng, title, address);
                        } else {
                            Log.e(logTag, "getLocation() ! location instanceof JSONObject ");

                        }
                    } else {
                        Log.e(logTag, "getLocation() map null ");

                    }
                } else {
                    Log.e(logTag, "getLocation() geoLocation null ");
                }
            }
        }
    }

    private void moveCamera(LatLng latLng) {
        if (googleMap != null && latLng != null) {
            CameraPosition cameraPosition =
                    new CameraPosition.Builder()
                            .target(latLng)
                            .zoom(15).build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * When only one of title and snippet has text, it fills the other. For example, an empty title
     * with address "Main St" gives both title and snippet "Main St". Each call adds a new marker
     * and replaces the stored reference.
     */
    private void showMarker(LatLng latLng, String title, String snippet) {
        if (googleMap != null && latLng != null && pinIcon != null) {

            if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(snippet)) {
                title = snippet;
            } else if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(snippet)) {
                snippet = title;
            }

            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(snippet)) {
                marker = googleMap.addMarker(new MarkerOptions()
                        .position(latLng).icon(pinIcon));
            } else {
                marker = googleMap.addMarker(new MarkerOptions()
                        .title(title).snippet(snippet)
                        .position(latLng).icon(pinIcon));
            }

            marker.showInfoWindow();

            // Each marker tap toggles the info window of the stored marker and invalidates the
            // MapView to redraw. Returning false lets the map also run its default marker
            // behaviour.
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    if (LocationPageContainerImpl.this.marker.isInfoWindowShown()) {
                        LocationPageContainerImpl.this.marker.hideInfoWindow();
                    } else {
                        LocationPageContainerImpl.this.marker.showInfoWindow();
                    }

                    mapView.invalidate();

                    return false;
                }
            });
        }
    }

    public LocationPageContainerImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMapView();
    }

    public LocationPageContainerImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMapView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The map fills the container and goes in at index 0, beneath any other children, when
        // the view is attached and the map is not already in the container.
        if (mapView.getParent() == null) {
            FrameLayout.LayoutParams mapParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            mapView.setLayoutParams(mapParam);
            super.addView(mapView, 0);
        }

        // Runs on every attach, so each re-attach re-reads the tag and, through onMapReady, adds
        // another marker.
        loadPageAndMap();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mapView != null) {
            mapView.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * The gesture detector's result is used only for logging; interception is always left to the
     * parent class.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mGestureDetector.onTouchEvent(ev)) {
            Log.d(logTag, "onInterceptTouchEvent gesture is detected");
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * getLocation is called last because showMarker needs both the map and the pin icon to be set.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        MapsInitializer.initialize(getContext());

        this.googleMap = googleMap;
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        uiSettings = this.googleMap.getUiSettings();
        uiSettings.setAllGesturesEnabled(true);

        pinIcon = BitmapDescriptorFactory.fromResource(R.drawable.location_pin);

        getLocation();
    }

    /**
     * Snapshots the MapView through the view drawing cache. It temporarily enables caching with a
     * transparent background, copies the cache into a separate bitmap, then restores both
     * settings. Returns null when no cache bitmap is produced or an exception occurs.
     */
    @Override
    public Bitmap saveMapAsBitmap() {
        try {
            mapView.clearFocus();
            mapView.setPressed(false);

            boolean willNotCache = mapView.willNotCacheDrawing();
            mapView.setWillNotCacheDrawing(false);

            // Reset the drawing cache background color to fully transparent
            // for the duration of this operation
            int color = mapView.getDrawingCacheBackgroundColor();
            mapView.setDrawingCacheBackgroundColor(0);
            // A non-zero previous colour means any existing cache was drawn on that background, so
            // the cache is destroyed to force a rebuild with transparency.
            if (color != 0) {
                mapView.destroyDrawingCache();
            }

            mapView.buildDrawingCache();

            Bitmap cacheBitmap = null;
            boolean isForeverLoop = true;
            while (isForeverLoop) {
                cacheBitmap = mapView.getDrawingCache();
                if (cacheBitmap != null) {
                    break;
                }
                isForeverLoop = false;
            }
            if (cacheBitmap == null) {
                mapView.setWillNotCacheDrawing(willNotCache);
                mapView.setDrawingCacheBackgroundColor(color);
                return null;
            }
            // The bitmap is copied before the cache is destroyed, so the caller gets a bitmap
            // independent of the view's cache.
            Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
            mapView.destroyDrawingCache();
            mapView.setWillNotCacheDrawing(willNotCache);
            mapView.setDrawingCacheBackgroundColor(color);
            return bitmap;
        } catch (Exception e) {
            Log.e(logTag, "create map error=" + e.getMessage());
        }
        return null;
    }

    /**
     * A BinderPage tag is used directly and a BinderFile tag gives its first page; any other tag
     * leaves mPage as it was. The map request comes after, so onMapReady reads the page just set.
     */
    private void loadPageAndMap() {
        Object data = super.getTag();
        if (data instanceof BinderPage) {
            mPage = (BinderPage) data;
        } else if (data instanceof BinderFile) {
            mPage = ((BinderFile) data).getFirstPage();
        }

        if (mapView != null) {
            mapView.getMapAsync(this);
        }
    }

    /**
     * Map touches go to detectGeneralGesture. Returning false leaves them to the map, so panning
     * and zooming still work.
     */
    private void initMapView() {
        mapView = new MapView(getContext());
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detectGeneralGesture(event);
                return false;
            }
        });
    }
}
