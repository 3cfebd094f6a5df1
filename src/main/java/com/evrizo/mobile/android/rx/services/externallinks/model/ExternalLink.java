package com.evrizo.mobile.android.rx.services.externallinks.model;

/**
 * One of the user's links, fetched by its id just before it is opened: the address is only valid
 * for a short time.
 */
public class ExternalLink {
    private String id;
    private String url;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
