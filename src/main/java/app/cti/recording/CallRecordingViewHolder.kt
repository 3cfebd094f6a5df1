/*
 * Shows one call's recording state in a list row and sends recording actions for that call.
 * bindCallState either merges a Bundle of changed fields into the already bound call state or
 * replaces that state, and both paths post a timer refresh. The label shows a short-lived event
 * message held in statusText for 4 seconds, after which resetTextRunnable rebuilds the lasting
 * text from the call's event, status and offered recording actions. The icon getters pick
 * drawables from the offered actions and re-enable their buttons. The click handlers submit an
 * action through the view model, dim the button, and restore it with an error message if the
 * submission fails. Every method that touches ctiBinding needs the binding constructor, because
 * the View-only constructor leaves the lateinit fields unset.
 */
package app.cti.recording

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.call.ui.VerticalCenteredImageSpan
import app.diversion.ui.CallRecordingViewModel
import app.ui.binding.CtiCallRecordingItemBinding
import com.evrizo.mobile.android.R
import com.evrizo.mobile.android.EvrizoApplication
import com.evrizo.mobile.android.rx.services.cti.model.CTICallStateDTO
import com.evrizo.mobile.android.rx.services.cti.model.CallActionDTO
import app.calls.CallActionCallback
import util.ImageLoader
import logging.Logger2
import io.reactivex.disposables.CompositeDisposable
import java.util.Date
import java.util.concurrent.TimeUnit

open class CallRecordingViewHolder : androidx.recyclerview.widget.RecyclerView.ViewHolder {

    /**
     * Set only by the three-argument constructor; any access on a holder built with the View-only
     * constructor throws UninitializedPropertyAccessException.
     */
    private lateinit var ctiBinding: CtiCallRecordingItemBinding
    /**
     * Holds the short-lived event message; when it is null or empty, getStatusText builds the text
     * from the call state instead.
     */
    private var statusText: CharSequence? = null
    /**
     * Collects pending avatar loads so they can be cleared when the row is bound to a different
     * call.
     */
    private val avatarRequest = CompositeDisposable()
    /**
     * Uses the main looper, so the delayed label reset runs on the UI thread where the views can
     * be touched.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Kept as a single instance so that clearStatusText can cancel, through removeCallbacks, the
     * reset that showStatusText posted.
     */
    private val resetTextRunnable: Runnable = Runnable { this.updateCallText() }
    private val timerRunnable: Runnable = Runnable { this.updateTimer() }
    private lateinit var viewModel: CallRecordingViewModel
    private var eventListener: CallRecordingListener? = null

    private var animating = false

    constructor(binding: CtiCallRecordingItemBinding, mRecordingsViewModel: CallRecordingViewModel,
                eventListener: CallRecordingListener?) : super(binding.root) {
        this.ctiBinding = binding
        this.viewModel = mRecordingsViewModel
        this.eventListener = eventListener
        this.avatarRequest.clear()
    }

    constructor(view: View): super(view)

    /**
     * A non-empty bundle updates the bound call field by field, and each key overwrites only its
     * own field. An empty or null bundle replaces the whole call state with ctiCallStateDTO. The
     * partial path needs a call state that is already bound, because callState!! throws otherwise.
     */
    fun bindCallState(ctiCallStateDTO: CTICallStateDTO, data: Bundle?) {
        // We are in update rather than replace mode if we have some data
        if (data != null && !data.isEmpty) {
            // Cancels any pending label reset so that an older message cannot overwrite the one
            // computed below.
            clearStatusText()
            if (data.containsKey("stateToken"))
                // A key that is present must map to a non-null string, otherwise the !! throws.
                // The same holds for callId and userId.
                ctiBinding.callState!!.stateToken = data.getString("stateToken")!!
            if (data.containsKey("callId"))
                ctiBinding.callState!!.callId = data.getString("callId")!!
            if (data.containsKey("userId"))
                ctiBinding.callState!!.userId = data.getString("userId")!!
            if (data.containsKey("inbound"))
                ctiBinding.callState!!.inbound = data.getBoolean("inbound")
            if (data.containsKey("status"))
                ctiBinding.callState!!.status = data.getSerializable("status") as CTICallStateDTO.Status
            if (data.containsKey("event"))
                ctiBinding.callState!!.event = data.getSerializable("event") as CTICallStateDTO.Event?
            if (data.containsKey("eventDescription"))
                ctiBinding.callState!!.eventDescription = data.getString("eventDescription")
            if (data.containsKey("duration"))
                ctiBinding.callState!!.duration = data.getInt("duration")
            if (data.containsKey("recording"))
                ctiBinding.callState!!.recording = data.getBoolean("recording")
            if (data.containsKey("recordingDuration"))
                ctiBinding.callState!!.recordingDuration = data.getInt("recordingDuration")
            if (data.containsKey("externalRecording"))
                ctiBinding.callState!!.externalRecording = data.getBoolean("externalRecording")
            if (data.containsKey("externalRecordingDuration"))
                ctiBinding.callState!!.externalRecordingDuration = data.getInt("externalRecordingDuration")
            if (data.containsKey("externalRecordingPaused"))
                ctiBinding.callState!!.externalRecordingPaused = data.getBoolean("externalRecordingPaused")
            if (data.containsKey("deviceIds"))
                ctiBinding.callState!!.deviceIds = data.getStringArrayList("deviceIds")
            if (data.containsKey("actions"))
                ctiBinding.callState!!.actions = data.getParcelableArrayList("actions")
            if (data.containsKey("remoteParty"))
                ctiBinding.callState!!.remoteParty = data.getParcelable("remoteParty")
            if (data.containsKey("calledNumber"))
                // calledNumber and displayName write into remoteParty and do nothing when the call
                // has none. Because they come after the remoteParty key, a bundle that carries
                // both applies them to the new party.
                ctiBinding.callState!!.remoteParty?.displayNumber = data.getString("calledNumber")
            if (data.containsKey("displayName"))
                ctiBinding.callState!!.remoteParty?.displayName = data.getString("displayName")
            if (data.containsKey("recordingStartAt"))
                ctiBinding.callState!!.personalRecordingStartedAt = data.getSerializable("recordingStartAt") as Date?
            if (data.containsKey("recordable"))
                ctiBinding.callState!!.recordable = data.getBoolean("recordable")
            //Update status string
            statusText = getEventText()
            showStatusText()
            // Reposted because the recording flags, durations or start time may have just changed.
            ctiBinding.mCallTimer.post(timerRunnable)
            // Forces the binding to re-run its expressions against the call state object that was
            // changed in place above.
            ctiBinding.executePendingBindings()
            ctiBinding.invalidateAll()
        }
        else {
            // Same callId means the same call is being refreshed. For example, rebinding call A
            // with a newer object for A keeps its avatar, while binding call B clears the pending
            // loads and loads B's avatar.
            val updateMode = ctiBinding.callState != null &&
                    TextUtils.equals(ctiCallStateDTO.callId, ctiBinding.callState!!.callId)

            clearStatusText()

            if (!updateMode) {
                // Avatar updates
                avatarRequest.clear()

                val remoteParty = ctiCallStateDTO.remoteParty
                // Set remote party image
                if (remoteParty != null && remoteParty.partyId != null)
                    // The party id is what loadAvatar receives as the image address.
                    loadAvatar(remoteParty.partyId!!)
            }

            ctiBinding.callState = ctiCallStateDTO
            // Gives the layout's expressions this holder, so they can call the open getters below.
            ctiBinding.setRecordingInfo(this)
            ctiBinding.mCallTimer.post(timerRunnable)
            ctiBinding.invalidateAll()
        }
    }

    /**
     * Returns the remote party's display number, or an empty string when there is none or it is
     * empty.
     */
    private fun getRemotePartyName() = if (!TextUtils.isEmpty(ctiBinding.callState?.remoteParty?.displayNumber))
        ctiBinding.callState!!.remoteParty!!.displayNumber!! else ""

    /**
     * Prefers the display name and falls back to the number.
     */
    open fun getPartyLabel() = if (!TextUtils.isEmpty(ctiBinding.callState?.remoteParty?.displayName))
        ctiBinding.callState?.remoteParty?.displayName else getRemotePartyName()

    /**
     * Yields the number only when a display name exists, so it is never shown twice. For name Ann
     * and number 123 the label is Ann and this is 123; with no name the label is 123 and this is
     * empty.
     */
    open fun getDisplayPartyName() = if (!TextUtils.isEmpty(ctiBinding.callState?.remoteParty?.displayName))
        getRemotePartyName() else ""

    open fun hasDisplayPartyName() = !TextUtils.isEmpty(getDisplayPartyName())

    /**
     * False whenever the call has recording control. Otherwise it is true when the call is
     * recordable and no longer initiated or ringing, or when start or stop is offered, since &&
     * binds tighter than ||.
     */
    open fun canRecord(): Boolean {
        val isInitiated = ctiBinding.callState!!.status == CTICallStateDTO.Status.INITIATED ||
                ctiBinding.callState!!.status == CTICallStateDTO.Status.RINGING
        return !ctiBinding.callState!!.hasRecordingControl() &&
                (ctiBinding.callState!!.recordable && !isInitiated || hasStartOrStopAction())
    }

    /**
     * Builds the lasting label text, and an event takes precedence over the status. Unlisted
     * events are logged and give empty text. With no event, only ACTIVE and HELD calls produce
     * action text.
     */
    private fun buildStatusText(): CharSequence {
        val builder = SpannableStringBuilder()
        if (ctiBinding.callState!!.event != null) {
            when(ctiBinding.callState!!.event) {
                CTICallStateDTO.Event.RECORDING_STARTED -> {
                    builder.append(EvrizoApplication.getInstance().getString(R.string.personal_call_recording_started))
                }
                CTICallStateDTO.Event.RECORDING_STOPPED, CTICallStateDTO.Event.EXTERNAL_RECORDING_STARTED,
                CTICallStateDTO.Event.EXTERNAL_RECORDING_RESUMED, CTICallStateDTO.Event.EXTERNAL_RECORDING_PAUSED,
                CTICallStateDTO.Event.EXTERNAL_RECORDING_DISCARDED, CTICallStateDTO.Event.EXTERNAL_RECORDING_FAILED,
                CTICallStateDTO.Event.RESUMED, CTICallStateDTO.Event.HELD -> {
                    builder.append(buildActionText(ctiBinding.callState!!.hasRecordingControl(),
                        ctiBinding.callState!!.getRecordingActions()))
                }
                CTICallStateDTO.Event.EXTERNAL_RECORDING_SAVED -> {
                    builder.append(EvrizoApplication.getInstance().getString(R.string.call_recording_will_be_saved))
                }
                else -> {
                    Logger2.log("CTICallRecordingViewHolder",
                        "Call Recording event does not have enough cases to 'when' clause! " + ctiBinding.callState?.event)
                }
            }
        }
        else if (ctiBinding.callState!!.status == CTICallStateDTO.Status.ACTIVE ||
            ctiBinding.callState!!.status == CTICallStateDTO.Status.HELD) {
            builder.append(buildActionText(ctiBinding.callState!!.hasRecordingControl(),
                ctiBinding.callState!!.getRecordingActions()))
        }
        return builder
    }

    /**
     * When controlling, the checks run in order SAVE_REC, DISCARD_REC, PAUSE_REC, RESUME_REC, so
     * [PAUSE_REC, DISCARD_REC] gives the will-be-saved text. When not controlling, a recordable
     * call with any offered action, or one that is held, gets the idle prompt with a start icon.
     */
    private fun buildActionText(controlling: Boolean, recordingActions: List<CallActionDTO.Action>): CharSequence {
        val builder = SpannableStringBuilder()
        if (controlling) {
            if (recordingActions.isNotEmpty()) {
                if (recordingActions.contains(CallActionDTO.Action.SAVE_REC)) {
                    builder.append(EvrizoApplication.getInstance().getString(R.string.press_to_save_call_recording)).append(' ')
                    // The image span covers a single placeholder space so the icon draws inline.
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps any text appended later from taking on the
                    // span.
                    builder.append(" ", VerticalCenteredImageSpan(ctiBinding.mLabelText.context, R.drawable.ic_content_save_rec),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                else if (recordingActions.contains(CallActionDTO.Action.DISCARD_REC))
                    builder.append(EvrizoApplication.getInstance().getString(R.string.call_recording_will_be_saved))
                else if (recordingActions.contains(CallActionDTO.Action.PAUSE_REC)) {
                    if (recordingActions.contains(CallActionDTO.Action.SAVE_REC)) {
                        builder.append(EvrizoApplication.getInstance().getString(R.string.press_to_save_call_recording)).append(' ')
                        builder.append(" ", VerticalCenteredImageSpan(ctiBinding.mLabelText.context, R.drawable.ic_content_save_rec),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    else
                        builder.append(EvrizoApplication.getInstance().getString(R.string.call_recording_will_be_saved))
                }
                else if (recordingActions.contains(CallActionDTO.Action.RESUME_REC))
                    builder.append(EvrizoApplication.getInstance().getString(R.string.call_recording_is_paused))
            }
        }
        else if (ctiBinding.callState!!.recordable && (recordingActions.isNotEmpty() ||
                    ctiBinding.callState!!.status == CTICallStateDTO.Status.HELD ||
                            ctiBinding.callState!!.event == CTICallStateDTO.Event.HELD))
            builder.append(EvrizoApplication.getInstance().getString(R.string.personal_call_recording_idle)).append(' ')
            .append(" ", VerticalCenteredImageSpan(ctiBinding.mLabelText.context, R.drawable.ic_content_start_rec_black),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }

    /**
     * Gives the short-lived message for events that are shown for 4 seconds. Every other event,
     * RECORDING_STARTED included, is logged and gives an empty string.
     */
    private fun getEventText(): CharSequence = if (ctiBinding.callState?.event == null) "" else when (ctiBinding.callState?.event) {
        CTICallStateDTO.Event.RECORDING_STOPPED -> EvrizoApplication.getInstance().getString(R.string.personal_call_recording_stopped)
        CTICallStateDTO.Event.EXTERNAL_RECORDING_PAUSED -> EvrizoApplication.getInstance().getString(R.string.call_recording_is_paused)
        CTICallStateDTO.Event.EXTERNAL_RECORDING_RESUMED -> EvrizoApplication.getInstance().getString(R.string.call_recording_resumed)
        CTICallStateDTO.Event.EXTERNAL_RECORDING_DISCARDED -> EvrizoApplication.getInstance().getString(R.string.call_recording_discarded)
        CTICallStateDTO.Event.EXTERNAL_RECORDING_FAILED -> EvrizoApplication.getInstance().getString(R.string.call_recording_error)
        else -> {
            Logger2.log("CTICallRecordingViewHolder",
                "Call Recording event does not have enough cases to 'when' clause! " + ctiBinding.callState?.event)
            ""
        }
    }

    /**
     * Identity comparison is exact here because the actions are enum constants.
     */
    open fun hasSaveOrDiscardAction(): Boolean {
        if (ctiBinding.callState!!.getRecordingActions().size > 0)
            return ctiBinding.callState!!.getRecordingActions().any {
                it === CallActionDTO.Action.SAVE_REC || it === CallActionDTO.Action.DISCARD_REC }
        return false
    }

    /**
     * The save icon is the default. The discard icon appears when DISCARD is offered without SAVE or, with no
     * actions left, after the recording was saved. This also re-enables the button that a click
     * disabled.
     */
    open fun getSaveButtonIcon(): Drawable {
        var icon = ctiBinding.mActionIconOne.resources.getDrawable(R.drawable.ic_content_save_rec, null)
        val actions = ctiBinding.callState!!.getRecordingActions()

        // When both DISCARD_REC and SAVE_REC are offered, the save icon stays.
        if (actions.size > 0) {
            if (actions.contains(CallActionDTO.Action.DISCARD_REC) && !actions.contains(CallActionDTO.Action.SAVE_REC))
                icon = ctiBinding.mActionIconOne.resources.getDrawable(R.drawable.ic_content_discard_rec, null)
        }
        else if (ctiBinding.callState!!.event === CTICallStateDTO.Event.EXTERNAL_RECORDING_SAVED)
            icon = ctiBinding.mActionIconOne.resources.getDrawable(R.drawable.ic_content_discard_rec, null)
        applyButtonState(true, ctiBinding.mActionIconOne)
        return icon
    }

    open fun hasStartOrStopAction(): Boolean {
        if (ctiBinding.callState!!.getRecordingActions().size > 0)
            return ctiBinding.callState!!.getRecordingActions().any {
                it === CallActionDTO.Action.START_REC || it === CallActionDTO.Action.STOP_REC }
        return false
    }

    /**
     * Any non-empty action list without START_REC shows the stop icon. For example, [PAUSE_REC]
     * shows stop but leaves the button disabled, because the enabled state follows
     * hasStartOrStopAction.
     */
    open fun getStartStopIcon(): Drawable {
        var icon = ctiBinding.mActionIconTwo.resources.getDrawable(R.drawable.ic_content_start_rec, null)
        val actions = ctiBinding.callState!!.getRecordingActions()

        if (actions.size > 0) {
            icon = if (actions.contains(CallActionDTO.Action.START_REC))
                ctiBinding.mActionIconTwo.resources.getDrawable(R.drawable.ic_content_start_rec, null)
            else
                ctiBinding.mActionIconTwo.resources.getDrawable(R.drawable.ic_content_stop_rec, null)
        }
        applyButtonState(hasStartOrStopAction(), ctiBinding.mActionIconTwo)
        return icon
    }

    open fun hasPauseResumeAction(): Boolean {
        if (ctiBinding.callState!!.getRecordingActions().size > 0)
            return ctiBinding.callState!!.getRecordingActions().any {
                it === CallActionDTO.Action.PAUSE_REC || it === CallActionDTO.Action.RESUME_REC }
        return false
    }

    /**
     * Shows the pause icon unless RESUME_REC is offered, or, with no actions at all, the last
     * event was an external pause. The button is always enabled.
     */
    open fun getPauseResumeIcon(): Drawable {
        var icon = ctiBinding.mIconImage.resources.getDrawable(R.drawable.ic_content_pause_rec, null)
        val actions = ctiBinding.callState!!.getRecordingActions()

        if (actions.size > 0) {
            if (actions.contains(CallActionDTO.Action.RESUME_REC))
                icon = ctiBinding.mIconImage.resources.getDrawable(R.drawable.ic_content_resume_rec, null)
        }
        else if (ctiBinding.callState!!.event === CTICallStateDTO.Event.EXTERNAL_RECORDING_PAUSED)
            icon = ctiBinding.mActionIconOne.resources.getDrawable(R.drawable.ic_content_resume_rec, null)
        applyButtonState(true, ctiBinding.mIconImage)
        return icon
    }

    /**
     * Sets the chronometer's elapsed time to the time since the recording began plus the seconds
     * already recorded. A missing start time counts as now, which adds zero.
     */
    private fun updateTimer() {
        val started = ctiBinding.callState!!.personalRecordingStartedAt ?: Date()
        val startTime = if (ctiBinding.callState!!.hasRecordingControl())
            // With recording control the external duration is used, otherwise the personal one.
            ctiBinding.callState!!.externalRecordingDuration else ctiBinding.callState!!.recordingDuration
        val durationMs = Date().time - started.time //just a difference
        var initialSeconds: Long = TimeUnit.MILLISECONDS.toSeconds(durationMs)
        // For example, a start 30 s ago plus an externalRecordingDuration of 90 gives 120 s. The
        // base then becomes elapsedRealtime minus 120000 ms and the timer reads 02:00.
        initialSeconds += startTime //add existing seconds

        val minutes = initialSeconds / 60
        val seconds = initialSeconds % 60
        // Splitting into minutes and seconds and recombining them gives the same whole-second
        // count, so only the sub-second part of the difference is dropped.
        ctiBinding.mCallTimer.base = SystemClock.elapsedRealtime() - ((minutes * 60 + seconds) * 1000)
        // If still recording then start timer; otherwise stop timer
        if (ctiBinding.callState!!.recording ||
            (ctiBinding.callState!!.externalRecording && !ctiBinding.callState!!.externalRecordingPaused)) {
            ctiBinding.mCallTimer.start()
            animating = true
            ctiBinding.mCallTimer.visibility = View.VISIBLE
        }
        else {
            ctiBinding.mCallTimer.stop()
            animating = false
            if (ctiBinding.callState!!.externalRecording && ctiBinding.callState!!.externalRecordingPaused)
                // A paused external recording keeps the frozen time visible. When nothing is
                // recording, the timer is hidden.
                ctiBinding.mCallTimer.visibility = View.VISIBLE
            else
                ctiBinding.mCallTimer.visibility = View.GONE
        }
    }

    /**
     * Returns the short-lived message while one is set, and otherwise builds fresh text from the
     * current state.
     */
    open fun getStatusText(): CharSequence {
        if (TextUtils.isEmpty(statusText))
            return buildStatusText()
        return statusText!!
    }

    open fun clearStatusText() {
        // Set to empty rather than null, which getStatusText also treats as not set.
        statusText = ""
        handler.removeCallbacks(resetTextRunnable)
    }

    private fun showStatusText() {
        if (!TextUtils.isEmpty(statusText)) {
            ctiBinding.mLabelText.text = statusText
            // Reset the status
            handler.postDelayed(resetTextRunnable, 4000L)
        }
    }

    private fun updateCallText() {
        ctiBinding.mLabelText.text = buildStatusText()
    }

    /**
     * Sends RESUME_REC when it is offered, otherwise PAUSE_REC. It needs a non-empty callId to
     * send anything, and a non-null stateToken, since the !! throws without one.
     */
    open fun onPauseResumeClick() {
        var action = CallActionDTO.Action.PAUSE_REC
        val actions = ctiBinding.callState!!.getRecordingActions()
        if (actions.size > 0) {
            if (actions.contains(CallActionDTO.Action.RESUME_REC))
                action = CallActionDTO.Action.RESUME_REC
        }

        val stateToken = ctiBinding.callState?.stateToken
        // Send the action only when the call has an id
        if (!TextUtils.isEmpty(ctiBinding.callState!!.callId) && action != null) {
            viewModel.submitAction(ctiBinding.callState!!.callId, action.apiValue,
                    stateToken!!, object: CallActionCallback() {

                override fun onSuccess() {
                }

                override fun onFailure() {
                    // A failure re-enables the button and shows the error text for 4 seconds.
                    applyButtonState(true, ctiBinding.mIconImage)
                    clearStatusText()
                    statusText = EvrizoApplication.getInstance().getString(R.string.call_recording_error)
                    showStatusText()
                }
            })
        }
        // Runs whether or not an action was sent. The button stays dimmed until getPauseResumeIcon
        // or a failure callback enables it again.
        applyButtonState(false, ctiBinding.mIconImage)
    }

    /**
     * This defaults to SAVE and sends DISCARD only when DISCARD is offered without SAVE.
     */
    open fun onSaveDeleteClick() {
        var action = CallActionDTO.Action.SAVE_REC
        val actions = ctiBinding.callState!!.getRecordingActions()
        if (actions.size > 0) {
            if (actions.contains(CallActionDTO.Action.DISCARD_REC) && !actions.contains(CallActionDTO.Action.SAVE_REC))
                action = CallActionDTO.Action.DISCARD_REC
        }

        // As with pause and resume, a missing state token throws once an id is present.
        val stateToken = ctiBinding.callState?.stateToken
        // Send the action only when the call has an id
        if (!TextUtils.isEmpty(ctiBinding.callState!!.callId) && action != null) {
            viewModel.submitAction(ctiBinding.callState!!.callId, action.apiValue,
                    stateToken!!, object: CallActionCallback() {

                override fun onSuccess() {
                }

                override fun onFailure() {
                    applyButtonState(true, ctiBinding.mActionIconOne)
                    clearStatusText()
                    statusText = EvrizoApplication.getInstance().getString(R.string.call_recording_error)
                    showStatusText()
                }
            })
        }
        // Dims the save button right away. A later getSaveButtonIcon call or the failure callback
        // restores it.
        applyButtonState(false, ctiBinding.mActionIconOne)
    }

    /**
     * This sends the first start or stop action in the list. A list holding neither throws
     * NoSuchElementException. The button is enabled only when start or stop
     * is offered.
     */
    open fun onStartStopClick() {
        val actions = ctiBinding.callState?.getRecordingActions()!!
        val action = actions.first {
            it === CallActionDTO.Action.START_REC || it === CallActionDTO.Action.STOP_REC }

        val stateToken = ctiBinding.callState?.stateToken
        // Send the action only when the call has an id
        if (!TextUtils.isEmpty(ctiBinding.callState!!.callId)) {
            // Sends the state token along with the action. The token must be non-null here.
            viewModel.submitAction(ctiBinding.callState!!.callId, action.apiValue,
                    stateToken!!, object: CallActionCallback() {

                override fun onSuccess() {
                }

                override fun onFailure() {
                    applyButtonState(true, ctiBinding.mActionIconTwo)
                    clearStatusText()
                    statusText = EvrizoApplication.getInstance().getString(R.string.call_recording_error)
                    showStatusText()
                }
            })
        }
        // Runs after the submission is queued, so a failure callback that arrives later still gets
        // the final say on the button's state.
        applyButtonState(false, ctiBinding.mActionIconTwo)
    }

    /**
     * Disabled buttons are drawn at half opacity so they read as unavailable.
     */
    private fun applyButtonState(isEnabled: Boolean, button: ImageView) {
        button.isEnabled = isEnabled
        if (isEnabled) button.alpha = 1.0f
        else button.alpha = 0.5f
    }

    /**
     * An empty value, or one containing "internal", shows the placeholder avatar without loading
     * anything. Any other value is loaded by ImageLoader with the same placeholder, and the load
     * is registered in avatarRequest so a later clear removes it.
     */
    private fun loadAvatar(imageUrl: String) {
        val isEmpty = TextUtils.isEmpty(imageUrl)
        if (isEmpty || imageUrl.contains("internal"))
            ctiBinding.mAvatarImage.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_avatar))
        else {
            ImageLoader.load(imageUrl, ctiBinding.mAvatarImage,
                R.drawable.ic_avatar, avatarRequest)
        }
    }
}
