/*
 * Gson model for one entry of the "client" array. It groups client info, OAuth clients, API keys
 * and services, and exposes only the API keys and the client info.
 */
package com.evrizo.mobile.android.belrazo.push.model;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Client {

    @SerializedName("client_info")
    @Expose
    private ClientInfo clientInfo;
    @SerializedName("oauth_client")
    @Expose
    private List<OauthClient> oauthClient = null;
    @SerializedName("api_key")
    @Expose
    private List<ApiKey> apiKey = null;
    @SerializedName("services")
    @Expose
    private Services services;

    /**
     * Backed by the "api_key" array; null when that key is missing, so callers must check before
     * indexing.
     */
    public List<ApiKey> getApiKeys() {
        return apiKey;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }
}
