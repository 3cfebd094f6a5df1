/*
 * Gson target for a list of fields, each with a label, an editable flag and current and requested
 * values.
 */
package com.evrizo.mobile.android.rx.services.contacts.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class FieldsDTO {
    @SerializedName("field")
    public List<FieldDTO> field = new ArrayList<>();

    public class FieldDTO {
        @SerializedName("currentValue")
        public String currenValue;
        @SerializedName("editable")
        public boolean editable;
        @SerializedName("id")
        public String id;
        @SerializedName("label")
        public String label;
        @SerializedName("requestedValue")
        public String requestedValue;
    }
}
