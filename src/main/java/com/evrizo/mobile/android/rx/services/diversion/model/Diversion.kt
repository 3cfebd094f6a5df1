/*
 * Top-level diversion status: an optional user and a list of per-line rule sets, which Gson maps
 * from the user and userDiversionLineRules keys. It can be parcelled, nesting the user and each
 * line entry through their own CREATORs, or turned back into JSON.
 */
package com.evrizo.mobile.android.rx.services.diversion.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

/**
 * @class Diversion
 * @brief Data object for the call diversion status
 */
data class Diversion(
    @SerializedName("user")
    private val user : UserDiversion?,
    @SerializedName("userDiversionLineRules")
    val userDiversionLineRules: List<UserDiversionLineRules>
) : Parcelable {
    /**
     * Reads in the order writeToParcel wrote; the list is written from a non-null property, so the
     * !! holds for parcels written by this class.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(UserDiversion::class.java.classLoader),
        parcel.createTypedArrayList(UserDiversionLineRules.CREATOR)!!) {
    }

    /**
     * When plain is true, a default Gson is used; otherwise the builder passes through setPrettyPrinting() before
     * create().
     */
    fun toJson(plain: Boolean) : String {
        val gson = (if (!plain) {
            GsonBuilder().setPrettyPrinting().create()
        } else {
            Gson()
        })
        // Gson reads fields reflectively, so the private user field is still serialized under its
        // SerializedName key.
        return gson.toJson(this)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(user, flags)
        parcel.writeTypedList(userDiversionLineRules)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Diversion> {
        override fun createFromParcel(parcel: Parcel): Diversion {
            return Diversion(parcel)
        }

        override fun newArray(size: Int): Array<Diversion?> {
            return arrayOfNulls(size)
        }
    }

}
