/*
 * Holds one event participant's id, names and contact fields, filled by Gson from the JSON keys
 * given in @SerializedName and passed between Android components as a Parcelable. getDisplayName
 * picks a label from these fields, falling back from names to phones, email and finally id. When
 * the transient showDetailsWithName flag is set, it adds a contact detail in parentheses after a
 * name. The Parcel constructor and writeToParcel must handle the seven values in the same order.
 * equals and hashCode compare the six string fields and ignore the flag.
 */
package com.evrizo.mobile.android.rx.services.events.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EventParticipant implements Parcelable {

    /**
     * Marked transient, so Gson does not read it from JSON; it travels only through the Parcel as
     * an int, and equals/hashCode leave it out.
     */
    private transient boolean showDetailsWithName;

    public static final Creator<EventParticipant> CREATOR = new Creator<EventParticipant>() {
        @Override
        public EventParticipant createFromParcel(Parcel in) {
            return new EventParticipant(in);
        }

        @Override
        public EventParticipant[] newArray(int size) {
            return new EventParticipant[size];
        }
    };

    /**
     * The id
     */
    @Expose
    @SerializedName("id")
    private String id;
    /**
     * The firstName
     */
    @Expose
    @SerializedName("firstName")
    private String firstName;
    /**
     * The lastName
     */
    @Expose
    @SerializedName("lastName")
    private String lastName;
    /**
     * The email
     */
    @Expose
    @SerializedName("email")
    private String email;
    /**
     * The businessPhone
     */
    @Expose
    @SerializedName("businessPhone")
    private String businessPhone;
    /**
     * The mobilePhone
     */
    @Expose
    @SerializedName("mobilePhone")
    private String mobilePhone;



    public EventParticipant() {
    }

    /**
     * @param email     email
     * @param lastName  lastName
     * @param firstName firstName
     * @param id        id
     */
    public EventParticipant(String id, String firstName, String lastName, String email, String businessPhone, String mobilePhone, boolean showDetailsWithName) {
        super();
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.businessPhone = businessPhone;
        this.mobilePhone = mobilePhone;
        this.showDetailsWithName = showDetailsWithName;
    }

    /**
     * Copy constructor.
     * @param participant the participant to copy
     */
    public EventParticipant(EventParticipant participant) {
        // Copies the six string fields through their accessors; showDetailsWithName is not taken
        // over and keeps its default of false, and a null argument throws NullPointerException.
        super();
        this.setId(participant.getId());
        this.setFirstName(participant.getFirstName());
        this.setLastName(participant.getLastName());
        this.setEmail(participant.getEmail());
        this.setBusinessPhone(participant.getBusinessPhone());
        this.setMobilePhone(participant.getMobilePhone());
    }

    /**
     * Reads the six strings and then the flag in exactly the order writeToParcel writes them; a
     * null written with writeValue comes back as null.
     */
    protected EventParticipant(Parcel in) {
        this.id = ((String) in.readValue((String.class.getClassLoader())));
        this.firstName = ((String) in.readValue((String.class.getClassLoader())));
        this.lastName = ((String) in.readValue((String.class.getClassLoader())));
        this.email = ((String) in.readValue((String.class.getClassLoader())));
        this.businessPhone = ((String) in.readValue((String.class.getClassLoader())));
        this.mobilePhone = ((String) in.readValue((String.class.getClassLoader())));
        this.showDetailsWithName = in.readInt() != 0;
    }

    /**
     * True only when the id is null or empty while the first or last name is non-empty, e.g. id ""
     * with firstName "Ann" gives true, and id "7" gives false whatever the names; a null
     * participant throws NullPointerException.
     */
    public static boolean hasNameButNoId(EventParticipant p) {
        return (TextUtils.isEmpty(p.getId()) && // no id
                (!TextUtils.isEmpty(p.getFirstName()) || !TextUtils.isEmpty(p.getLastName()))); // but still name/last name
    }

    /**
     * @return The email
     */
    public String getEmail() {
        return email;
    }

    /**
     * @param email The email
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     *
     * @return
     * The mobilePhone
     */
    public String getMobilePhone() {
        return mobilePhone;
    }

    /**
     *
     * @param mobilePhone
     * The mobilePhone
     */
    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    /**
     *
     * @return
     * The firstName
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     *
     * @param firstName
     * The firstName
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     *
     * @return
     * The lastName
     */
    public String getLastName() {
        return lastName;
    }

    /**
     *
     * @param lastName
     * The lastName
     */
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     *
     * @return
     * The id
     */
    public String getId() {
        return id;
    }

    /**
     *
     * @param id
     * The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     *
     * @return
     * The businessPhone
     */
    public String getBusinessPhone() {
        return businessPhone;
    }

    /**
     *
     * @param businessPhone
     * The businessPhone
     */
    public void setBusinessPhone(String businessPhone) {
        this.businessPhone = businessPhone;
    }

    public boolean isShowDetailsWithName() {
        return showDetailsWithName;
    }

    public void setShowDetailsWithName(boolean showDetailsWithName) {
        this.showDetailsWithName = showDetailsWithName;
    }

    /**
     * Example with showDetailsWithName true: firstName "Ann", lastName "Lee", email "a@x" gives
     * "Ann Lee(a@x)", with no space before the parenthesis. Only the two name branches add contact
     * details. The result can be null when the id is null and every other field is empty.
     */
    public String getDisplayName() {
        String name;
        if (!TextUtils.isEmpty(getFirstName())) {
            name = getFirstName();
            if (!TextUtils.isEmpty(getLastName())) {
                name += " " + getLastName();
            }
            if (isShowDetailsWithName()) {
                name = appendContactDetail(name);
            }
        } else if (!TextUtils.isEmpty(getLastName())) {
            name = getLastName();
            if (isShowDetailsWithName()) {
                name = appendContactDetail(name);
            }
        } else if (!TextUtils.isEmpty(getBusinessPhone())) {
            name = getBusinessPhone();
        } else if (!TextUtils.isEmpty(getMobilePhone())) {
            name = getMobilePhone();
        } else if (!TextUtils.isEmpty(getEmail())) {
            name = getEmail();
        } else {
            name = getId();
            if (name != null && name.contains("@_collaboration.org")) {
                name = name.replace("@_collaboration.org", "");
            }
        }
        return name;
    }

    /**
     * Adds at most one detail, preferring email, then business phone, then mobile phone; if all
     * three are empty, the name comes back unchanged.
     */
    private String appendContactDetail(String name) {
        if (!TextUtils.isEmpty(email)) {
            name += "(" + email + ")";
        } else if (!TextUtils.isEmpty(businessPhone)) {
            name += "(" + businessPhone + ")";
        } else if (!TextUtils.isEmpty(mobilePhone)) {
                name += "(" + mobilePhone + ")";
        }
        return name;
    }

    @Override
    public String toString() {
        return "EventParticipant{" +
                "id='" + id + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", email='" + email + '\'' +
                ", businessPhone='" + businessPhone + '\'' +
                ", mobilePhone='" + mobilePhone + '\'' +
                ", showDetailsWithName='" + showDetailsWithName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes must match the Parcel constructor, or fields would be read
        // into the wrong members.
        dest.writeValue(id);
        dest.writeValue(firstName);
        dest.writeValue(lastName);
        dest.writeValue(email);
        dest.writeValue(businessPhone);
        dest.writeValue(mobilePhone);
        // The boolean is stored as 1 or 0 because the constructor reads it back with readInt() !=
        // 0.
        dest.writeInt(showDetailsWithName ? 1 : 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is compared rather than instanceof, so an instance of a subclass never equals
        // an EventParticipant.
        if (o == null || getClass() != o.getClass()) return false;
        EventParticipant that = (EventParticipant) o;
        return  Objects.equals(id, that.id) &&
                Objects.equals(firstName, that.firstName) &&
                Objects.equals(lastName, that.lastName) &&
                Objects.equals(email, that.email) &&
                Objects.equals(businessPhone, that.businessPhone) &&
                Objects.equals(mobilePhone, that.mobilePhone);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields equals compares, so equal participants always share a hash
        // code.
        return Objects.hash(id, firstName, lastName, email, businessPhone, mobilePhone);
    }
}
