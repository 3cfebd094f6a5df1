/*
 * Gson target for a user configuration response. The top level holds identity, domain, URL and
 * version strings, plus nested objects for expiry, feature flags and the inner "userconfig" block.
 * That block groups activities, answer places, fields and roles. Each of these arrives as a
 * wrapper object whose single key holds the array, so every list has its own holder class. No
 * values are checked or converted here, so dates and intervals stay as the server sent them.
 */
package com.evrizo.mobile.android.rx.services.configuration.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class UserconfigDTO {
    @SerializedName("callControlPrefix")
    public String callControlPrefix;
    @SerializedName("displayName")
    public String displayName;
    @SerializedName("domain")
    public String domain;
    /**
     * Hyphenated key bound through SerializedName; a response without it leaves this list null,
     * since no default list is assigned.
     */
    @SerializedName("emergency-number")
    public List<String> emergencyNumber;
    @SerializedName("expiry")
    public ExpiryDTO expiryDTO;
    @SerializedName("features")
    public FeaturesDTO featuresDTO;
    @SerializedName("legalUrl")
    public String legalUrl;
    @SerializedName("phoneNumber")
    public String phoneNumber;
    @SerializedName("privacyUrl")
    public String privacyUrl;
    @SerializedName("serverVersion")
    public String serverVersion;
    @SerializedName("userconfig")
    public UserConfig userConfig;
    @SerializedName("userId")
    public String userId;

    /**
     * One named feature; the on/off flag and the string value are separate keys, so a value can be
     * present whatever the flag says.
     */
    public class FeatureDTO {
        @SerializedName("enabled")
        public boolean enabled;
        @SerializedName("name")
        public String name;
        @SerializedName("value")
        public String value;
    }

    public class FeaturesDTO {
        @SerializedName("feature")
        public List<FeatureDTO> featureDTOS;
    }

    /**
     * Download date and home and roaming intervals are plain strings; any parsing happens in
     * callers.
     */
    public class ExpiryDTO {
        @SerializedName("downloadDate")
        public String downloadDate;
        @SerializedName("homeInterval")
        public String homeInterval;
        @SerializedName("roamingInterval")
        public String roamingInterval;
    }

    public class FieldDTO {
        @SerializedName("id")
        public String id;
        @SerializedName("label")
        public String label;
    }

    public class FieldsDTO {
        @SerializedName("field")
        public List<FieldDTO> fieldDTOS;
    }

    public class AnswerPlaceDTO {
        @SerializedName("id")
        public String id;
        @SerializedName("name")
        public String name;
    }

    public class AnswerPlacesDTO {
        @SerializedName("answerplace")
        public List<AnswerPlaceDTO> answerPlaceDTOS;
    }

    public class RoleDTO {
        @SerializedName("id")
        public String id;
        @SerializedName("name")
        public String name;
        @SerializedName("stateName")
        public String stateName;
    }

    public class RolesDTO {
        @SerializedName("role")
        public List<RoleDTO> roleDTOList;
    }

    public class UserConfig {
        @SerializedName("activities")
        public ActivitiesDTO activitiesDTO;
        @SerializedName("answerplaces")
        public AnswerPlacesDTO answerPlacesDTO;
        @SerializedName("callrouting-enabled")
        public boolean callroutingEnabled;
        @SerializedName("defaultPresenceState")
        public String defaultPresenceState;
        @SerializedName("fallbackToDefaultPresenceState")
        public boolean fallbackToDefaultPresenceState;
        @SerializedName("fields")
        public FieldsDTO fieldsDTO;
        @SerializedName("roles")
        public RolesDTO rolesDTO;
        @SerializedName("sms-allowed")
        public boolean smsAllowed;
        @SerializedName("topics-enabled")
        public boolean topicsEnabled;
    }
}
