package vcard;

import android.content.ContentProviderOperation;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Receives the provider operations that store a contact's vCard, or the parse error.
 */
public interface VcardCallback {
    void onParseError(JSONException e);

    void onOperations(ArrayList<ContentProviderOperation> operations);
}
