package sync;

import android.content.Context;

/**
 * Keeps the device account that the contact sync adapter syncs for the current user.
 */
public abstract class AbstractSyncHelper {

    /**
     * Makes the account for the current user, with periodic syncs, when it does not exist.
     */
    public abstract void ensureSyncAccount(Context context);

    /**
     * Requests a sync when the current user's account exists.
     */
    public abstract void resyncIfNeeded(Context context);

    /**
     * True when an account for the current user exists.
     */
    public abstract boolean findSyncAccount(Context context);

    /**
     * Removes the app's accounts and stops their syncs.
     */
    public abstract void removeSyncAccounts(Context context);
}
