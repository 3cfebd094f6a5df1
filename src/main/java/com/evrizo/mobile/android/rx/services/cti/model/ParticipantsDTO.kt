/*
 * Combines an id with an optional remote party and optional history info. Gson reads them from the
 * id, remoteParty and historyInfo keys, so callHistoryInfo does not share its JSON key's name.
 * Parceling recurses: writeToParcel delegates to the nested writers, and the Creator reads each
 * back through its CREATOR, so the nested layouts must match too.
 */
package com.evrizo.mobile.android.rx.services.cti.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ParticipantsDTO(
    @SerializedName("id")
    val id: String?,
    @SerializedName("remoteParty")
    val remoteParty: RemotePartyDTO?,
    @SerializedName("historyInfo")
    val callHistoryInfo: CallHistoryInfo?
) : Parcelable {
    class Creator : Parcelable.Creator<ParticipantsDTO> {
        override fun createFromParcel(parcel: Parcel): ParticipantsDTO {
            // A flag of 0 yields null without touching the nested reader, and any other value
            // hands the parcel to the nested CREATOR, which must consume exactly what its writer
            // wrote.
            return ParticipantsDTO(
                parcel.readString(),
                if (parcel.readInt() == 0) null else RemotePartyDTO.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else CallHistoryInfo.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<ParticipantsDTO?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ParticipantsDTO> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        // Each nullable value is preceded by a 0/1 flag telling whether it follows.
        if (remoteParty == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            remoteParty.writeToParcel(out, flags)
        }

        if (callHistoryInfo == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // Delegates the whole nested layout, including its own presence flags, to
            // CallHistoryInfo.
            callHistoryInfo.writeToParcel(out, flags)
        }
    }

}
