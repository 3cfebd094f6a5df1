package com.belrazo.binder.model.interactor;

/**
 * The public links of a file, page or resource: the viewer page, a picture of it, and the
 * download address.
 */
public interface OnRequestPublicViewUrlCallback {
    void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl);

    void onRequestPublicViewUrlFailed(int errorCode, String message);
}
