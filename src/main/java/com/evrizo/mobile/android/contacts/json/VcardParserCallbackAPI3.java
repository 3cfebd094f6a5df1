package com.evrizo.mobile.android.contacts.json;

import org.json.JSONException;

/**
 * Told when a document (presence, vCard) has been read into the store, or could not be read.
 */
public interface VcardParserCallbackAPI3 {
    void onParseFinished();

    void onParseError(JSONException e);
}
