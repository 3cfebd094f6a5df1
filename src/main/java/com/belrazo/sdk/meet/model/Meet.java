package com.belrazo.sdk.meet.model;

import com.belrazo.sdk.common.model.User;

/**
 * A meet as the host app sees it.
 */
public interface Meet {
    /** The meet's number (its session key), as the meet screen shows it and joins it by. */
    String getID();

    /** The number people join the meet with. */
    String getSessionKey();

    /** The person who hosts it; null when unknown. */
    User getHost();

    /** Whether the meet is running now. */
    boolean isInProgress();
}
