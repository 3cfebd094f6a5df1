/*
 * Keeps the signed-in user's own presence in step with the server through a state machine driven
 * by one main-looper Handler. requestUpdate and updatePresenceFromIntent post delayed UPDATE or
 * SET messages, and the handler routes each one by the current PresenceState to a dispatchWhile
 * method that starts a GET (fetchPresence) or a PUT (sendPresenceUpdate). The Volley callbacks
 * import the returned document into the contacts provider and post UPDATE_DONE or UPDATE_FAILED
 * back through the same handler. Timers post INVALIDATE and EXPIRED, and sync progress and
 * failures also go out as PRESENCE_SYNC_STATE broadcasts.
 */
package com.evrizo.mobile.android;

import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrizo.mobile.android.contacts.json.VcardParserCallbackAPI3;
import com.evrizo.mobile.android.providers.ContactsProvider;

import java.lang.ref.WeakReference;
import java.util.Date;

import logging.AppLog;
import app.network.StringRequest;
import app.network.JsonBodyRequest;
import app.network.VolleyManager;
import vcard.VcardPresenceImporter;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PersonalPresenceManager
{

    private static PersonalPresenceManager instance;

    /**
     * Read and changed only through the handler's dispatch and the Volley callbacks, and it
     * decides which dispatchWhile method handles each event.
     */
    private PresenceState state = PresenceState.NOT_UPDATED;

    private enum PresenceState
    {
        UPDATED,
        SETTING_PRESENCE,
        UPDATING_PRESENCE,
        NOT_UPDATED
    }

    public static String updatePresenceAction = "INTENT_UPDATE_PRESENCE";

    /**
     * Kept only so the content observer registered on it stays attached; the other methods open
     * and close their own local cursors.
     */
    private Cursor contactsCursor;

    private final Handler handler;
    private final AppSettings settings;

    private PersonalPresenceManager()
    {
        handler = new PresenceHandler(this);
        settings = AppSettings.getInstance();
        contactsCursor = queryPresenceCursor();
        // The observer is bound to the main-looper handler, so any change to the personal presence
        // rows re-reads the activity expiry on the main thread and resets the expiry timer.
        contactsCursor.registerContentObserver(new ContentObserver(handler)
        {
            @Override
            public void onChange(boolean selfChange)
            {
                scheduleExpiryTimeout();
            }
        });
    }

    /**
     * Created lazily on the first call; every later call returns the same manager, handler and
     * observer.
     */
    public static PersonalPresenceManager getInstance()
    {
        if (instance == null)
        {
            instance = new PersonalPresenceManager();
        }

        return instance;
    }

    private Cursor queryPresenceCursor()
    {
        return EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.PERSONAL_PRESENCE_URI,
                                                                          null, null, null, null);
    }

    /**
     * A fresh state: UPDATE starts a fetch and SET starts a PUT, and a late UPDATE_DONE still
     * marks the data updated and arms both timers.
     */
    private void dispatchWhileNotUpdated(Message msg)
    {
        switch (msg.arg1)
        {
            case PresenceHandler.EVENT_UPDATE:
            {
                setState(PresenceState.UPDATING_PRESENCE);
                fetchPresence();
            }
            break;

            case PresenceHandler.EVENT_SET:
            {
                setState(PresenceState.SETTING_PRESENCE);
                sendPresenceUpdate((JSONObject) msg.obj, msg.getData());
            }
            break;

            case PresenceHandler.EVENT_INVALIDATE:
            {
                // Already not updated. Ignore the event
            }
            break;

            case PresenceHandler.EVENT_UPDATE_DONE:
            {
                setState(PresenceState.UPDATED);
                scheduleInvalidation();
                scheduleExpiryTimeout();
            }
            break;

            default:
                AppLog.log("evrizo.debug", "PersonalPresenceManager unknown event");
                break;
        }
    }

    /**
     * While a PUT is in flight, UPDATE and UPDATE_DONE are dropped, and a new SET sends another
     * PUT; INVALIDATE or UPDATE_FAILED return to NOT_UPDATED.
     */
    private void dispatchWhileSettingPresence(Message msg)
    {
        switch (msg.arg1)
        {
            case PresenceHandler.EVENT_UPDATE:
            {
                // Ignore. Do nothing
            }
            break;

            case PresenceHandler.EVENT_SET:
            {
                setState(PresenceState.SETTING_PRESENCE);
                sendPresenceUpdate((JSONObject) msg.obj, msg.getData());
            }
            break;

            case PresenceHandler.EVENT_INVALIDATE:
            {
                setState(PresenceState.NOT_UPDATED);
            }
            break;

            case PresenceHandler.EVENT_UPDATE_DONE:
            {
                // Do nothing
            }
            break;
            case PresenceHandler.EVENT_UPDATE_FAILED:
            {
                setState(PresenceState.NOT_UPDATED);
            }
            break;

            default:
                AppLog.log("evrizo.debug", "PersonalPresenceManager unknown event");
                break;
        }
    }

    /**
     * In the updated state an UPDATE is answered from the cached data; its msg.obj is the Boolean
     * that requestUpdate stored, which is unboxed here. An UPDATE_FAILED has no case here, so it
     * only reaches the unknown-event log.
     */
    private void dispatchWhileUpdated(Message msg)
    {
        switch (msg.arg1)
        {
            case PresenceHandler.EVENT_UPDATE:
            {
                // Ignore, already updated
                AppLog.log("evrizo.debug", "PersonalPresenceManager Ignoring event UPDATE. Already up to date");
                final Boolean broadCastAfterSet = (Boolean) msg.obj;
                if (broadCastAfterSet)
                {
                    broadcastUpdateIgnored();
                }
            }
            break;

            case PresenceHandler.EVENT_SET:
            {
                setState(PresenceState.SETTING_PRESENCE);
                sendPresenceUpdate((JSONObject) msg.obj, msg.getData());
            }
            break;

            case PresenceHandler.EVENT_INVALIDATE:
            {
                setState(PresenceState.NOT_UPDATED);
            }
            break;

            case PresenceHandler.EVENT_UPDATE_DONE:
            {
                setState(PresenceState.UPDATED);
                scheduleExpiryTimeout();
                scheduleInvalidation();
            }
            break;

            default:
                AppLog.log("evrizo.debug", "PersonalPresenceManager unknown event");
                break;
        }
    }

    /**
     * During a fetch, a repeated UPDATE or an UPDATE_FAILED only pushes the invalidation timer
     * back, so the state stays UPDATING_PRESENCE until INVALIDATE fires. With the default 30000 ms
     * timeout, a failed fetch therefore blocks new fetches for about 30 seconds.
     */
    private void dispatchWhileUpdatingPresence(Message msg)
    {
        switch (msg.arg1)
        {
            case PresenceHandler.EVENT_UPDATE:
            {
                // Ignore, already updating
                AppLog.log("evrizo.debug", "PersonalPresenceManager Ignoring event UPDATE. Allready updating");
                scheduleInvalidation();
            }
            break;

            case PresenceHandler.EVENT_SET:
            {
                setState(PresenceState.SETTING_PRESENCE);
                sendPresenceUpdate((JSONObject) msg.obj, msg.getData());
            }
            break;

            case PresenceHandler.EVENT_INVALIDATE:
            {
                setState(PresenceState.NOT_UPDATED);
            }
            break;

            case PresenceHandler.EVENT_UPDATE_DONE:
            {
                setState(PresenceState.UPDATED);
                scheduleInvalidation();
                scheduleExpiryTimeout();
            }
            break;
            case PresenceHandler.EVENT_UPDATE_FAILED:
            {
                scheduleInvalidation();
            }
            break;

            default:
                AppLog.log("evrizo.debug", "PersonalPresenceManager unknown event");
                break;
        }
    }

    /**
     * Removing any pending SET_FAILED first means failures that come within 300 ms of each other
     * raise one notification, not several.
     */
    private void scheduleSetFailure()
    {
        handler.removeMessages(PresenceHandler.EVENT_SET_FAILED);
        final Message msg = Message.obtain();
        msg.arg1 = PresenceHandler.EVENT_SET_FAILED;
        // what is set as well as arg1 because Handler.removeMessages matches on what, while the
        // dispatch switches on arg1; the same pairing is used for every event below.
        msg.what = PresenceHandler.EVENT_SET_FAILED;
        msg.obj = "Failed to set presence";
        handler.sendMessageDelayed(msg, 300);
    }

    // Imports the presence document through the content resolver
    private void applyPresenceDocument(final JSONObject jsonResult) throws InvalidPresenceException
    {
        try
        {
            final JSONObject presence = jsonResult.optJSONObject("presence");
            // A one-slot array lets the anonymous callback hand an error back out of the inner
            // class; if onParseError is called more than once, only the last error is kept.
            final JSONException[] parseError = new JSONException[1];

            VcardPresenceImporter.importPresence(presence != null ? presence : jsonResult,
                    new VcardParserCallbackAPI3()
                    {
                        @Override
                        public void onParseFinished()
                        {

                        }

                        @Override
                        public void onParseError(JSONException e)
                        {
                            parseError[0] = e;
                        }
                    }, EvrizoApplication.getInstance().getContentResolver());
            // An error reported before importPresence returns is turned into
            // InvalidPresenceException, which the Volley callbacks report as a failed update.
            if (parseError[0] != null)
            {
                throw new InvalidPresenceException(parseError[0].getMessage());
            }
        } catch (final NullPointerException e)
        {
            throw new InvalidPresenceException(e.getMessage());
        }
    }

    /**
     * Follows validationResult, then field, then code in a 400 response body; any missing level
     * throws JSONException, which the caller turns into an empty code.
     */
    private String extractValidationCode(JSONObject jsonResult) throws JSONException
    {
        final JSONObject validationResult = jsonResult.getJSONObject("validationResult");
        final JSONObject field = validationResult.getJSONObject("field");
        return field.getString("code");
    }

    /*
     * Sets up a timer for expiring the activity when its time is up
     */
    private void scheduleExpiryTimeout()
    {
        // Clearing the old EXPIRED message first keeps at most one expiry timer pending, even when
        // the observer fires many times.
        handler.removeMessages(PresenceHandler.EVENT_EXPIRED);
        Message msg = Message.obtain();
        msg.arg1 = PresenceHandler.EVENT_EXPIRED;
        msg.what = PresenceHandler.EVENT_EXPIRED;
        msg.obj = "Your activity expired";
        String expiryTimeStr;

        final Cursor contactsCursor = queryPresenceCursor();

        if (contactsCursor != null)
        {
            // "never" is the default when no activity row exists or the cursor is null, and it
            // means no timer is set.
            expiryTimeStr = "never";
            if (contactsCursor.moveToFirst())
            {

                do
                {
                    int type = AppUtils.getIntColumn(contactsCursor, "type");

                    // Rows of type 5 hold the activity; the first one wins
                    if (type == 5)
                    {
                        // data3 of the activity row holds the expiry as an ISO UTC string, and the
                        // break keeps the first matching row.
                        expiryTimeStr = AppUtils.getStringColumn(
                                                     contactsCursor, "data3");
                        break;
                    }

                } while (contactsCursor.moveToNext());
            }
            contactsCursor.close();
        }
        else
        {
            expiryTimeStr = "never";
        }

        AppLog.log("evrizo.debug", "PersonalPresenceManager Setting new timeout " + expiryTimeStr);

        if (!expiryTimeStr.equals("never"))
        {
            final Date expiryTime = AppUtils.parseIsoUtc(expiryTimeStr);
            final Date currentTime = new Date();

            // The delay is the expiry time minus now: an expiry ten minutes ahead gives 600000 ms.
            // A time already in the past gives zero or less, and then no message is sent.
            final long expiredIn = (expiryTime.getTime() - currentTime.getTime());

            if (expiredIn > 0)
            {
                handler.sendMessageDelayed(msg, expiredIn);
            }
        }
    }

    /*
     * Sets up a timer for invalidating Presence data
     */
    private void scheduleInvalidation()
    {
        // Each call restarts the invalidation countdown instead of adding a second one.
        handler.removeMessages(PresenceHandler.EVENT_INVALIDATE);
        Message msg = Message.obtain();
        msg.arg1 = PresenceHandler.EVENT_INVALIDATE;
        msg.what = PresenceHandler.EVENT_INVALIDATE;
        msg.obj = "presence invalidated";

        final AppSettings settings = AppSettings.getInstance();
        // The delay comes from the TimeoutUpdateFromServer setting in milliseconds, 30000 when it
        // is unset; a value that is not a number makes Integer.parseInt throw.
        final int invalidDelay = Integer.parseInt(settings.getString(AppSettings.SettingKey.TimeoutUpdateFromServer, "30000"));

        handler.sendMessageDelayed(msg, invalidDelay);
    }

    // Sends the presence update information to server and updates the data
    private void sendPresenceUpdate(final JSONObject userPresence, final Bundle extras)
    {
        // msg.getData() on the posting side always supplies a Bundle, so extras is never null
        // here; a missing forcePremappedDiversion reads as false and is sent as the string
        // "false".
        Uri baseUrl = ApiUrls.getContactsInfoUri();
        final String forceDiversion = "" + extras.getBoolean("forcePremappedDiversion");

        if (baseUrl != null)
        {
            broadcastSyncStarted();

            // The account id is UserName and UserDomain joined by "@", for example "jdoe" and
            // "corp" give "jdoe@corp", appended as one path segment before "presence".
            String userAccountId = settings.getString(AppSettings.SettingKey.UserName, "");

            userAccountId = userAccountId + "@" + settings.getString(AppSettings.SettingKey.UserDomain, "");

            final Uri presenceUri = baseUrl.buildUpon().appendPath(userAccountId)
                                      .appendPath("presence").appendQueryParameter("forcePremappedDiversion", forceDiversion).build();

            AppLog.log("PersonalPresenceManager", "PresenceDoc : " + userPresence.toString());

            // Method 2 is PUT
            JsonBodyRequest req = new JsonBodyRequest(2, presenceUri.toString(), userPresence, new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(final JSONObject jsonResult)
                {
                    AppLog.log("PersonalPresenceManager", "onResponse : " + jsonResult);

                    NotificationHandler.getInstance(EvrizoApplication.getInstance()).cancelNotification(123887);
                    // UPDATED is set before the import, so the UPDATE_DONE posted by notifyUpdated
                    // is normally dispatched in the UPDATED state, where it arms the expiry and
                    // invalidation timers.
                    setState(PresenceState.UPDATED);

                    try
                    {
                        applyPresenceDocument(jsonResult);
                        notifyUpdated();
                        broadcastSyncFinished();
                        // Only after a successful import does the set_act, set_role or set_note
                        // key in the original extras produce an autotest broadcast.
                        broadcastTestCommand(extras);
                    } catch (InvalidPresenceException e)
                    {
                        final Resources res = EvrizoApplication.getInstance().getResources();
                        final String msg = res.getString(R.string.error_json_response_parse_exception,
                                                         e.getMessage());
                        // A response that cannot be imported still leaves the state UPDATED;
                        // reportFailure posts UPDATE_FAILED and broadcasts the parse error text.
                        reportFailure(msg);
                    }
                }
            }, new Response.ErrorListener()
            {

                @Override
                public void onErrorResponse(final VolleyError error)
                {
                    // 0 stands for "no HTTP status", for example when no network response was
                    // received.
                    int statusCode = 0;

                    if (error != null && error.networkResponse != null)
                    {
                        statusCode = error.networkResponse.statusCode;
                    }

                    String body = VolleyManager.parseErrorBody(error);
                    String validationCode = "";

                    // Only a 400 body is searched for a validation code; a body that is not a JSON
                    // object, or that lacks the path, leaves the code empty.
                    if (statusCode == 400)
                    {
                        JSONObject jsonResult;

                        try
                        {
                            jsonResult = (JSONObject) new JSONTokener(body).nextValue();
                            validationCode = extractValidationCode(jsonResult);
                        } catch (JSONException | ClassCastException e)
                        {
                            validationCode = "";
                        }
                    }

                    // After a failed PUT, the state is reset, the error body goes out through
                    // reportFailure, a failure notification is queued 300 ms later, and a second
                    // set-failed broadcast carries the validation code as its reason.
                    setState(PresenceState.NOT_UPDATED);
                    final Resources res = EvrizoApplication.getInstance().getResources();
                    final String msg = res.getString(R.string.error_failed_setting_presence,
                                                     body);
                    reportFailure(msg);
                    scheduleSetFailure();
                    broadcastSetFailed(validationCode);
                }
            });
            EvrizoApplication.getInstance().getServiceHub().getRequestQueue().add(req);
        }
        else
        {
            // With no contacts base URI, nothing is sent and the state drops back so that a later
            // UPDATE or SET can start again.
            setState(PresenceState.NOT_UPDATED);
        }
    }

    /**
     * Sends state 0x102 with the reason under the key "reson" and the current activity list; the
     * intent names no package, unlike the sync-finished broadcast.
     */
    private void broadcastSetFailed(final String reason)
    {
        final Intent intent = new Intent("PRESENCE_SYNC_STATE");

        intent.putExtra("state", 0x102);
        intent.putExtra("reson", reason);
        intent.putParcelableArrayListExtra("acts", UserConfigManager.getInstance().getActivityList());

        EvrizoApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Sends state 0x100 with the activity list, without naming a target package.
     */
    private void broadcastSyncStarted()
    {
        final Intent intent = new Intent("PRESENCE_SYNC_STATE");

        intent.putExtra("state", 0x100);

        intent.putParcelableArrayListExtra("acts", UserConfigManager.getInstance().getActivityList());

        EvrizoApplication.getInstance().sendBroadcast(intent);

    }

    /**
     * Tells the autotest package which kind of change (act, role or note) an intent asked for,
     * before the change is sent.
     */
    private void broadcastAutoTest(final String command)
    {
        final Intent intent = new Intent("PRESENCE_SYNC_STATE");
        intent.putExtra("state", 0x100);
        intent.putExtra("testInfo", command);
        intent.setPackage("com.evrizo.mobile.android.autotest");

        EvrizoApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Limited to this app's own package, and it carries state 0x101 with the activity list.
     */
    private void broadcastSyncFinished()
    {
        final Intent intent = new Intent("PRESENCE_SYNC_STATE");
        intent.setPackage(EvrizoApplication.getInstance().getPackageName());
        intent.putExtra("state", 0x101);
        intent.putParcelableArrayListExtra("acts", UserConfigManager.getInstance().getActivityList());
        EvrizoApplication.getInstance().sendBroadcast(intent);

    }

    /**
     * Checks the keys in the same order as updatePresenceFromIntent, so at most one autotest reply
     * is sent for one request.
     */
    private void broadcastTestCommand(final Bundle extras)
    {
        if (extras.containsKey("set_act"))
        {
            final Intent intent = new Intent("PRESENCE_SYNC_STATE");
            intent.putExtra("state", 0x101);
            intent.putExtra("testInfo", "act");
            intent.setPackage("com.evrizo.mobile.android.autotest");
            EvrizoApplication.getInstance().sendBroadcast(intent);
        }
        else if (extras.containsKey("set_role"))
        {
            final Intent intent = new Intent("PRESENCE_SYNC_STATE");
            intent.putExtra("state", 0x101);
            intent.putExtra("testInfo", "role");
            intent.setPackage("com.evrizo.mobile.android.autotest");
            EvrizoApplication.getInstance().sendBroadcast(intent);
        }
        else if (extras.containsKey("set_note"))
        {
            final Intent intent = new Intent("PRESENCE_SYNC_STATE");
            intent.putExtra("state", 0x101);
            intent.putExtra("testInfo", "note");
            intent.setPackage("com.evrizo.mobile.android.autotest");
            EvrizoApplication.getInstance().sendBroadcast(intent);
        }
    }

    /**
     * Sends state 0x101 with the activity list to the autotest package when an UPDATE was skipped
     * because the data was already up to date.
     */
    private void broadcastUpdateIgnored()
    {
        final Intent intent = new Intent("PRESENCE_SYNC_STATE");
        intent.putExtra("state", 0x101);
        intent.setPackage("com.evrizo.mobile.android.autotest");
        intent.putParcelableArrayListExtra("acts", UserConfigManager.getInstance().getActivityList());
        EvrizoApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Plain assignment with no checks; which transitions are allowed is decided only by the
     * dispatchWhile switch statements.
     */
    private void setState(final PresenceState state)
    {
        this.state = state;
    }

    /*
     * Builds the presence document that is sent to the server
     */
    private JSONObject buildPresenceDoc(final String activityId, final String expiryTime, final String role, final String note,
        final boolean availability)
    {
        final JSONObject userPresence = new JSONObject();
        final JSONObject activityObject = new JSONObject();

        try
        {
            // The activity object, with its id, expiration and available flag, is included only
            // when an activity id is present; otherwise only note, role and idle are sent.
            if (!TextUtils.isEmpty(activityId))
            {
                activityObject.put("id", activityId);
                activityObject.put("expiration", expiryTime);
                activityObject.put("available", availability);
                userPresence.put("activity", activityObject);
            }
            // With the org.json JSONObject used here, put with a null value removes the key, so a
            // note, role or expiration that was never found is left out of the document.
            userPresence.put("note", note);
            userPresence.put("role", role);
            // idle is always sent as the string "false", not as a JSON boolean.
            userPresence.put("idle", "false");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return userPresence;
    }

    /*
     * Uses Volley to fetch the presence document for the user
     */
    private void fetchPresence()
    {
        // With no base URI nothing is requested, and the state stays UPDATING_PRESENCE until the
        // invalidation timer resets it.
        final Uri baseUrl = ApiUrls.getContactsInfoUri();

        if (baseUrl != null)
        {
            String userAccountId = settings.getString(AppSettings.SettingKey.UserName, "");

            userAccountId = userAccountId + "@" + settings.getString(AppSettings.SettingKey.UserDomain, "");

            final Uri presenceUri = baseUrl.buildUpon().appendPath(userAccountId)
                                      .appendPath("presence").build();

            // Method 0 is GET
            StringRequest req = new StringRequest(0, presenceUri.toString(), new Response.Listener<String>()
            {
                @Override
                public void onResponse(final String result)
                {
                    NotificationHandler.getInstance(EvrizoApplication.getInstance()).cancelNotification(123887);

                    try
                    {
                        // A response that is valid JSON but not an object makes the cast throw
                        // ClassCastException, which is reported like any other parse failure.
                        final JSONObject jsonResult = (JSONObject) new JSONTokener(result).nextValue();
                        applyPresenceDocument(jsonResult);
                        notifyUpdated();
                        broadcastSyncFinished();
                    } catch (JSONException | InvalidPresenceException | ClassCastException e)
                    {
                        final Resources res = EvrizoApplication.getInstance().getResources();
                        final String msg = res.getString(R.string.error_json_response_parse_exception,
                                                                        e.getMessage());
                        reportFailure(msg);
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(final VolleyError error)
                {
                    int statusCode = 0;

                    if (error != null && error.networkResponse != null)
                    {
                        statusCode = error.networkResponse.statusCode;
                    }

                    final String body = VolleyManager.parseErrorBody(error);

                    // For any 4xx status, an HTTP_ERROR broadcast carries the error listener's own
                    // class name and the status code.
                    if (statusCode >= 400 && statusCode < 500)
                    {
                        final Intent intent = new Intent("HTTP_ERROR");
                        intent.putExtra("HTTP_ERROR", getClass().getName());
                        intent.putExtra("HTTP_ERROR_CODE", statusCode);
                        EvrizoApplication.getInstance().sendBroadcast(intent);
                    }

                    final String msg = EvrizoApplication.getInstance().getResources().getString(R.string.error_failed_to_connect_to_server, body);
                    // The same connection-failure text goes out twice, once through reportFailure
                    // and once more directly as the set-failed reason.
                    reportFailure(msg);
                    broadcastSetFailed(msg);
                }
            });

            EvrizoApplication.getInstance().getServiceHub().getRequestQueue().add(req);
            // The sync-started broadcast goes out after the request is queued, whereas
            // sendPresenceUpdate sends it before building its request.
            broadcastSyncStarted();
        }
    }

    /**
     * Posts UPDATE_FAILED without a delay so the state machine sees the failure, and then
     * broadcasts the message as a set-failed reason.
     */
    private void reportFailure(final String msg)
    {
        final Message msgFetchDone = Message.obtain();
        msgFetchDone.arg1 = PresenceHandler.EVENT_UPDATE_FAILED;
        msgFetchDone.what = PresenceHandler.EVENT_UPDATE_FAILED;
        handler.sendMessage(msgFetchDone);

        broadcastSetFailed(msg);
    }

    /**
     * Posts UPDATE_DONE without a delay, so the state change runs on the main looper after the
     * current callback returns.
     */
    private void notifyUpdated()
    {
        final Message msgFetchDone = Message.obtain();
        msgFetchDone.arg1 = PresenceHandler.EVENT_UPDATE_DONE;
        msgFetchDone.what = PresenceHandler.EVENT_UPDATE_DONE;
        handler.sendMessage(msgFetchDone);
    }

    /*
     * Reads the currently active activity ID from the presence data stored
     * in the contacts provider.
     */
    public String getCurrentActivityId()
    {
        // Returns data1 of the first type 5 row, or an empty string when there is no such row or
        // the query gives no cursor.
        final Cursor contactsCursor = queryPresenceCursor();
        String activityId = "";

        if (contactsCursor != null)
        {
            if (contactsCursor.moveToFirst())
            {

                do
                {
                    int type = AppUtils.getIntColumn(contactsCursor, "type");

                    if (type == 5)
                    {
                        activityId = AppUtils.getStringColumn(contactsCursor,
                                                       "data1");
                        break;
                    }
                }
                while (contactsCursor.moveToNext());
            }
            contactsCursor.close();
        }

        return activityId;
    }

    /*
     * Update the current presence from the intent Bundle received
     */
    public void updatePresenceFromIntent(Intent intent)
    {
        // Starts from the stored values so that a request changing one field resends the others
        // unchanged. Type 5 rows give the activity id, expiry and availability (data2 equal to 1),
        // type 4 gives the note and type 6 the role.
        final Cursor contactsCursor = queryPresenceCursor();
        String activityId = null;
        String activityExpiry = null;
        String role = null;
        String note = null;
        boolean availability = true;

        if (contactsCursor != null)
        {
            if (contactsCursor.moveToFirst())
            {

                do
                {
                    int type = AppUtils.getIntColumn(contactsCursor, "type");

                    // This loop has no early exit, so when several rows share a type the last one
                    // wins, unlike scheduleExpiryTimeout and getCurrentActivityId, which take the
                    // first type 5 row.
                    switch (type)
                    {
                        case 5:
                            activityExpiry = AppUtils.getStringColumn(contactsCursor,
                                                               "data3");
                            activityId = AppUtils.getStringColumn(contactsCursor,
                                                           "data1");
                            availability = AppUtils
                                           .getIntColumn(contactsCursor, "data2") == 1;
                            break;
                        case 4:
                            note = AppUtils.getStringColumn(contactsCursor,
                                                    "data1");
                            break;
                        case 6:
                            role = AppUtils.getStringColumn(contactsCursor,
                                                    "data1");
                            break;

                    }
                }
                while (contactsCursor.moveToNext());
            }
            contactsCursor.close();
        }

        AppLog.log("PersonalPresenceManager", "Existing values : " + activityId + " , "
                   + note);

        // Only one of set_act, set_role and set_note is applied, in that order of priority, and
        // set_timed changes the expiry only together with set_act.
        if (intent.hasExtra("set_act"))
        {
            activityId = intent.getStringExtra("set_act");

            if (intent.hasExtra("set_timed"))
            {
                activityExpiry = intent.getStringExtra("set_timed");
            }
            broadcastAutoTest("act");
        }
        else if (intent.hasExtra("set_role"))
        {
            role = intent.getStringExtra("set_role");
            broadcastAutoTest("role");
        }
        else if (intent.hasExtra("set_note"))
        {
            note = intent.getStringExtra("set_note");
            broadcastAutoTest("note");
        }

        // Availability is read on its own, so it can change together with any one of the fields
        // above; without the extra it keeps the stored value, or true when no activity row exists.
        if (intent.hasExtra("set_availability"))
        {
            availability = intent.getBooleanExtra("set_availability", true);
        }

        Message msg = Message.obtain();
        msg.arg1 = PresenceHandler.EVENT_SET;
        msg.what = PresenceHandler.EVENT_SET;
        msg.obj = buildPresenceDoc(activityId, activityExpiry, role, note,
                                   availability);
        // The intent extras travel with the message and come back as the Bundle passed to
        // sendPresenceUpdate, where they set forcePremappedDiversion and the autotest reply.
        msg.setData(intent.getExtras());
        // Sent with a 300 ms delay, unlike the UPDATE_DONE and UPDATE_FAILED messages, which are
        // posted at once.
        handler.sendMessageDelayed(msg, 300);

    }

    /*
     * Requests a fetch of the presence data from the server. When no update
     * can be made, a failure is reported instead.
     */
    public void requestUpdate(final boolean shouldForceUpdate, final boolean broadCastAfterSet)
    {
        // A fetch is queued only when forced and a user name is stored; in every other case,
        // including any call with shouldForceUpdate false, a no-network failure is reported at
        // once.
        if (shouldForceUpdate && !settings.getString(AppSettings.SettingKey.UserName, "")
               .equals(""))
        {
            Message msg = Message.obtain();
            msg.arg1 = PresenceHandler.EVENT_UPDATE;
            msg.what = PresenceHandler.EVENT_UPDATE;
            // broadCastAfterSet rides in msg.obj and is only read when the UPDATE arrives in the
            // UPDATED state.
            msg.obj = broadCastAfterSet;
            handler.sendMessageDelayed(msg, 300);
        }
        else
        {
            final Resources res = EvrizoApplication.getInstance().getResources();
            reportFailure(res.getString(R.string.notification_no_network));
        }
    }

    /**
     * Runs on the main looper and holds its manager only weakly, so messages that arrive after the
     * manager is gone are dropped.
     */
    private static class PresenceHandler extends Handler
    {

        /**
         * EXPIRED and SET_FAILED are handled directly whatever the state; the other codes go to
         * the dispatch method chosen by the current state.
         */
        final static int EVENT_EXPIRED = 0;
        final static int EVENT_SET_FAILED = 1;
        final static int EVENT_SET = 10;
        final static int EVENT_UPDATE = 11;
        final static int EVENT_UPDATE_DONE = 12;
        final static int EVENT_INVALIDATE = 13;
        final static int EVENT_UPDATE_FAILED = 14;

        private final WeakReference<PersonalPresenceManager> owner;

        PresenceHandler(final PersonalPresenceManager owner)
        {
            super(Looper.getMainLooper());
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(final Message msg)
        {
            final PersonalPresenceManager ppm = owner.get();
            if (ppm != null)
            {
                switch (msg.arg1)
                {
                    // The expired-activity notification is titled with the name of the current
                    // activity; if that id is unknown to UserConfigManager, a configuration
                    // download is scheduled instead of showing it.
                    case EVENT_EXPIRED:
                    {
                        try
                        {
                            NotificationHandler.getInstance(
                                EvrizoApplication.getInstance()).showNotification(
                                    3,
                                EvrizoApplication.getInstance().getString(R.string.notification_presence_expired),
                                EvrizoApplication.getInstance().getString(R.string.notification_presence_expired),
                                                        UserConfigManager.getInstance()
                                                            .getActivity(ppm.getCurrentActivityId()).getName(),
                                                        System.currentTimeMillis(),
                                                        null);
                        }
                        catch (IllegalActivityIdException e)
                        {
                            AppLog.log("evrizo.debug", "Updating due to unknown activity");
                            UserConfigManager.getInstance().scheduleImmediateDownload();
                        }
                        break;
                    }
                    // Shows the failed-to-set notification with the "error" tag, falling back to a
                    // configuration download when the current activity id is unknown, as in the
                    // expiry case.
                    case EVENT_SET_FAILED:
                    {
                        try
                        {
                            NotificationHandler.getInstance(
                                    EvrizoApplication.getInstance()).showNotification(
                                            3,
                                                           EvrizoApplication
                                                               .getInstance()
                                                               .getString(
                                                                   R.string.notification_failed_setting_presence),
                                            EvrizoApplication.getInstance().getString(R.string.notification_failed_setting_presence),
                                                        UserConfigManager.getInstance()
                                                           .getActivity(ppm.getCurrentActivityId()).getName(),
                                                           System.currentTimeMillis(), "error");
                        }
                        catch (IllegalActivityIdException e)
                        {
                            AppLog.log("evrizo.debug", "Updating due to unknown activity");
                            UserConfigManager.getInstance().scheduleImmediateDownload();
                        }
                        break;
                    }
                    default:
                    {
                        // The state is read when the message is handled, not when it was posted,
                        // so a state change made in between decides how the event is treated.
                        switch (ppm.state)
                        {
                            case UPDATED:
                                ppm.dispatchWhileUpdated(msg);
                                break;

                            case NOT_UPDATED:
                                ppm.dispatchWhileNotUpdated(msg);
                                break;

                            case UPDATING_PRESENCE:
                                ppm.dispatchWhileUpdatingPresence(msg);
                                break;

                            case SETTING_PRESENCE:
                                ppm.dispatchWhileSettingPresence(msg);
                                break;
                        }
                        break;
                    }
                }
            }
        }
    }
}
