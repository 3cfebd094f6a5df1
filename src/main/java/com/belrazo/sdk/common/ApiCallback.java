package com.belrazo.sdk.common;

/**
 * The end of a call to the SDK facade: onCompleted with the result, or onError with the code and
 * description.
 */
public interface ApiCallback<T> {
    void onCompleted(T result);

    void onError(int errorCode, String errorMessage);
}
