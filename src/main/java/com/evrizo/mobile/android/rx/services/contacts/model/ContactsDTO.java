/*
 * Gson target for a contact search response: the query string and the matching contacts.
 */
package com.evrizo.mobile.android.rx.services.contacts.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ContactsDTO {
    @SerializedName("query")
    private String query;
    @SerializedName("contact")
    private List<ContactDTO> contact;

    /**
     * A response without a "contact" key keeps this empty list instead of null; setContact can
     * still store null.
     */
    public ContactsDTO() {
        this.contact = new ArrayList<>();
    }

    public List<ContactDTO> getContact() {
        return contact;
    }

    public String getQuery() {
        return query;
    }

    public void setContact(List<ContactDTO> contact) {
        this.contact = contact;
    }
}
