package com.evrizo.mobile.android.rx.services.contacts.model;

import java.util.ArrayList;
import java.util.List;

import serialization.JsonField;

public class FieldsDTO {
    @JsonField("field")
    public List<FieldDTO> field = new ArrayList<>();

    /**
     * A non-static inner class, so each FieldDTO holds a reference to an enclosing FieldsDTO.
     */
    public class FieldDTO {
        /**
         * Bound to the JSON key currentValue; the Java field name does not affect the wire format.
         */
        @JsonField("currentValue")
        public String currenValue;
        @JsonField("editable")
        public boolean editable;
        @JsonField("id")
        public String id;
        @JsonField("label")
        public String label;
        @JsonField("requestedValue")
        public String requestedValue;
    }
}
