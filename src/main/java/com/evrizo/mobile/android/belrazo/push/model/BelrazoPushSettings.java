/*
 * Root Gson model for a JSON config. It holds a list of Client entries, a configuration version
 * string and a ProjectInfo, and callers reach the rest of the tree through the two getters.
 */
package com.evrizo.mobile.android.belrazo.push.model;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BelrazoPushSettings {

    @SerializedName("client")
    @Expose
    private List<Client> client = null;
    @SerializedName("configuration_version")
    @Expose
    private String configurationVersion;
    @SerializedName("project_info")
    @Expose
    private ProjectInfo projectInfo;

    /**
     * Returns the list read from the key "client", or null when the JSON had no such key.
     */
    public List<Client> getClients() {
        return client;
    }

    public ProjectInfo getProjectInfo() {
        return projectInfo;
    }
}
