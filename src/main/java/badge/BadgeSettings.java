package badge;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers which left-menu entries have news the user has not looked at yet: new call history
 * entries (missed calls, voicemails) and unread chat messages. The menu shows a glow on them.
 */
public class BadgeSettings {

    private static final String PREFS = "badge_settings";
    private static final String KEY_HISTORY = "history_badge";
    private static final String KEY_UNREAD = "unread_badge";

    private final SharedPreferences prefs;

    public BadgeSettings(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Sets or clears the call history badge.
     */
    public void update(boolean hasNews) {
        prefs.edit().putBoolean(KEY_HISTORY, hasNews).apply();
    }

    public void setUnreadBadge(boolean hasUnread) {
        prefs.edit().putBoolean(KEY_UNREAD, hasUnread).apply();
    }

    public boolean hasHistoryBadge() {
        return prefs.getBoolean(KEY_HISTORY, false);
    }

    public boolean hasUnreadBadge() {
        return prefs.getBoolean(KEY_UNREAD, false);
    }
}
