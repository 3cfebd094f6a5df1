/*
 * Computes the difference between two lists of meeting list items for a RecyclerView through
 * DiffUtil. Rows of different item types never match. Within one type, identity comes from the row
 * id, from the Conference or EventView carried in the payload, or, for footers, from the type
 * alone. Matched rows are then compared with ListItem's equality, and for those that differ the
 * changed display fields of the new item are copied into a Bundle under snake-case keys.
 */
package ui.diff

import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.DiffUtil
import com.evrizo.engine.sdk.conference.Conference
import com.evrizo.mobile.android.ui.adapter.EventView
import meetings.ItemType
import meetings.ListItem

class ConferenceDiffCallback(
    private val mOldList: List<ListItem>,
    private val mNewList: List<ListItem>,
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return mOldList.size
    }

    override fun getNewListSize(): Int {
        return mNewList.size
    }

    /**
     * Delegates to isSameNotNull, so an out-of-range position on the old side gives false.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val newItem = mNewList.getOrNull(newItemPosition)
        val oldItem = mOldList.getOrNull(oldItemPosition)

        return isSameNotNull(oldItem, newItem)
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val newItem = mNewList.getOrNull(newItemPosition)
        val oldItem = mOldList.getOrNull(oldItemPosition)

        // Checking itemType first ensures that the casts below see the same kind of payload in
        // both items.
        return if (newItem == null || oldItem == null || (oldItem.itemType != newItem.itemType)) {
            false
        } else when (newItem.itemType) {
            ItemType.ROOM -> TextUtils.equals(newItem.id, oldItem.id)
            // For conference rows the payload must be a non-null Conference, and for event rows an
            // EventView, or the cast throws.
            ItemType.CONFERENCE -> TextUtils.equals(
                (newItem.payload as Conference).id,
                (oldItem.payload as Conference).id
            )
            ItemType.EVENT -> TextUtils.equals(
                (newItem.payload as EventView).eventId,
                (oldItem.payload as EventView).eventId
            )
            // Any footer matches any other footer, so a footer is kept as one stable row across
            // updates.
            ItemType.FOOTER -> true
            null -> false
        }
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        val newItem = mNewList.getOrNull(newItemPosition)
        val oldItem = mOldList.getOrNull(oldItemPosition)

        val payload = Bundle().apply {
            // A new item without a payload yields an empty Bundle, and so a null payload, even if
            // other fields changed.
            if (newItem != null && oldItem != null && newItem.payload != null) {
                buildPayload(oldItem, newItem)
            }
        }

        return if (payload.size() != 0) payload else null
    }

    private fun isSameNotNull(oldItem: ListItem?, newItem: ListItem?): Boolean {
        return oldItem != null && oldItem == newItem
    }

    private fun Bundle.buildPayload(oldItem: ListItem, newItem: ListItem) {
        if (!TextUtils.equals(oldItem.title, newItem.title)) {
            putString("title", newItem.title)
        }

        if (!TextUtils.equals(oldItem.latestInfo, newItem.latestInfo)) {
            putString("latestInfo", newItem.latestInfo)
        }
        if (!TextUtils.equals(oldItem.organizer, newItem.organizer)) {
            putString("organizer", newItem.organizer)
        }
        if (oldItem.isMeet != newItem.isMeet) {
            putBoolean("is_meet", newItem.isMeet)
        }
        if (oldItem.isOngoing != newItem.isOngoing) {
            putBoolean("is_ongoing", newItem.isOngoing)
        }
        if (oldItem.isStream != newItem.isStream) {
            putBoolean("is_stream", newItem.isStream)
        }
        if (oldItem.isDummy != newItem.isDummy) {
            putBoolean("is_dummy", newItem.isDummy)
        }
        if (oldItem.isFavorite != newItem.isFavorite) {
            putBoolean("is_favorite", newItem.isFavorite)
        }
        if (oldItem.unreadCount != newItem.unreadCount) {
            putInt("unread_count", newItem.unreadCount)
        }
        if (oldItem.defaultIcon != newItem.defaultIcon) {
            putInt("default_icon", newItem.defaultIcon)
        }
        // The new contact is stored even when it is null, for instance when a contact is removed.
        // Presence is only examined inside this branch, so it is written only when contactDto
        // itself compares unequal.
        if (oldItem.contactDto != newItem.contactDto) {
            putParcelable("contact_dto", newItem.contactDto)
            // Presence is only compared when both items carry a contact
            if (oldItem.contactDto != null && newItem.contactDto != null) {
                if (oldItem.contactDto!!.presence != newItem.contactDto!!.presence) {
                    putParcelable("presence_dto", newItem.contactDto!!.presence)
                }
            }
        }
    }

    companion object
}
