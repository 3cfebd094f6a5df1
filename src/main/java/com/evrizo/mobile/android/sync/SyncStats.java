package com.evrizo.mobile.android.sync;

/**
 * Counts of one contacts sync pass: contacts added, changed and removed, and the contacts that could not be
 * read or stored.
 */
public class SyncStats {
    public long numInserts;
    public long numUpdates;
    public long numDeletes;
    public long numParseExceptions;
    public long numRemoteExceptions;
}
