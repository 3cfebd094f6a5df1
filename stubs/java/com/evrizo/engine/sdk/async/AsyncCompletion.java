// Stand-in for the engine SDK's completion callback of an asynchronous request (native SIP/VoIP
// engine SDK, not part of the sources).
package com.evrizo.engine.sdk.async;

/**
 * Called on the main thread.
 */
public interface AsyncCompletion<T> {

    void onSuccess(AsyncResult<T> result);

    void onFailure(Throwable throwable);
}
