/*
 * Contact record received through Gson, passed between Android components as a Parcelable and
 * flattened into ContentValues for storage. toContentValues copies the scalar fields and, when
 * presence is set, the nested PresenceDTO and its activity into flat keys. isReachable and
 * supportsSms decide messaging options from the presence capability strings. getDisplayName builds
 * the label for the contact from its names or company.
 */
package com.evrizo.mobile.android.rx.services.contacts.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import contacts.ContactUtils;

import com.google.gson.annotations.SerializedName;

public class ContactDTO implements Parcelable {

    public static final Creator<ContactDTO> CREATOR = new Creator<ContactDTO>() {
        @Override
        public ContactDTO createFromParcel(Parcel in) {
            return new ContactDTO(in);
        }

        @Override
        public ContactDTO[] newArray(int size) {
            return new ContactDTO[size];
        }
    };

    @SerializedName("id")
    private String id;
    @SerializedName("collaboration")
    private boolean collaboration;
    @SerializedName("company")
    private String company;
    @SerializedName("contactStatus")
    private String contactStatus;
    @SerializedName("firstname")
    private String firstname;
    /**
     * An int, not image data; toContentValues stores it under "imgver", as vcard goes under
     * "vcaver".
     */
    @SerializedName("image")
    private int image;
    @SerializedName("incall")
    private boolean incall;
    @SerializedName("inlist")
    private boolean inlist;
    @SerializedName("lastname")
    private String lastname;
    @SerializedName("preferredNumber")
    private String preferredNumber;
    @SerializedName("presence")
    private PresenceDTO presence;
    @SerializedName("type")
    private String type;
    @SerializedName("vcard")
    private int vcard;

    /**
     * Has no SerializedName; it survives parceling but is not compared in equals or written by
     * toContentValues.
     */
    public String lookup;

    public ContactDTO() {
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setPreferredNumber(String preferredNumber) {
        this.preferredNumber = preferredNumber;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Builds a flat map of column values. Empty or null first name, last name, preferred number,
     * type and company leave their keys out entirely, while contactStatus and note always get a
     * key, falling back to an empty string. inlist, incall and collaboration go in as Boolean
     * values, but the presence-derived avail and idle go in as 1 or 0.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("contactSync", "");
        // Put even when null, so the id key is always present.
        cv.put("id", getId());
        if (!TextUtils.isEmpty(getFirstname()))
            cv.put("fname", getFirstname());
        if (!TextUtils.isEmpty(getLastname()))
            cv.put("lname", getLastname());
        if (!TextUtils.isEmpty(getPreferredNumber()))
            cv.put("pnumber", getPreferredNumber());
        cv.put("inlist", isInlist());
        if (!TextUtils.isEmpty(getContactStatus())) {
            cv.put("contactStatus", getContactStatus());
        } else {
            cv.put("contactStatus", "");
        }
        cv.put("incall", isIncall());
        cv.put("imgver", getImage());
        cv.put("vcaver", getVcard());
        if (!TextUtils.isEmpty(getType()))
            cv.put("type", getType());
        cv.put("collaboration", isCollaboration());
        if (!TextUtils.isEmpty(getCompany()))
            cv.put("company", getCompany());
        // A contact without presence gets none of the keys below.
        if (getPresence() != null) {
            // getActivity substitutes an empty ActivityDTO and never returns null, so this runs
            // whenever presence is set; with no real activity it writes null act_id and act_exp
            // and avail 0.
            if (getPresence().getActivity() != null) {
                cv.put("act_id", getPresence().getActivity().getId());
                cv.put("act_exp", getPresence().getActivity().getExpiration());
                // avail comes from the activity's flag, not from PresenceDTO's own available
                // field.
                cv.put("avail", getPresence().getActivity().isAvailable() ? 1 : 0);
            }
            if (getPresence().getRole() != null)
                cv.put("role", getPresence().getRole());
            if (!TextUtils.isEmpty(getPresence().getNote())) {
                cv.put("note", getPresence().getNote());
            } else {
                cv.put("note", "");
            }
            cv.put("idle", getPresence().isIdle() ? 1 : 0);
            // A null or empty list leaves the caps key out. A single entry SMS gives ["SMS"],
            // because the comma is added only after entries that are not last.
            if (getPresence().getCapabilities() != null && getPresence().getCapabilities().size() > 0) {
                // Stored as a JSON string array, e.g. ["MESSAGE","SMS"]
                StringBuilder sb = new StringBuilder();
                sb.append("[");
                for (int i = 0; i < getPresence().getCapabilities().size(); i++) {
                    sb.append("\"").append(getPresence().getCapabilities().get(i)).append("\"");
                    if (i < getPresence().getCapabilities().size() - 1) {
                        sb.append(",");
                    }
                }
                sb.append("]");
                cv.put("caps", sb.toString());
            }

            cv.put("futurePresenceAccess", getPresence().getFuturePresenceAccess());
            cv.put("activityAccess", getPresence().getActivityAccess());
            cv.put("roleAccess", getPresence().getRoleAccess());
            cv.put("noteAccess", getPresence().getNoteAccess());
        }
        return cv;
    }


    /**
     * Same domain, as judged by ContactUtils.isSameDomain on the id: a non-collaboration contact
     * needs MESSAGE, and a collaboration contact needs FULL_COLLABORATION, PARTIAL_COLLABORATION
     * or MESSAGE. No presence or no capability list gives false. Other domain: presence is
     * ignored. Example: a collaboration contact in another domain with allowOtherDomain true is
     * reachable even with null presence.
     */
    public boolean isReachable(String myDomain, boolean allowOtherDomain) {
        if (ContactUtils.isSameDomain(getId(), myDomain)) {
            if (!isCollaboration()) {
                if (presence != null) {
                    return presence.getCapabilities() != null && presence.getCapabilities().contains("MESSAGE");
                } else {
                    return false;
                }
            } else {
                if (presence != null) {
                    return presence.getCapabilities() != null && (presence.getCapabilities().contains("FULL_COLLABORATION") || presence.getCapabilities().contains("PARTIAL_COLLABORATION") || presence.getCapabilities().contains("MESSAGE"));
                } else {
                    return false;
                }
            }
        } else {
            return allowOtherDomain && isCollaboration();
        }
    }

    /**
     * False when presence or its capability list is missing; otherwise true only if the list holds
     * the exact string SMS.
     */
    public boolean supportsSms() {
        if (presence != null && presence.getCapabilities() != null) {
            return presence.getCapabilities().contains("SMS");
        }
        return false;
    }


    public enum ContactStatus {
        FAVORITE,
        CONTACT,
        VIP,
        BLOCKED
    }

    public String getCompany() {
        return company;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getContactStatus() {
        return contactStatus;
    }

    /**
     * Compares every field except lookup; TextUtils.equals makes null equal null but not an empty
     * string.
     */
    @Override
    public boolean equals(Object other) {
        if ((other == null) || !(other instanceof ContactDTO))
            return false;
        ContactDTO model = (ContactDTO) other;

        if (!TextUtils.equals(id, model.getId()))
            return false;
        if (!TextUtils.equals(company, model.getCompany()))
            return false;
        if (!TextUtils.equals(contactStatus, model.getContactStatus()))
            return false;
        if (!TextUtils.equals(firstname, model.getFirstname()))
            return false;
        if (!TextUtils.equals(lastname, model.getLastname()))
            return false;
        if (!TextUtils.equals(preferredNumber, model.getPreferredNumber()))
            return false;
        if (!TextUtils.equals(type, model.getType()))
            return false;

        if (collaboration != model.isCollaboration())
            return false;
        if (incall != model.isIncall())
            return false;
        if (inlist != model.isInlist())
            return false;
        if (image != model.getImage())
            return false;
        if (vcard != model.getVcard())
            return false;

        // Presence is compared null-safely, so a null presence matches only a null presence on the
        // other side.
        if (presence != null ? !presence.equals(model.getPresence()) : model.getPresence() != null)
            return false;

        return true;
    }

    /**
     * Adds a space after a non-null first name. First F and last L gives "F L"; first F alone
     * gives "F " with a trailing space; last L alone gives "L". A non-empty company replaces the
     * result only when both names are null; with no company too, the result is empty.
     */
    public String getDisplayName() {
        String result = firstname != null ? firstname + " " : "";
        result += lastname != null ? lastname : "";
        if (firstname == null && lastname == null && !TextUtils.isEmpty(company)) {
            result = company;
        }
        return result;
    }

    public String getId() {
        return id;
    }

    public String getFirstname() {
        return firstname;
    }

    public int getImage() {
        return image;
    }

    public String getLastname() {
        return lastname;
    }

    public String getPreferredNumber() {
        return preferredNumber;
    }

    public PresenceDTO getPresence() {
        return presence;
    }

    public String getType() {
        return type;
    }

    public int getVcard() {
        return vcard;
    }

    public boolean isCollaboration() {
        return collaboration;
    }

    public boolean isIncall() {
        return incall;
    }

    public boolean isInlist() {
        return inlist;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor field for field, so
        // a new field goes at the same position in both.
        dest.writeString(id);
        dest.writeByte((byte) (collaboration ? 1 : 0));
        dest.writeString(company);
        dest.writeString(contactStatus);
        dest.writeString(firstname);
        dest.writeInt(image);
        dest.writeByte((byte) (incall ? 1 : 0));
        dest.writeByte((byte) (inlist ? 1 : 0));
        dest.writeString(lastname);
        dest.writeString(preferredNumber);
        // writeParcelable records the class name with the content; a null presence is written as
        // null and reads back as null.
        dest.writeParcelable(presence, flags);
        dest.writeString(type);
        dest.writeInt(vcard);
        dest.writeString(lookup);
    }

    protected ContactDTO(Parcel in) {
        id = in.readString();
        collaboration = in.readByte() != 0;
        company = in.readString();
        contactStatus = in.readString();
        firstname = in.readString();
        image = in.readInt();
        incall = in.readByte() != 0;
        inlist = in.readByte() != 0;
        lastname = in.readString();
        preferredNumber = in.readString();
        // PresenceDTO's class loader resolves the class name that writeParcelable recorded.
        presence = in.readParcelable(PresenceDTO.class.getClassLoader());
        type = in.readString();
        vcard = in.readInt();
        lookup = in.readString();
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setId(String id) {
        this.id = id;
    }

}
