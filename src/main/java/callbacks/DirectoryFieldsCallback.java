package callbacks;

import com.evrizo.mobile.android.DirectoryField;

import java.util.ArrayList;

/**
 * Result of reading or changing the user's directory fields (DirectoryFieldsManager).
 */
public interface DirectoryFieldsCallback {
    void onSuccess(ArrayList<DirectoryField> fields);

    /**
     * code is the HTTP status, 0 when no response arrived.
     */
    void onError(int code, String message);
}
