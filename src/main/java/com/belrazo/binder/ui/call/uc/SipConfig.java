package com.belrazo.binder.ui.call.uc;

import com.belrazo.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's SIP configuration, a JSON object: sip_gtwy_addr, the gateway PBX calls are placed
 * through.
 */
public class SipConfig {
    private static final String TAG = "SipConfig";

    private String sipGtwyAddr;

    private SipConfig() {
    }

    /** The configuration in the JSON; empty for null or malformed JSON. */
    public static SipConfig build(String json) {
        SipConfig config = new SipConfig();
        if (json != null) {
            try {
                config.sipGtwyAddr = new JSONObject(json).optString("sip_gtwy_addr", null);
            } catch (JSONException e) {
                Log.e(TAG, "build(), invalid SIP configuration", e);
            }
        }
        return config;
    }

    public String getSipGtwyAddr() {
        return sipGtwyAddr;
    }
}
