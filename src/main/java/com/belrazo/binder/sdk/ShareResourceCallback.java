package com.belrazo.binder.sdk;

/**
 * Told by the embedded UI when sharing a file or page out of a conversation failed, so the host
 * can report it in its own way.
 */
public interface ShareResourceCallback {
    void shareResourceFailed(int errorCode, String errorMessage);
}
