package com.evrizo.mobile.android.rx.services.configuration.model;

import java.util.List;

import serialization.JsonField;

public class UserconfigDTO {
    @JsonField("callControlPrefix")
    public String callControlPrefix;
    @JsonField("displayName")
    public String displayName;
    @JsonField("domain")
    public String domain;
    /**
     * The JSON key contains a hyphen, which a Java name cannot hold, so the annotation carries the
     * real key. The same holds for callrouting-enabled, sms-allowed and topics-enabled.
     */
    @JsonField("emergency-number")
    public List<String> emergencyNumber;
    @JsonField("expiry")
    public ExpiryDTO expiryDTO;
    @JsonField("features")
    public FeaturesDTO featuresDTO;
    @JsonField("legalUrl")
    public String legalUrl;
    @JsonField("phoneNumber")
    public String phoneNumber;
    @JsonField("privacyUrl")
    public String privacyUrl;
    @JsonField("serverVersion")
    public String serverVersion;
    @JsonField("userconfig")
    public UserConfig userConfig;
    @JsonField("userId")
    public String userId;

    /**
     * The nested DTO types are non-static inner classes, so every instance holds a reference to an
     * enclosing UserconfigDTO and cannot be built without one.
     */
    public class FeatureDTO {
        @JsonField("enabled")
        public boolean enabled;
        @JsonField("name")
        public String name;
        @JsonField("value")
        public String value;
    }

    public class FeaturesDTO {
        /**
         * There is no initializer here, unlike in ActivitiesDTO, so this list is null until it is
         * set.
         */
        @JsonField("feature")
        public List<FeatureDTO> featureDTOS;
    }

    public class ExpiryDTO {
        @JsonField("downloadDate")
        public String downloadDate;
        @JsonField("homeInterval")
        public String homeInterval;
        @JsonField("roamingInterval")
        public String roamingInterval;
    }

    public class FieldDTO {
        @JsonField("id")
        public String id;
        @JsonField("label")
        public String label;
    }

    public class FieldsDTO {
        @JsonField("field")
        public List<FieldDTO> fieldDTOS;
    }

    public class AnswerPlaceDTO {
        @JsonField("id")
        public String id;
        @JsonField("name")
        public String name;
    }

    public class AnswerPlacesDTO {
        @JsonField("answerplace")
        public List<AnswerPlaceDTO> answerPlaceDTOS;
    }

    public class RoleDTO {
        @JsonField("id")
        public String id;
        @JsonField("name")
        public String name;
        @JsonField("stateName")
        public String stateName;
    }

    public class RolesDTO {
        @JsonField("role")
        public List<RoleDTO> roleDTOList;
    }

    public class UserConfig {
        /**
         * Holds configuration ActivityDTO entries, which differ from the contacts ActivityDTO of
         * the same simple name.
         */
        @JsonField("activities")
        public ActivitiesDTO activitiesDTO;
        @JsonField("answerplaces")
        public AnswerPlacesDTO answerPlacesDTO;
        @JsonField("callrouting-enabled")
        public boolean callroutingEnabled;
        @JsonField("defaultPresenceState")
        public String defaultPresenceState;
        @JsonField("fallbackToDefaultPresenceState")
        public boolean fallbackToDefaultPresenceState;
        @JsonField("fields")
        public FieldsDTO fieldsDTO;
        @JsonField("roles")
        public RolesDTO rolesDTO;
        @JsonField("sms-allowed")
        public boolean smsAllowed;
        @JsonField("topics-enabled")
        public boolean topicsEnabled;
    }
}
