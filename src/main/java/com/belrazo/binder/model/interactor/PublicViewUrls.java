/*
 * Sends a public-link request through the binder SDK and reports either the three links or the
 * error to a callback. Its callback takes three strings rather than one result, so it reads the
 * answer itself instead of going through an SdkCalls Parser.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

/**
 * Sends a REQUEST_PUBLIC_VIEW_URL request and hands its view_url, picture_url and download_url to
 * the callback.
 */
final class PublicViewUrls {
    private static final String TAG = "PublicViewUrls";

    /**
     * Only the static send is used; the class is never instantiated.
     */
    private PublicViewUrls() {
    }

    static void send(JsonRequest req, final OnRequestPublicViewUrlCallback callback) {
        Log.i(TAG, "send(), request={}", req);
        SdkCalls.sdk().sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // A null callback still sends the request; only the answer is ignored.
                if (callback == null) {
                    return;
                }
                // A success without data still reports success, with all three links null. Code
                // types other than SUCCESS and ERROR call neither method.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    callback.onRequestPublicViewUrlSuccess(
                            data != null ? data.stringValueWithKey("view_url") : null,
                            data != null ? data.stringValueWithKey("picture_url") : null,
                            data != null ? data.stringValueWithKey("download_url") : null);
                } else if (response.getCodeType() == JsonResponse.ResponseCodeType.ERROR) {
                    callback.onRequestPublicViewUrlFailed(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }
}
