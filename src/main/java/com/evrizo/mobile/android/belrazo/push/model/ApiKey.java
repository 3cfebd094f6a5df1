package com.evrizo.mobile.android.belrazo.push.model;

import wb.a_2;
import wb.c_2;

/**
 * getCurrentKey returns null unless currentKey has been populated.
 */
public class ApiKey {
    @c_2("current_key")
    @a_2
    private String currentKey;

    public String getCurrentKey() {
        return currentKey;
    }
}
