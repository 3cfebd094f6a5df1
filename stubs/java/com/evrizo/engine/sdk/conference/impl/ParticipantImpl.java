// Stand-in for the engine SDK's own conference participant (native SIP/VoIP engine SDK, not part of
// the sources).
package com.evrizo.engine.sdk.conference.impl;

import android.text.TextUtils;

import com.evrizo.engine.sdk.conference.Participant;

/**
 * The copies the conference service keeps, and the organizer.
 */
public class ParticipantImpl implements Participant {

    private String id = "";
    private String firstName = "";
    private String lastName = "";
    private String email = "";
    private String businessPhone = "";
    private String mobilePhone = "";

    public ParticipantImpl() {
    }

    public ParticipantImpl(Participant other) {
        setId(other.getId());
        setFirstName(other.getFirstName());
        setLastName(other.getLastName());
        setEmail(other.getEmail());
        setBusinessPhone(other.getBusinessPhone());
        setMobilePhone(other.getMobilePhone());
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = orEmpty(id);
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public void setFirstName(String firstName) {
        this.firstName = orEmpty(firstName);
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public void setLastName(String lastName) {
        this.lastName = orEmpty(lastName);
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public void setEmail(String email) {
        this.email = orEmpty(email);
    }

    @Override
    public String getBusinessPhone() {
        return businessPhone;
    }

    @Override
    public void setBusinessPhone(String businessPhone) {
        this.businessPhone = orEmpty(businessPhone);
    }

    @Override
    public String getMobilePhone() {
        return mobilePhone;
    }

    @Override
    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = orEmpty(mobilePhone);
    }

    /** First and last name, else a phone number, else the e-mail, else the id. */
    @Override
    public String getDisplayName() {
        String name = (firstName + " " + lastName).trim();
        if (!TextUtils.isEmpty(name)) return name;
        if (!TextUtils.isEmpty(businessPhone)) return businessPhone;
        if (!TextUtils.isEmpty(mobilePhone)) return mobilePhone;
        if (!TextUtils.isEmpty(email)) return email;
        return id;
    }
}
