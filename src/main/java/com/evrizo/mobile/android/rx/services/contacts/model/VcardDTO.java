/*
 * Holds a contact's vCard as Gson maps it from the contacts service's JSON, and passes it between
 * Android components as one JSON string in a Parcel. Readers go through getDescription, which
 * always yields a Description, and its list getters, which never return null. setSource builds the
 * same shape from a device contact: it replaces the description and sets content to that
 * description's Gson JSON. The nested classes mirror the JSON objects one to one, and their
 * SerializedName keys must match the service's field names, including the capitalised
 * "Description".
 */
package com.evrizo.mobile.android.rx.services.contacts.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import contactsync.PrivateContact;

/**
 * A contact's vCard as the contacts service returns it: the vCard text in content, and its fields
 * in description. Type strings hold the vCard TYPE parameters, e.g. "work,voice" or "cell".
 */
public class VcardDTO implements Parcelable {

    /**
     * Reading is the mirror of writeToParcel: the parcel carries a single JSON string of the whole
     * object, so both sides must use Gson with the same field names.
     */
    public static final Creator<VcardDTO> CREATOR = new Creator<VcardDTO>() {
        @Override
        public VcardDTO createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), VcardDTO.class);
        }

        @Override
        public VcardDTO[] newArray(int size) {
            return new VcardDTO[size];
        }
    };

    /**
     * Set by Gson from the service, or by setSource; no other code here writes it.
     */
    @SerializedName("content")
    private String content;
    /**
     * May be null after parsing when the JSON has no "Description" key; getDescription covers that
     * case.
     */
    @SerializedName("Description")
    private Description description;

    public VcardDTO() {
    }

    /**
     * The vCard text; null for an empty vCard.
     */
    public String getContent() {
        return content;
    }

    /**
     * Never null; an empty description when the vCard has none.
     */
    public Description getDescription() {
        // The empty Description is stored, so later calls return the same object and changes to it
        // are kept.
        if (description == null) {
            description = new Description();
        }
        return description;
    }

    /**
     * Fills this vCard from a contact of the device's address book.
     */
    public void setSource(PrivateContact contact) {
        // A fresh Description is built and only assigned at the end, so nothing from an earlier
        // source or parse survives into the new one.
        Description source = new Description();
        source.nameDetails = new Description.NameDetails();
        source.nameDetails.given = contact.firstName;
        source.nameDetails.family = contact.lastName;
        // An organisation is only created when the name or the department is non-empty; otherwise
        // getOrganization stays null.
        if (!TextUtils.isEmpty(contact.organisation) || !TextUtils.isEmpty(contact.department)) {
            source.organization = new Description.Organization();
            source.organization.name = contact.organisation;
            source.organization.department = contact.department;
        }
        if (!TextUtils.isEmpty(contact.email)) {
            // The one address serves as the preferred e-mail and as the only entry of the list, so
            // getEmail and getEmails agree.
            source.email = new Description.Email();
            source.email.value = contact.email;
            source.emails.add(source.email);
        }
        // Any one non-empty address part creates the address; parts that are empty are copied as
        // they are.
        if (!TextUtils.isEmpty(contact.street) || !TextUtils.isEmpty(contact.city)
                || !TextUtils.isEmpty(contact.country) || !TextUtils.isEmpty(contact.postalCode)) {
            source.address = new Description.Address();
            source.address.street = contact.street;
            source.address.postalCode = contact.postalCode;
            source.address.city = contact.city;
            source.address.country = contact.country;
        }
        for (JSONObject phone : contact.phoneNumbers) {
            Description.Tel tel = new Description.Tel();
            // With the org.json fallbacks, a phone entry without "phoneNumber" gives a null value,
            // and one without "type" gives PrivateContact.PhoneNumberType.toVcardType an empty
            // string.
            tel.value = phone.optString("phoneNumber", null);
            tel.type = PrivateContact.PhoneNumberType.toVcardType(phone.optString("type", ""));
            source.tels.add(tel);
        }
        description = source;
        // content here is the Gson JSON of the new description, the same object just assigned, so
        // the two fields agree.
        content = new Gson().toJson(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson writes every field, including content and the nested description, so the whole
        // state goes across in one string.
        dest.writeString(new Gson().toJson(this));
    }

    public static class Description {
        @SerializedName("tels")
        private List<Tel> tels = new ArrayList<>();
        @SerializedName("email")
        private Email email;
        @SerializedName("emails")
        private List<Email> emails = new ArrayList<>();
        @SerializedName("organization")
        private Organization organization;
        @SerializedName("nameDetails")
        private NameDetails nameDetails;
        @SerializedName("address")
        private Address address;
        @SerializedName("fields")
        private List<Field> fields = new ArrayList<>();

        public List<Tel> getTels() {
            // When Gson sets the list to null from a JSON null, a fresh empty list is returned and
            // not stored, so anything added to it is lost.
            return tels != null ? tels : new ArrayList<Tel>();
        }

        public List<Tel> getTelephones() {
            return getTels();
        }

        /**
         * The preferred e-mail address, or null.
         */
        public Email getEmail() {
            return email;
        }

        public List<Email> getEmails() {
            return emails != null ? emails : new ArrayList<Email>();
        }

        public Organization getOrganization() {
            return organization;
        }

        public NameDetails getNameDetails() {
            return nameDetails;
        }

        public Address getAddress() {
            return address;
        }

        /**
         * The directory fields (see UserConfigManager.getDirectoryField).
         */
        public List<Field> getFields() {
            return fields != null ? fields : new ArrayList<Field>();
        }

        /**
         * A vCard TYPE list, e.g. "work,voice".
         */
        public static class Type {
            @SerializedName("type")
            String type;

            /**
             * Lower-cases the type and looks for name inside it, so name must be given in lower
             * case; for "Work,Voice" isWork is true and isHome is false.
             */
            boolean has(String name) {
                return type != null && type.toLowerCase().contains(name);
            }

            public boolean isWork() {
                return has("work");
            }

            public boolean isHome() {
                return has("home");
            }

            @Override
            public int hashCode() {
                // Hashes the raw string, matching equals, so equal types hash alike.
                return type != null ? type.hashCode() : 0;
            }

            @Override
            public boolean equals(Object o) {
                // Compares the raw strings, so "work" and "WORK" are not equal although both
                // answer isWork.
                return o instanceof Type && TextUtils.equals(type, ((Type) o).type);
            }
        }

        public static class Tel {
            @SerializedName("value")
            String value;
            @SerializedName("type")
            String type;
            @SerializedName("label")
            String label;

            public String getValue() {
                return value;
            }

            /**
             * The phone number; the same as getValue.
             */
            public String getNumber() {
                return value;
            }

            public String getType() {
                return type;
            }

            /**
             * A label the user gave the number, or null.
             */
            public String getLabel() {
                return label;
            }

            private boolean has(String name) {
                // The same lower-cased substring test as Type.has; a null type answers false for
                // every kind.
                return type != null && type.toLowerCase().contains(name);
            }

            public boolean isWork() {
                return has("work");
            }

            public boolean isHome() {
                return has("home");
            }

            public boolean isCell() {
                // Matches "cell"; isMobile runs the same test, so the two always agree.
                return has("cell");
            }

            public boolean isMobile() {
                return has("cell");
            }

            public boolean isFax() {
                return has("fax");
            }
        }

        public static class Email {
            @SerializedName("value")
            String value;
            @SerializedName("type")
            String type;

            public String getValue() {
                return value;
            }

            public Type getType() {
                // A new Type on each call, never null; with a null type every isWork or isHome
                // check is false.
                Type result = new Type();
                result.type = type;
                return result;
            }
        }

        public static class Organization {
            @SerializedName("name")
            String name;
            @SerializedName("title")
            String title;
            @SerializedName("department")
            String department;

            public String getName() {
                return name;
            }

            public String getTitle() {
                return title;
            }

            public String getDepartment() {
                return department;
            }
        }

        public static class NameDetails {
            @SerializedName("given")
            String given;
            @SerializedName("family")
            String family;
            @SerializedName("prefix")
            String prefix;
            @SerializedName("middle")
            String middle;
            @SerializedName("suffix")
            String suffix;
            @SerializedName("extra")
            String extra;

            public String getPrefix() {
                return prefix;
            }

            public String getMiddle() {
                return middle;
            }

            public String getSuffix() {
                return suffix;
            }

            public String getExtra() {
                return extra;
            }
        }

        public static class Address {
            @SerializedName("street")
            String street;
            @SerializedName("poBox")
            String poBox;
            @SerializedName("postalCode")
            String postalCode;
            @SerializedName("city")
            String city;
            @SerializedName("country")
            String country;

            public String getStreet() {
                return street;
            }

            public String getPoBox() {
                return poBox;
            }

            public String getCity() {
                return city;
            }

            public String getCountry() {
                return country;
            }
        }

        /**
         * A directory field: its id and the contact's value.
         */
        public static class Field {
            @SerializedName("id")
            String id;
            @SerializedName("value")
            String value;

            public String getId() {
                return id;
            }

            public String getValue() {
                return value;
            }
        }
    }
}
