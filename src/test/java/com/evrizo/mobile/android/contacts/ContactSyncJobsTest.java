/*
 * Activates anna, whose contact list holds bo, switches the sync mode to favourites and starts
 * main again so the app makes its sync account. The test then plays the system's part: it grants
 * contact permissions, registers DeviceContacts under the contacts authority, binds
 * ContactSyncService as a sync adapter and starts a sync on that account. DeviceContacts records
 * every insert with its URI, so the assertions can read the written raw_contacts and data rows by
 * table. The shared state is the static server, the AppSettings singleton and the account manager.
 */
package com.evrizo.mobile.android.contacts;

import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.ContactsContract;

import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import contactsync.ContactSyncSettings;
import stubserver.Store;
import stubserver.StubServer;

/** The address-book sync: the sync account made at start, and a sync run writing the user's list to the device's contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncJobsTest {
    static StubServer server;
    static Store.User anna;
    static Store.User bo;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        anna = server.store().addUser("evrizo.test", "anna", "Anna", "Berg", "+46700000008");
        bo = server.store().addUser("evrizo.test", "bo", "Bo", "Ek", "+46700000009");
        // Bo in anna's list gives the sync exactly one contact to write.
        anna.list.add(bo.address());
        // The app removes its sync account at each config update unless an external address book is configured.
        anna.drateRixUrl = "https://localhost/addressbook";
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** With favourites sync chosen, the start makes the sync account; the system's sync run writes Bo to the device's contacts. */
    @Test
    public void syncWritesTheListToTheDevicesContacts() throws Exception {
        Robolectric.buildActivity(MainFragmentActivity.class, AppJobs.activate(server, anna)).setup().visible();
        assertTrue("user config loaded", waitFor(() -> AppSettings.getInstance().isLoggedIn()));
        // Favourites picked in the settings (the ContactSync setting); the app makes the sync account when it starts next.
        ContactSyncSettings.Companion.setSyncMode(AppSettings.ContactSyncMode.CONTACT_SYNC_FAVORITES);
        // A second start is needed because the sync mode set above is read when main starts.
        Robolectric.buildActivity(MainFragmentActivity.class).setup().visible();
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        // Exactly one account of this type must exist, not zero and not a duplicate.
        assertTrue("sync account made", waitFor(() -> accounts.getAccountsByType("com.evrizo.mobile.android.tele2latvia").length == 1));
        Account account = accounts.getAccountsByType("com.evrizo.mobile.android.tele2latvia")[0];
        // The account is named after the signed-in user's address.
        assertEquals(AppSettings.getInstance().getUserAddress(), account.name);
        assertTrue(ContentResolver.getSyncAutomatically(account, ContactsContract.AUTHORITY));

        // The system binds the sync service and starts a sync on the device's contacts provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        DeviceContacts contacts = Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        ContactSyncService service = Robolectric.buildService(ContactSyncService.class).create().get();
        // The sync is started as the system process would start it, under the system uid.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // The SyncAdapter action is what the system binds with, and asInterface wraps the returned
        // binder for the startSync call.
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")));
        // Heartbeats and the result are ignored; the sync is judged only by the rows it writes.
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
            }
        }, ContactsContract.AUTHORITY, account, new Bundle());

        // Passes 30 as waitFor's limit instead of the default, as the sync fetches from the server
        // before writing.
        assertTrue("Bo written", waitFor(() -> contacts.rows("data").stream().anyMatch(v -> "Bo".equals(v.getAsString(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME))), 30));
        // The first raw contact is bo's, since he is the only contact in the list.
        ContentValues raw = contacts.rows("raw_contacts").get(0);
        assertEquals(bo.address(), raw.getAsString(ContactsContract.RawContacts.SOURCE_ID));
        assertEquals(account.name, raw.getAsString(ContactsContract.RawContacts.ACCOUNT_NAME));
        assertTrue("Bo's number written", contacts.rows("data").stream().anyMatch(v -> bo.mobile.equals(v.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER))));
        // The account must survive the config update, which depends on the address book URL set in
        // startServer.
        assertEquals("the account stays after the config update", 1, accounts.getAccountsByType("com.evrizo.mobile.android.tele2latvia").length);
    }

    /** The device's contacts provider: keeps the inserted rows by table, has no rows to query. */
    public static class DeviceContacts extends ContentProvider {
        final List<Uri> uris = new ArrayList<>();
        final List<ContentValues> values = new ArrayList<>();

        synchronized List<ContentValues> rows(String table) {
            List<ContentValues> rows = new ArrayList<>();
            for (int i = 0; i < uris.size(); i++) {
                if (table.equals(uris.get(i).getPathSegments().get(0))) {
                    rows.add(values.get(i));
                }
            }
            return rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every query sees an empty cursor with the asked-for columns, so the sync finds no
            // existing contacts and inserts.
            return new MatrixCursor(projection);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public synchronized Uri insert(Uri uri, ContentValues row) {
            uris.add(uri);
            values.add(row);
            // The returned id is the insert count across all tables, so a first raw contact gets
            // /raw_contacts/1 and the next data row gets /data/2. The query string is cleared
            // before the id is appended.
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), uris.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Delete and update change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues row, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
