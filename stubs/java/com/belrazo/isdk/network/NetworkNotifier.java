// Stand-in for the embedded SDK's network state hook (the native core reconnects on changes).
package com.belrazo.isdk.network;

import com.belrazo.isdk.MxBinderSdk;

/** Holds the network type the app reports; MxBinderSdk reads it for its connection state. */
public class NetworkNotifier {
    private static final NetworkNotifier INSTANCE = new NetworkNotifier();

    private volatile MxBinderSdk.NetworkType networkType = MxBinderSdk.NetworkType.WAN;

    public static NetworkNotifier getInstance() {
        return INSTANCE;
    }

    public void setNetworkType(MxBinderSdk.NetworkType type) {
        networkType = type;
    }

    public MxBinderSdk.NetworkType getNetworkType() {
        return networkType;
    }
}
