package com.evrizo.mobile.android.rx.services.configuration.model;

import serialization.JsonField;

public class ActivityDTO {
    @JsonField("available")
    public boolean available;
    /**
     * default is a reserved word in Java, hence the trailing underscore on the field name.
     */
    @JsonField("default")
    public boolean default_;
    @JsonField("id")
    public String id;
    @JsonField("name")
    public String name;
    @JsonField("stateName")
    public String stateName;
}
