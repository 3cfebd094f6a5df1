package com.belrazo.binder.model.interactor;

/**
 * An interactor talks to the SDK core for one screen: it sends the requests and turns the answers
 * and the pushed changes into entities. cleanup ends its subscriptions.
 */
public interface Interactor {
    void cleanup();

    /**
     * The end of one request: onCompleted with its result, or onError with the core's error code
     * (400 a value is missing, 401 nobody is signed in, 404 not found, ...) and description.
     */
    interface Callback<T> {
        void onCompleted(T response);

        void onError(int errorCode, String message);
    }
}
