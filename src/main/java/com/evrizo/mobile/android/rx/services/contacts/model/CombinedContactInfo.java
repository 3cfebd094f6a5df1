package com.evrizo.mobile.android.rx.services.contacts.model;

import android.graphics.Bitmap;

/**
 * A contact together with its vCard and photo. The vCard and the photo are null when the contact
 * has none.
 */
public class CombinedContactInfo {

    public ContactDTO contactDTO;
    public VcardDTO vcardDTO;
    public Bitmap bitmap;

    public CombinedContactInfo(ContactDTO contactDTO, VcardDTO vcardDTO, Bitmap bitmap) {
        this.contactDTO = contactDTO;
        this.vcardDTO = vcardDTO;
        this.bitmap = bitmap;
    }
}
