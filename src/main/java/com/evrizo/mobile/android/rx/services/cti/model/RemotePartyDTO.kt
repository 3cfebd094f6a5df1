/*
 * Holds a party id, an optional party type, a tel URI, a display name and number, and a required
 * intrusion type, read by Gson from the annotated keys. The Parcel layout mixes plain strings,
 * which may be null, with enums stored by name. It is nested inside CallHistoryInfo and
 * ParticipantsDTO, so changing this layout changes theirs as well.
 */
package com.evrizo.mobile.android.rx.services.cti.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * displayName and displayNumber are var, so they can change after construction, and the data-class
 * equals and hashCode follow their current values.
 */
data class RemotePartyDTO(
    @SerializedName("partyId")
    val partyId: String?,
    @SerializedName("type")
    val type: CallPartyType?,
    @SerializedName("telUri")
    val telUri: String?,
    @SerializedName("displayName")
    var displayName: String?,
    @SerializedName("displayNumber")
    var displayNumber: String?,
    @SerializedName("intrusionType")
    val intrusionType: IntrusionType
): Parcelable {
    /**
     * Written as the constant name, so renaming one breaks reading data written earlier.
     */
    enum class CallPartyType {
        USER_ID,
        FUNCTION_NUMBER_ID,
        CONTACT_ID,
        SERVICE_ID
    }

    enum class IntrusionType {
        BARGE,
        WHISPER,
        MONITOR
    }

    class Creator : Parcelable.Creator<RemotePartyDTO> {
        override fun createFromParcel(parcel: Parcel): RemotePartyDTO {
            // Reads partyId, then the type flag and name, telUri, displayName, displayNumber and
            // finally the intrusion name, matching the writer.
            return RemotePartyDTO(
                parcel.readString(),
                if(parcel.readInt() == 0) null else CallPartyType.valueOf(parcel.readString()!!),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                IntrusionType.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<RemotePartyDTO?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RemotePartyDTO> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(partyId)
        // The nullable type is preceded by a 0/1 flag telling whether it follows.
        if(type == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeString(type.name)
        }
        out.writeString(telUri)
        out.writeString(displayName)
        out.writeString(displayNumber)
        // intrusionType is non-null, so no flag precedes it. The reader applies !! and valueOf, so
        // this string must always be present and must name an existing constant.
        out.writeString(intrusionType.name)
    }
}
