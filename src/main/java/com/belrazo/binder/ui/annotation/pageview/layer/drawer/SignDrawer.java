package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

/**
 * Sign fields: their smallest size on the page, in page units.
 */
public final class SignDrawer {
    public static final float SIGN_WIDTH = 120;
    public static final float SIGN_HEIGHT = 40;

    private SignDrawer() {
    }
}
