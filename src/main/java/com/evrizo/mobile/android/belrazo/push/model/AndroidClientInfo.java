/*
 * Gson model that maps the JSON key "package_name" to packageName and exposes it read-only.
 */
package com.evrizo.mobile.android.belrazo.push.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AndroidClientInfo {

    @SerializedName("package_name")
    @Expose
    private String packageName;

    public String getPackageName() {
        return packageName;
    }
}
