package com.belrazo.binder.ui.app;

/**
 * Names the collaboration server the embedded UI talks to. The SDK reads the domain and the
 * websocket address from the provider when it starts; screens compare the user agent to tell
 * which product embeds them.
 */
public interface BizServerFactory {
    ServerProvider getProvider();

    interface ServerProvider {
        /** Base https address, without a trailing slash, e.g. "https://localhost:8443". */
        String getDomainUrl();

        /** Websocket address of the same server. */
        String getWssUrl();

        String getUserAgent();

        /** The embedding app's version code, for the user agent. */
        int getVersionCode();
    }
}
