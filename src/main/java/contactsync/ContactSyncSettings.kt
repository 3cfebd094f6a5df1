package contactsync

import android.text.TextUtils
import com.evrizo.mobile.android.AppSettings
import com.evrizo.mobile.android.EvrizoApplication
import com.evrizo.mobile.android.sync.SyncHelperApi5
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * The address book sync settings: which contacts are copied to the device (off, favourites, all)
 * and whether that is on for this user. Work that needs the settings waits with enqueue until
 * initialize has run after start.
 */
class ContactSyncSettings {
    companion object {
        private val waiting = ArrayList<Continuation<Unit>>()
        private var ready = false

        /**
         * Stored under the ContactSync setting by name; off when unset or unknown.
         */
        var syncMode: AppSettings.ContactSyncMode
            get() {
                val name = AppSettings.getInstance().getString(AppSettings.SettingKey.ContactSync, null)
                return AppSettings.ContactSyncMode.values().firstOrNull { it.name == name }
                    ?: AppSettings.ContactSyncMode.CONTACT_SYNC_OFF
            }
            set(mode) {
                AppSettings.getInstance().setString(AppSettings.SettingKey.ContactSync, mode.name)
            }

        fun getContactSyncMode(): AppSettings.ContactSyncMode = syncMode

        /**
         * The server offers contact sync to this user.
         */
        fun isContactSyncEnabled(): Boolean =
            AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureContactSync, false)

        /**
         * With an external address book configured, the device's own contacts are synced too.
         */
        fun includesDeviceContacts(): Boolean =
            !TextUtils.isEmpty(AppSettings.getInstance().getString(AppSettings.SettingKey.DrateRixURL, null))

        /**
         * Makes the sync account when a mode other than off is chosen, then lets the waiting work
         * run.
         */
        fun initialize() {
            if (isContactSyncEnabled() && syncMode != AppSettings.ContactSyncMode.CONTACT_SYNC_OFF) {
                SyncHelperApi5().ensureSyncAccount(EvrizoApplication.getInstance())
            }
            val resumed: List<Continuation<Unit>>
            synchronized(waiting) {
                ready = true
                resumed = ArrayList(waiting)
                waiting.clear()
            }
            resumed.forEach { it.resume(Unit) }
        }

        fun isReady(): Boolean = synchronized(waiting) { ready }

        /**
         * Work is waiting, or initialize has not run yet.
         */
        fun isPending(): Boolean = synchronized(waiting) { !ready || waiting.isNotEmpty() }

        /**
         * Favourites added or removed before initialize may not be in the store yet.
         */
        fun hasPendingAdds(): Boolean = isPending()

        fun hasPendingRemoves(): Boolean = isPending()

        /**
         * Runs the continuation once initialize has run; at once when it already has.
         */
        fun enqueue(continuation: Continuation<Unit>) {
            synchronized(waiting) {
                if (!ready) {
                    waiting.add(continuation)
                    return
                }
            }
            continuation.resume(Unit)
        }

        /**
         * Back to the state before initialize (after an app update); waiting work is dropped.
         */
        fun reset() {
            synchronized(waiting) {
                ready = false
                waiting.clear()
            }
        }
    }
}
