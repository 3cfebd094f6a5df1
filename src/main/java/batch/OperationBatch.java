package batch;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;

import java.util.ArrayList;

/**
 * Collects contacts provider operations and applies them together. Nothing is written until
 * apply() runs; after it the batch is empty and can be filled again.
 */
public class OperationBatch {
    private final ContentResolver resolver;
    private final ArrayList<ContentProviderOperation> operations = new ArrayList<>();

    public OperationBatch(ContentResolver resolver) {
        this.resolver = resolver;
    }

    public void add(ContentProviderOperation operation) {
        operations.add(operation);
    }

    public int size() {
        return operations.size();
    }

    public void apply() {
        if (operations.isEmpty()) return;
        try {
            resolver.applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (RemoteException | OperationApplicationException e) {
            logging.Logger2.warn("OperationBatch", "applying " + operations.size() + " operations failed", e);
        }
        operations.clear();
    }
}
