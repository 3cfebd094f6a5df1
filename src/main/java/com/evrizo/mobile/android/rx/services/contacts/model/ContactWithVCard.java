package com.evrizo.mobile.android.rx.services.contacts.model;

/**
 * A contact and its vCard; the vCard is null when the contact has none.
 */
public class ContactWithVCard {

    public final ContactDTO contactDTO;
    public final VcardDTO vcardDTO;

    public ContactWithVCard(ContactDTO contactDTO, VcardDTO vcardDTO) {
        this.contactDTO = contactDTO;
        this.vcardDTO = vcardDTO;
    }
}
