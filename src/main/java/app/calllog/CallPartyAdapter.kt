/*
 * Feeds a conference-call list in which row 0 is a header for the call itself, the last row is a
 * leave-conference button, and the rows in between show one party each. The header shows the
 * call's name, its state text or running timer, and a signal-quality icon. getView and
 * getDropDownView inflate a fresh row for every position and bind it through CallRowViews or
 * ParticipantRowHolder. bindCallRow reads the shared call and the callQuality field.
 * setCallQuality changes that field without notifying the list, so a new quality appears only when
 * rows are bound again. Clicks are passed on to CallPartyListener or CallControls.
 */
package app.calllog

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.TextView
import app.call.ui.UiUtils
import app.voip.ui.CallControls
import app.voip.ui.CallPartyListener
import com.evrizo.engine.sdk.Call
import com.evrizo.engine.sdk.CallParty
import com.evrizo.mobile.android.R
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * items is indexed directly by position, so its first entry stands for the header and its last for
 * the leave row. Only the middle entries are read as participants; with two items there are none.
 */
class CallPartyAdapter(
    private val context: Context,
    private val items: List<CallParty>,
    private val expanded: Boolean,
    private val call: Call,
    private val callController: CallControls,
    private val listener: CallPartyListener
) : BaseAdapter() {

    /**
     * One inflater is obtained from the context and shared by every row this adapter inflates.
     */
    private val inflater: LayoutInflater = context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE
    ) as LayoutInflater
    /**
     * A null value hides the quality icon in bindCallRow. It is changed only through
     * setCallQuality.
     */
    private var callQuality: CallControls.SignalQuality? = null

    /**
     * Looks up the header row's child views once and tints them. A null view leaves every field
     * null and skips tinting. color is applied only when expanded is true; a collapsed row always
     * uses voip_text_color, whatever color is passed.
     */
    class CallRowViews(expanded: Boolean, view: View?, color: Int = R.color.color_black) {
        private val expandIcon: ImageView? = view?.findViewById(R.id.voip_call_expand)
        private val photo: ImageView? = view?.findViewById(R.id.photo)
        private val nameView: TextView? = view?.findViewById(R.id.voip_remote_name)
        private val chronometer: Chronometer? = view?.findViewById(R.id.call_chronometer)
        private val headerView: View? = view?.findViewById(com.belrazo.sdk.R.id.header_view)
        private val stateView: TextView? = view?.findViewById(R.id.voip_call_state)
        private val qualityIcon: ImageView? = view?.findViewById(R.id.call_quality_indicator)

        init {
            if (view != null) {
                if (expanded) {
                    nameView?.setTextColor(view.context.getColor(color))
                    chronometer?.setTextColor(view.context.getColor(color))
                    stateView?.setTextColor(view.context.getColor(color))
                    qualityIcon?.setColorFilter(view.context.getColor(color))
                } else {
                    nameView?.setTextColor(view.context.getColor(R.color.voip_text_color))
                    chronometer?.setTextColor(view.context.getColor(R.color.voip_text_color))
                    stateView?.setTextColor(view.context.getColor(R.color.voip_text_color))
                    qualityIcon?.setColorFilter(view.context.getColor(R.color.voip_text_color))
                }
            }
        }

        fun getStateView(): TextView? {
            return stateView
        }

        fun getExpandIcon(): ImageView? {
            return expandIcon
        }

        fun getQualityIcon(): ImageView? {
            return qualityIcon
        }

        fun getNameView(): TextView? {
            return nameView
        }

        fun getChronometer(): Chronometer? {
            return chronometer
        }

        fun getHeaderView(): View? {
            return headerView
        }
    }

    /**
     * Shows a timer for a connected call and the status text otherwise, so exactly one of the
     * chronometer and state view is visible. The name comes from call, not from items[0].
     */
    private fun bindCallRow(views: CallRowViews) {
        if (call.callState == Call.CallStates.Connected) {
            views.getChronometer()?.let {
                startTimer(call, it)
            }
            views.getStateView()?.visibility = View.GONE
            views.getChronometer()?.visibility = View.VISIBLE
            // The quality icon is shown only while connected and once a quality has been set;
            // otherwise it is hidden.
            callQuality?.let {
                views.getQualityIcon()!!.visibility = View.VISIBLE
                views.getQualityIcon()!!.setImageDrawable(
                    callController.getSignalIcon(
                        context,
                        it
                    )
                )
            } ?: run {
                views.getQualityIcon()?.visibility = View.GONE
            }
        } else {
            views.getStateView()?.visibility = View.VISIBLE
            views.getChronometer()?.visibility = View.GONE
            views.getStateView()?.text = callController.getStatusText(call, context)
            views.getQualityIcon()?.visibility = View.GONE
        }
        views.getNameView()?.text = call.remotePartyDisplayName

    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    /**
     * Ids are positions, so they are not stable across changes to items.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Row 0 always uses the expanded colouring on its own layout. Its text colour follows the
     * background: voip_text_color when view_background_color is low-luminance, black otherwise.
     * Other positions go through BaseAdapter's default, which returns getView with a null
     * convertView, so they are built as in the list.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view: View
        var views: CallRowViews
        if (position == 0) {
            view = inflater.inflate(R.layout.voip_conf_header_list_item_2, parent, false)
            views =
                CallRowViews(
                    true,
                    view,
                    if (UiUtils.isLowLuminance(
                            view.context.getColor(R.color.view_background_color)
                        )
                    ) R.color.voip_text_color else R.color.color_black
                )
            bindCallRow(views)
            view.tag = views
        } else
            view = super.getDropDownView(position, null, parent)

        return view
    }

    /**
     * All positions report one view type, which is why getView does not reuse convertView.
     */
    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    /**
     * Holds the views of a participant or leave row. Position 0 is a header, so the lookups are
     * skipped there and every field stays null.
     */
    private class ParticipantRowHolder(view: View?, position: Int) : View.OnClickListener {
        private var nameView: TextView? = null
        private var leaveButton: TextView? = null
        private var leaveIcon: ImageView? = null
        private var confItem: View? = null
        private var divider: View? = null

        init {
            if (position != 0) {
                nameView = view?.findViewById<View>(R.id.particpant_name) as TextView
                leaveButton = view.findViewById<View>(R.id.leave_conf_call) as TextView
                leaveIcon = view.findViewById<View>(R.id.leave) as ImageView
                confItem = view.findViewById(R.id.conf_item)
                divider = view.findViewById(R.id.divider)
                confItem!!.setOnClickListener(this)
            }
        }

        override fun onClick(view: View?) {
            if (view != null) {
                view.id
            }

        }

        fun getDivider(): View? {
            return divider
        }

        fun getLeaveButton(): TextView? {
            return leaveButton
        }

        fun getNameView(): TextView? {
            return nameView
        }

        fun getLeaveIcon(): ImageView? {
            return leaveIcon
        }
    }

    /**
     * A header row gets an arrow pointing down when expanded. Tapping its header view reports the
     * call to the listener.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var rowView: View? = null
        // Every row is inflated and bound afresh, since header and participant rows use
        // different layouts and a recycled view could hold either one.
        run {
            if (position == 0) {
                rowView = inflater.inflate(R.layout.voip_conf_header_list_item, parent, false)
                val views = CallRowViews(expanded, rowView)
                bindCallRow(views)
                if (expanded)
                    views.getExpandIcon()?.setImageResource(R.drawable.ic_arrow_drop_down_down_active)
                else
                    views.getExpandIcon()?.setImageResource(R.drawable.ic_arrow_drop_down)
                views.getHeaderView()?.setOnClickListener { listener.onConferenceItemClick(call) }
                rowView?.tag = views
            } else {
                rowView = inflater.inflate(R.layout.voip_conf_list_item, parent, false)
                val participantRowHolder = ParticipantRowHolder(
                    rowView,
                    position
                )
                rowView?.tag = participantRowHolder
                // Middle rows show a party's display name, falling back to its number and then to
                // the anonymous string when both are empty.
                if (position != 0 && position != items.size - 1) {
                    val callParty = items[position]
                    if (!TextUtils.isEmpty(callParty.remotePartyDisplayName))
                        participantRowHolder.getNameView()?.text =
                            callParty.remotePartyDisplayName
                    else if (!TextUtils.isEmpty(callParty.remotePartyDisplayNumber))
                        participantRowHolder.getNameView()?.text =
                            callParty.remotePartyDisplayNumber
                    else
                        participantRowHolder.getNameView()?.text =
                            context.getString(R.string.anonymous)

                    // The remove icon is shown only when call.canRemove() is true. Its click asks
                    // CallControls to remove this party by participantId, passing this adapter
                    // along.
                    if (!call.canRemove())
                        participantRowHolder.getLeaveIcon()
                            ?.setVisibility(View.GONE)
                    else {
                        participantRowHolder.getLeaveIcon()
                            ?.setVisibility(View.VISIBLE)
                        participantRowHolder.getLeaveIcon()
                            ?.setOnClickListener {
                                callController.removeParticipant(call, callParty.participantId, this)
                            }
                    }
                } else if (position == items.size - 1) {
                    participantRowHolder.getLeaveButton()
                        ?.setVisibility(View.VISIBLE)
                    participantRowHolder.getNameView()?.setVisibility(View.GONE)
                    participantRowHolder.getLeaveIcon()?.setVisibility(View.GONE)
                    participantRowHolder.getDivider()?.setVisibility(View.GONE)
                    participantRowHolder.getLeaveButton()
                        ?.setOnClickListener { callController.leaveConference(call) }
                }
            }
        }

        return rowView!!
    }

    /**
     * Starts the chronometer with base set from the call's duration in milliseconds. The tick
     * listener then rewrites the text from call.duration on each tick. A null call leaves the
     * chronometer untouched.
     */
    private fun startTimer(call: Call?, chronometer: Chronometer) {
        if (call != null) {
            chronometer.visibility = View.VISIBLE
            chronometer.base = call.duration * 1000L
            chronometer.setOnChronometerTickListener { updateTimerText(call, it) }
            chronometer.start()
        }
    }

    /**
     * Formats the elapsed seconds as a UTC time of day, so the epoch offset equals the duration.
     * For example, 125 s is below one hour and gives "02:05", while 3725 s switches to "H:mm:ss"
     * and gives "1:02:05".
     */
    private fun updateTimerText(call: Call, chronometer: Chronometer) {
        val val1Hr = TimeUnit.HOURS.toSeconds(1)
        val duration = call.duration
        val dateFormat =
            if (duration >= val1Hr) "H:mm:ss" else "mm:ss"
        val formatter = SimpleDateFormat(dateFormat, Locale.getDefault())
        formatter.timeZone = TimeZone.getTimeZone("Etc/UTC")
        val formattedDuration = formatter.format(duration * 1000L)
        chronometer.text = formattedDuration
    }

    /**
     * Only stores the value; rows pick it up the next time they are bound.
     */
    fun setCallQuality(signalQuality: CallControls.SignalQuality?) {
        this.callQuality = signalQuality
    }

    fun getCallQuality(): CallControls.SignalQuality? {
        return callQuality
    }

    fun getItems(): List<CallParty> {
        return items
    }
}
