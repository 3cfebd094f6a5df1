// Stand-in for the time-zone picker library the app's event and presence dialogs use (package v4),
// which no registry serves: the list of zones the picker offers.
package v4;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

/**
 * The region zones ("Area/City") of the platform, ordered by their offset at the given time and
 * then by name. The given default zone is always in the list.
 */
public class TimeZoneLookup {
    private final List<TimeZoneInfo> zones = new ArrayList<>();

    public TimeZoneLookup(Context context, String defaultZoneId, long timeMillis) {
        long time = timeMillis > 0 ? timeMillis : System.currentTimeMillis();
        for (String id : TimeZone.getAvailableIDs()) {
            if (id.indexOf('/') > 0 && !id.startsWith("Etc/") && !id.startsWith("SystemV/")) {
                zones.add(new TimeZoneInfo(TimeZone.getTimeZone(id), time));
            }
        }
        if (defaultZoneId != null && indexOfZone(defaultZoneId) < 0) {
            zones.add(new TimeZoneInfo(TimeZone.getTimeZone(defaultZoneId), time));
        }
        Collections.sort(zones, Comparator.comparingInt(TimeZoneInfo::getOffsetMillis)
                .thenComparing(z -> z.displayName).thenComparing(z -> z.id));
    }

    public int size() {
        return zones.size();
    }

    public TimeZoneInfo infoAt(int index) {
        return zones.get(index);
    }

    /** The position of the zone with this id, or -1. */
    public int indexOfZone(String zoneId) {
        for (int i = 0; i < zones.size(); i++) {
            if (zones.get(i).id.equals(zoneId)) {
                return i;
            }
        }
        return -1;
    }
}
