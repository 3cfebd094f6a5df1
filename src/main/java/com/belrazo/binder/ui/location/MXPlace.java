package com.belrazo.binder.ui.location;

import java.io.Serializable;

/**
 * A place picked on the location screen: its name, address and position, and the map picture
 * taken of it (originalPath). It travels back to the caller as the "place" extra.
 */
public class MXPlace implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String address;
    private double latitude;
    private double longitude;
    private String originalPath;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /** The map picture's file. */
    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }
}
