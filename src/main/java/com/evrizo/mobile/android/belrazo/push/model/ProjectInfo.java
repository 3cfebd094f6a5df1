/*
 * Gson model for the "project_info" object. It maps four string keys, and getters expose the URL,
 * the project id and the project number.
 */
package com.evrizo.mobile.android.belrazo.push.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProjectInfo {

    @SerializedName("firebase_url")
    @Expose
    private String firebaseUrl;
    @SerializedName("project_id")
    @Expose
    private String projectId;
    @SerializedName("storage_bucket")
    @Expose
    private String storageBucket;
    @SerializedName("project_number")
    @Expose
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
