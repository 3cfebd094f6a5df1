package com.belrazo.isdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Reads the device's current network connection.
 */
public final class NetUtil {
    public enum NetState {
        NET_NO,
        NET_WIFI,
        NET_MOBILE
    }

    private NetUtil() {
    }

    /** The kind of the active network: none, Wi-Fi, or any other transport. */
    public static NetState isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm != null ? cm.getActiveNetwork() : null;
        NetworkCapabilities caps = network != null ? cm.getNetworkCapabilities(network) : null;
        if (caps == null) {
            return NetState.NET_NO;
        }
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ? NetState.NET_WIFI : NetState.NET_MOBILE;
    }
}
