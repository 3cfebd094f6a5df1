// Stand-in for the meeting SDK's public API (shipped with the native meeting core, not in the sources):
// the result callback of the session calls.
package com.belrazo.meetsdk;

public interface ApiCallback<T> {
    void onCompleted(T result);

    void onFailed(SessionError error);
}
