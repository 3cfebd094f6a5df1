// Stand-in for the meeting SDK's public API (shipped with the native meeting core, not in the sources):
// the error a session call fails with.
package com.belrazo.meetsdk;

public interface SessionError {
    int getErrorCode();

    String getErrorMessage();
}
