package com.evrizo.mobile.android.sync;

/**
 * The outcome of one contacts sync pass.
 */
public class SyncResult {
    public final SyncStats stats = new SyncStats();
}
