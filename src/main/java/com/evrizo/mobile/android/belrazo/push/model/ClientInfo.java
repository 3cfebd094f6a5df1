/*
 * Gson model that pairs an AndroidClientInfo with the "mobilesdk_app_id" string, both read-only
 * and null when absent.
 */
package com.evrizo.mobile.android.belrazo.push.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClientInfo {

    @SerializedName("android_client_info")
    @Expose
    private AndroidClientInfo androidClientInfo;
    @SerializedName("mobilesdk_app_id")
    @Expose
    private String mobilesdkAppId;

    public AndroidClientInfo getAndroidClientInfo() {
        return androidClientInfo;
    }

    public String getMobilesdkAppId() {
        return mobilesdkAppId;
    }
}
