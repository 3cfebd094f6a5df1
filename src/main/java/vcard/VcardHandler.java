package vcard;

/**
 * Turns a vCard (JSON) of a contact into stored rows; arg is passed on to the implementation.
 */
public interface VcardHandler {
    void applyVcard(String vcard, String cid, Object arg);
}
