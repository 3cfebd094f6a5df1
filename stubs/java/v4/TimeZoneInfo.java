// Stand-in for the time-zone picker library the app's event and presence dialogs use (package v4),
// which no registry serves: one zone of the picker's list.
package v4;

import android.content.Context;

import java.util.Locale;
import java.util.TimeZone;

/** A zone with its id, its display name, and its offset from GMT at the time the list was made for. */
public class TimeZoneInfo {
    public final String id;
    public final String displayName;
    private final int offsetMillis;

    TimeZoneInfo(TimeZone zone, long timeMillis) {
        id = zone.getID();
        displayName = zone.getDisplayName(zone.inDaylightTime(new java.util.Date(timeMillis)), TimeZone.LONG, Locale.getDefault());
        offsetMillis = zone.getOffset(timeMillis);
    }

    int getOffsetMillis() {
        return offsetMillis;
    }

    /** The offset as "GMT+01:00" ("GMT" for none). */
    public String getOffsetLabel(Context context) {
        if (offsetMillis == 0) {
            return "GMT";
        }
        int minutes = Math.abs(offsetMillis) / 60000;
        return String.format(Locale.US, "GMT%s%02d:%02d", offsetMillis < 0 ? "-" : "+", minutes / 60, minutes % 60);
    }
}
