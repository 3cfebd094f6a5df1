/*
 * Keeps the local contacts database in step with the server's contact list, and sends single add,
 * remove and delete requests for contacts. Sync requests travel as delayed messages to a handler
 * on the main looper: arg1 0 asks for a full sync, 1 for a query sync and 2 marks the list as
 * aged. The handler reads them differently according to the shared syncState: SYNC_NEXT lets a
 * full sync start, SYNC_IN_PROGRESS ignores further full-sync requests, and IDLE restarts only on
 * a forced request. syncContacts sends the GET and hands the body to processServerResponse off the
 * handler thread, which writes rows through the content resolver before the outcome is broadcast
 * and the expiry message is scheduled. Add and delete requests report through broadcast intents
 * whose state extra is 256 before the request, 257 on success and 258 on failure.
 */
package com.evrizo.mobile.android;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.sync.SyncResult;
import com.evrizo.mobile.android.sync.SyncStats;

import contacts.ContactsManager2;

import java.lang.ref.WeakReference;

import logging.Logger2;

import app.network.JsonBodyRequest;
import app.network.StringRequest;

import app.contacts.ContactJsonParser;
import app.contacts.ContactParseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.task.AsyncExecutor;

/**
 * One shared instance, obtained through getInstance, owns the sync state machine and its handler;
 * the static request helpers need no instance.
 */
public class ContactsManager
{
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ContactsManager instance;
    /**
     * Version columns read from a raw contact row so that incoming versions can be compared with
     * the stored ones; the same array also serves the vcard lookup after a successful add.
     */
    private static final String[] SYNC_COLUMNS = new String[] { "imgver", "vcaver" };

    // Members
    private SyncState syncState = SyncState.SYNC_NEXT;
    /**
     * Every sync message and every deferred state change passes through this handler, so syncState
     * is read and changed on the main thread even when requests are queued from other threads.
     */
    private Handler handler = new ContactsHandler(this);

    /**
     * Private so that getInstance is the only way to get a manager and there is a single sync
     * state.
     */
    private ContactsManager()
    {
    }

    /**
     * Static nested class so that the handler holds no implicit reference to the manager; it
     * reaches the manager only through a weak reference.
     */
    private static class ContactsHandler extends Handler
    {
        /**
         * Weak so that pending delayed messages do not keep the manager alive; once it is
         * collected, messages are dropped.
         */
        private final WeakReference<ContactsManager> managerRef;
        ContactsHandler(ContactsManager manager)
        {
            // Bound to the main looper, so handleMessage and every posted runnable run on the main
            // thread no matter which thread sent them.
            super(Looper.getMainLooper());
            managerRef = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Returns early when the manager has been collected, which silently discards the
            // message.
            final ContactsManager manager = managerRef.get();
            if (manager == null) return;

            // The same message is read differently by state: for example, arg1 0 starts a sync in
            // SYNC_NEXT, is ignored in SYNC_IN_PROGRESS, and in IDLE restarts only when arg2 is 1.
            switch (manager.syncState)
            {
                case IDLE:
                    manager.handleIdleMessage(msg);
                    break;

                case SYNC_NEXT:
                    manager.handleSyncNextMessage(msg);
                    break;

                case SYNC_IN_PROGRESS:
                    manager.handleSyncInProgressMessage(msg);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Sync phases: SYNC_NEXT allows the next full-sync message to start, SYNC_IN_PROGRESS means a
     * full-sync request is outstanding, and IDLE follows a successful full sync until the expiry
     * message or a forced restart moves it back to SYNC_NEXT. Starts as SYNC_NEXT, so the first
     * full-sync message runs.
     */
    enum SyncState
    {
        IDLE,
        SYNC_NEXT,
        SYNC_IN_PROGRESS,
    }

    /**
     * Stored by name in the contactStatus column when an add succeeds; FAVORITE and CONTACT also
     * pick which failure toast is shown.
     */
    public enum ContactStatus
    {
        FAVORITE,
        CONTACT,
        VIP,
        BLOCKED
    }

    /**
     * Parcelable enum that carries an extra option string beside its constant; since enum
     * constants are single shared objects, the option set on one is seen by every reference to
     * that constant.
     */
    public enum PresenceAccessRight implements Parcelable
    {
        NONE, READ, WRITE;

        /**
         * Rebuilds a value written by writeToParcel; it reads the ordinal first and the option
         * string second, the same order they were written.
         */
        public static final Creator<PresenceAccessRight> CREATOR = new Creator<PresenceAccessRight>()
        {
            @Override
            public PresenceAccessRight createFromParcel(Parcel in)
            {
                // Indexes values() by the written ordinal, so reordering or inserting constants
                // changes which constant an existing parcel maps to.
                PresenceAccessRight rights = PresenceAccessRight.values()[in.readInt()];
                // Stores the unparcelled option on the shared constant itself, replacing whatever
                // option that constant held before.
                rights.setRights(in.readString());
                return rights;
            }

            @Override
            public PresenceAccessRight[] newArray(int size)
            {
                return new PresenceAccessRight[size];
            }
        };

        /**
         * Free-form option attached to the constant; set only when unparcelling and written back
         * out with it.
         */
        private String option;

        /**
         * Maps an exact, case-sensitive name to a constant; "READ" gives READ, while "read", null
         * or any other text gives null.
         */
        public static PresenceAccessRight getEnum(String str)
        {
            if (TextUtils.equals(str, "NONE"))
            {
                return NONE;
            }
            else if (TextUtils.equals(str, "READ"))
            {
                return READ;
            }
            else if (TextUtils.equals(str, "WRITE"))
            {
                return WRITE;
            }

            // Callers get null, not an exception, for unknown text and must check for it.
            return null;
        }

        private void setRights(String str)
        {
            option = str;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        public String getRights()
        {
            return option;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // Writes the ordinal then the option; createFromParcel reads in this same order.
            dest.writeInt(ordinal());
            dest.writeString(option);
        }
    }

    /**
     * Arms the timer that ends an IDLE period: after the delay, an arg1 2 message moves IDLE or
     * SYNC_IN_PROGRESS back to SYNC_NEXT so the next full-sync request runs, while SYNC_NEXT
     * ignores it.
     */
    private void scheduleListExpiry()
    {
        // Update the list of contacts every now and then
        handler.removeMessages(2);
        // The pending expiry message removed just above and this new one share what 2, so each
        // call restarts the countdown and at most one is queued.
        final Message msg = Message.obtain();
        msg.arg1 = 2;
        // what matches arg1 here as in every message of this class, so removeMessages by what
        // drops exactly one kind of request.
        msg.what = 2;
        msg.obj = "list too old";
        // The setting holds milliseconds; with the default "30000" the list is treated as aged 30
        // seconds after the last sync response.
        int delayMs = Integer.parseInt(AppSettings.getInstance().getString(AppSettings.SettingKey.TimeoutUpdateFromServer, "30000"));
        handler.sendMessageDelayed(msg, delayMs);
    }

    /**
     * Shows the outcome of an add or remove for one contact, naming it from the raw contacts
     * table; state 257 selects the success text and any other value the failure text.
     */
    private void showContactToast(final int state, final String id, final boolean removed)
    {
        // Posted to the main-looper handler, so the query and the toast run on the main thread
        // even when the caller is a network callback.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The name stays empty when id is null or no row matches, and the toast is
                    // then shown with an empty name.
                    String name = "";
                    if (id != null)
                    {
                        Cursor cursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.RAW_CONTACTS_URI,
                                                                                                   new String[]
                                                                                                           {
                                                                                                                   "fname",
                                                                                                                   "lname"
                                                                                                           },
                                                                                                   "id = ?",
                                                                                                   new String[] { id },
                                                                                                   null);
                        if (cursor != null)
                        {
                            try
                            {
                                if (cursor.moveToFirst())
                                {
                                    String lastName = cursor.getString(cursor.getColumnIndex("lname"));
                                    String firstName = cursor.getString(cursor.getColumnIndex("fname"));
                                    if (!TextUtils.isEmpty(firstName))
                                    {
                                        name += firstName;
                                    }
                                    if (!TextUtils.isEmpty(lastName))
                                    {
                                        // Only the last name gets a leading space, so fname "Ana",
                                        // lname "Lee" gives "Ana Lee", while a missing first name
                                        // gives " Lee".
                                        name += " " + lastName;
                                    }
                                }
                            }
                            finally
                            {
                                cursor.close();
                            }
                        }
                    }

                    String txt;
                    // Four texts come from two flags: removed picks remove or add, and state 257
                    // picks success or failure, so removed with state 258 gives the remove-failed
                    // text.
                    if (removed)
                    {
                        txt = EvrizoApplication.getInstance().getString(R.string.toast_contact_removed, name);
                        if (state != 257)
                        {
                            txt = EvrizoApplication.getInstance().getString(R.string.toast_contact_remove_failed, name);
                        }
                    }
                    else
                    {
                        txt = EvrizoApplication.getInstance().getString(R.string.toast_contact_added, name);
                        if (state != 257)
                        {
                            txt = EvrizoApplication.getInstance().getString(R.string.toast_contact_add_failed, name);
                        }
                    }

                        // Failures use the inflated warning layout as a long toast; successes go
                        // through EvrizoAlertsManager. Every call in this class passes 258, so
                        // these calls always take the warning path.
                        if (state != 257)
                        {
                            LayoutInflater inflater = (LayoutInflater)EvrizoApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View layout = inflater.inflate(R.layout.toast_warning, null);

                            TextView txtView = (TextView)layout.findViewById(R.id.warningText);
                            txtView.setText(txt);

                            Toast toast = new Toast(EvrizoApplication.getInstance());
                            toast.setDuration(Toast.LENGTH_LONG);
                            toast.setView(layout);
                            toast.show();
                        }
                        else
                        {
                            EvrizoAlertsManager.getInstance().toast(txt);
                        }
                }
                catch (NullPointerException x)
                {
                }
            }
        });
    }

    /**
     * Applies the result of a list add or remove: statusCode 200 updates the local row, a 4xx code
     * is broadcast as an HTTP error, and any other code, including 0 when no response arrived, is
     * a failure with a toast. inlist is the value to store on success (1 after an add, 0 after a
     * remove).
     */
    private void handleAddContactResult(final int statusCode, final String id, final ContactStatus status, final int inlist)
    {
        // Callers pass exactly 200 for success; any other 2xx code would fall into the failure
        // branch.
        if (statusCode == 200)
        {
            ContentValues values = new ContentValues();
            // The local in-list flag is written only after the server accepted the change, so a
            // failed request leaves the row as it was.
            values.put("inlist", inlist);
            // A null status leaves contactStatus untouched, which is what addContact and
            // removeFromList pass; otherwise the constant's own name is stored.
            if (status != null)
            {
                switch (status)
                {
                    case BLOCKED:
                        values.put("contactStatus", ContactStatus.BLOCKED.name());
                        break;

                    case VIP:
                        values.put("contactStatus", ContactStatus.VIP.name());
                        break;

                    case CONTACT:
                        values.put("contactStatus", ContactStatus.CONTACT.name());
                        break;

                    case FAVORITE:
                        values.put("contactStatus", ContactStatus.FAVORITE.name());
                        break;

                    default:
                        break;
                }
            }
            // Updates the single row addressed by id; if no row has that id, nothing is written.
            EvrizoApplication.getInstance().getContentResolver().update(Uri.withAppendedPath(ContactsProvider.CONTACTS_URI, id),
                                                                        values,
                                                                        null,
                                                                        null);
            // Notifies observers of this contact's URI so lists bound to it reload.
            EvrizoApplication.getInstance().getContentResolver().notifyChange(Uri.withAppendedPath(ContactsProvider.CONTACTS_URI, id), null);

            // tell everyone that we are ready
            final Intent intent = new Intent("CONTACT_ADD_STATE");
            intent.putExtra("contact_id", id);
            // This same add-state broadcast is also sent when a remove succeeds, since
            // removeFromList routes its result here.
            intent.putExtra("state", 257);
            EvrizoApplication.getInstance().sendBroadcast(intent);

            String vcardSync = null;
            Cursor cursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.RAW_CONTACTS_URI,
                                                                                       SYNC_COLUMNS,
                                                                                       "id = ?",
                                                                                       new String[] {id},
                                                                                       null);
            if (cursor != null)
            {
                try
                {
                    if (cursor.moveToFirst())
                    {
                        String vcaver = cursor.getString(cursor.getColumnIndex("vcaver"));
                        if (!TextUtils.isEmpty(vcaver))
                        {
                            vcardSync = cursor.getString(cursor.getColumnIndex("vcaver"));
                        }
                    }
                }
                finally
                {
                    cursor.close();
                }
            }
            // Requests a vcard sync for the contact on every successful add or remove.
            VcardSyncManager.getInstance().syncContact(id);
        }
        else if (statusCode >= 400 && statusCode < 500)
        {
            // we have a request error simply broadcast it
            final Intent intent = new Intent("HTTP_ERROR");
            // Here this is the manager itself, so receivers get the ContactsManager class name as
            // the error's origin.
            intent.putExtra("HTTP_ERROR", this.getClass().getName());
            intent.putExtra("HTTP_ERROR_CODE", statusCode);
            EvrizoApplication.getInstance().sendBroadcast(intent);
        }
        else
        {
            // we have received a request error
            final Intent intent = new Intent("CONTACT_ADD_STATE");
            intent.putExtra("contact_id", id);
            // Failure is broadcast before the toast is queued, so receivers learn of it even if
            // the toast cannot be shown.
            intent.putExtra("state", 258);
            EvrizoApplication.getInstance().sendBroadcast(intent);

            // With no status, inlist tells which action failed: 1 gives the add-failed text and 0
            // the remove-failed text; any other inlist value shows nothing.
            if (status == null)
            {
                if (inlist == 1)
                {
                    showContactToast(258, id, false);
                }
                else if (inlist == 0)
                {
                    showContactToast(258, id, true);
                }
            }
            else
            {
                // FAVORITE reports a failed add and CONTACT a failed remove; VIP and BLOCKED show
                // no toast, though the failure broadcast was already sent.
                if (status == ContactStatus.FAVORITE)
                {
                    showContactToast(258, id, false);
                }
                else if (status == ContactStatus.CONTACT)
                {
                    showContactToast(258, id, true);
                }
            }
        }
    }

    /**
     * Creates a personal contact on the server from a JSON string, then stores the returned
     * contact locally and relabels call history rows whose numbers belong to it.
     */
    public static void addPrivateContact(final EvrizoApplication application, final String json)
    {
        final Uri uri = ApiUrls.getPersonalContactsUri();
        if (uri != null)
        {
            JSONObject request = new JSONObject();
            try
            {
                // If json does not parse, the request still goes out, with the empty object
                // created above as its body.
                request = new JSONObject(json);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            JsonBodyRequest jsonRequest = new JsonBodyRequest(
                    Request.Method.POST,
                    uri.toString(),
                    request,
                    new Response.Listener<JSONObject>()
                    {
                        @Override
                        public void onResponse(JSONObject json)
                        {
                            // invalidate cached personal contacts
                            ContactsManager2.getInstance(application).invalidateCache(null, false);

                            // update contacts database with contact details
                            ContactJsonParser.parseContact(json, new ContactParseCallback()
                            {
                                @Override
                                public void onError(JSONException e)
                                {
                                    Logger2.log("addPrivateContact", "parse error");
                                }

                                @Override
                                public void onContact(ContentValues values)
                                {
                                    try
                                    {
                                        JSONArray phoneRegistryArray = null;
                                        // The parser returns the phone numbers as a JSON array
                                        // string inside the values; they are taken out so the
                                        // insert below does not try to store them as a column.
                                        if (values.containsKey("phoneNumbers"))
                                        {
                                            final String phoneRegistryString = values.getAsString("phoneNumbers");
                                            phoneRegistryArray = new JSONArray(phoneRegistryString);
                                            values.remove("phoneNumbers");
                                        }

                                        // Marks the new contact's vcard as needing a sync.
                                        values.put("vcardSync", ContactsProvider.SyncState.UPDATING.name());

                                        // Inserts at the contact's own URI built from the parsed
                                        // id.
                                        application.getContentResolver().insert(Uri.withAppendedPath(ContactsProvider.CONTACTS_URI, values.getAsString("id")), values);

                                        // History is touched only when the contact has at least
                                        // one phone number; an empty or missing array leaves
                                        // history alone.
                                        if (phoneRegistryArray != null && phoneRegistryArray.length() > 0)
                                        {
                                            // Update history with the contact display name
                                            ContentValues historyValues = new ContentValues();
                                            historyValues.put("contactId", values.getAsString("id"));
                                            // Display name is the first name, plus a space and the
                                            // last name when one is present: "Ana" and "Lee" give
                                            // "Ana Lee", while "Ana" with an empty last name stays
                                            // "Ana".
                                            String contactDisplayName = values.getAsString("fname");
                                            if(values.containsKey("lname"))
                                            {
                                                final String lastName = values.getAsString("lname");
                                                if (!TextUtils.isEmpty(lastName))
                                                {
                                                    contactDisplayName += " " + lastName;
                                                }
                                            }
                                            historyValues.put("displayName", contactDisplayName);
                                            // Builds one placeholder per number joined with OR:
                                            // two numbers give "number = ? OR number = ?" with the
                                            // two numbers as arguments in the same order.
                                            String[] phoneNumberList = new String[phoneRegistryArray.length()];
                                            String selection = "";
                                            for (int i = 0; i < phoneRegistryArray.length(); ++i)
                                            {
                                                JSONObject item = phoneRegistryArray.getJSONObject(i);
                                                phoneNumberList[i] = item.getString("phoneNumber");
                                                selection += "number = ?";
                                                if (i + 1 < phoneRegistryArray.length())
                                                {
                                                    selection += " OR ";
                                                }
                                            }

                                            // Every history row whose number matches any of the
                                            // contact's numbers gets this contact id and display
                                            // name.
                                            application.getContentResolver().update(ContactsProvider.HISTORY_URI, historyValues, selection, phoneNumberList);
                                            application.getContentResolver().notifyChange(ContactsProvider.HISTORY_URI, null);
                                        }
                                    }
                                    catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    },
                    new Response.ErrorListener()
                    {
                        // Failures are ignored; no broadcast, toast or local change happens.
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                        }
                    });
            // Only queued on the shared request queue; the response callback runs later.
            EvrizoApplication.getInstance().getServiceHub().getRequestQueue().add(jsonRequest);
        }
    }

    /**
     * Sends an empty-body POST that adds friendId to the server-side buddy list; both outcomes are
     * ignored, so nothing changes locally and nothing is broadcast.
     */
    public static void addToList(final String friendId)
    {
        final Uri uri = ApiUrls.getBuddyListUri();
        if (uri != null)
        {
            final Uri fetchUri = uri.buildUpon().appendPath(friendId).build();

            JsonBodyRequest jsonRequest = new JsonBodyRequest(Request.Method.POST,
                                                              fetchUri.toString(),
                                                              new JSONObject(),
                                                              new Response.Listener<JSONObject>()
                                                              {
                                                                  @Override
                                                                  public void onResponse(JSONObject response)
                                                                  {
                                                                  }
                                                              },
                                                              new Response.ErrorListener()
                                                              {
                                                                  @Override
                                                                  public void onErrorResponse(VolleyError error)
                                                                  {
                                                                  }
                                                              });
            EvrizoApplication.getInstance().getServiceHub().getRequestQueue().add(jsonRequest);
        }
    }

    /**
     * Announces a failed sync with state 258; QUERY is included only for a query sync, so
     * receivers can tell full and query syncs apart.
     */
    private void broadcastSyncFailedState(final String query)
    {
        final Intent intent = new Intent("CONTACT_SYNC_STATE");
        intent.putExtra("state", 258);
        if (!TextUtils.isEmpty(query))
        {
            intent.putExtra("QUERY", query);
        }
        try
        {
            EvrizoApplication.getInstance().sendBroadcast(intent);
        }
        catch (NullPointerException e)
        {
        }
    }

    /**
     * Announces a finished sync with state 257, the count of stored contacts and, for a query
     * sync, the query text.
     */
    private void broadcastSyncDoneState(final String query, final SyncResult result)
    {
        // tell everyone that we are ready
        final Intent intent = new Intent("CONTACT_SYNC_STATE");
        intent.putExtra("state", 257);

        final SyncStats stats = result.stats;
        // Counts inserts and updates but not deletes: 3 new rows and 5 changed rows give
        // contact_count 8.
        final long sum = stats.numInserts + stats.numUpdates;
        intent.putExtra("contact_count", sum);

        if (!TextUtils.isEmpty(query))
        {
            intent.putExtra("QUERY", query);
        }

        try
        {
            EvrizoApplication.getInstance().sendBroadcast(intent);
        }
        catch (NullPointerException e)
        {
        }
    }

    /**
     * Changes syncState; leaving SYNC_NEXT also marks the contacts sync entry in the personal
     * presence table as UPDATING.
     */
    private void setSyncStateInternal(SyncState state)
    {
        // Switches on the current state, not the requested one, so the presence write happens only
        // when moving away from SYNC_NEXT.
        switch (syncState)
        {
            case SYNC_NEXT:
            {
                // Mark the contacts sync presence entry as updating
                ContentValues values = new ContentValues();
                // The entry is the single presence row with type 999; type is written too so that
                // an insert creates a row the selection below will match next time.
                values.put("type", 999);
                values.put("data1", ContactsProvider.SyncState.UPDATING.name());

                final String selection = "type = ?";
                final String[] selectionArgs = new String[] { "999" };
                // Update first and insert only when no row was changed, so repeated transitions
                // keep one entry instead of adding rows.
                if (EvrizoApplication.getInstance().getContentResolver().update(ContactsProvider.PERSONAL_PRESENCE_URI,
                                                                                values,
                                                                                selection,
                                                                                selectionArgs) <=
                    0)
                {
                    // The contacts sync entry does not exist yet, create it
                    EvrizoApplication.getInstance().getContentResolver().insert(ContactsProvider.PERSONAL_PRESENCE_URI, values);
                }

                // From SYNC_NEXT a request for IDLE is not applied; the state stays SYNC_NEXT so
                // the next full-sync message still runs.
                if (state == SyncState.IDLE)
                {
                    return;
                }
                break;
            }

            default:
                break;
        }
        // Reached from IDLE and SYNC_IN_PROGRESS with any target, and from SYNC_NEXT with any
        // target other than IDLE.
        syncState = state;
    }

    /**
     * Adds imgSync and vcardSync UPDATING flags to the incoming values for each version that
     * differs from the stored raw contact, so that only changed avatars and vcards are fetched
     * again. Leaves values unchanged if the query returns no cursor.
     */
    private void applySyncFlagsInternal(final String contactId, final ContentValues values) throws RemoteException
    {
        Cursor cursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.RAW_CONTACTS_URI,
                                                                                   SYNC_COLUMNS,
                                                                                   "id = ?",
                                                                                   new String[]{contactId},
                                                                                   null);
        if (cursor != null)
        {
            try
            {
                // An existing row gets flags only for versions that differ; a missing row gets
                // both flags for whichever versions are present.
                if (cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    if (values.containsKey("imgver"))
                    {
                        final String newAvatar = values.getAsString("imgver");
                        final String currentAvatar = cursor.getString(cursor.getColumnIndex("imgver"));
                        // Compares strings exactly: incoming imgver "7" against stored "6" sets
                        // imgSync, and "7" against "7" leaves it unset; a stored null counts as
                        // different.
                        if (!newAvatar.equals(currentAvatar))
                        {
                            values.put("imgSync", ContactsProvider.SyncState.UPDATING.name());
                        }
                    }

                    if (values.containsKey("vcaver"))
                    {
                        final String newVcard = values.getAsString("vcaver");
                        final String currentVcard = cursor.getString(cursor.getColumnIndex("vcaver"));
                        if (!newVcard.equals(currentVcard))
                        {
                            values.put("vcardSync", ContactsProvider.SyncState.UPDATING.name());
                        }
                    }
                }
                else
                {
                    // For a new contact both the sync states are toggled to UPDATE
                    if (values.containsKey("imgver"))
                    {
                        values.put("imgSync", ContactsProvider.SyncState.UPDATING.name());
                    }

                    if (values.containsKey("vcaver"))
                    {
                        values.put("vcardSync", ContactsProvider.SyncState.UPDATING.name());
                    }
                }
            }
            finally
            {
                cursor.close();
            }
        }
    }

    /**
     * Sends an HTTP DELETE for the contact's path under the personal contacts URI; both outcomes
     * are ignored and nothing changes locally.
     */
    public static void fetchContact(final String contactId)
    {
        final Uri uri = ApiUrls.getPersonalContactsUri();
        if (uri != null)
        {
            final Uri fetchUri = uri.buildUpon().appendPath(contactId).build();

            StringRequest jsonRequest = new StringRequest(Request.Method.DELETE,
                                                          fetchUri.toString(),
                                                          new Response.Listener<String>()
                                                          {
                                                              @Override
                                                              public void onResponse(String response)
                                                              {
                                                              }
                                                          },
                                                          new Response.ErrorListener()
                                                          {
                                                              @Override
                                                              public void onErrorResponse(VolleyError error)
                                                              {
                                                              }
                                                          });
            EvrizoApplication.getInstance().getServiceHub().getRequestQueue().add(jsonRequest);
        }
    }

    /**
     * Requests the contact list, filtered by the query when one is given; a null or empty query
     * means a full sync, which also drives the state changes on success and failure.
     */
    private void syncContacts(final String query)
    {
        final Uri uri = ApiUrls.getContactsListUri();
        if (uri == null)
        {
            // Without a list URI no request is made and no broadcast is sent; the state is set
            // directly, skipping the presence write in setSyncStateInternal, so a later full-sync
            // message can try again.
            syncState = SyncState.SYNC_NEXT;
            return;
        }

        Uri listUri = uri;
        if (!TextUtils.isEmpty(query))
        {
            // A query sync adds the text as the "query" parameter, so the same endpoint returns
            // only matching contacts.
            listUri = uri.buildUpon().appendQueryParameter("query", query).build();
        }

        StringRequest jsonRequest = new StringRequest(Request.Method.GET,
                listUri.toString(),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(final String response)
                    {
                        // Parsing and the database writes run on AsyncExecutor, not on the thread
                        // that delivered the response.
                        AsyncExecutor.execute(() -> processResponse(response, query));
                    }

                    private void processResponse(String response, String query) {
                        try {
                            final SyncResult result = processServerResponse(response, query);
                            // The done broadcast is sent before the state change is posted, so
                            // receivers can see completion while the handler still reads
                            // SYNC_IN_PROGRESS.
                            broadcastSyncDoneState(query, result);

                            if (TextUtils.isEmpty(query)) {
                                // Only a full sync moves to IDLE, and the change is posted so that
                                // syncState is changed on the handler's thread and not on the
                                // executor thread.
                                handler.post(() -> setSyncStateInternal(SyncState.IDLE));
                            }

                            // Runs after query syncs as well, so each successful response of
                            // either kind restarts the expiry countdown.
                            scheduleListExpiry();
                        } catch (JSONException e) {
                            // Covers only a parse error thrown from processServerResponse; a
                            // malformed top-level body fails a full sync, but on a query sync it
                            // is skipped inside it and still counts as a success.
                            broadcastSyncFailedState(query);
                            if (TextUtils.isEmpty(query)) {
                                handler.post(() -> setSyncStateInternal(SyncState.SYNC_NEXT));
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // A network or HTTP failure is broadcast the same way as a parse failure.
                        broadcastSyncFailedState(query);
                        if (TextUtils.isEmpty(query))
                        {
                            // Only a full sync resets the state, so the next full-sync message can
                            // try again; a failed query leaves the state alone.
                            setSyncStateInternal(SyncState.SYNC_NEXT);
                        }
                    }
                });
        // Caching is off so every sync reads the server's current list instead of a cached body.
        jsonRequest.setShouldCache(false);
        EvrizoApplication.getInstance().getServiceHub().getRequestQueue().add(jsonRequest);
    }

    /**
     * Creates the instance on first use with no locking, then returns the same one.
     */
    public static ContactsManager getInstance()
    {
        if (instance == null)
        {
            instance = new ContactsManager();
        }

        return instance;
    }

    // message arg1: 0 = full sync, 1 = query, 2 = list too old
    private void handleIdleMessage(final Message message)
    {
        // IDLE follows a successful full sync: a full sync restarts only when forced, queries run
        // at once, and the expiry message reopens SYNC_NEXT.
        switch (message.arg1)
        {
            case 0:
                // arg2 1 comes from queueFullSync(true); an unforced full-sync request is dropped
                // while IDLE.
                if (message.arg2 == 1)
                {
                    // restart a full sync
                    setSyncStateInternal(SyncState.SYNC_NEXT);
                    Message msg = Message.obtain();
                    msg.arg1 = 0;
                    msg.what = 0;
                    // Re-sent as a plain full-sync message, which in SYNC_NEXT moves to
                    // SYNC_IN_PROGRESS and starts the GET; arg2 is left at 0.
                    handler.sendMessageDelayed(msg, 100);
                }
                break;

            // Queries never wait for the state machine; each state runs them immediately.
            case 1:
            {
                // we are idle so run the query right away
                syncContacts((String)message.obj);
                break;
            }

            // The expiry timer fired, so the next full-sync request will be allowed.
            case 2:
                // the list is too old, allow the next full sync
                setSyncStateInternal(SyncState.SYNC_NEXT);
                break;

            default:
                break;
        }
    }

    /**
     * While a full sync is outstanding, queries still run and the expiry message moves back to
     * SYNC_NEXT; full-sync messages fall to default and are dropped.
     */
    private void handleSyncInProgressMessage(final Message message)
    {
        switch (message.arg1)
        {
            case 1:
                syncContacts((String)message.obj);
                break;

            // Lets a later full-sync request through even if this sync's response has not yet
            // arrived.
            case 2:
                setSyncStateInternal(SyncState.SYNC_NEXT);
                break;

            default:
                break;
        }
    }

    /**
     * SYNC_NEXT is the starting state and the state after a failure or expiry; it is the only
     * state in which a full-sync message starts a GET directly.
     */
    private void handleSyncNextMessage(final Message message)
    {
        switch (message.arg1)
        {
            case 0:
                // Changing state first means duplicate full-sync messages already queued see
                // SYNC_IN_PROGRESS and are ignored; three quick queueFullSync calls give one GET.
                setSyncStateInternal(SyncState.SYNC_IN_PROGRESS);
                syncContacts(null);
                break;

            case 1:
                syncContacts((String)message.obj);
                break;

            // The expiry message arg1 2 is dropped here, since the state is already SYNC_NEXT.
            default:
                break;
        }
    }

    /**
     * Deletes a contact from the server's contact list and, on success, clears its local in-list
     * flag; progress goes out as CONTACT_DELETE_STATE broadcasts.
     */
    public void deleteContact(final String id)
    {
        final Uri uri = ApiUrls.getContactsListUri();
        if (uri != null)
        {
            final Uri deleteUri = uri.buildUpon().appendPath(id).build();
            final Intent intent = new Intent("CONTACT_DELETE_STATE");
            intent.putExtra("contact_id", id);
            // 256 announces the request has started, before it is queued.
            intent.putExtra("state", 256);
            try
            {
                EvrizoApplication.getInstance().sendBroadcast(intent);
            }
            catch (NullPointerException e)
            {
            }

            StringRequest jsonRequest = new StringRequest(Request.Method.DELETE,
                                                          deleteUri.toString(),
                                                          new Response.Listener<String>()
                                                          {
                                                              @Override
                                                              public void onResponse(String response)
                                                              {
                                                                  ContentValues values = new ContentValues();
                                                                  // The row is kept but no longer counted as in the
                                                                  // list, and its contactSync marker is cleared.
                                                                  values.put("inlist", 0);
                                                                  values.put("contactSync", "");

                                                                  // update contacts database with contact details
                                                                  EvrizoApplication.getInstance().getContentResolver().update(Uri.withAppendedPath(ContactsProvider.CONTACTS_URI,
                                                                                                                                                   id),
                                                                                                                              values,
                                                                                                                              null,
                                                                                                                              null);
                                                                  EvrizoApplication.getInstance().getContentResolver().notifyChange(Uri.withAppendedPath(ContactsProvider.CONTACTS_URI, id), null);

                                                                  // tell everyone that we are ready
                                                                  final Intent intent = new Intent("CONTACT_DELETE_STATE");
                                                                  intent.putExtra("contact_id", id);
                                                                  intent.putExtra("state", 257);
                                                                  EvrizoApplication.getInstance().sendBroadcast(intent);
                                                              }
                                                          },
                                                          new Response.ErrorListener()
                                                          {
                                                              @Override
                                                              public void onErrorResponse(VolleyError error)
                                                              {
                                                                  // 0 stands in for no HTTP response, which the check
                                                                  // below treats as a network failure and not a
                                                                  // request error.
                                                                  int statusCode = 0;
                                                                  if (error != null && error.networkResponse != null)
                                                                  {
                                                                      statusCode = error.networkResponse.statusCode;
                                                                  }

                                                                  // check if we have an error contacting the server or a network error
                                                                  if (statusCode >= 400 && statusCode < 500)
                                                                  {
                                                                      // we have a request error simply broadcast it
                                                                      final Intent intent = new Intent("HTTP_ERROR");
                                                                      // Inside this anonymous listener this is the
                                                                      // listener object, so the broadcast carries the
                                                                      // listener's generated nested class name, not
                                                                      // ContactsManager.
                                                                      intent.putExtra("HTTP_ERROR", this.getClass().getName());
                                                                      intent.putExtra("HTTP_ERROR_CODE", statusCode);
                                                                      EvrizoApplication.getInstance().sendBroadcast(intent);
                                                                  }
                                                                  else
                                                                  {
                                                                      // we have a network error, tell those who care
                                                                      final Intent intent = new Intent("CONTACT_DELETE_STATE");
                                                                      intent.putExtra("contact_id", id);
                                                                      intent.putExtra("state", 258);
                                                                      EvrizoApplication.getInstance().sendBroadcast(intent);
                                                                      // Network and server failures get the remove-failed
                                                                      // toast after the 258 broadcast.
                                                                      showContactToast(258, id, true);
                                                                  }
                                                              }
                                                          });
            EvrizoApplication.getInstance().getServiceHub().getRequestQueue().add(jsonRequest);
        }
    }

    /**
     * Removes a contact from the server-side buddy list; when syncing is false the result goes
     * through handleAddContactResult with inlist 0, and when it is true the local database is not
     * touched.
     */
    public void removeFromList(final String contactId, final boolean syncing)
    {
        final Uri uri = ApiUrls.getBuddyListUri();
        if (uri != null)
        {
            final Uri fetchUri = uri.buildUpon().appendPath(contactId).build();

            StringRequest jsonRequest = new StringRequest(Request.Method.DELETE,
                           fetchUri.toString(),
                           new Response.Listener<String>()
                           {
                               @Override
                               public void onResponse(String response)
                               {
                                   if (syncing == false)
                                   {
                                       // A success sets the row's inlist to 0 and sends the
                                       // CONTACT_ADD_STATE 257 broadcast.
                                       handleAddContactResult(200, contactId, null, 0);
                                   }
                               }
                           },
                           new Response.ErrorListener()
                           {
                               @Override
                               public void onErrorResponse(VolleyError error)
                               {
                                   int statusCode = 0;
                                   if (error != null && error.networkResponse != null)
                                   {
                                       statusCode = error.networkResponse.statusCode;
                                   }

                                   if (syncing ==
                                       false)
                                   {
                                       // 0 for no response, or a 5xx code, leads to the
                                       // remove-failed toast, while a 4xx code becomes an HTTP
                                       // error broadcast.
                                       handleAddContactResult(statusCode, contactId, null, 0);
                                   }
                               }
                           });
            EvrizoApplication.getInstance().getServiceHub().getRequestQueue().add(jsonRequest);
        }
    }

    /**
     * Queues a query sync; a null or empty query is ignored because an empty query would mean a
     * full sync.
     */
    public void queueSyncQuery(final String query)
    {
        if (!TextUtils.isEmpty(query))
        {
            final Message message = Message.obtain();
            message.arg1 = 1;
            message.what = 1;
            message.obj = query;
            // Each call sends its own message, so two queries give two requests; stopSync removes
            // those not yet handled.
            handler.sendMessageDelayed(message, 100);
        }
    }

    /**
     * Starts a full sync when the connection is back; force lets it restart after a finished one.
     */
    public void startSync(boolean force)
    {
        // Passes force on as the arg2 flag read by the IDLE handler.
        queueFullSync(force);
    }

    /**
     * Drops the syncs and queries not started yet, when the connection is lost.
     */
    public void stopSync()
    {
        // The arg1 2 expiry message is not removed, syncState is not changed, and a request
        // already on the queue still completes.
        handler.removeMessages(0);
        handler.removeMessages(1);
    }

    /**
     * Queues a full-sync request handled after about 100 ms by whatever state is current then;
     * queue set to true lets it restart from IDLE.
     */
    public void queueFullSync(boolean queue)
    {
        final Message message = Message.obtain();
        message.arg1 = 0;
        message.what = 0;
        // Only the IDLE handler reads arg2; SYNC_NEXT starts regardless and SYNC_IN_PROGRESS drops
        // it.
        message.arg2 = queue ? 1 : 0;
        handler.sendMessageDelayed(message, 100);
    }

    /**
     * Adds a contact to the server's contact list with an empty-body PUT and then stores the
     * result through handleAddContactResult with inlist 1.
     */
    public void addContact(final String id)
    {
        final Uri uri = ApiUrls.getContactsListUri();
        if (uri != null)
        {
            // tell everyone we're busy
            final Intent intent = new Intent("CONTACT_ADD_STATE");
            intent.putExtra("contact_id", id);
            intent.putExtra("state", 256);
            try
            {
                EvrizoApplication.getInstance().sendBroadcast(intent);
            }
            catch (NullPointerException e)
            {
            }

            final Uri addUri = uri.buildUpon().appendPath(id).build();
            JsonBodyRequest jsonRequest = new JsonBodyRequest(
                    Request.Method.PUT,
                    addUri.toString(),
                    new JSONObject(),
                    new Response.Listener<JSONObject>()
                    {
                        @Override
                        public void onResponse(JSONObject json)
                        {
                             // Any successful response counts as 200, and the response body is not
                             // read.
                             handleAddContactResult(200, id, null, 1);
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            int statusCode = 0;
                            if (error != null && error.networkResponse != null)
                            {
                                statusCode = error.networkResponse.statusCode;
                            }
                            // Without a network response the code is 0, which
                            // handleAddContactResult treats as a failure and shows the add-failed
                            // toast.
                            handleAddContactResult(statusCode, id, null, 1);
                        }
                    });
            EvrizoApplication.getInstance().getServiceHub().getRequestQueue().add(jsonRequest);
        }
    }

    /**
     * Stores the contacts in a list response and returns how many were inserted, updated, deleted
     * or failed; from is the query text, and a null or empty from means a full sync.
     */
    public SyncResult processServerResponse(final String response, final String from) throws JSONException
    {
        // On a full sync an unparseable body throws before anything is cleared, which syncContacts
        // reports as a failure.
        if (TextUtils.isEmpty(from))
        {
            // a full sync fails before touching the list when the body is not a JSON object
            new JSONObject(response);

            // remove all contact associations but only if we are not syncing a single contact
            ContentValues values = new ContentValues();
            // A full sync first clears the in-list flag on every row that had it; rows for
            // contacts in the response are then written again from the parsed values.
            values.put("inlist", "0");

            try
            {
                EvrizoApplication.getInstance().getContentResolver().update(ContactsProvider.CONTACTS_URI,
                                                                            values,
                                                                            "inlist = ?",
                                                                            new String[]{"1"});
            }
            catch (NullPointerException x)
            {
            }
        }

        final SyncResult res = new SyncResult();
        JSONObject json = null;
        try
        {
            // Parsed a second time so that a query sync with a bad body skips the parse and
            // cleanup below still runs.
            json = new JSONObject(response);
        }
        catch(JSONException x)
        {
            // a response that is not a JSON object is skipped
        }

        if (json != null)
        {
            // Load the response into the db
            ContactJsonParser.parseContacts(response, new ContactParseCallback()
            {
                @Override
                public void onError(JSONException e)
                {
                    // A malformed entry is counted and skipped; the others are still stored.
                    res.stats.numParseExceptions += 1;
                }

                @Override
                public void onContact(ContentValues values)
                {
                    try
                    {
                        // Records which query last returned the contact; on a full sync this is
                        // null.
                        values.put("lastMatch", from);

                        // use this for syncing later on
                        final String id = values.getAsString("id");

                        // mark now as the time
                        values.put("timestamp", System.currentTimeMillis());
                        // lastSeen is compared against the 24-hour cutoff of the age-based delete
                        // below, so every contact in this response survives it.
                        values.put("lastSeen", System.currentTimeMillis());

                        // compare the values and mark the diffs
                        applySyncFlagsInternal(id, values);

                        // update the database
                        long updated = EvrizoApplication.getInstance().getContentResolver().update(Uri.withAppendedPath(ContactsProvider.CONTACTS_URI, id),
                                                                                                   values,
                                                                                                   null,
                                                                                                   null);
                        // No row at the contact's URI means a new contact, which is inserted with
                        // sync flags for the versions present and counted as an insert.
                        if (updated <= 0)
                        {
                            // this is a new entry in the database
                            if (values.containsKey("imgver"))
                            {
                                values.put("imgSync", ContactsProvider.SyncState.UPDATING.name());
                            }

                            if (values.containsKey("vcaver"))
                            {
                                values.put("vcardSync", ContactsProvider.SyncState.UPDATING.name());
                                // The vcard sync is requested here for a new contact only;
                                // existing contacts rely on the vcardSync flag set by
                                // applySyncFlagsInternal.
                                VcardSyncManager.getInstance().syncContact(id);
                            }

                            EvrizoApplication.getInstance().getContentResolver().insert(ContactsProvider.CONTACTS_URI, values);
                            ++res.stats.numInserts;
                        }
                        else
                        {
                            // Any row count above zero counts as one update, however many rows
                            // changed.
                            ++res.stats.numUpdates;
                        }
                    }
                    catch (RemoteException e)
                    {
                        // Counted and skipped; a NullPointerException below skips the contact
                        // without counting it.
                        ++res.stats.numRemoteExceptions;
                    }
                    catch (NullPointerException x)
                    {
                    }
                }
            });
        }

        // now remove entries last seen over 24 hours ago that are not in the list
        res.stats.numDeletes = EvrizoApplication.getInstance().getContentResolver().delete(ContactsProvider.RAW_CONTACTS_URI,
                                                                             "lastSeen <= " + (System.currentTimeMillis() - 86400000L) +
                                                                             " AND inlist != 1",
                                                                             null);

        // Additionally delete all the contacts that needs to be deleted
        if (TextUtils.isEmpty(from))
        {
            try
            {
                // Adds to the age-based delete above, which runs after every sync with cutoff now
                // minus 86400000 ms, so a row last seen 25 hours ago and not in the list is
                // removed; here a full sync also deletes rows marked DELETING.
                res.stats.numDeletes += EvrizoApplication.getInstance().getContentResolver()
                                            .delete(ContactsProvider.CONTACTS_URI,
                                                    "contactSync = ?",
                                                    new String[]{ContactsProvider.SyncState.DELETING.name()});
            }
            catch (NullPointerException x)
            {
            }
        }

        // notify only if needed
        if ((res.stats.numInserts > 0) || (res.stats.numUpdates > 0))
        {
            try
            {
                // Deletes alone send no notification; observers hear only when rows were inserted
                // or updated.
                EvrizoApplication.getInstance().getContentResolver().notifyChange(ContactsProvider.CONTACTS_URI, null);
            }
            catch (NullPointerException x)
            {
            }
        }

        // Counts are filled even when the body was skipped; a skipped query sync returns zero
        // inserts and updates.
        return res;
    }

    /**
     * Resets the presence fields of every contact row to their defaults, marks all avatars for a
     * sync, and trims the caps column.
     */
    public void resetContactSyncFlags()
    {
        ContentValues values = new ContentValues();
        values.put("incall", false);
        values.put("idle", false);
        values.put("avail", "-1");
        values.put("role", "null");
        values.put("act_exp", "never");
        values.put("act_id", "null");
        values.put("note", "");
        values.put("imgSync", ContactsProvider.SyncState.UPDATING.name());     // Sync this on by default
        // The null selection updates every contact row in one call.
        EvrizoApplication.getInstance().getContentResolver().update(ContactsProvider.CONTACTS_URI, values, null, null);

        // now check which one can send sms
        ContentValues caps = new ContentValues();
        caps.put("caps", "SMS");
        // Any caps containing SMS becomes exactly "SMS", so "SMS,MESSAGE" becomes "SMS" and no
        // longer matches the MESSAGE step below.
        EvrizoApplication.getInstance().getContentResolver().update(ContactsProvider.CONTACTS_URI, caps, "caps like '%SMS%'", null);

        // clear the caps of those with messaging
        caps = new ContentValues();
        caps.put("caps", "");
        // Runs after the SMS step, so only rows that mention MESSAGE without SMS are cleared:
        // "MESSAGE" becomes "" while the former "SMS,MESSAGE" keeps "SMS".
        EvrizoApplication.getInstance().getContentResolver().update(ContactsProvider.CONTACTS_URI, caps, "caps like '%MESSAGE%'", null);

        try
        {
            EvrizoApplication.getInstance().getContentResolver().notifyChange(ContactsProvider.CONTACTS_URI, null);
        }
        catch (NullPointerException x)
        {
        }
    }
}
