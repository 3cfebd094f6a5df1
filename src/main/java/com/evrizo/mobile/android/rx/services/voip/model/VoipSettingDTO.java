/*
 * Gson-mapped holder for the "pn-uri" string and the "disable-incoming-voip-call" flag of a VoIP
 * setting.
 */
package com.evrizo.mobile.android.rx.services.voip.model;

import com.google.gson.annotations.SerializedName;

public class VoipSettingDTO {
    @SerializedName("pn-uri")
    private String pnUri;

    @SerializedName("disable-incoming-voip-call")
    private boolean disableIncomingVoipCall;
}
