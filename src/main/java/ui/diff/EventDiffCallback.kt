package ui.diff

import android.text.TextUtils
import androidx.recyclerview.widget.DiffUtil
import com.evrizo.mobile.android.ui.adapter.EventView

/**
 * DiffUtil callback for the events list (EventListFragment). An event is the same item when its id
 * is the same; its row is unchanged when what the row shows (title, times, organiser, recurrence
 * and participants) is unchanged. Changed rows are rebound whole.
 */
class EventDiffCallback(
    private val mOldList: List<EventView>,
    private val mNewList: List<EventView>,
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = mOldList.size

    override fun getNewListSize(): Int = mNewList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val newItem = mNewList.getOrNull(newItemPosition)
        val oldItem = mOldList.getOrNull(oldItemPosition)
        return newItem != null && oldItem != null && TextUtils.equals(newItem.eventId, oldItem.eventId)
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val newItem = mNewList.getOrNull(newItemPosition)
        val oldItem = mOldList.getOrNull(oldItemPosition)
        return newItem != null && oldItem != null &&
            TextUtils.equals(oldItem.title, newItem.title) &&
            oldItem.startDate == newItem.startDate &&
            oldItem.endDate == newItem.endDate &&
            TextUtils.equals(oldItem.organiserName, newItem.organiserName) &&
            TextUtils.equals(oldItem.formattedRecurrenceText, newItem.formattedRecurrenceText) &&
            TextUtils.equals(oldItem.participantNames, newItem.participantNames) &&
            oldItem.isWebMeetAllowed == newItem.isWebMeetAllowed
    }
}
