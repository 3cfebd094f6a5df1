/*
 * Holds one diversion rule type with up to two phone numbers and a multiple-lines flag, and is
 * Parcelable so it can be passed between Android components. Fields are written and read back in
 * the same fixed order, with the enum stored by its name and the boolean stored as a single byte.
 */
package com.evrizo.mobile.android.rx.services.diversion.model

import android.os.Parcel
import android.os.Parcelable

/**
 * @class CallDiversionViewObject
 * @brief Data to display in view
 */
data class CallDiversionViewObject(
    val diversionRoutingRulesType: UserDiversionRules.RuleType,
    var phoneNumberPrimary: String? = null,
    var phoneNumberSecondary: String? = null,
    var isMultipleLines: Boolean = false
) : Parcelable {
    /**
     * Reads in writeToParcel order; a null or unknown rule name makes this constructor throw.
     */
    constructor(parcel: Parcel) : this(
        UserDiversionRules.RuleType.valueOf(parcel.readString()!!),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(diversionRoutingRulesType.name)
        parcel.writeString(phoneNumberPrimary)
        parcel.writeString(phoneNumberSecondary)
        parcel.writeByte(if (isMultipleLines) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CallDiversionViewObject> {
        override fun createFromParcel(parcel: Parcel): CallDiversionViewObject {
            return CallDiversionViewObject(parcel)
        }

        override fun newArray(size: Int): Array<CallDiversionViewObject?> {
            return arrayOfNulls(size)
        }
    }
}
