package com.belrazo.binder;

/** Constants the embedded SDK shares with its host. */
public final class SDKConstant {
    /**
     * The URL scheme of links that open something inside the app ("belrazo://..."); the host may
     * set its own before the UI starts. Chat messages show such links as tappable.
     */
    public static String scheme = "belrazo";

    private SDKConstant() {
    }
}
