// Stand-in for the engine SDK's entry point (native SIP/VoIP engine SDK, not part of the sources).
package com.evrizo.engine.sdk;

import android.content.Context;

import com.evrizo.engine.sdk.impl.EngineImpl;

/**
 * One engine per process, made on first use with the application context.
 */
public final class EngineFactory {

    private static Engine instance;

    private EngineFactory() {
    }

    public static synchronized Engine getInstance(Context context) {
        if (instance == null) {
            instance = new EngineImpl(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized boolean hasInstance(Context context) {
        return instance != null;
    }
}
