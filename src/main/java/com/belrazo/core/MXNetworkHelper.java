/*
 * Keeps the network type in NetworkNotifier current by reading connectivity once at init and again
 * on every connectivity-change broadcast. init and cleanup bracket the receiver registration, with
 * appContext serving as the registered flag.
 */
package com.belrazo.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.network.NetworkNotifier;
import com.belrazo.isdk.util.NetUtil;

public class MXNetworkHelper {
    private static final MXNetworkHelper sInstance = new MXNetworkHelper();
    private Context appContext = null;

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Recomputes the type each time, using the context the broadcast supplies.
            updateNetworkType(context);
        }
    };

    public static MXNetworkHelper getInstance() {
        return sInstance;
    }

    public void cleanup() {
        // Unregisters only if init ran, and nulling appContext lets a later init register again.
        if (this.appContext != null) {
            this.appContext.unregisterReceiver(this.networkReceiver);
            this.appContext = null;
        }
    }

    public void init(Context context) {
        // A second init without cleanup is ignored, so the receiver is never registered twice.
        if (appContext != null) {
            return;
        }
        this.appContext = context;
        updateNetworkType(context);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.appContext.registerReceiver(this.networkReceiver, intentFilter);
    }

    private void updateNetworkType(Context context) {
        final NetUtil.NetState netState = NetUtil.isConnected(context);
        // Any state other than no connection or Wi-Fi, for example mobile data, maps to WAN.
        MxBinderSdk.NetworkType netType = MxBinderSdk.NetworkType.WAN;
        switch (netState) {
        case NET_NO:
            netType = MxBinderSdk.NetworkType.NONE;
            break;
        case NET_WIFI:
            netType = MxBinderSdk.NetworkType.WIFI;
            break;
        default:
            break;
        }
        NetworkNotifier.getInstance().setNetworkType(netType);
    }
}
