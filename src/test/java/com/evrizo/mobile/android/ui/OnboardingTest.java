/*
 * Drives the permission onboarding under Robolectric by building OnboardingActivity, tapping Next
 * on each page, answering the permission request the shadow recorded, and then checking which page
 * fragment is resumed. The helpers read three things: shownPage reads the fragment manager, says
 * reads the decor view, and answer reads the shadow's last request. prefs opens the
 * "onboarding_prefs" store that the activity writes when it finishes. The collaboration case first
 * activates against a StubServer, and the upgrade case first sends ACTION_MY_PACKAGE_REPLACED.
 * Both grant permissions on the application shadow before they build the activity, so the page
 * list reflects only what is still missing.
 */
package com.evrizo.mobile.android.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.diversion.ui.NotificationsOnboardingFragment;
import app.diversion.ui.OnboardingCollaborationFragment;
import app.diversion.ui.OnboardingContactsFragment;
import app.diversion.ui.OnboardingPhoneFragment;
import app.diversion.ui.OnboardingSettingsFragment;
import app.permission.PermissionsHandler;
import stubserver.Store;
import stubserver.StubServer;

/**
 * The permission onboarding: one page per missing permission, each asking for its permission in turn,
 * then the settings page; finishing it records "shown" and starts the app tour unless the tour's
 * shown key (which an upgrade sets) is there already.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Test
    public void eachPageAsksForItsPermissionInTurn() throws Exception {
        // visible() attaches the window so the pages get laid out; says needs a height above zero,
        // so this matters.
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().visible().get();
        // Nothing is granted at the start of this test, so notifications is the first page.
        assertEquals(NotificationsOnboardingFragment.class, shownPage(onboarding));
        assertTrue("says what it asks for", says(onboarding, R.string.onboarding_notifications_info));

        // Notifications: asked for and granted.
        tap(onboarding, R.id.next);
        // answer first asserts the request held exactly POST_NOTIFICATIONS, then grants it.
        answer(onboarding, new String[]{Manifest.permission.POST_NOTIFICATIONS}, true);
        assertTrue("phone page", waitFor(() -> shownPage(onboarding) == OnboardingPhoneFragment.class));
        assertTrue(says(onboarding, R.string.onboarding_phone_info));

        // Phone: asked for and denied, the page moves on all the same.
        tap(onboarding, R.id.next);
        // assertArrayEquals compares the arrays element by element in order, so the request must
        // list phonePermissions in the same order.
        answer(onboarding, PermissionsHandler.getInstance().phonePermissions, false);
        assertTrue("contacts page", waitFor(() -> shownPage(onboarding) == OnboardingContactsFragment.class));
        assertTrue(says(onboarding, R.string.onboarding_contacts_info));

        // Contacts: asked for with request code 1 and granted.
        tap(onboarding, R.id.next);
        // Request code 1 is the only thing checked about the contacts request; the requested names
        // are read back from it, so answer's array check passes by construction and only the grant
        // is tested.
        assertEquals(1, shadowOf(onboarding).getLastRequestedPermission().requestCode);
        answer(onboarding, shadowOf(onboarding).getLastRequestedPermission().requestedPermissions, true);
        assertTrue("settings page", waitFor(() -> shownPage(onboarding) == OnboardingSettingsFragment.class));
        // The grant given through answerPermissions must be visible to PermissionsHandler's own
        // check.
        assertTrue(PermissionsHandler.getInstance().hasContactsPermissionGranted());
        assertTrue(says(onboarding, R.string.onboarding_settings_info));

        // Next on the settings page is the last step: the activity finishes and records its keys.
        tap(onboarding, R.id.next);
        assertTrue(onboarding.isFinishing());
        assertTrue(prefs().getBoolean("shown", false));
        // Each page writes its own key, which is shown here for the notifications page.
        assertTrue(prefs().getBoolean("notification-permissions_shown", false));
        // The tour starts because nothing in this test has set AppOnBoardingActivity.SHOWN_KEY.
        assertEquals(AppOnBoardingActivity.class.getName(),
                shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
    }

    /** An activated user with collaboration on (every other permission granted) gets the collaboration page, read on screen. */
    @Test
    public void anActivatedUserWithCollaborationGetsItsPage() throws Exception {
        // Port 0 lets the server take a free port; the server is local to this test and is stopped
        // in finally.
        StubServer server = StubServer.start(0);
        try {
            Store.User user = server.store().addUser("evrizo.test", "ida", "Ida", "Holm", "+46700000021");
            MainFragmentActivity main = AppJobs.activatedMain(server, user);
            // waitFor polls until the server's config has turned the collaboration setting on.
            assertTrue("collaboration on", waitFor(() -> AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureCollaboration, false)));
            // AppJobs.started yields the intent the main screen sent for OnboardingActivity, or
            // null until then.
            assertTrue("onboarding started", waitFor(() -> AppJobs.started(main, OnboardingActivity.class) != null));
            // Granting every other permission leaves collaboration as the only missing page.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS,
                    Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsHandler.getInstance().phonePermissions);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsHandler.getInstance().getAudioPermissions());

            // Building from the main screen's own intent passes on whatever extras it carries.
            OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class,
                    AppJobs.started(main, OnboardingActivity.class)).setup().visible().get();
            assertTrue("collaboration page", waitFor(() -> shownPage(onboarding) == OnboardingCollaborationFragment.class));
            // The page text is formatted with the Continue button's label, and find must match the
            // whole formatted string.
            String info = onboarding.getString(R.string.onboarding_collaboration_info, onboarding.getString(R.string.button_continue));
            assertTrue("its text shown", AppJobs.find(onboarding.getWindow().getDecorView(), info).getHeight() > 0);
        } finally {
            server.stop();
        }
    }

    /** The tour's flag is one key: an upgrade sets it, and the permission onboarding then starts no tour. */
    @Test
    public void anUpgradeHidesTheTour() throws Exception {
        // The broadcast is limited to the app's own package, as a real upgrade would be.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // waitFor polls until the upgrade handling has stored the tour's key.
        assertTrue("upgrade handled", waitFor(() -> prefs().contains(AppOnBoardingActivity.SHOWN_KEY)));
        // Nothing is missing: the onboarding has no page and finishes at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsHandler.getInstance().phonePermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);

        // visible() is skipped because the activity finishes during setup, with no page to show.
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        assertTrue(onboarding.isFinishing());
        assertTrue(prefs().getBoolean("shown", false));
        // getNextStartedActivity returns null when no activity was started.
        assertNull("no tour", shadowOf(onboarding).getNextStartedActivity());
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("onboarding_prefs", Context.MODE_PRIVATE);
    }

    /** The page the pager shows: the one resumed fragment. */
    static Class<?> shownPage(OnboardingActivity onboarding) {
        // The fragment manager can hold several pager pages; only the resumed one counts as shown,
        // and null means none is resumed.
        for (Fragment fragment : onboarding.getSupportFragmentManager().getFragments()) {
            if (fragment.isResumed()) {
                return fragment.getClass();
            }
        }
        return null;
    }

    /** The page shows the text, on screen. */
    static boolean says(OnboardingActivity onboarding, int text) {
        // AppJobs.find returns null when no view shows this text; a height of zero means the view
        // is not laid out on screen.
        android.widget.TextView shown = AppJobs.find(onboarding.getWindow().getDecorView(), onboarding.getString(text));
        return shown != null && shown.getHeight() > 0;
    }

    /** The user answers the system's permission request the activity made. */
    static void answer(OnboardingActivity onboarding, String[] expected, boolean grant) {
        // This fails before any grant if the activity asked for something else or in another
        // order.
        assertArrayEquals(expected, shadowOf(onboarding).getLastRequestedPermission().requestedPermissions);
        AppJobs.answerPermissions(onboarding, grant);
    }
}
