/*
 * Holds one call's state as Gson reads it from JSON, with JSON keys set by @SerializedName, and
 * lets it pass between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in exactly the same order. Each nullable nested
 * object or list is preceded by a 0/1 presence flag, and lists also carry their element count.
 * sortIndex, hasRecordingControl and getRecordingActions are read-only views derived from status
 * and actions. personalRecordingStartedAt is not parcelled and not compared, so it exists only on
 * the instance that set it.
 */
package com.evrizo.mobile.android.rx.services.cti.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date
import com.google.gson.annotations.SerializedName

class CTICallStateDTO(
        @SerializedName("stateToken") var stateToken: String,
        @SerializedName("callId") var callId: String,
        @SerializedName("userId") var userId: String,
        @SerializedName("remoteParty") var remoteParty: RemotePartyDTO?,
        @SerializedName("participants") val participants: ArrayList<ParticipantsDTO>?,
        @SerializedName("conference") val conference: Boolean,
        @SerializedName("conferenceId") val conferenceId: String,
        @SerializedName("historyInfo") val callHistoryInfo: CallHistoryInfo?,
        @SerializedName("inbound") var inbound: Boolean,
        @SerializedName("intruded") val intruded: Boolean,
        @SerializedName("status") var status: Status,
        @SerializedName("event") var event: Event?,
        @SerializedName("muted") val muted: Boolean,
        @SerializedName("eventDescription") var eventDescription: String?,
        @SerializedName("duration") var duration: Int,
        @SerializedName("recordable") var recordable: Boolean,
        @SerializedName("recording") var recording: Boolean,
        @SerializedName("recordingDuration") var recordingDuration: Int,
        @SerializedName("externalRecording") var externalRecording: Boolean,
        @SerializedName("externalRecordingDuration") var externalRecordingDuration: Int,
        @SerializedName("externalRecordingPaused") var externalRecordingPaused: Boolean,
        @SerializedName("deviceIds") var deviceIds: ArrayList<String>?,
        @SerializedName("actions") var actions: ArrayList<CallActionDTO>?
) : Parcelable {
    // Kotlin @Transient makes the JVM field transient, so Gson skips it. It is also left out of
    // writeToParcel, equals, hashCode and toString, so a copy rebuilt from a parcel always has
    // null here.
    @Transient
    var personalRecordingStartedAt: Date? = null

    /**
     * The call's place in the recordings list, which shows the highest first: active calls, then
     * held, ringing and initiated ones. Read from the status, so calls parsed by Gson have it too.
     */
    val sortIndex: Int
        get() = when (status as Status?) {
            // TERMINATED and a null status both fall to the else branch and give 0. Gson can leave
            // a non-null Kotlin field null when the key is missing, or when the string is not a
            // constant name. The cast to Status? lets the when handle that null instead of
            // throwing.
            Status.ACTIVE -> 4
            Status.HELD -> 3
            Status.RINGING -> 2
            Status.INITIATED -> 1
            else -> 0
        }
    // Builds a placeholder state that knows only the call id: empty strings, null objects and
    // lists, false flags, zero durations and status TERMINATED, so sortIndex is 0.
    constructor(callId: String) : this("", callId, "",
        null, null, false,
        "", null, false, false,
        Status.TERMINATED, null, false,
        null, 0, false, false, 0,
        false, 0, false, null, null)
    override fun describeContents(): Int {
        return 0
    }

    /** True if any action controls an ongoing external recording (save, discard, pause, resume). */
    fun hasRecordingControl() : Boolean {
        // Returns at the first matching action. START_REC and STOP_REC are deliberately not
        // counted, so a call whose only recording action is START_REC gives false. Null actions
        // also give false.
        actions?.forEach { action ->
            when (action.action) {
                "PAUSE_REC", "RESUME_REC", "SAVE_REC", "DISCARD_REC" -> return true
            }
        }
        return false
    }

    /** The recording related actions currently offered for this call. */
    fun getRecordingActions() : ArrayList<CallActionDTO.Action> {
        val recordingActions = arrayListOf<CallActionDTO.Action>()
        // Keeps the server's order and any duplicates. Actions ["HOLD", "STOP_REC", "PAUSE_REC"]
        // give [STOP_REC, PAUSE_REC]; null actions give an empty list. valueOf cannot throw here,
        // because every string in the when branch is an Action constant name.
        actions?.forEach { action ->
            when (action.action) {
                "START_REC", "STOP_REC", "PAUSE_REC", "RESUME_REC", "SAVE_REC", "DISCARD_REC" -> {
                    recordingActions.add(CallActionDTO.Action.valueOf(action.action))
                }
            }
        }
        return recordingActions
    }

    // Compares every constructor property, but not personalRecordingStartedAt. The list fields
    // compare element by element, so they rely on the equals of ParticipantsDTO and CallActionDTO.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CTICallStateDTO) return false
        if (stateToken != other.stateToken) return false
        if (callId != other.callId) return false
        if (userId != other.userId) return false
        if (remoteParty != other.remoteParty) return false
        if (participants != other.participants) return false
        if (conference != other.conference) return false
        if (conferenceId != other.conferenceId) return false
        if (callHistoryInfo != other.callHistoryInfo) return false
        if (inbound != other.inbound) return false
        if (intruded != other.intruded) return false
        if (status != other.status) return false
        if (event != other.event) return false
        if (muted != other.muted) return false
        if (eventDescription != other.eventDescription) return false
        if (duration != other.duration) return false
        if (recordable != other.recordable) return false
        if (recording != other.recording) return false
        if (recordingDuration != other.recordingDuration) return false
        if (externalRecording != other.externalRecording) return false
        if (externalRecordingDuration != other.externalRecordingDuration) return false
        if (externalRecordingPaused != other.externalRecordingPaused) return false
        if (deviceIds != other.deviceIds) return false
        if (actions != other.actions) return false
        return true
    }

    // Combines the same fields as equals, in the same order, with the usual multiply-by-31 step,
    // so equal objects always hash equally. A null nullable field adds 0, and a Boolean adds 1 or
    // 0.
    override fun hashCode(): Int {
        var result = stateToken.hashCode()
        result = 31 * result + callId.hashCode()
        result = 31 * result + userId.hashCode()
        result = 31 * result + (remoteParty?.hashCode() ?: 0)
        result = 31 * result + (participants?.hashCode() ?: 0)
        result = 31 * result + (if (conference) 1 else 0)
        result = 31 * result + conferenceId.hashCode()
        result = 31 * result + (callHistoryInfo?.hashCode() ?: 0)
        result = 31 * result + (if (inbound) 1 else 0)
        result = 31 * result + (if (intruded) 1 else 0)
        result = 31 * result + status.hashCode()
        result = 31 * result + (event?.hashCode() ?: 0)
        result = 31 * result + (if (muted) 1 else 0)
        result = 31 * result + (eventDescription?.hashCode() ?: 0)
        result = 31 * result + duration.hashCode()
        result = 31 * result + (if (recordable) 1 else 0)
        result = 31 * result + (if (recording) 1 else 0)
        result = 31 * result + recordingDuration.hashCode()
        result = 31 * result + (if (externalRecording) 1 else 0)
        result = 31 * result + externalRecordingDuration.hashCode()
        result = 31 * result + (if (externalRecordingPaused) 1 else 0)
        result = 31 * result + (deviceIds?.hashCode() ?: 0)
        result = 31 * result + (actions?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CTICallStateDTO(stateToken=$stateToken, callId=$callId, userId=$userId, remoteParty=$remoteParty, participants=$participants, conference=$conference, conferenceId=$conferenceId, callHistoryInfo=$callHistoryInfo, inbound=$inbound, intruded=$intruded, status=$status, event=$event, muted=$muted, eventDescription=$eventDescription, duration=$duration, recordable=$recordable, recording=$recording, recordingDuration=$recordingDuration, externalRecording=$externalRecording, externalRecordingDuration=$externalRecordingDuration, externalRecordingPaused=$externalRecordingPaused, deviceIds=$deviceIds, actions=$actions)"
    }

    // Every write here has a matching read, at the same position, in createFromParcel. For
    // example, a null remoteParty writes just 0. A participants list of two writes 1, then 2, then
    // each participant in turn.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(stateToken)
        dest.writeString(callId)
        dest.writeString(userId)
        if (remoteParty == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            remoteParty!!.writeToParcel(dest, flags)
        }
        if (participants == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(participants.size)
            for (p: ParticipantsDTO in participants) {
                p.writeToParcel(dest, flags)
            }
        }
        dest.writeInt(if (conference) 1 else 0)
        dest.writeString(conferenceId)
        if (callHistoryInfo == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            callHistoryInfo!!.writeToParcel(dest, flags)
        }
        dest.writeInt(if (inbound) 1 else 0)
        dest.writeInt(if (intruded) 1 else 0)
        // Stored by constant name and restored with Status.valueOf, so the enum names must stay
        // the same on both sides.
        dest.writeString(status.name)
        if (event == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(event?.name)
        }
        dest.writeInt(if (muted) 1 else 0)
        // eventDescription may be null: Parcel.writeString accepts null, and readString then
        // returns null.
        dest.writeString(eventDescription)
        dest.writeInt(duration)
        dest.writeInt(if (recordable) 1 else 0)
        dest.writeInt(if (recording) 1 else 0)
        dest.writeInt(recordingDuration)
        dest.writeInt(if (externalRecording) 1 else 0)
        dest.writeInt(externalRecordingDuration)
        dest.writeInt(if (externalRecordingPaused) 1 else 0)
        // No presence flag is needed here: writeStringList records null itself, and
        // createStringArrayList returns null for it.
        dest.writeStringList(deviceIds)
        if (actions == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(actions!!.size)
            for (a: CallActionDTO in actions!!) {
                a.writeToParcel(dest, flags)
            }
        }
    }

    // Gson matches JSON strings to these constants by name, and an unknown string becomes null
    // (see sortIndex).
    enum class Status(private val text: String) {
        INITIATED("INITIATED"),
        RINGING("RINGING"),
        ACTIVE("ACTIVE"),
        HELD("HELD"),
        TERMINATED("TERMINATED")
    }

    companion object CREATOR : Parcelable.Creator<CTICallStateDTO> {
        override fun createFromParcel(parcel: Parcel): CTICallStateDTO {
            // Kotlin evaluates arguments left to right, so each readInt/readString consumes the
            // value written at that position. Each value is read inside the argument it belongs
            // to, which keeps the order right.
            return CTICallStateDTO(
                    parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
                    if (parcel.readInt() == 0) null else RemotePartyDTO.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else {
                        val size = parcel.readInt()
                        val list = ArrayList<ParticipantsDTO>(size)
                        // For size 0 the range 0..-1 is empty, so an empty but non-null list is
                        // restored.
                        for(i in 0..size-1) {
                            list.add(ParticipantsDTO.CREATOR.createFromParcel(parcel))
                        }
                        list
                    }, parcel.readInt() != 0, parcel.readString()!!,
                    if (parcel.readInt() == 0) null else CallHistoryInfo.CREATOR.createFromParcel(parcel),
                    parcel.readInt() != 0, parcel.readInt() != 0, Status.valueOf(parcel.readString()!!),
                    if (parcel.readInt() == 0) null else Event.valueOf(parcel.readString()!!),
                    parcel.readInt() != 0, parcel.readString(), parcel.readInt(), parcel.readInt() != 0,
                    parcel.readInt() != 0, parcel.readInt(), parcel.readInt() != 0, parcel.readInt(), parcel.readInt() != 0,
                    parcel.createStringArrayList(),
                    if (parcel.readInt() == 0) null else {

                        val size = parcel.readInt()
                        val actionList = ArrayList<CallActionDTO>(size)
                        for(i in 0..size-1) {
                            // CallActionDTO's companion object is itself named CREATOR, so
                            // createFromParcel is called on the class name directly.
                            actionList.add(CallActionDTO.createFromParcel(parcel))
                        }
                        actionList
                    },
            )
        }

        override fun newArray(size: Int): Array<CTICallStateDTO?> {
            return arrayOfNulls(size)
        }
    }

    // Optional detail about the last change to the call. It is parcelled by name behind a presence
    // flag, and Gson also maps it by name, giving null for unknown strings.
    enum class Event {
        FORBIDDEN,
        BUSY,
        DECLINED,
        FAILED,
        CANCELLED,
        CLEARED,
        SINGLE_STEP_TRANSFER_INITIATED,
        SINGLE_STEP_TRANSFERRED,
        SINGLE_STEP_TRANSFER_FAILED,
        TRANSFER_INITIATED,
        TRANSFERRED,
        TRANSFER_FAILED,
        MOVE_INITIATED,
        MOVED,
        MOVE_FAILED,
        PARK_INITIATED,
        PARKED,
        PARK_FAILED,
        HELD,
        RESUMED,
        RECORDING_STARTED,
        RECORDING_STOPPED,
        EXTERNAL_RECORDING_STARTED,
        EXTERNAL_RECORDING_FAILED,
        EXTERNAL_RECORDING_SAVED,
        EXTERNAL_RECORDING_DISCARDED,
        EXTERNAL_RECORDING_PAUSED,
        EXTERNAL_RECORDING_RESUMED,
        MID_CALL_MENU_ENTERED,
        PICKED_UP,
        CONFERENCE_CREATED,
        LEFT_CONFERENCE,
        PARTICIPANT_ADDED,
        PARTICIPANT_LEFT
    }
}
