/*
 * Gson model that maps "current_key" to currentKey; it is null when the key is absent.
 */
package com.evrizo.mobile.android.belrazo.push.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiKey {
    @SerializedName("current_key")
    @Expose
    private String currentKey;

    public String getCurrentKey() {
        return currentKey;
    }
}
