/*
 * Holds the two address book sync choices, each read by Gson under its SerializedName key and sent
 * through an Android Parcel as its enum constant name. writeToParcel writes usersSync then
 * externalContactsSync, and the Parcel constructor must read them back in that same order.
 */
package com.evrizo.mobile.android.rx.services.draterix.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AddressBookConfig(@SerializedName("usersSync")
                             val usersSync: UsersSync,
                             @SerializedName("externalContactsSync")
                             val externalContactsSync: ExternalContactsSync): Parcelable {

    /**
     * Each name goes back through valueOf, which throws if the string matches no constant, so
     * renaming a constant breaks parcels written with the old name; the !! throws on a null
     * string.
     */
    constructor(parcel: Parcel) : this(UsersSync.valueOf(parcel.readString()!!),
        ExternalContactsSync.valueOf(parcel.readString()!!))

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(usersSync.name)
        writeString(externalContactsSync.name)
    }

    enum class UsersSync {
        DISABLED,
        CURRENT_ORG_USERS_ONLY,
        CURRENT_AND_LINKED_ORG_USERS
    }

    enum class ExternalContactsSync {
        DISABLED,
        USER_CONTACTS_ONLY,
        ALL_CONTACTS
    }

    companion object CREATOR : Parcelable.Creator<AddressBookConfig> {
        override fun createFromParcel(parcel: Parcel): AddressBookConfig =
            AddressBookConfig(parcel)

        override fun newArray(size: Int): Array<AddressBookConfig?> = arrayOfNulls(size)
    }
}
