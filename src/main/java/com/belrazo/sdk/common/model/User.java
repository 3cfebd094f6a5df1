package com.belrazo.sdk.common.model;

import com.belrazo.sdk.common.ApiCallback;

/**
 * A person of the collaboration system as the host app sees them.
 */
public interface User {
    /** The id the host knows the person by (its own user id). */
    String getUniqueId();

    String getFirstName();

    String getLastName();

    String getEmail();

    String getOrgId();

    boolean isMyself();

    /** The local path of the person's picture, fetched when needed. */
    void fetchAvatar(ApiCallback<String> callback);
}
