package app.calllog

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.diversion.ui.RoleActionListener
import com.evrizo.mobile.android.R
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO
import io.reactivex.disposables.CompositeDisposable
import meetings.ItemType
import meetings.ListItem
import util.ImageLoader

/**
 * One row of the rooms list (rooms_list_item): a chat room, a conference or an event. A tap opens
 * the row (onRoleCreated), the more button shows its settings or details (onRoleUpdated), the join
 * button joins its meeting (onRoleSynced) and a long press offers to delete a room (onRoleDeleted).
 * The footer row (rounded_list_footer) has no meeting to join, so its join button stays hidden.
 */
open class RoomViewHolder(
    view: View,
    isFooter: Boolean,
    listener: RoleActionListener
) : RecyclerView.ViewHolder(view) {

    constructor(view: View, listener: RoleActionListener) : this(view, false, listener)

    private var item: ListItem? = null
    private val avatarRequests = CompositeDisposable()

    private val photoView: ImageView? = view.findViewById(R.id.contact_row_photo)
    private val titleView: TextView? = view.findViewById(R.id.contact_row_name)
    private val infoView: TextView? = view.findViewById(R.id.imsession_row_last_message)
    private val organizerView: TextView? = view.findViewById(R.id.meeting_organizer)
    private val unreadView: TextView? = view.findViewById(R.id.NumberOfMessages)
    private val streamView: ImageView? = view.findViewById(R.id.iv_stream)
    private val favoriteView: ImageView? = view.findViewById(R.id.room_favorite)
    private val moreButton: View? = view.findViewById(R.id.room_more)
    private val joinButton: View? = view.findViewById(R.id.btn_join_meet)

    init {
        if (!isFooter) {
            view.setOnClickListener { item?.let { listener.onRoleCreated(it) } }
            view.setOnLongClickListener {
                val current = item
                if (current != null && current.itemType == ItemType.ROOM) {
                    listener.onRoleDeleted(current)
                    true
                } else {
                    false
                }
            }
            moreButton?.setOnClickListener { item?.let { listener.onRoleUpdated(it) } }
            joinButton?.setOnClickListener { item?.let { listener.onRoleSynced(it) } }
        }
    }

    fun bind(item: ListItem) {
        this.item = item
        setTitle(item.title)
        setInfo(item.latestInfo, item.isOngoing)
        setOrganizer(item.organizer)
        setJoinVisible(item)
        setStream(item.isStream)
        setFavorite(item.isFavorite)
        setUnreadCount(item.unreadCount)
        setPhoto(item, item.contactDto)
    }

    /**
     * Applies the changes ConferenceDiffCallback put in the bundle; the row keeps the rest of what
     * bind showed.
     */
    fun bindPartial(item: ListItem, changes: Bundle) {
        this.item = item
        if (changes.containsKey("title")) {
            setTitle(changes.getString("title"))
        }
        if (changes.containsKey("latestInfo") || changes.containsKey("is_ongoing")) {
            setInfo(item.latestInfo, item.isOngoing)
        }
        if (changes.containsKey("organizer")) {
            setOrganizer(changes.getString("organizer"))
        }
        if (changes.containsKey("is_meet") || changes.containsKey("is_ongoing")) {
            setJoinVisible(item)
        }
        if (changes.containsKey("is_stream")) {
            setStream(changes.getBoolean("is_stream"))
        }
        if (changes.containsKey("is_favorite")) {
            setFavorite(changes.getBoolean("is_favorite"))
        }
        if (changes.containsKey("unread_count")) {
            setUnreadCount(changes.getInt("unread_count"))
        }
        if (changes.containsKey("default_icon") || changes.containsKey("contact_dto")) {
            setPhoto(item, item.contactDto)
        }
    }

    private fun setTitle(title: String?) {
        titleView?.text = title ?: ""
    }

    // An ongoing conference or event says so in place of its time.
    private fun setInfo(latestInfo: String?, ongoing: Boolean) {
        val view = infoView ?: return
        val text = if (ongoing) view.context.getString(R.string.in_progress) else latestInfo
        view.text = text ?: ""
        view.visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
    }

    private fun setOrganizer(organizer: String?) {
        val view = organizerView ?: return
        view.text = organizer ?: ""
        view.visibility = if (TextUtils.isEmpty(organizer)) View.GONE else View.VISIBLE
    }

    // Rooms can always start a meeting; conferences and events only when they allow a web meeting.
    private fun setJoinVisible(item: ListItem) {
        val visible = item.itemType == ItemType.ROOM || item.isMeet
        joinButton?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun setStream(stream: Boolean) {
        streamView?.visibility = if (stream) View.VISIBLE else View.GONE
    }

    private fun setFavorite(favorite: Boolean) {
        favoriteView?.visibility = if (favorite) View.VISIBLE else View.GONE
    }

    private fun setUnreadCount(count: Int) {
        val view = unreadView ?: return
        view.text = count.toString()
        view.visibility = if (count > 0) View.VISIBLE else View.INVISIBLE
    }

    /**
     * An individual room shows its peer's avatar once the contact is known; other rows show their
     * default icon, or the calendar for conferences and events.
     */
    private fun setPhoto(item: ListItem, contact: ContactDTO?) {
        val view = photoView ?: return
        avatarRequests.clear()
        val placeholder = when {
            item.defaultIcon != 0 -> item.defaultIcon
            item.isMeeting -> R.drawable.ic_calendar
            else -> R.drawable.ic_content_chat_normal
        }
        val contactId = contact?.id
        view.tag = contactId
        ImageLoader.load(contactId, view, placeholder, avatarRequests)
    }
}
