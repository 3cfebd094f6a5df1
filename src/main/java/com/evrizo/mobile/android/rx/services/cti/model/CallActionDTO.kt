/*
 * Holds one action the server offers for a call: the action name, and the ids of the devices it
 * applies to. It is parcelled as that string followed by that string list, and read back in the
 * same order. The nested Action enum lists the known action names. toString returns the name,
 * while apiValue is a lowercase word for the recording actions and equals the name for all the
 * others.
 */
package com.evrizo.mobile.android.rx.services.cti.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class CallActionDTO(@SerializedName("action") val action: String,
                    @SerializedName("deviceIds") val deviceIds: List<String>) :  Parcelable{

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CallActionDTO) return false

        if (action != other.action) return false
        if (deviceIds != other.deviceIds) return false

        return true
    }

    override fun hashCode(): Int {
        var result = action.hashCode()
        result = 31 * result + deviceIds.hashCode()
        return result
    }

    override fun toString(): String {
        return "CallActionDTO(action=$action, deviceIds=$deviceIds)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(action)
        dest.writeStringList(deviceIds)
    }

    companion object CREATOR : Parcelable.Creator<CallActionDTO> {
        /**
         * Reads the action string and then the device list, in the order writeToParcel wrote them.
         */
        override fun createFromParcel(parcel: Parcel): CallActionDTO {
            return CallActionDTO(
                    parcel.readString()!!, parcel.createStringArrayList()!!
            )
        }

        override fun newArray(size: Int): Array<CallActionDTO?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * CTICallStateDTO.getRecordingActions turns action strings into constants with valueOf, which
     * matches the constant name. This works because text equals the name for every constant, and
     * apiValue is used only where the lowercase form is needed.
     */
    enum class Action(private val text: String, val apiValue : String) {
        ANSWER("ANSWER", "ANSWER"),
        MOVE("MOVE", "MOVE"),
        TRANSFER("TRANSFER", "TRANSFER"),
        SINGLE_STEP_TRANSFER("SINGLE_STEP_TRANSFER", "SINGLE_STEP_TRANSFER"),
        HOLD("HOLD", "HOLD"),
        RESUME("RESUME", "RESUME"),
        PARK("PARK", "PARK"),
        START_REC("START_REC", "start"),
        STOP_REC("STOP_REC", "stop"),
        SAVE_REC("SAVE_REC", "save"),
        DISCARD_REC("DISCARD_REC", "discard"),
        PAUSE_REC("PAUSE_REC", "pause"),
        RESUME_REC("RESUME_REC", "resume"),
        ADD("ADD", "ADD"),
        REMOVE("REMOVE", "REMOVE"),
        LEAVE("LEAVE", "LEAVE"),
        SEND_DTMF("SEND_DTMF", "SEND_DTMF"),;

        override fun toString(): String {
            return text
        }

        companion object
    }
}
