package com.evrizo.mobile.android.rx.services.voip.model;

import json.JsonKey;

public class VoipSettingDTO {
    /**
     * Serialized under the hyphenated key, not the Java field name.
     */
    @JsonKey("pn-uri")
    private String pnUri;

    @JsonKey("disable-incoming-voip-call")
    private boolean disableIncomingVoipCall;
}
