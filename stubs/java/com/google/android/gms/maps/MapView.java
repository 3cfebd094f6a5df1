/*
 * Stands in for Google Maps for Android (play-services-maps), which needs Google Play services: a view of the map: a plain plane (equirectangular, the camera's target in the middle) with the markers and the target's coordinates drawn on it; a tap moves the camera to the tapped point.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.Locale;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
        setClickable(true);
        setBackgroundColor(Color.rgb(0xCF, 0xE8, 0xC8));
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /** Degrees of longitude (and latitude) per pixel at the camera's zoom: the world spans the width at zoom 0. */
    private double degreesPerPixel() {
        return 360.0 / (Math.max(getWidth(), 1) * Math.pow(2, map.camera.zoom));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && map.getUiSettings().gesturesEnabled) {
            double d = degreesPerPixel();
            LatLng target = map.camera.target;
            double lat = Math.max(-85, Math.min(85, target.latitude - (event.getY() - getHeight() / 2f) * d));
            double lng = target.longitude + (event.getX() - getWidth() / 2f) * d;
            lng = ((lng + 540) % 360) - 180;
            map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double d = degreesPerPixel();
        LatLng target = map.camera.target;
        for (Marker marker : map.markers) {
            LatLng p = marker.getOptions().getPosition();
            float x = (float) (getWidth() / 2f + (p.longitude - target.longitude) / d);
            float y = (float) (getHeight() / 2f - (p.latitude - target.latitude) / d);
            paint.setColor(Color.rgb(0xC6, 0x28, 0x28));
            canvas.drawCircle(x, y, 12 * getResources().getDisplayMetrics().density, paint);
        }
        paint.setColor(Color.BLACK);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        canvas.drawText(String.format(Locale.US, "%.5f, %.5f", target.latitude, target.longitude),
                8 * getResources().getDisplayMetrics().density, paint.getTextSize() * 1.5f, paint);
    }
}
