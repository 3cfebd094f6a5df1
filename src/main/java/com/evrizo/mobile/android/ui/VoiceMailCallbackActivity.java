/*
 * Screen shown while a voicemail callback is requested. On creation it POSTs an empty JSON body to
 * the callback URL from the intent, shows the caller's name and avatar, and starts listening for
 * phone state. It closes itself when the phone goes off hook, when a ringing call returns to idle,
 * when the screen is paused, or 30 seconds after each resume. A failed request only changes the
 * on-screen message. A receiver for "CALLBACK_SUCCESS" broadcasts is registered between onStart
 * and onStop.
 */
package com.evrizo.mobile.android.ui;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.network.JsonBodyRequest;
import app.call.ui.UiUtils;
import app.permission.PermissionsHandler;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.PhoneStateMonitor;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;

import util.ImageLoader;
import logging.Logger2;

import org.json.JSONObject;

public class VoiceMailCallbackActivity extends AppCompatActivity {

    protected Handler handler = null;
    protected Runnable timeoutTask = null;

    private PhoneStateMonitor callManager;

    private String callbackUrl;
    private String displayName;

    private String number;
    private String contactId;

    private boolean hasCalled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the inflated layout uses it.
        setTheme(R.style.MyActionbarTheme);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        UiUtils.setStatusBarColor(getWindow(), R.color.actionbar_color);
        setContentView(R.layout.calling);

        TextView textView = findViewById(R.id.TextView01);
        textView.setText(getString(R.string.call_setup_settings_callback));

        // The "callbackUrl" extra is required, since the next step reads it directly.
        callbackUrl = getIntent().getStringExtra("callbackUrl");
        number = getIntent().getStringExtra("number");
        contactId = getIntent().getStringExtra("contact.id");
        displayName = getIntent().getStringExtra("displayname");

        String url = callbackUrl;
        // Only a URL with no query string gets the ticket added. For example, "/cb" becomes
        // "/cb?t=" plus the ticket, while a URL that already contains "?" is sent unchanged.
        if (url.indexOf("?") == -1) {
            try {
                url = url + "?t=" + AppSettings.getInstance().getString(AppSettings.SettingKey.Ticket, "");
            } catch (IllegalArgumentException ex) {
                this.finish();
                return;
            }
        }

        // Success is only logged; on failure the calling message is replaced with the failure
        // text. The request goes on the app's shared Volley queue.
        JsonBodyRequest request = new JsonBodyRequest(Request.Method.POST, url, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Logger2.debug("CallbackCallActivity", "onResponse : " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ((TextView) findViewById(R.id.calling_to_message)).setText(R.string.calling_callback_failed);
            }
        });
        EvrizoApplication.getInstance().getServiceHub().getRequestQueue().add(request);

        // start listener
        callManager = new PhoneStateMonitor();
        // The listener stays registered until onDestroy releases it.
        callManager.registerPhoneStateListener(callStateListener);

        TextView callingNumber = findViewById(R.id.calling_name);
        callingNumber.setText(getResources().getString(R.string.voice_mail_title) + displayName);

        ImageView image = findViewById(R.id.Calling_contact);

        // A contact id takes priority for the avatar. Otherwise the number is looked up, but only
        // with contacts permission; if neither applies, the layout's default image stays.
        if (contactId != null) {
            image.setTag(contactId);
            ImageLoader.load(contactId, image, R.drawable.ic_avatar,
                    null);
        } else if (!TextUtils.isEmpty(number)) {

            if (PermissionsHandler.getInstance().hasContactsPermissionGranted()) {
                // The PhoneLookup filter URI matches the encoded number, and the first matching
                // row's photo URI is used if it is not null.
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
                ContentResolver contentResolver = getContentResolver();
                Cursor cursor = contentResolver.query(uri, null, null, null, null);

                if (cursor.moveToFirst()) {
                    String contactPhotoUriString = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.PHOTO_URI));
                    if (!cursor.isNull(cursor.getColumnIndex(ContactsContract.Data.PHOTO_URI))) {
                        image.setImageURI(Uri.parse(contactPhotoUriString));
                    }
                }
                cursor.close();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (callManager != null) {
            callManager.unregisterPhoneStateListener();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground ends the screen; the isFinishing check avoids calling finish a
        // second time.
        if (!this.isFinishing()) {
            this.finish();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        callbackUrl = savedInstanceState.getString("number");
        contactId = savedInstanceState.getString("contact");
        hasCalled = savedInstanceState.getBoolean("hasCalled");

        super.onRestoreInstanceState(savedInstanceState);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Each resume schedules another close after 30000 ms, and earlier ones are not cancelled.
        EvrizoApplication.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                VoiceMailCallbackActivity.this.finish();
            }
        }, 30000);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys are the ones read back in onRestoreInstanceState.
        outState.putString("number", callbackUrl);
        outState.putString("contact", contactId);
        outState.putBoolean("hasCalled", hasCalled);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Not exported, so other apps' broadcasts are not delivered; the receiver is paired with
        // the unregister in onStop.
        ContextCompat.registerReceiver(this, callbackReceiver, new IntentFilter("CALLBACK_SUCCESS"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();

        unregisterReceiver(callbackReceiver);
    }

    BroadcastReceiver callbackReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {

            // The intent is handled on the UI thread.
            VoiceMailCallbackActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ("CALLBACK_SUCCESS".equals(intent.getAction())) {
                        intent.getBooleanExtra("state", true);
                    }
                }
            });
        }
    };

    // Closes the screen once the callback call is answered or stops ringing
    PhoneStateMonitor.PhoneStateListener2 callStateListener = new PhoneStateMonitor.PhoneStateListener2() {

        // Starts at 0, which equals CALL_STATE_IDLE, so a first IDLE event does not close the
        // screen.
        private int previousState;

        @Override
        public void onCallStateChanged(int state) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // Moving from ringing to idle means the call stopped ringing without being
                    // answered.
                    if (previousState == TelephonyManager.CALL_STATE_RINGING) {
                        VoiceMailCallbackActivity.this.finish();
                    }

                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    VoiceMailCallbackActivity.this.finish();
                    break;

                default:
                    break;
            }

            // Saved after the switch so the next event compares against this one.
            previousState = state;
        }
    };
}
