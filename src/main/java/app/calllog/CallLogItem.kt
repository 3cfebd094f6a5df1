/*
 * Holds one call log entry as mutable properties and converts it to and from an Android Bundle.
 * toBundle writes each property under a key equal to its name, and fromBundle reads the same keys
 * back, so both must be changed together whenever a property is added or renamed. equals and
 * hashCode cover every property, and isCollaborationEnabled derives one flag from three of the
 * nullable capability fields.
 */
package app.calllog

import android.os.Bundle
import com.evrizo.mobile.android.providers.CommunicationHistoryProvider

class CallLogItem {
    var contactId: String? = null
    var id: String? = null
    var type: CommunicationHistoryProvider.CallType? = null
    var callItemId: String? = null
    var click2CallUri: String? = null
    /**
     * Without this annotation Kotlin would name the Java setter setSeen; Java callers use
     * setIsSeen instead.
     */
    @set:JvmName("setIsSeen")
    var isSeen = false
    /**
     * Non-null with a default, so toBundle always writes a "name" key, which fromBundle requires.
     */
    var name = "Unknown"
    var number: String? = null
    var presenceActId: String? = null
    /**
     * Nullable Booleans have three states, and null means the value is unknown; toBundle leaves
     * these keys out while they are null.
     */
    var inCall: Boolean? = null
    @set:JvmName("setIsPresenceAvailable")
    var isPresenceAvailable: Boolean? = null
    var startTime: String? = null
    var url: String? = null
    var capChat: Boolean? = null
    var capSms: Boolean? = null
    var capCollaboration: Boolean? = null
    var capPartialCollaboration: Boolean? = null
    var licenseCollaboration: Boolean? = null
    var isPlayed = false
    var lookup: String? = null
    /**
     * Every string property is written even when it is null, but each nullable Boolean is written
     * only when set, because Bundle.putBoolean takes a primitive.
     */
    fun toBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString("contactId", contactId)
        bundle.putString("id", id)
        // The enum is stored by its constant name, and fromBundle turns it back with valueOf.
        bundle.putString("type", if (type != null) type!!.name else null)
        bundle.putString("callItemId", callItemId)
        bundle.putString("click2CallUri", click2CallUri)
        bundle.putBoolean("isSeen", isSeen)
        bundle.putString("name", name)
        bundle.putString("number", number)
        bundle.putString("presenceActId", presenceActId)
        if (inCall != null) bundle.putBoolean("inCall", inCall!!)
        if (isPresenceAvailable != null) bundle.putBoolean("isPresenceAvailable", isPresenceAvailable!!)
        bundle.putString("startTime", startTime)
        bundle.putString("url", url)
        if (capChat != null) bundle.putBoolean("capChat", capChat!!)
        if (capSms != null) bundle.putBoolean("capSms", capSms!!)
        if (capCollaboration != null) bundle.putBoolean("capCollaboration", capCollaboration!!)
        if (capPartialCollaboration != null) bundle.putBoolean(
            "capPartialCollaboration", capPartialCollaboration!!
        )
        if (licenseCollaboration != null) bundle.putBoolean(
            "licenseCollaboration", licenseCollaboration!!
        )
        bundle.putBoolean("isPlayed", isPlayed)
        bundle.putString("lookup", lookup)
        return bundle
    }

    /**
     * True only when licenseCollaboration is true and at least one of the two capability flags is
     * true, with null counting as false; for example, license true, capCollaboration null and
     * capPartialCollaboration true gives true.
     */
    val isCollaborationEnabled: Boolean
        get() = java.lang.Boolean.TRUE == licenseCollaboration && (java.lang.Boolean.TRUE == capCollaboration || java.lang.Boolean.TRUE == capPartialCollaboration)

    /**
     * Two items are equal only when all nineteen properties match, with null matching only null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null || javaClass != other.javaClass) {
            return false
        }
        val callLogItem = other as CallLogItem
        if (if (contactId != null) contactId != callLogItem.contactId else callLogItem.contactId != null) {
            return false
        }
        if (if (id != null) id != callLogItem.id else callLogItem.id != null) {
            return false
        }
        // A reference comparison is enough here, because each enum constant exists only once.
        if (type !== callLogItem.type) {
            return false
        }
        if (if (callItemId != null) callItemId != callLogItem.callItemId else callLogItem.callItemId != null) {
            return false
        }
        if (if (click2CallUri != null) click2CallUri != callLogItem.click2CallUri else callLogItem.click2CallUri != null) {
            return false
        }
        if (isSeen != callLogItem.isSeen) {
            return false
        }
        if (if (name != null) name != callLogItem.name else callLogItem.name != null) {
            return false
        }
        if (if (number != null) number != callLogItem.number else callLogItem.number != null) {
            return false
        }
        if (if (presenceActId != null) presenceActId != callLogItem.presenceActId else callLogItem.presenceActId != null) {
            return false
        }
        if (if (inCall != null) inCall != callLogItem.inCall else callLogItem.inCall != null) {
            return false
        }
        if (if (isPresenceAvailable != null) isPresenceAvailable != callLogItem.isPresenceAvailable else callLogItem.isPresenceAvailable != null) {
            return false
        }
        if (if (startTime != null) startTime != callLogItem.startTime else callLogItem.startTime != null) {
            return false
        }
        if (if (url != null) url != callLogItem.url else callLogItem.url != null) {
            return false
        }
        if (if (capChat != null) capChat != callLogItem.capChat else callLogItem.capChat != null) {
            return false
        }
        if (if (capSms != null) capSms != callLogItem.capSms else callLogItem.capSms != null) {
            return false
        }
        if (if (capCollaboration != null) capCollaboration != callLogItem.capCollaboration else callLogItem.capCollaboration != null) {
            return false
        }
        if (if (capPartialCollaboration != null) capPartialCollaboration != callLogItem.capPartialCollaboration else callLogItem.capPartialCollaboration != null) {
            return false
        }
        if (if (licenseCollaboration != null) licenseCollaboration != callLogItem.licenseCollaboration else callLogItem.licenseCollaboration != null) {
            return false
        }
        if (isPlayed != callLogItem.isPlayed) {
            return false
        }
        return if (lookup != null) lookup == callLogItem.lookup else callLogItem.lookup == null
    }

    /**
     * Folds the same properties that equals compares, in the same order, multiplying by 31 at each
     * step and using 0 for null, so equal items always get equal hashes.
     */
    override fun hashCode(): Int {
        var result = if (contactId != null) contactId.hashCode() else 0
        result = 31 * result + if (id != null) id.hashCode() else 0
        result = 31 * result + if (type != null) type.hashCode() else 0
        result = 31 * result + if (callItemId != null) callItemId.hashCode() else 0
        result = 31 * result + if (click2CallUri != null) click2CallUri.hashCode() else 0
        result = 31 * result + isSeen.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + if (number != null) number.hashCode() else 0
        result = 31 * result + if (presenceActId != null) presenceActId.hashCode() else 0
        result = 31 * result + if (inCall != null) inCall.hashCode() else 0
        result = 31 * result + if (isPresenceAvailable != null) isPresenceAvailable.hashCode() else 0
        result = 31 * result + if (startTime != null) startTime.hashCode() else 0
        result = 31 * result + if (url != null) url.hashCode() else 0
        result = 31 * result + if (capChat != null) capChat.hashCode() else 0
        result = 31 * result + if (capSms != null) capSms.hashCode() else 0
        result = 31 * result + if (capCollaboration != null) capCollaboration.hashCode() else 0
        result =
            31 * result + if (capPartialCollaboration != null) capPartialCollaboration.hashCode() else 0
        result =
            31 * result + if (licenseCollaboration != null) licenseCollaboration.hashCode() else 0
        result = 31 * result + isPlayed.hashCode()
        result = 31 * result + if (lookup != null) lookup.hashCode() else 0
        return result
    }

    companion object {
        /**
         * Bundle keys must match the ones toBundle writes.
         */
        fun fromBundle(bundle: Bundle): CallLogItem {
            val sbi = CallLogItem()
            sbi.contactId = bundle.getString("contactId")
            sbi.id = bundle.getString("id")
            val typeString = bundle.getString("type")
            sbi.type =
                if (typeString != null) CommunicationHistoryProvider.CallType.valueOf(typeString) else null
            sbi.callItemId = bundle.getString("callItemId")
            sbi.click2CallUri = bundle.getString("click2CallUri")
            sbi.isSeen = bundle.getBoolean("isSeen")
            // Throws if the bundle has no "name" key; a bundle built by toBundle always has one.
            sbi.name = bundle.getString("name")!!
            sbi.number = bundle.getString("number")
            sbi.presenceActId = bundle.getString("presenceActId")
            // getBoolean returns false for an absent key, so a Boolean that was null when toBundle
            // ran comes back as false, not null.
            sbi.inCall = bundle.getBoolean("inCall")
            sbi.isPresenceAvailable = bundle.getBoolean("isPresenceAvailable")
            sbi.startTime = bundle.getString("startTime")
            sbi.url = bundle.getString("url")
            sbi.capChat = bundle.getBoolean("capChat")
            sbi.capSms = bundle.getBoolean("capSms")
            sbi.capCollaboration = bundle.getBoolean("capCollaboration")
            sbi.capPartialCollaboration = bundle.getBoolean("capPartialCollaboration")
            sbi.licenseCollaboration = bundle.getBoolean("licenseCollaboration")
            sbi.isPlayed = bundle.getBoolean("isPlayed")
            sbi.lookup = bundle.getString("lookup")
            return sbi
        }
    }
}
