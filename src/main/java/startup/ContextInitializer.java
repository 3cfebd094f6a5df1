package startup;

import android.content.Context;

/**
 * Gives code that runs before Application.onCreate (content providers are created between
 * attachBaseContext and onCreate) the application context.
 */
public final class ContextInitializer {

    private static Context applicationContext;

    private ContextInitializer() {
    }

    /**
     * Called from Application.attachBaseContext.
     */
    public static void install(Context context) {
        applicationContext = context;
    }
}
