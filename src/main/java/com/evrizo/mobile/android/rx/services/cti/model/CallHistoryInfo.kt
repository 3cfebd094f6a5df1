/*
 * Holds a subject, an ACD support string, a camp-on flag, an initial and a previous
 * RemotePartyDTO, and a retarget reason. Gson fills these from the JSON keys in the annotations,
 * and Parcelable carries the object between Android components. writeToParcel and
 * Creator.createFromParcel must stay in lockstep, because the reader takes fields in exactly the
 * order and encoding the writer used. The nested parties are written inline by
 * RemotePartyDTO.writeToParcel and read back through RemotePartyDTO.CREATOR.
 */
package com.evrizo.mobile.android.rx.services.cti.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CallHistoryInfo(
    @SerializedName("subject")
    val subject: String?,
    @SerializedName("acdSupport")
    val acdSupport: String?,
    @SerializedName("campOn")
    val campOn: Boolean,
    @SerializedName("initialParty")
    val initialParty: RemotePartyDTO?,
    @SerializedName("previousParty")
    val previousParty: RemotePartyDTO?,
    @SerializedName("previousRetargetReason")
    val previousRetargetReason: RetargetReason?
) : Parcelable {
    /**
     * Each reason crosses the Parcel as its name string, so renaming or removing a constant makes
     * valueOf throw on data written under the old name.
     */
    enum class RetargetReason {
        TRANSFERRED,
        DISTRIBUTED,
        RECALL,
        USER_BUSY,
        NO_ANSWER,
        UNAVAILABLE,
        UNCONDITIONAL,
        PICKED_UP
    }

    class Creator : Parcelable.Creator<CallHistoryInfo> {
        override fun createFromParcel(parcel: Parcel): CallHistoryInfo {
            // Reads in write order: each nullable field reads its presence int first, so a null
            // initialParty costs only one 0 before the next flag is read.
            return CallHistoryInfo(
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else RemotePartyDTO.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else RemotePartyDTO.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else RetargetReason.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<CallHistoryInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CallHistoryInfo> = Creator()
    }

    /**
     * Returns 0 because nothing written here is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(subject)
        out.writeString(acdSupport)
        // The boolean is stored as 1 or 0, and the reader treats any nonzero int as true.
        out.writeInt(if (campOn) 1 else 0)
        // Each nullable value is preceded by a 0/1 flag telling whether it follows.
        if (initialParty == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            initialParty.writeToParcel(out, flags)
        }

        if (previousParty == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            previousParty.writeToParcel(out, flags)
        }

        if (previousRetargetReason == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // Only the enum name is stored, and the Creator rebuilds the value with valueOf.
            out.writeString(previousRetargetReason.name)
        }
    }

}
