// Stand-in for the embedded SDK's factory of its core instance.
package com.belrazo.binder.model;

import com.belrazo.isdk.MxBinderSdk;

/** Hands out the one MxBinderSdk of the process. */
public class SdkFactory {
    private static final MxBinderSdk BINDER_SDK = new MxBinderSdk();

    public static MxBinderSdk getBinderSdk() {
        return BINDER_SDK;
    }
}
