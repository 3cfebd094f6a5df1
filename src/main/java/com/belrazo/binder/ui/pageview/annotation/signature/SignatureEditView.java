package com.belrazo.binder.ui.pageview.annotation.signature;

import com.belrazo.binder.ui.base.MvpView;

/**
 * The screen that draws a signature or initials: it shows the one already kept (a picture's
 * path), or an empty pad for a null or empty path.
 */
public interface SignatureEditView extends MvpView {
    void showSignature(String path);
}
