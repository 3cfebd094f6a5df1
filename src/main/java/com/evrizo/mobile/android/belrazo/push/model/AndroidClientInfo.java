package com.evrizo.mobile.android.belrazo.push.model;

import wb.a_2;
import wb.c_2;

/**
 * getPackageName returns null unless packageName has been populated.
 */
public class AndroidClientInfo {

    @c_2("package_name")
    @a_2
    private String packageName;

    public String getPackageName() {
        return packageName;
    }
}
