package deviceid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The id this installation presents to the server: a random UUID made on first use and kept in
 * the app's preferences, so it stays the same until the app's data is cleared.
 */
public class DeviceIdentifier {

    private static final String PREFS = "device_identifier";
    private static final String KEY = "uuid";

    private final Context context;

    public DeviceIdentifier(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized UUID getIdentifier() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY, null);
        if (stored != null) {
            return UUID.fromString(stored);
        }
        UUID id = UUID.randomUUID();
        prefs.edit().putString(KEY, id.toString()).apply();
        return id;
    }
}
