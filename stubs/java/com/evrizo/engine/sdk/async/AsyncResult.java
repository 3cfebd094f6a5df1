// Stand-in for the engine SDK's result of an asynchronous request (native SIP/VoIP engine SDK, not
// part of the sources).
package com.evrizo.engine.sdk.async;

public class AsyncResult<T> {

    private final T result;

    public AsyncResult(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
