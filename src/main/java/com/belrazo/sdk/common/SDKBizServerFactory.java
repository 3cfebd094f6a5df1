/*
 * Turns the domains the host set up into the https and wss addresses the core's server provider
 * gives out. One constructor takes a single base domain, strips any scheme and trailing slashes,
 * and puts both schemes on the bare host. The other takes each address apart and adds its scheme
 * only when none is written. getProvider builds a new provider on each call that reads the two
 * addresses fixed at construction, a user agent naming the Android release, and the host app's
 * version code.
 */
package com.belrazo.sdk.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.BizServerFactory;

/**
 * The server the embedded SDK talks to, from the domains the host set up: one base domain (https
 * and wss on it), or the https and wss addresses given apart.
 */
public class SDKBizServerFactory implements BizServerFactory {
    private final String httpsUrl;
    private final String wssUrl;

    /** "chat.example.com" or "https://chat.example.com": https://chat.example.com and wss://chat.example.com. */
    public SDKBizServerFactory(String baseDomain) {
        String host = stripScheme(baseDomain);
        this.httpsUrl = TextUtils.isEmpty(host) ? "" : "https://" + host;
        this.wssUrl = TextUtils.isEmpty(host) ? "" : "wss://" + host;
    }

    public SDKBizServerFactory(String httpsDomain, String wssDomain) {
        this.httpsUrl = withScheme(httpsDomain, "https://");
        this.wssUrl = withScheme(wssDomain, "wss://");
    }

    private static String stripScheme(String domain) {
        if (domain == null) {
            return null;
        }
        String d = domain.trim();
        int sep = d.indexOf("://");
        if (sep >= 0) {
            d = d.substring(sep + 3);
        }
        // A loop, not a single check, so "chat.example.com//" also ends as "chat.example.com".
        while (d.endsWith("/")) {
            d = d.substring(0, d.length() - 1);
        }
        return d;
    }

    private static String withScheme(String domain, String scheme) {
        if (TextUtils.isEmpty(domain)) {
            return "";
        }
        String d = domain.trim();
        while (d.endsWith("/")) {
            d = d.substring(0, d.length() - 1);
        }
        return d.contains("://") ? d : scheme + d;
    }

    public String getHttpsUrl() {
        return httpsUrl;
    }

    public String getWssUrl() {
        return wssUrl;
    }

    @Override
    public ServerProvider getProvider() {
        return new ServerProvider() {
            @Override
            public String getDomainUrl() {
                return httpsUrl;
            }

            @Override
            public String getWssUrl() {
                return wssUrl;
            }

            @Override
            public String getUserAgent() {
                return "BelrazoSDK/1.0 (Android " + android.os.Build.VERSION.RELEASE + ")";
            }

            @Override
            public int getVersionCode() {
                Context context = ApplicationDelegate.getContext();
                try {
                    // Reads the version code of the host app's own package; 0 when its package
                    // info can't be found.
                    return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    return 0;
                }
            }
        };
    }
}
