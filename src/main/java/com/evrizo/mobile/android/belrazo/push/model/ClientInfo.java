package com.evrizo.mobile.android.belrazo.push.model;

import wb.a_2;
import wb.c_2;

/**
 * Both getters return null when the matching field was never populated.
 */
public class ClientInfo {

    @c_2("android_client_info")
    @a_2
    private AndroidClientInfo androidClientInfo;
    @c_2("mobilesdk_app_id")
    @a_2
    private String mobilesdkAppId;

    public AndroidClientInfo getAndroidClientInfo() {
        return androidClientInfo;
    }

    public String getMobilesdkAppId() {
        return mobilesdkAppId;
    }
}
