/*
 * A conference participant that implements the engine's participant interface and Parcelable.
 * Setters turn null or empty input into an empty string. getDisplayName picks the first non-empty
 * of name, business phone, mobile phone, email and finally id; equals and hashCode are built on id
 * plus that display name. toString encodes spaces as _SPACE_ so the chip field treats one name as
 * one token. The Parcel constructor reads seven strings and an int in exactly the order
 * writeToParcel writes them.
 */
package com.evrizo.mobile.android.conference;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Participant implements com.evrizo.engine.sdk.conference.Participant, Parcelable
{
    private String firstName = "";
    private String lastName = "";
    private String email = "";
    private String businessPhone = "";
    private String mobilePhone = "";
    private String id = "";
    private String customName = "";
    private boolean includeDetails = false;

    public Participant ()
    {

    }

    public Participant(Parcel in)
    {
        // The length seven must equal the length of the array written by writeToParcel, because
        // readStringArray requires the same length.
        String[] data = new String[7];
        in.readStringArray(data);
        firstName = data[0];
        lastName = data[1];
        email = data[2];
        businessPhone = data[3];
        mobilePhone = data[4];
        id = data[5];
        customName = data[6];
        // Any nonzero value reads as true.
        includeDetails = !(in.readInt() == 0);
    }
    /**
     * Copies six fields through the setters, so empty values become "". customName and
     * includeDetails keep their defaults.
     */
    public Participant(com.evrizo.engine.sdk.conference.Participant participant)
    {
        setFirstName(participant.getFirstName());
        setLastName(participant.getLastName());
        setBusinessPhone(participant.getBusinessPhone());
        setEmail(participant.getEmail());
        setId(participant.getId());
        setMobilePhone(participant.getMobilePhone());
    }

    private String appendDetail(String str)
    {
        if (!TextUtils.isEmpty(getEmail()))
            str += "(" + getEmail() + ")";
        else if (!TextUtils.isEmpty(getBusinessPhone()))
            str += "(" + getBusinessPhone() + ")";
        else if (!TextUtils.isEmpty(getMobilePhone()))
            str += "(" + getMobilePhone() + ")";

        return str;
    }

    public static boolean isNewContact(Participant p)
    {
        boolean ret = false;
        // Counts as new when there is no id but there is a first or last name.
        if (TextUtils.isEmpty(p.getId()) && (!TextUtils.isEmpty(p.getFirstName()) || !TextUtils.isEmpty(p.getLastName())))
            ret = true;

        return ret;
    }

    public String getCustomName()
    {
        return customName;
    }

    /**
     * Prefers the business phone, then the mobile phone, then the email, and falls back to the
     * custom name when all three are empty.
     */
    public String getContactAddress()
    {
        String ret = getCustomName();

        if (!TextUtils.isEmpty(getBusinessPhone()))
            ret = getBusinessPhone();
        else if (!TextUtils.isEmpty(getMobilePhone()))
            ret = getMobilePhone();
        else if (!TextUtils.isEmpty(getEmail()))
            ret = getEmail();

        return ret;
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean ret = false;

        if (obj instanceof Participant)
        {
            // Display name depends on includeDetails, so changing that flag can change equality
            // and the hash while the object is held in a list or set.
            ret = id.equals(((Participant) obj).id) && getDisplayName().equals(((Participant) obj).getDisplayName());
        }

        return ret;
    }

    @Override
    public int hashCode()
    {
        // Combines the same two values as equals, so equal objects get equal hashes.
        return 31 * id.hashCode() + getDisplayName().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isIncludeDetails()
    {
        return includeDetails;
    }

    @Override
    public String getBusinessPhone()
    {
        return businessPhone;
    }

    @Override
    public String getDisplayName()
    {
        String ret = "";

        // The detail suffix is only added when a first or last name exists; a phone, email or id
        // is returned bare.
        if (!TextUtils.isEmpty(getFirstName()))
        {
            ret += getFirstName();

            if (!TextUtils.isEmpty(getLastName()))
                ret += " " + getLastName();

            if (isIncludeDetails())
                ret = appendDetail(ret);
        }
        else if (!TextUtils.isEmpty(getLastName()))
        {
            ret = getLastName();
            if (isIncludeDetails())
                ret = appendDetail(ret);
        }
        else if (!TextUtils.isEmpty(getBusinessPhone()))
            ret = getBusinessPhone();
        else if (!TextUtils.isEmpty(getMobilePhone()))
            ret = getMobilePhone();
        else if (!TextUtils.isEmpty(getEmail()))
            ret = getEmail();
        else
        {
            // The last fallback is the id with "@_collaboration.org" removed; an empty id gives
            // "".
            ret = id;
            if (ret.contains("@_collaboration.org"))
                ret = id.replace("@_collaboration.org", "");
        }


        return ret;
    }

    @Override
    public String getEmail()
    {
        return email;
    }

    @Override
    public String getFirstName()
    {
        return firstName;
    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public String getLastName()
    {
        return lastName;
    }

    @Override
    public String getMobilePhone()
    {
        return mobilePhone;
    }

    /**
     * The company the participant works for; conference participants carry none, so null.
     */
    public String getCompany()
    {
        return null;
    }

    public void setCustomName(String name)
    {
        if (TextUtils.isEmpty(name))
            customName = "";
        else
            customName = name;
    }

    public void setIncludeDetails(boolean b)
    {
        includeDetails = b;
    }

    @Override
    public void setBusinessPhone(String businessPhone)
    {
        if (TextUtils.isEmpty(businessPhone))
            this.businessPhone = "";
        else
            this.businessPhone = businessPhone;
    }

    @Override
    public void setEmail(String email)
    {
        if (TextUtils.isEmpty(email))
            this.email = "";
        else
            this.email = email;
    }

    @Override
    public void setFirstName(String firstName)
    {
        if (TextUtils.isEmpty(firstName))
            this.firstName = "";
        else
            this.firstName = firstName;
    }

    @Override
    public void setId(String id)
    {
        if (TextUtils.isEmpty(id))
            this.id = "";
        else
            this.id = id;
    }

    @Override
    public void setLastName(String lastName)
    {
        if (TextUtils.isEmpty(lastName))
            this.lastName = "";
        else
            this.lastName = lastName;
    }

    @Override
    public void setMobilePhone(String mobilePhone)
    {
        if (TextUtils.isEmpty(mobilePhone))
            this.mobilePhone = "";
        else
            this.mobilePhone = mobilePhone;
    }

    @Override
    public String toString()
    {
        String ret = "";

        // First name "Anna" with last name "Berg" gives "Anna_SPACE_Berg"; a first name alone
        // keeps its trailing space, giving "Anna_SPACE_".
        if (!TextUtils.isEmpty(firstName))
            ret += firstName + " ";
        if (!TextUtils.isEmpty(lastName))
            ret += lastName.trim();

        if (isIncludeDetails())
            ret = appendDetail(ret);

        return ret.replace(" ", "_SPACE_");
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // Written as one array so that the Parcel constructor can read it back with readStringArray
        parcel.writeStringArray(new String[] {
                firstName,
                lastName,
                email,
                businessPhone,
                mobilePhone,
                id,
                customName
        });
        // Written after the array, in the order the Parcel constructor reads it.
        parcel.writeInt(includeDetails ? 1 : 0);
    }

    /**
     * Required by Parcelable, which builds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        public Participant createFromParcel(Parcel in) {
            return new Participant(in);
        }
        public Participant[] newArray(int size) {
            return new Participant[size];
        }
    };
}
