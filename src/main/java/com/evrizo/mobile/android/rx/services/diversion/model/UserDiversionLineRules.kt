/*
 * Describes one line of a user: its number, whether it is the primary or secondary line, a
 * free-form line type string and the diversion rules set on it. Gson fills it from JSON, and it
 * parcels its rules list through UserDiversionRules.CREATOR.
 */
package com.evrizo.mobile.android.rx.services.diversion.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * @class UserDiversionLineRules
 * @brief Data object abstraction for the call diversion status
 */
data class UserDiversionLineRules (
    @SerializedName("lineNumber")
    val lineNumber : String?,
    @SerializedName("lineOrderType")
    val lineOrderType : LineType,
    @SerializedName("lineType")
    val lineType : String?,
    @SerializedName("userDiversionRules")
    val userDiversionRules : List<UserDiversionRules>
) : Parcelable {
    /**
     * lineOrderType is stored by enum name, so a missing name fails at the !! and an unrecognized
     * one makes valueOf throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        LineType.valueOf(parcel.readString()!!),
        parcel.readString(),
        parcel.createTypedArrayList(UserDiversionRules.CREATOR)!!) {
    }

    /**
     * JSON lineOrderType values must equal these constant names for Gson to map them.
     */
    enum class LineType {
        PRIMARY,
        SECONDARY
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(lineNumber)
        parcel.writeString(lineOrderType.name)
        parcel.writeString(lineType)
        parcel.writeTypedList(userDiversionRules)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserDiversionLineRules> {
        override fun createFromParcel(parcel: Parcel): UserDiversionLineRules {
            return UserDiversionLineRules(parcel)
        }

        override fun newArray(size: Int): Array<UserDiversionLineRules?> {
            return arrayOfNulls(size)
        }
    }
}
