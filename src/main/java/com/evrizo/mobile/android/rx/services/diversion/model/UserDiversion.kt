/*
 * Identifies the user a diversion belongs to by domain and userid, both optional, as parsed by
 * Gson and carried through a Parcel.
 */
package com.evrizo.mobile.android.rx.services.diversion.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * @class UserDiversion
 * @brief Data object abstraction for the call diversion status
 */
data class UserDiversion(
    @SerializedName("domain")
    private val domain: String?,
    @SerializedName("userid")
    private val userId: String?
) : Parcelable {
    /**
     * Both strings are read back in the order writeToParcel wrote them, so swapping either side
     * would mix up domain and userId.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(domain)
        parcel.writeString(userId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserDiversion> {
        override fun createFromParcel(parcel: Parcel): UserDiversion {
            return UserDiversion(parcel)
        }

        override fun newArray(size: Int): Array<UserDiversion?> {
            return arrayOfNulls(size)
        }
    }
}
