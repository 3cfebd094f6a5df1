package logging;

import android.util.Log;

/**
 * Logcat-style short calls; writes through Logger2.
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static void d(String tag, String message) {
        Logger2.write(Log.DEBUG, tag, message);
    }
}
