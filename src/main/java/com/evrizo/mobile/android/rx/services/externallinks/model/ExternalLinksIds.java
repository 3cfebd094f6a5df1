package com.evrizo.mobile.android.rx.services.externallinks.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's links as the server lists them (the user links API): the ids of the links the user
 * may open. A link's address is fetched by its id when it is opened (ExternalLink).
 */
public class ExternalLinksIds {
    /** Link ids known to the app. */
    public static final String ADMIN_PORTAL = "ADMIN_PORTAL";
    public static final String UC_ANALYTICS = "UC_ANALYTICS";
    public static final String RECORDING_PORTAL = "RECORDING_PORTAL";

    private List<String> ids = new ArrayList<>();

    public List<String> getIds() {
        return ids != null ? ids : new ArrayList<>();
    }
}
