// Stands in for Firebase's app options (see FirebaseApp): the values an app is set up with.
package com.google.firebase;

public final class FirebaseOptions {
    private final String applicationId, apiKey, databaseUrl, projectId, gcmSenderId;

    private FirebaseOptions(Builder b) {
        applicationId = b.applicationId;
        apiKey = b.apiKey;
        databaseUrl = b.databaseUrl;
        projectId = b.projectId;
        gcmSenderId = b.gcmSenderId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }

    public static final class Builder {
        private String applicationId, apiKey, databaseUrl, projectId, gcmSenderId;

        public Builder setApplicationId(String value) {
            applicationId = value;
            return this;
        }

        public Builder setApiKey(String value) {
            apiKey = value;
            return this;
        }

        public Builder setDatabaseUrl(String value) {
            databaseUrl = value;
            return this;
        }

        public Builder setProjectId(String value) {
            projectId = value;
            return this;
        }

        public Builder setGcmSenderId(String value) {
            gcmSenderId = value;
            return this;
        }

        public FirebaseOptions build() {
            // This stub builds options even when no application ID was set, unlike Firebase, whose
            // build throws IllegalStateException for a missing or blank application ID.
            return new FirebaseOptions(this);
        }
    }
}
