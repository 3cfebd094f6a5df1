/*
 * Gson model keeping "status" and the untyped "other_platform_oauth_client" array. The null
 * initializer stays when that key is missing, and the elements keep no declared type.
 */
package com.evrizo.mobile.android.belrazo.push.model;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppinviteService {

    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("other_platform_oauth_client")
    @Expose
    private List<Object> otherPlatformOauthClient = null;

}
