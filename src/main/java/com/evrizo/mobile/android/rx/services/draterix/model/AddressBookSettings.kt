/*
 * Combines an optional org id and username, a required sync mode and an optional AddressBookConfig
 * into one value that can be written as JSON or passed through a Parcel. Gson writes the fields
 * under their SerializedName keys. writeToParcel writes orgId, username, the sync type name and
 * the nested config in that order, and the Parcel constructor reads them back in the same order,
 * so both must change together.
 */
package com.evrizo.mobile.android.rx.services.draterix.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

data class AddressBookSettings(@SerializedName("orgId")
                               val orgId: Long?,
                               @SerializedName("username")
                               val username: String?,
                               @SerializedName("syncConfigType")
                               val syncConfigType: SyncConfigType,
                               @SerializedName("addressBookConfig")
                               val addressBookConfig: AddressBookConfig?
) : Parcelable{

    /**
     * orgId is boxed and read with readValue, so a null written by writeValue comes back as null,
     * not 0; the nested config uses its own class loader and its own CREATOR.
     */
    constructor(parcel: Parcel) : this(parcel.readValue(Long::class.java.classLoader) as Long?,
        parcel.readString(),
        SyncConfigType.valueOf(parcel.readString()!!),
        parcel.readParcelable<AddressBookConfig>(AddressBookConfig::class.java.classLoader))

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Both branches use a default Gson setup, so null fields such as a missing addressBookConfig
     * are left out of the JSON; prettyPrint only adds line breaks and indentation.
     */
    fun toJson(prettyPrint: Boolean) : String =
        if (prettyPrint){
            GsonBuilder().setPrettyPrinting().create().toJson(this)
        }else{
            Gson().toJson(this)
        }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest){
        writeValue(orgId)
        writeString(username)
        writeString(syncConfigType.name)
        // A null addressBookConfig is still written and is read back as null.
        writeParcelable(addressBookConfig, flags)
    }

    enum class SyncConfigType {
        OFF,
        FAVOURITES,
        ALL
    }

    companion object CREATOR : Parcelable.Creator<AddressBookSettings> {
        override fun createFromParcel(parcel: Parcel): AddressBookSettings =
            AddressBookSettings(parcel)

        override fun newArray(size: Int): Array<AddressBookSettings?> = arrayOfNulls(size)
    }
}
