/*
 * Feeds a RecyclerView with a list of ListItem rooms and treats the last position as a footer row.
 * setData diffs the new list against the current one, sends the changes to the view, replaces the
 * stored list and keeps the view at the top if it was already there. Payload binds apply partial
 * updates carried in a Bundle.
 */
package app.calllog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrizo.mobile.android.R
import com.evrizo.mobile.android.EvrizoApplication
import app.diversion.ui.RoleActionListener
import logging.Logger2
import meetings.ListItem
import ui.diff.ConferenceDiffCallback
import java.util.Objects

class RoomsAdapter(private val itemClickListener: RoleActionListener) :
    RecyclerView.Adapter<RoomViewHolder>() {
    private var recyclerView: RecyclerView? = null
    /**
     * The last element is never bound as a room, so callers must supply a trailing element to
     * stand in for the footer.
     */
    val rooms = ArrayList<ListItem>()
    private val context: Context = EvrizoApplication.getInstance()

    private val VIEW_TYPE_ITEM = 1
    private val VIEW_TYPE_FOOTER = 2
    override fun getItemCount(): Int {
        return rooms.size
    }

    // The last position is shown as the list footer.
    override fun getItemViewType(position: Int): Int {
        // With three rooms, position 2 is the footer and positions 0 and 1 are items.
        return if (rooms.size == position + 1) {
            VIEW_TYPE_FOOTER
        } else VIEW_TYPE_ITEM
    }

    override fun onBindViewHolder(holder: RoomViewHolder, position: Int) {
        // Footer rows show only their inflated layout and have no data to bind.
        if (getItemViewType(position) == VIEW_TYPE_FOOTER) {
            return
        }
        val item = rooms[position]
        holder.bind(item)
    }

    override fun onBindViewHolder(holder: RoomViewHolder, position: Int, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            // Only the first payload is used, and it must be a Bundle or the cast throws.
            val b = payloads[0] as Bundle
            val item = rooms[position]
            holder.bindPartial(item, b)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomViewHolder {
        return if (viewType == VIEW_TYPE_FOOTER) {
            val view: View =
                LayoutInflater.from(parent.context).inflate(R.layout.rounded_list_footer, parent, false)
            FooterViewHolder(view, itemClickListener)
        } else {
            val view: View =
                LayoutInflater.from(parent.context).inflate(R.layout.rooms_list_item, parent, false)
            RoomViewHolder(view, itemClickListener)
        }
    }

    /**
     * The stored view lets setData read the scroll position and scroll back to the top.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    fun setData(list: List<ListItem>) {
        val recyclerView = recyclerView
        // Read before the updates are dispatched, because inserts above would shift the first
        // visible position; this needs a LinearLayoutManager, and requireNonNull throws if the
        // view has none.
        val firstVisiblePosition = if (recyclerView != null) {
            val lm = Objects.requireNonNull(recyclerView.layoutManager) as LinearLayoutManager
            lm.findFirstVisibleItemPosition()
        } else {
            0
        }
        Logger2.log(
            "MiTeamAdapter",
            "oldList : " + rooms.size + " , newList : " + list.size
        )
        val diffCallback: ConferenceDiffCallback = ConferenceDiffCallback(rooms, list)
        val diffResult: DiffUtil.DiffResult = DiffUtil.calculateDiff(diffCallback)
        diffResult.dispatchUpdatesTo(this)
        // The diff callback reads rooms during both calculateDiff and dispatchUpdatesTo, so rooms
        // is replaced only after both have run.
        rooms.clear()
        rooms.addAll(list)
        // Items added at the top stay visible only when the user was already at the top; otherwise
        // the scroll position is left alone.
        if (this.recyclerView != null && firstVisiblePosition == 0) {
            this.recyclerView!!.scrollToPosition(0)
        }
    }

    /**
     * The footer reuses the room holder type so that one adapter type parameter covers both kinds
     * of row.
     */
    class FooterViewHolder(v: View, itemClickListener: RoleActionListener) :
        RoomViewHolder(v, true, itemClickListener)
}
