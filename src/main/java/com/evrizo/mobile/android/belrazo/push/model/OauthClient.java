/*
 * Gson model for an "oauth_client" entry, holding "client_id" and the integer "client_type"; no
 * accessors.
 */
package com.evrizo.mobile.android.belrazo.push.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OauthClient {

    @SerializedName("client_id")
    @Expose
    private String clientId;
    @SerializedName("client_type")
    @Expose
    private Integer clientType;

}
