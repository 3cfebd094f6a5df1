/*
 * Screen shown while a GSM callback call is placed to the number from the intent. onCreate builds
 * the display name and avatar from the local contacts provider, then ContactApi, then a
 * "contactDTO" extra, falling back to the raw number. onStart starts the call once through
 * GsmCallback and listens for a "CALLBACK_SUCCESS" broadcast whose failure reason changes the
 * message. The activity closes when the phone goes off-hook, when a ringing call goes idle, when
 * it is paused, or 30 seconds after a resume. hasCalled survives recreation, so the call is not
 * started twice.
 */
package com.evrizo.mobile.android.ui;

import app.call.ui.UiUtils;
import app.permission.PermissionsHandler;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import callback.CallbackException;
import callback.GsmCallback;

import com.evrizo.mobile.android.PhoneStateMonitor;
import com.evrizo.mobile.android.PhoneStateMonitor.PhoneStateListener2;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.providers.ContactsProvider;

import util.ImageLoader;

import app.contacts.ContactApi;

public class CallbackCallActivity extends AppCompatActivity {

    private String number;
    private String contactId;
    /**
     * Set just before the call starts in onStart and saved with the instance state, so a recreated
     * activity does not dial again.
     */
    private boolean hasCalled;
    private PhoneStateMonitor callStateMonitor;
    /**
     * Set whenever the local provider had no match, even if ContactApi then finds the contact. It
     * stops the avatar from loading.
     */
    private boolean contactUnknown;

    /**
     * A new handler is created on every onResume.
     */
    protected Handler timeoutHandler = null;
    protected Runnable timeoutRunnable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.MyActionbarTheme);
        UiUtils.setStatusBarColor(getWindow(),R.color.actionbar_color);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.calling);

        TextView tv = (TextView) findViewById(R.id.TextView01);
        tv.setText(getString(R.string.call_setup_settings_callback));
        number = getIntent().getStringExtra("number");
        contactId = getIntent().getStringExtra("contact.id");
        // Read here because onRestoreInstanceState runs after onStart, which would be too late to
        // stop onStart from starting a second call.
        if (savedInstanceState != null) {
            hasCalled = savedInstanceState.getBoolean("hasCalled");
        }
        Cursor cursor = null;
        // The number is the name shown when no lookup and no extra gives one.
        String name = number;

        String projection[] = new String[] { "fname", "lname" };

        // Looks up by contact id when the intent has one, otherwise by phone number.
        if (contactId != null) {
            cursor = getContentResolver().query(ContactsProvider.RAW_CONTACTS_URI, projection,
                    "id = ?", new String[] { contactId }, null);
        } else {
            cursor = getContentResolver().query(ContactsProvider.RAW_CONTACTS_URI, projection,
                    "pnumber = ?", new String[] { number }, null);
        }
        if (cursor == null || cursor.getCount() <= 0) {
            // not found locally, fall back to the contact API
            if (cursor != null)
                cursor.close();
            if (contactId != null) {
                cursor = ContactApi.getInstance().queryContactById(getApplicationContext(), contactId);
            } else {
                // Without the contacts permission, the phone lookup is skipped and the cursor
                // stays null. The name then comes from the intent extra or stays the number.
                if (PermissionsHandler.getInstance().hasContactsPermissionGranted())
                    cursor = ContactApi.getInstance().queryContactByPhone(getApplicationContext(), number, null);
            }
            contactUnknown = true;
        }
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // The first name column is read without checking it exists. The last name is appended
            // only when its column exists and is not empty, so "Anna" and "Berg" become "Anna
            // Berg".
            name = cursor.getString(cursor.getColumnIndex("fname"));
            if (cursor.getColumnIndex("lname") != -1) {
                String lastName = cursor.getString(cursor.getColumnIndex("lname"));
                if (!TextUtils.isEmpty(lastName)) {
                    name += " " + lastName;
                }
            }

            if (contactId == null) {
                // Fills a missing contactId from the result for the avatar, preferring the "cid"
                // column over "id".
                if (cursor.getColumnIndex("cid") != -1) {
                    contactId = cursor.getString(cursor.getColumnIndex("cid"));
                } else if (cursor.getColumnIndex("id") != -1) {
                    contactId = cursor.getString(cursor.getColumnIndex("id"));
                }
            }

        } else {
            // Used only when neither lookup returned a row.
            ContentValues contactData = (ContentValues) getIntent().getParcelableExtra("contactDTO");
            if (contactData != null) {
                String tmp = contactData.getAsString("fname");
                if (!TextUtils.isEmpty(tmp)) {
                    name = tmp;
                }
                tmp = contactData.getAsString("lname");
                if (!TextUtils.isEmpty(tmp)) {
                    name += " " + tmp;
                }
            }
        }
        if (cursor != null)
            cursor.close();

        // Registered here and unregistered in onDestroy, so phone state is followed for the whole
        // life of the activity.
        callStateMonitor = new PhoneStateMonitor();
        callStateMonitor.registerPhoneStateListener(callStateListener);
        ((TextView) findViewById(R.id.calling_name)).setText(name);
        ((TextView) findViewById(R.id.calling_standby)).setText(getString(R.string.calling_message));
        ((TextView) findViewById(R.id.calling_to_message)).setText(getString(R.string.calling_to_message));
        ImageView im = (ImageView) findViewById(R.id.Calling_contact);
        // The avatar loads only when a contact id is known and the contact came from the local
        // provider. Otherwise the layout's default image stays.
        if (!TextUtils.isEmpty(contactId) && !contactUnknown) {
            ImageLoader.load(contactId, im, R.drawable.ic_avatar, null);
        }
    }

    @Override
    protected void onDestroy() {
        callStateMonitor.unregisterPhoneStateListener();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the foreground, for example when the dialler comes up, closes this screen.
        if (!isFinishing())
            finish();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        number = savedInstanceState.getString("number");
        // Reads the "contact" key written by onSaveInstanceState, not the intent's "contact.id"
        // key.
        contactId = savedInstanceState.getString("contact");
        hasCalled = savedInstanceState.getBoolean("hasCalled");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // close if no call has started within 30 seconds
        timeoutHandler = new Handler(Looper.getMainLooper());
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 30000);
    }

    /**
     * Save Activity state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("number", number);
        outState.putString("contact", contactId);
        outState.putBoolean("hasCalled", hasCalled);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so broadcasts arrive only while the
        // activity is started. Not exported, so it only receives broadcasts sent from inside this
        // app.
        ContextCompat.registerReceiver(this, callbackReceiver, new IntentFilter("CALLBACK_SUCCESS"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        // Makes sure the callback call is started at most once per activity, including after
        // recreation.
        if (!hasCalled) {
            hasCalled = true;
            GsmCallback.getInstance().startCall(number);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(callbackReceiver);
    }

    BroadcastReceiver callbackReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if ("CALLBACK_SUCCESS".equals(intent.getAction())) {
                        // A missing "state" extra counts as success. A failure reads its Throwable
                        // from the "reson" extra.
                        boolean callComplete = intent.getBooleanExtra("state", true);
                        if (!callComplete) {
                            Throwable t = (Throwable) intent.getSerializableExtra("reson");
                            showCallbackError(t);
                        } else {
                            onCallbackSuccess();
                        }
                    }
                }
            });
        }
    };

    /**
     * Does nothing here, so a success broadcast leaves the screen unchanged.
     */
    public void onCallbackSuccess() {
    }

    public void showCallbackError(Throwable throwable) {
        TextView tv = (TextView) findViewById(R.id.calling_to_message);
        // Only these two exception types change the message. Any other Throwable, or null, leaves
        // the text as it was.
        if (throwable instanceof CallbackException) {
            if (tv != null)
                tv.setText(R.string.calling_callback_failed);
        } else if (throwable instanceof ActivityNotFoundException) {
            if (tv != null)
                tv.setText(R.string.calling_calldirect_failed);
        }
    }

    PhoneStateListener2 callStateListener = new PhoneStateListener2() {
        // Starts at 0, which equals TelephonyManager.CALL_STATE_IDLE.
        private int lastState;

        @Override
        public void onCallStateChanged(int state) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    break;
                // Off-hook means a call is now active, so this waiting screen closes.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    finish();
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // Going idle right after ringing means the incoming call ended without being
                    // answered. Idle after any other state is ignored.
                    if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                        finish();
                    }
                    break;
                default:
                    break;
            }
            lastState = state;

        }
    };
}
