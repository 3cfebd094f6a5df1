/*
 * Holds one diversion rule: the target phone number and its rule type, plus private line number,
 * order and type strings that other classes cannot read. Unlike in UserDiversionLineRules,
 * lineOrderType here is a plain string, not a LineType. All five values go through a Parcel as
 * strings, in declaration order.
 */
package com.evrizo.mobile.android.rx.services.diversion.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * @class UserDiversionRules
 * @brief Data object abstraction for the call diversion status
 */
data class UserDiversionRules(
    @SerializedName("lineNumber")
    private val lineNumber : String?,
    @SerializedName("lineOrderType")
    private val lineOrderType : String?,
    @SerializedName("lineType")
    private val lineType : String?,
    @SerializedName("phoneNumber")
    val phoneNumber: String?,
    @SerializedName("diversionRoutingRulesType")
    val diversionRoutingRulesType : RuleType

) : Parcelable {
    /**
     * The rule type is rebuilt with valueOf, so a null or unknown name throws rather than yielding
     * a default.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        RuleType.valueOf(parcel.readString()!!)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(lineNumber)
        parcel.writeString(lineOrderType)
        parcel.writeString(lineType)
        parcel.writeString(phoneNumber)
        parcel.writeString(diversionRoutingRulesType.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * CallDiversionViewObject reuses this enum, so renaming a constant breaks parcels written
     * under the old name.
     */
    enum class RuleType {
        NONE,
        CFWD_ALL,
        CFWD_ON_BUSY_IN_CALL,
        CFWD_ON_BUSY,
        CFWD_NO_ANSWER,
        CFWD_UNREACHABLE,
        CFWD_NO_ANSWER_OR_UNREACHABLE,
        CFWD_ON_BUSY_OR_UNREACHABLE,
        CFWD_ON_BUSY_IN_CALL_OR_UNREACHABLE
    }

    companion object CREATOR : Parcelable.Creator<UserDiversionRules> {
        override fun createFromParcel(parcel: Parcel): UserDiversionRules {
            return UserDiversionRules(parcel)
        }

        override fun newArray(size: Int): Array<UserDiversionRules?> {
            return arrayOfNulls(size)
        }
    }
}
