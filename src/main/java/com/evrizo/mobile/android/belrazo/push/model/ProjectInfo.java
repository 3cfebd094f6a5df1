package com.evrizo.mobile.android.belrazo.push.model;

import wb.a_2;
import wb.c_2;

/**
 * projectNumber and projectId are kept as strings. storageBucket has no getter, and any getter may
 * return null.
 */
public class ProjectInfo {

    @c_2("firebase_url")
    @a_2
    private String firebaseUrl;
    @c_2("project_id")
    @a_2
    private String projectId;
    @c_2("storage_bucket")
    @a_2
    private String storageBucket;
    @c_2("project_number")
    @a_2
    private String projectNumber;

    public String getFirebaseUrl() {
        return firebaseUrl;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getProjectNumber() {
        return projectNumber;
    }
}
