package meetings

import com.belrazo.sdk.chat.model.Chat
import com.evrizo.engine.sdk.conference.Conference
import com.evrizo.mobile.android.R
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO
import com.evrizo.mobile.android.ui.adapter.EventView
import java.text.DateFormat

/**
 * One row of the meetings list (MiteamViewModel builds them, RoomsAdapter shows them, and
 * ConferenceDiffCallback compares them): a chat room, a conference or an event, made from the
 * object it shows, which stays in payload. The values the row shows are taken when the item is
 * made, so two items are equal when the rows look the same.
 */
data class ListItem(
    val itemType: ItemType?,
    val id: String?,
    val payload: Any?,
    val title: String?,
    /** The line under the title: when a conference or event takes place. */
    val latestInfo: String?,
    val organizer: String?,
    /** The conference or event can be joined as a web meeting. */
    val isMeet: Boolean,
    /** The conference or event is under way. */
    val isOngoing: Boolean,
    /** The room is a stream (a group chat the app created as one). */
    val isStream: Boolean,
    /** The footer placeholder. */
    val isDummy: Boolean,
    val isFavorite: Boolean,
    val unreadCount: Int,
    /** The picture shown until a contact's avatar is known; 0 for none. */
    val defaultIcon: Int,
    /** The time the list is ordered by: a room's last change, a conference's or event's start. */
    val sortTime: Long?,
    /** The peer's contact of an individual room, once looked up. */
    var contactDto: ContactDTO? = null,
    // The chat API has no pinned or mentioned state, so rooms are made with both false.
    val isPinned: Boolean = false,
    val isMentioned: Boolean = false,
    /** Set on every row the list continues after (MiteamViewModel then ends the list with the footer); null on the footer. */
    val nextToken: String? = "",
) {
    private var peer: String? = null

    val conference: Conference?
        get() = payload as? Conference

    val event: EventView?
        get() = payload as? EventView

    val chat: Chat?
        get() = payload as? Chat

    /** Conferences and events, as opposed to chat rooms. */
    val isMeeting: Boolean
        get() = itemType == ItemType.CONFERENCE || itemType == ItemType.EVENT

    /** Something happens in the row now: a conference or event under way. */
    val isActive: Boolean
        get() = isOngoing

    /** The unique id of an individual room's peer. */
    val peerId: String?
        get() = peer

    fun setPeerId(peerId: String?) {
        peer = peerId
    }

    fun bindContact(contact: ContactDTO) {
        contactDto = contact
    }

    companion object {
        /** The row for a Chat, a Conference or an EventView; null gives the footer. */
        @JvmStatic
        fun create(payload: Any?): ListItem {
            val now = System.currentTimeMillis()
            return when (payload) {
                is Chat -> ListItem(
                    itemType = ItemType.ROOM,
                    id = payload.id,
                    payload = payload,
                    title = payload.topic,
                    latestInfo = null,
                    organizer = null,
                    isMeet = false,
                    isOngoing = false,
                    isStream = payload.tags["MITEL_BINDER_TYPE"] == "MITEL_STREAM",
                    isDummy = false,
                    isFavorite = false,
                    unreadCount = payload.unreadFeedCount,
                    defaultIcon = if (payload.isIndividualChat) R.drawable.ic_avatar else R.drawable.ic_content_chat_normal,
                    sortTime = payload.updatedTime,
                )
                is Conference -> ListItem(
                    itemType = ItemType.CONFERENCE,
                    id = payload.id,
                    payload = payload,
                    title = payload.name,
                    latestInfo = payload.startTime?.let { DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(it) },
                    organizer = payload.organizer?.displayName,
                    isMeet = payload.webMeetAllowed,
                    isOngoing = payload.startTime != null && payload.startTime.time <= now
                            && (payload.endTime == null || now < payload.endTime.time),
                    isStream = false,
                    isDummy = false,
                    isFavorite = false,
                    unreadCount = 0,
                    defaultIcon = 0,
                    sortTime = payload.startTime?.time,
                )
                is EventView -> ListItem(
                    itemType = ItemType.EVENT,
                    id = payload.eventId,
                    payload = payload,
                    title = payload.title,
                    latestInfo = payload.dateRangeText,
                    organizer = payload.organiserName,
                    isMeet = payload.isWebMeetAllowed,
                    isOngoing = payload.startDate != null && payload.startDate.time <= now
                            && (payload.endDate == null || now < payload.endDate.time),
                    isStream = false,
                    isDummy = false,
                    isFavorite = false,
                    unreadCount = 0,
                    defaultIcon = 0,
                    sortTime = payload.startDate?.time,
                )
                else -> ListItem(
                    itemType = ItemType.FOOTER,
                    id = null,
                    payload = null,
                    title = null,
                    latestInfo = null,
                    organizer = null,
                    isMeet = false,
                    isOngoing = false,
                    isStream = false,
                    isDummy = true,
                    isFavorite = false,
                    unreadCount = 0,
                    defaultIcon = 0,
                    sortTime = null,
                    nextToken = null,
                )
            }
        }
    }
}
