/*
 * Wraps the app's default SharedPreferences as a single shared object keyed by SettingKey names,
 * with typed getters and setters that write at once through apply(). String values can also be
 * staged in a pending map and handled in one batch by commitPendingChanges, which then passes the
 * changed key names to every registered SettingsChangeListener. Between startListening and
 * stopListening the object also receives preference-change callbacks: it snapshots the current
 * string values, sends string edits into the pending map and booleans straight to storage, and the
 * commit then compares stored values with that snapshot instead of writing. A read/write lock is
 * held around the pending map and store access.
 */
package com.evrizo.mobile.android;

import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AppSettings implements SharedPreferences.OnSharedPreferenceChangeListener {

    public enum TransferMode
    {
        ALWAYS_ATTENDED_TRANSFER,
        ALWAYS_BLIND_TRANSFER,
        ASK
    }

    public enum TransferType
    {
        ATTENDED_TRANSFER,
        BLIND_TRANSFER
    }

    public enum ContactSyncMode
    {
        CONTACT_SYNC_OFF,
        CONTACT_SYNC_FAVORITES,
        CONTACT_SYNC_ALL
    }

    public enum ThemeMode {
        SYSTEM_DEFAULT,
        LIGHT_MODE,
        DARK_MODE
    }

    /**
     * Each constant's name() is the SharedPreferences key its value is stored under, so renaming a
     * constant leaves the value under the old name unread; setPendingValueByName and
     * onSharedPreferenceChanged also match raw key strings against these names.
     */
    public enum SettingKey {

        Ticket, ServerAddress, SessionId, UserAgent, UserDomain, UserName, UserDisplayName,
        ImEnabled, TimeoutUpdateFromServer, RequestRetries, TimeoutUpdateUserConfig,
        CallSetup, AnswerPlace, RequestTimeoutMillis,
        DeviceNumber,
        ticket_bound_to_device,
        ServerVersion,

        Notification, NotificationsGroup, NotificationIM, NotificationLogEntries, NotificationActSIM, NotificationPresence,
        loggingEnabled, gsmTransfer, gsmTransferPopup, TransferPrefix,
        FeatureLog, FeatureACD, FeatureTransfer, FeatureHTTPTransfer, FeatureVoip, FeatureSchedulePresence,FeaturePresenceUntilNextWorkingDay,FeatureAvailabilityOverride, FeatureDiversion, FeatureActivityDiversion, FeatureContactStatus,
        FeatureConference,
        FeatureFederatedQueues,FeatureDirectoryFields,FeatureContactScheduledPresence, FeatureCollaboration,FeatureRooms, FeatureOutboundCallerId, FeatureGroupsCallLog, FeatureGroupsCallLogV2, FeatureDownloadVoiceMail,
        VoipDisabled,
        VoipWifiOnly,
        VoipUserName,
        VoipPassword,
        VoipURL, NetworkPolicy,
        VoipVibration,
        HasTimeZones,
        UserSelectedTransfer,
        CollaborationClientId,
        CollaborationSecret,
        CollaborationUrl,
        CollaborationMode,
        CollaborationOrgId,
        CollaborationWSSUrl,
        CollaborationApiUrl,
        CollaborationJSUrl,
        SyncFavorites, FeatureGroups,
        EngineLoggingEnabled,
        VoipNetworkProfile,
        EmergencyNumbers,
        FeatureMobileVoipSettings,
        CacheTtl,
        CachePurgedTime,
        AppForeground,
        BelrazoPushApplicationId,
        BelrazoPushAPIKey,
        BelrazoPushDatabaseURL,
        BelrazoPushSenderId,

        FeatureLinkedOrgCollaboration,
        FeatureCallRecordingControl,

        FeatureUpdateUserPhoto,

        FeatureDrateRix,
        DrateRixURL,
        ContactSync,
        AnalyticsPortalUrl,
        FeatureConferenceEnhanced,
        FirstDayOfWeek,
        SelfManagedConnectionService,
        AppVersion,
        FeatureCTIV5,
        FeatureUserDefinedDiversion,
        FeatureDrateRixConfig,
        OrgId,
        SyncConfigType,
        FeatureLinksAPI,
        LINK_ADMIN_PORTAL,
        LINK_UC_ANALYTICS,
        DarkMode,
        FeatureLegacyChat,
        FeatureContactSync,
        FeaturePresenceActivity,
        FeaturePresenceNote,
        FeaturePresenceRole,

        LINK_RECORDING_PORTAL,
    }
    /**
     * Obtained once in the constructor from the application instance.
     */
    private final SharedPreferences prefs;
    /**
     * Receives the list of changed key names after each commit; it is iterated after the lock has
     * been released.
     */
    private final Vector<listeners.SettingsChangeListener> listeners = new Vector<>();
    private static AppSettings instance;
    /**
     * True between startListening and stopListening; it gates onSharedPreferenceChanged and
     * switches commitPendingChanges from writing pending values to comparing them with
     * committedValues.
     */
    private boolean listening;
    /**
     * Staged string values by key name; every commitPendingChanges clears them, whether or not
     * they were written.
     */
    private final ConcurrentHashMap<String, String> pendingChanges = new ConcurrentHashMap<>();
    /**
     * Snapshot of stored string values taken by startListening, without the keys it skips; empty
     * while not listening.
     */
    private final HashMap<String ,String> committedValues = new HashMap<>();
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private boolean initialized = false;


    private AppSettings() {
        prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(EvrizoApplication.getInstance());
    }

    private void unregisterPrefListener() {
        if ( prefs != null ) {
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    /**
     * Creates the instance on first call; the constructor needs EvrizoApplication.getInstance() to
     * be available by then.
     */
    public static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    private void registerPrefListener() {
        if ( prefs != null ) {
            prefs.registerOnSharedPreferenceChangeListener(this);
        }
    }

    /**
     * Stages a value for the next commitPendingChanges without touching storage; a second call for
     * the same key replaces the first, and ConcurrentHashMap rejects a null value with
     * NullPointerException.
     */
    public void setPendingString(SettingKey key, String value) {
        lock.writeLock().lock();
        pendingChanges.put(key.name(), value);
        lock.writeLock().unlock();
    }

    /**
     * Stages the value only when key equals a SettingKey constant name exactly, case included; any
     * other name is dropped silently, for example "ticket" does not match Ticket.
     */
    public void setPendingValueByName(String key, String value) {
        lock.writeLock().lock();
        for(SettingKey k : SettingKey.values()) {
            if ( k.name().equals(key)) {
                pendingChanges.put(k.name(), value);
                break;
            }
        }
        lock.writeLock().unlock();
    }

    /**
     * Only type 2 resolves a URL; any other type returns "". For type 2 the user-config URI is
     * used when the stored ServerVersion equals "3.4", and the mobile-config URI otherwise, with
     * "3.5" as the default when nothing is stored. A null user-config URI yields "" but a null
     * mobile-config URI yields null, so callers must handle both.
     */
    public String getServerUri(int type, final String key)
    {
        String uri = "";
        switch (type) {
            case 2: {
                String configType = prefs.getString(SettingKey.ServerVersion.name(), "3.5");
                if (TextUtils.equals(configType, "3.4")) {
                    final Uri url = ApiUrls.getUserConfigUri();
                    if (url != null) {
                        uri = url.toString();
                    }
                } else {
                    final Uri url = ApiUrls.getMobileConfigUri();
                    if (url != null) {
                        uri = url.toString();
                    }
                    else {
                        return null;
                    }
                }
                break;
            }
            default:
                break;
        }
        return uri;
    }

    /**
     * Removes every stored preference asynchronously; the pending map, the committedValues
     * snapshot and the listening state are left as they are.
     */
    public void clearAll() {
        final SharedPreferences.Editor ed = prefs.edit();
        ed.clear();
        ed.apply();
    }

    /**
     * Returns false at once when prefs is null; otherwise returns true if at least one key was
     * reported as changed.
     */
    public boolean commitPendingChanges() {
        if ( prefs == null ) {
            return false;
        }
        lock.writeLock().lock();
        final ArrayList<String> changes = new ArrayList<>();
        String persistedValue;

        // When not listening, a pending value is written only if nothing is stored for the key or
        // the stored string differs, and only those keys are reported; for example, pending
        // UserName=bob over a stored bob is neither written nor reported.
        if ( !listening ) {
            final SharedPreferences.Editor ed = prefs.edit();
            for (Map.Entry<String, String> c : pendingChanges.entrySet()) {
                persistedValue = prefs.getString(c.getKey(), null);
                if (persistedValue == null || !c.getValue().equals(persistedValue)) {
                    changes.add(c.getKey());
                    ed.putString(c.getKey(), c.getValue());
                }
            }
            ed.apply();
        } else {
            // while listening, pending keys are compared against the values captured at start
            for (Map.Entry<String, String> c : pendingChanges.entrySet()) {
                // The pending value itself is neither written nor compared here: a key counts as
                // changed when the snapshot has no entry for it or the stored value now differs
                // from the snapshot.
                persistedValue = prefs.getString(c.getKey(), null);
                String committedValue = committedValues.get(c.getKey());
                if ( committedValue == null ) {
                    changes.add(c.getKey());
                } else if (!committedValue.equals(persistedValue)) {
                    changes.add(c.getKey());
                }
            }
        }
        // Pending values are dropped in both branches, so a staged value never carries over to a
        // later commit.
        pendingChanges.clear();
        lock.writeLock().unlock();
        // Listeners run outside the lock and get the list even when it is empty, so every commit
        // notifies them.
        for (listeners.SettingsChangeListener l : listeners) {
            l.onSettingsChanged(changes);
        }
        boolean result = changes.size() > 0 ? true : false;
        // The list is cleared after notification, so a listener that keeps the reference later
        // sees it empty.
        changes.clear();
        return result;
    }

    // check if key present
    public boolean hasKey(SettingKey key) {
        // True whatever type the value is stored as, unlike hasNonEmptyValue, which needs a
        // non-empty string.
        boolean result = false;
        lock.readLock().lock();
        result = prefs.contains(key.name());
        lock.readLock().unlock();
        return result;
    }

    /**
     * Throws IllegalArgumentException instead of returning defVal when prefs is null; a
     * non-boolean value stored under the key makes SharedPreferences throw ClassCastException,
     * which is not caught here.
     */
    public boolean getBoolean(SettingKey key, boolean defVal) {
        if ( prefs == null ) {
            throw new IllegalArgumentException();
        }
        boolean result = false;
        lock.readLock().lock();
        result = prefs.getBoolean(key.name(), defVal);
        lock.readLock().unlock();
        return result;
    }

    public int getInt(SettingKey key, int defVal) {
        if ( prefs == null ) {
            throw new IllegalArgumentException();
        }
        int result = -1;
        lock.readLock().lock();
        result = prefs.getInt(key.name(), defVal);
        lock.readLock().unlock();
        return result;
    }

    public long getLong(SettingKey key, long defVal) {
        if ( prefs == null ) {
            throw new IllegalArgumentException();
        }
        long result = -1;
        lock.readLock().lock();
        result = prefs.getLong(key.name(), defVal);
        lock.readLock().unlock();
        return result;
    }

    /**
     * Takes a raw key name rather than a SettingKey, and returns a new empty HashSet when the key
     * is absent.
     */
    public Set<String> getStringSet(final String key) {
        if ( prefs == null ) {
            throw new IllegalArgumentException();
        }
        Set<String> result = null;
        lock.readLock().lock();
        result = prefs.getStringSet(key, new HashSet<String>());
        lock.readLock().unlock();
        return result;
    }

    /**
     * Always contains the @: UserName ann with UserDomain corp gives ann@corp, and with neither
     * stored the result is just "@".
     */
    public String getUserAddress() {
        return getString(SettingKey.UserName, "") + "@" + getString(SettingKey.UserDomain, "");
    }

    /**
     * A value stored under another type makes getString throw ClassCastException, which is caught
     * so that defVal is returned.
     */
    public String getString(SettingKey key, String defVal) {
        if ( prefs == null ) {
            throw new IllegalArgumentException();
        }
        String result = defVal;
        lock.readLock().lock();
        try {
            result = prefs.getString(key.name(), defVal);
        } catch ( ClassCastException cce ) {
        }

        lock.readLock().unlock();
        return result;
    }

    /**
     * Both ServerAddress and Ticket must be stored as non-empty strings.
     */
    public boolean isServerConfigured() {
        return hasNonEmptyValue(SettingKey.ServerAddress) &&
                hasNonEmptyValue(SettingKey.Ticket);
    }

    public boolean hasUserName() {
        return hasNonEmptyValue(SettingKey.UserName);
    }

    /**
     * A server address and a ticket are stored (activation done).
     */
    public boolean isConfigured() {
        return isServerConfigured();
    }

    /**
     * Configured, and the user config has given the user name.
     */
    public boolean isLoggedIn() {
        return isServerConfigured() && hasUserName();
    }

    /**
     * The user's contact id, user@domain.
     */
    public String getUserId() {
        return getUserAddress();
    }

    /**
     * Writes the staged values and tells the listeners; values set through the typed setters are
     * already stored.
     */
    public void save() {
        commitPendingChanges();
    }

    /**
     * Matches the whole string exactly against the stored EmergencyNumbers set, so a number
     * written with extra spaces gives false; an absent set also gives false.
     */
    public boolean isEmergencyNumber(final String number) {
        lock.readLock().lock();
        Set<String> emergencyNumbers = prefs.getStringSet(SettingKey.EmergencyNumbers.name(), new HashSet<String>());
        lock.readLock().unlock();
        return emergencyNumbers.contains(number);
    }

    public boolean isListening() {
        return listening;
    }

    /**
     * Acts only while listening. VoipVibration is passed to the main controller at once, with true
     * as the default. For other keys, the runtime type of the stored value decides the path: a
     * Boolean is written again through setBoolean, a String is staged by name for the next commit,
     * and other types or removed keys, which getAll no longer holds, are ignored.
     * SettingKey.valueOf throws IllegalArgumentException for a boolean key whose name is not a
     * constant.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (listening) {
            if (TextUtils.equals(key, SettingKey.VoipVibration.name())) {
                EvrizoApplication.getInstance().getMainController().setVibrateOnInboundCalls(sharedPreferences.getBoolean(key, true));

            } else {
                Object o = sharedPreferences.getAll().get(key);
                if (o instanceof Boolean) {
                    setBoolean(SettingKey.valueOf(key), sharedPreferences.getBoolean(key, false));
                } else if (o instanceof String) {
                    setPendingValueByName(key, sharedPreferences.getString(key, ""));
                }
            }
        }
    }

    /**
     * Reads the value as a String, so a key stored under another type makes getString throw
     * ClassCastException, which is not caught here.
     */
    public boolean hasNonEmptyValue(SettingKey key) {
        lock.readLock().lock();
        boolean result = prefs.contains(key.name()) && prefs.getString(key.name(), "").length() > 0;
        lock.readLock().unlock();
        return result;
    }

    /**
     * Parses semicolon-separated key=value pairs and returns null for null or empty input. For
     * example, "hostname=h1;ticket=t9;x" sets server address h1 and ticket t9 and skips x. A value
     * keeps only the text between the first and second '=', so "ticket=ab=c" gives ab; "ticket="
     * has no second part and is skipped; a later duplicate key overrides an earlier one; and
     * ticket-bound-to-device is stored as the user id.
     */
    public SessionCredentials parseCredentials(final String message) {
        SessionCredentials result = null;
        if (!TextUtils.isEmpty(message)) {
            String[] parts = message.split(";");
            HashMap<String, String> settings = new HashMap<>();
            for (String part : parts) {
                String[] keyValue = part.split("=");
                if (keyValue.length >= 2) {
                    settings.put(keyValue[0], keyValue[1]);
                }
            }
            result = new SessionCredentials();
            if (settings.containsKey("hostname")) {
                result.setServerAddress(settings.get("hostname"));
            }
            if (settings.containsKey("ticket")) {
                result.setTicket(settings.get("ticket"));
            }
            if (settings.containsKey("ticket-bound-to-device")) {
                result.setUserId(settings.get("ticket-bound-to-device"));
            }
        }
        return result;
    }

    /**
     * Sets listening before registering and taking the snapshot. The listed keys are left out of
     * the snapshot, so the listening commit always reports them as changed if they are staged. Any
     * other key stored under a non-string type is snapshotted as null, because getString catches
     * the ClassCastException, and it too is then always reported.
     */
    public void startListening() {
        listening = true;
        registerPrefListener();

        committedValues.clear();
        for ( SettingKey key : SettingKey.values()) {
            if ( prefs.contains(key.name())) {
                if ( key == SettingKey.Notification ||
                        key == SettingKey.NotificationActSIM ||
                        key == SettingKey.NotificationIM ||
                        key == SettingKey.NotificationPresence ||
                        key == SettingKey.NotificationLogEntries ||
                        key == SettingKey.FeatureACD ||
                        key == SettingKey.FeatureLog ||
                        key == SettingKey.FeatureTransfer ||
                        key == SettingKey.FeatureHTTPTransfer ||
                        key == SettingKey.FeatureVoip ||
                        key == SettingKey.FeatureSchedulePresence ||
                        key == SettingKey.FeatureConference ||
                        key == SettingKey.FeatureFederatedQueues ||
                        key == SettingKey.FeatureOutboundCallerId ||
                        key == SettingKey.HasTimeZones ||
                        key == SettingKey.VoipVibration ) {
                    continue;
                }
                String value = getString(key, null);
                committedValues.put(key.name(), value);
            }
        }
    }

    /**
     * Commits while still in listening mode, so this final commit compares values with the
     * snapshot rather than writing them, and only then clears the state and unregisters.
     */
    public void stopListening() {
        commitPendingChanges();
        listening = false;
        committedValues.clear();
        unregisterPrefListener();
    }

    /**
     * Writes at once and bypasses the pending map, so no SettingsChangeListener is told by this
     * call; defVal is the value stored, not a default.
     */
    public void setBoolean(SettingKey key, boolean defVal ) {
        lock.writeLock().lock();
        final SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean(key.name(), defVal);
        ed.apply();
        lock.writeLock().unlock();
    }

    /**
     * Replaces the whole set that isEmergencyNumber checks.
     */
    public void setEmergencyNumbers(Set<String> value) {
        lock.writeLock().lock();
        final SharedPreferences.Editor ed = prefs.edit();
        ed.putStringSet(SettingKey.EmergencyNumbers.name(), value);
        ed.apply();
        lock.writeLock().unlock();
    }

    public void setInt(SettingKey key, int defVal ) {
        lock.writeLock().lock();
        final SharedPreferences.Editor ed = prefs.edit();
        ed.putInt(key.name(), defVal);
        ed.apply();
        lock.writeLock().unlock();
    }

    public void setLong(SettingKey key, long defVal ) {
        lock.writeLock().lock();
        final SharedPreferences.Editor ed = prefs.edit();
        ed.putLong(key.name(), defVal);
        ed.apply();
        lock.writeLock().unlock();
    }

    public void setStringSet(String key, Set<String> defVal) {
        lock.writeLock().lock();
        final SharedPreferences.Editor ed = prefs.edit();
        ed.putStringSet(key, defVal);
        ed.apply();
        lock.writeLock().unlock();
    }

    /**
     * Writes at once without notifying listeners; a later non-listening commit of the same key
     * compares its pending value against this stored one.
     */
    public void setString(SettingKey key, String defVal) {
        lock.writeLock().lock();
        final SharedPreferences.Editor ed = prefs.edit();
        ed.putString(key.name(), defVal);
        ed.apply();
        lock.writeLock().unlock();
    }
}
