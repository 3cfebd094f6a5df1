package app.contacts;

import android.content.ContentValues;

import org.json.JSONException;

/**
 * Receives what ContactJsonParser reads: each contact as the contacts provider's columns, or the
 * error that stopped the parse.
 */
public interface ContactParseCallback {

    void onContact(ContentValues contact);

    void onError(JSONException e);
}
