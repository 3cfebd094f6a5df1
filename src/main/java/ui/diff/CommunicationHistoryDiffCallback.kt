/*
 * Computes the difference between two call log snapshots for a RecyclerView through DiffUtil.
 * DiffUtil first asks areItemsTheSame, which matches rows by id. For matched pairs it asks
 * areContentsTheSame, which relies on CallLogItem's own equality. For pairs that match but differ
 * it calls getChangePayload, which copies only the changed fields of the new item into a Bundle
 * keyed by field name. Both lists are kept as given and are only read.
 */
package ui.diff

import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.DiffUtil
import app.calllog.CallLogItem

class CommunicationHistoryDiffCallback(
    private val mOldList: List<CallLogItem>,
    private val mNewList: List<CallLogItem>,
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return mOldList.size
    }

    override fun getNewListSize(): Int {
        return mNewList.size
    }

    /**
     * A position outside either list gives null from getOrNull, so the answer is false rather than
     * an exception. Two non-null items are compared with CallLogItem's equals.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val newItem = mNewList.getOrNull(newItemPosition)
        val oldItem = mOldList.getOrNull(oldItemPosition)

        return oldItem != null && oldItem == newItem
    }

    /**
     * Identity is the id string alone. TextUtils.equals counts two null ids as equal, so two items
     * without ids are treated as the same row.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val newItem = mNewList.getOrNull(newItemPosition)
        val oldItem = mOldList.getOrNull(oldItemPosition)

        return newItem != null && oldItem != null && TextUtils.equals(newItem.id, oldItem.id)
    }

    /**
     * Returns null when nothing was recorded. That happens when either position is out of range,
     * or when every changed field is a nullable Boolean whose new value is null, so the adapter
     * gets no partial payload.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        val newItem = mNewList.getOrNull(newItemPosition)
        val oldItem = mOldList.getOrNull(oldItemPosition)

        val payload = Bundle().apply {
            if (newItem != null && oldItem != null) {
                buildPayload(oldItem, newItem)
            }
        }

        return if (payload.size() != 0) payload else null
    }

    /**
     * Writes one entry for each field whose old and new values differ, and the entry always holds
     * the new value. Unchanged fields are left out, so an adapter should read only the keys that
     * are present.
     */
    private fun Bundle.buildPayload(oldItem: CallLogItem, newItem: CallLogItem) {
        if (!TextUtils.equals(oldItem.contactId, newItem.contactId)) {
            putString("contactId", newItem.contactId)
        }
        if (!TextUtils.equals(oldItem.id, newItem.id)) {
            putString("id", newItem.id)
        }
        if (oldItem.type != newItem.type) {
            // The type is stored as its name string, or as null when the new type is null.
            putString("type", newItem.type?.name)
        }
        if (!TextUtils.equals(oldItem.callItemId, newItem.callItemId)) {
            putString("callItemId", newItem.callItemId)
        }
        if (!TextUtils.equals(oldItem.click2CallUri, newItem.click2CallUri)) {
            putString("click2CallUri", newItem.click2CallUri)
        }
        if (oldItem.isSeen != newItem.isSeen) {
            putBoolean("isSeen", newItem.isSeen)
        }
        if (!TextUtils.equals(oldItem.name, newItem.name)) {
            putString("name", newItem.name)
        }
        if (!TextUtils.equals(oldItem.number, newItem.number)) {
            putString("number", newItem.number)
        }
        if (!TextUtils.equals(oldItem.presenceActId, newItem.presenceActId)) {
            putString("presenceActId", newItem.presenceActId)
        }
        // For this and the other nullable Booleans below, a change to null writes no key. For
        // example, inCall going from true to null leaves the Bundle without an inCall entry.
        if (oldItem.inCall != newItem.inCall) {
            newItem.inCall?.let {
                putBoolean("inCall", it)
            }
        }
        if (oldItem.isPresenceAvailable != newItem.isPresenceAvailable) {
            newItem.isPresenceAvailable?.let {
                putBoolean("isPresenceAvailable", it)
            }
        }
        if (!TextUtils.equals(oldItem.startTime, newItem.startTime)) {
            putString("startTime", newItem.startTime)
        }
        if (!TextUtils.equals(oldItem.url, newItem.url)) {
            putString("url", newItem.url)
        }
        if (oldItem.capChat != newItem.capChat) {
            newItem.capChat?.let {
                putBoolean("capChat", it)
            }
        }
        if (oldItem.capSms != newItem.capSms) {
            newItem.capSms?.let {
                putBoolean("capSms", it)
            }
        }
        if (oldItem.capCollaboration != newItem.capCollaboration) {
            newItem.capCollaboration?.let {
                putBoolean("capCollaboration", it)
            }
        }
        if (oldItem.capPartialCollaboration != newItem.capPartialCollaboration) {
            newItem.capPartialCollaboration?.let {
                putBoolean("capPartialCollaboration", it)
            }
        }
        if (oldItem.licenseCollaboration != newItem.licenseCollaboration) {
            newItem.licenseCollaboration?.let {
                putBoolean("licenseCollaboration", it)
            }
        }
        if (oldItem.isPlayed != newItem.isPlayed) {
            putBoolean("isPlayed", newItem.isPlayed)
        }
        if (!TextUtils.equals(oldItem.lookup, newItem.lookup)) {
            putString("lookup", newItem.lookup)
        }
    }

    companion object
}
