package com.evrizo.mobile.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.UserConfigManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import config.UserConfigListener;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.diversion.ui.AddLocalContactFragment;
import app.diversion.ui.CallHistoryFragment;
import app.diversion.ui.GroupsFragment;
import app.diversion.ui.ProfileViewFragment;
import stubserver.Store;
import stubserver.StubServer;

/**
 * What the activated main screen is handed: a tel: link, a shared vCard or image, the voicemail
 * inbox link, the notifications it routes, and the evrizo:// link that provisions another user.
 */
@RunWith(RobolectricTestRunner.class)
public class MainIntentsTest {
    static StubServer server;
    static Store.User anna;
    static Store.User bo;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        anna = server.store().addUser("evrizo.test", "anna", "Anna", "Berg", "+46700000004");
        bo = server.store().addUser("evrizo.test", "bo", "Bo", "Ek", "+46700000005");
        // Bo needs a password so ticketOf can activate him by password.
        bo.password = "bo-secret-1";
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A tel: link calls the number straight away with direct call setup, through the callback screen otherwise. */
    @Test
    public void telLinkCallsTheNumber() throws Exception {
        ActivityController<MainFragmentActivity> main = activatedMain();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // %2B decodes to '+', so the scheme-specific part reads +46700000099.
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:%2B46700000099")));
        Intent call = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("+46700000099", call.getData().getSchemeSpecificPart());
        assertTrue(main.get().isFinishing());

        // A fresh main screen, now with callback setup, so the number goes to the callback screen
        // as the "number" extra.
        main = activatedMain();
        AppSettings.getInstance().setString(AppSettings.SettingKey.CallSetup, "callback");
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:%2B46700000099")));
        Intent callback = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(CallbackCallActivity.class.getName(), callback.getComponent().getClassName());
        assertEquals("+46700000099", callback.getStringExtra("number"));
    }

    /** A shared vCard opens the add-contact dialog on it. */
    @Test
    public void sharedVcardOpensAddContact() throws Exception {
        ActivityController<MainFragmentActivity> main = activatedMain();
        Uri vcard = Uri.parse("content://com.android.contacts/contacts/as_vcard/0r1-2A3C");
        main.newIntent(new Intent(Intent.ACTION_SEND).setType("text/x-vcard").putExtra(Intent.EXTRA_STREAM, vcard));
        Fragment dialog = shownDialog(main, "addeditprivatecontactfragment");
        assertTrue(dialog instanceof AddLocalContactFragment);
        // The shared URI reaches the dialog unchanged as its lookupUri argument.
        assertEquals(vcard.toString(), dialog.getArguments().getString("lookupUri"));
    }

    /** A shared image opens the profile photo view on it, when the server allows photo updates. */
    @Test
    public void sharedImageOpensProfilePhoto() throws Exception {
        ActivityController<MainFragmentActivity> main = activatedMain();
        // The default is false, so this passes only once the loaded config stores true.
        assertTrue("photo update allowed", waitFor(() -> AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureUpdateUserPhoto, false)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Uri image = Uri.parse("content://media/external/images/media/7");
        main.newIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image));
        Fragment dialog = shownDialog(main, "profileviewfragment");
        assertTrue(dialog instanceof ProfileViewFragment);
        assertEquals(image, dialog.getArguments().getParcelable("imageUri"));
    }

    /** With photo updates off, a shared image gets the refusal, whose OK closes the screen, and no photo view. */
    @Test
    public void sharedImageWithPhotoUpdatesOffIsRefused() throws Exception {
        // Restored in finally because anna is shared by every test in the class.
        anna.disabledFeatures.add("FeatureUpdateUserPhoto");
        try {
            ActivityController<MainFragmentActivity> main = activatedMain();
            // The default is true, so the wait passes only once the setting is actually stored as
            // false.
            assertTrue("photo update off", waitFor(() -> !AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureUpdateUserPhoto, true)));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            main.newIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/7")));
            // Read without waiting: the refusal is already shown when newIntent returns.
            AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
            assertNotNull(AppJobs.find(error.getWindow().getDecorView(), main.get().getString(R.string.error_403)));
            AppJobs.tap(error.getButton(AlertDialog.BUTTON_POSITIVE));
            assertNull(main.get().getSupportFragmentManager().findFragmentByTag("profileviewfragment"));
            assertTrue(main.get().isFinishing());
        } finally {
            anna.disabledFeatures.remove("FeatureUpdateUserPhoto");
        }
    }

    /** The server's voicemail inbox link opens the voicemail list. */
    @Test
    public void inboxLinkOpensVoicemail() throws Exception {
        ActivityController<MainFragmentActivity> main = activatedMain();
        // The voicemail inbox path on the stub server's host.
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost:" + server.port() + "/m/i.do")));
        assertTrue("voicemail shown", waitFor(() -> isShownVoicemail(shown(main), true)));
    }

    /** Tapped notifications open their screens: presence panel, groups, history and voicemail. */
    @Test
    public void notificationsOpenTheirScreens() throws Exception {
        ActivityController<MainFragmentActivity> main = activatedMain();
        // Each ntype is checked against the screen it opens, as the assertions state.
        main.newIntent(notification(3));
        assertTrue("presence panel", waitFor(() -> main.get().getSlidingMenu().isSecondaryMenuShowing()));
        // Returns to the content so the later notifications' fragments are visible.
        main.get().getSlidingMenu().showContent();
        main.newIntent(notification(6));
        assertTrue("groups", waitFor(() -> shown(main) instanceof GroupsFragment));
        main.newIntent(notification(7));
        assertTrue("history", waitFor(() -> isShownVoicemail(shown(main), false)));
        main.newIntent(notification(8));
        assertTrue("voicemail", waitFor(() -> isShownVoicemail(shown(main), true)));
    }

    /** An evrizo:// link with another user's provisioning replaces the activation, once confirmed, and loads that user. */
    @Test
    public void provisioningLinkSwitchesUser() throws Exception {
        ActivityController<MainFragmentActivity> main = activatedMain();
        assertEquals("anna", AppSettings.getInstance().getString(AppSettings.SettingKey.UserName, ""));
        String ticket = ticketOf(bo);
        String provisioning = "hostname=https://localhost:" + server.port() + ";ticket=" + ticket + ";ticket-bound-to-device=bo";
        // NO_WRAP keeps line breaks out of the Base64 payload, which would otherwise break the
        // URI.
        String link = "evrizo://" + Base64.encodeToString(provisioning.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // The user confirms that the link's account replaces the current one.
        AppJobs.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // The ticket is stored as soon as the user confirms, but the user name changes only after
        // bo's config loads, hence the wait.
        assertEquals(ticket, AppSettings.getInstance().getString(AppSettings.SettingKey.Ticket, ""));
        assertTrue("bo loaded", waitFor(() -> "bo".equals(AppSettings.getInstance().getString(AppSettings.SettingKey.UserName, ""))));
        // The same link again keeps bo's settings and reloads his config.
        boolean[] reloaded = {false};
        UserConfigManager.getInstance().addListener(new UserConfigListener() {
            public void onUserConfigUpdateStarted() {
            }

            public void onUserConfigUpdated() {
                reloaded[0] = true;
            }

            public void onHttpError(int responseCode, Throwable cause) {
            }
        });
        // The same link again shows no confirmation to tap, and the stored user stays bo.
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertEquals("bo", AppSettings.getInstance().getString(AppSettings.SettingKey.UserName, ""));
        assertTrue("reloaded", waitFor(() -> reloaded[0]));
    }

    static ActivityController<MainFragmentActivity> activatedMain() throws Exception {
        ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class, AppJobs.activate(server, anna)).setup().visible();
        assertTrue("user config loaded", waitFor(() -> AppSettings.getInstance().isLoggedIn()));
        // Runs the main thread's pending tasks from the start before a test sends its intent.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static Intent notification(int type) {
        return new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class).putExtra("ntype", type);
    }

    static Fragment shown(ActivityController<MainFragmentActivity> main) {
        return main.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Requiring isResumed keeps a fragment that is still being added from counting. The voicemail
     * argument tells the voicemail list from the call history.
     */
    static boolean isShownVoicemail(Fragment fragment, boolean voicemail) {
        return fragment instanceof CallHistoryFragment && fragment.isResumed()
                && fragment.getArguments().getBoolean("voicemail") == voicemail;
    }

    /**
     * Fails with "<tag> shown" if the tagged fragment is not resumed in time, and returns it
     * otherwise.
     */
    static Fragment shownDialog(ActivityController<MainFragmentActivity> main, String tag) throws InterruptedException {
        assertTrue(tag + " shown", waitFor(() -> {
            Fragment f = main.get().getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.isResumed();
        }));
        Fragment dialog = main.get().getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(dialog);
        return dialog;
    }

    /** A ticket for the user's other device, as the server's password activation hands it out. */
    static String ticketOf(Store.User user) throws Exception {
        // The instance id "other-device" makes the ticket belong to a device other than the app's
        // own.
        URL url = new URL("https://localhost:" + server.port() + "/api/device/activation/basic?uid=" + user.name
                + "&instanceId=other-device&deviceType=MOBILE_ANDROID&password=" + user.password);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        try (InputStream in = connection.getInputStream()) {
            // Reads the whole body as UTF-8 JSON. getString throws if the ticket field is missing.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("ticket");
        }
    }
}
