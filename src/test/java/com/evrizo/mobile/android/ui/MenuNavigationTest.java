package com.evrizo.mobile.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;

import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.R;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.diversion.ui.AboutFragment;
import app.diversion.ui.PresenceFragment;
import app.diversion.ui.VoipSettingsFragment;
import stubserver.Store;
import stubserver.StubServer;

/**
 * The main screen's menus after activation against the server stand-in: each entry of the left menu
 * (the menu_settings asset) opens its screen, the web link loads its URL, the right handle opens the presence panel, Settings saves
 * what it shows and About shows the version.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuNavigationTest {
    static StubServer server;
    static Store.User anna;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        anna = server.store().addUser("evrizo.test", "anna", "Anna", "Berg", "+46700000002");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** One activation, then the menu cases in turn as a user goes through them. */
    @Test
    public void eachMenuEntryOpensItsScreen() throws Exception {
        ActivityController<MainFragmentActivity> controller = activatedMain(anna);
        MainFragmentActivity main = controller.get();
        String[][] entries = {
                {"Contacts", "ContactsFragment"},
                {"Groups", "GroupsFragment"},
                {"Conversations", "ChatListFragment"},
                {"Dialer", "DialerDialogFragment"},
                {"History", "CallHistoryFragment"},
                {"Voicemail", "CallHistoryFragment"},
                {"Scheduled presence", "SchedulePresenceFragment"},
                {"Rooms", "RoomsFragment"},
                {"Calls", "CallRecordingFragment"},
                {"Help", "WebViewFragment"},
                {"About", "AboutFragment"},
        };
        for (String[] entry : entries) {
            Fragment screen = open(main, entry[0]);
            assertEquals(entry[0], entry[1], screen.getClass().getSimpleName());
            if (entry[0].equals("Help")) {
                WebView page = screen.getView().findViewById(R.id.webview);
                // The help page comes from the company's server, and the stand-in answers it.
                assertEquals("https://localhost:" + server.port() + "/help", shadowOf(page).getLastLoadedUrl());
                HttpURLConnection help = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
                assertEquals(200, help.getResponseCode());
                assertTrue(new String(help.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Help</h1>"));
            }
        }

        // Settings saves what it shows: the switch turned off is stored, and shows off when opened again.
        VoipSettingsFragment settings = (VoipSettingsFragment) open(main, "Settings");
        String key = AppSettings.SettingKey.NotificationIM.name();
        assertTrue(AppSettings.getInstance().getBoolean(AppSettings.SettingKey.NotificationIM, true));
        clickPreference(settings, key);
        assertFalse(AppSettings.getInstance().getBoolean(AppSettings.SettingKey.NotificationIM, true));
        AboutFragment about = (AboutFragment) open(main, "About");
        assertEquals("Version: " + AppUtils.getAppVersionName(),
                ((TextView) about.getView().findViewById(R.id.about_version)).getText().toString());
        assertTrue("the version the code names", AppUtils.getAppVersionName().startsWith("6.17.2 ")
                && AppUtils.getFullVersionString(main).equals("6.17.2.8572"));
        assertTrue("copyright shown", ((TextView) about.getView().findViewById(R.id.about_copyright)).getText().length() > 0);
        settings = (VoipSettingsFragment) open(main, "Settings");
        assertFalse(((TwoStatePreference) settings.findPreference(key)).isChecked());

        // Contact sync › Contacts to sync: the pick shows as the row's summary.
        clickPreference(settings, "sync_contact_settings");
        PreferenceFragmentCompat sync = (PreferenceFragmentCompat) shown(main);
        clickPreference(sync, AppSettings.SettingKey.ContactSync.name());
        assertTrue("choices shown", waitFor(() -> AppJobs.findInWindows("Favorites") != null));
        AppJobs.tap(AppJobs.findInWindows("Favorites"));
        assertTrue("summary shown", waitFor(() -> AppJobs.find(sync.getListView(), "Favorites") != null));

        // The right handle opens the presence panel.
        AppJobs.tap(main, R.id.right_handle_button);
        settle();
        assertTrue(main.getSlidingMenu().isSecondaryMenuShowing());
        Fragment presence = main.getSupportFragmentManager().findFragmentById(R.id.presence_frame);
        assertTrue(presence instanceof PresenceFragment && presence.isVisible());
        main.getSlidingMenu().showContent();

        // Without collaboration the server's config swaps Rooms for Conferences, read again when the
        // app is opened anew.
        anna.disabledFeatures.add("FeatureCollaboration");
        controller.pause().stop().destroy();
        main = Robolectric.buildActivity(MainFragmentActivity.class).setup().visible().get();
        settle();
        assertEquals("EventListFragment", open(main, "Conferences").getClass().getSimpleName());
    }

    /** Activates as StartAppTest does (server address, phone number, SMS code) and starts the main screen. */
    static ActivityController<MainFragmentActivity> activatedMain(Store.User user) throws Exception {
        ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class, AppJobs.activate(server, user)).setup().visible();
        settle();
        return main;
    }

    /** Opens the left menu, taps the entry with this title and returns the screen it shows. */
    static Fragment open(MainFragmentActivity main, String title) throws Exception {
        main.toggle();
        ViewGroup menu = main.findViewById(R.id.menu_container);
        View entry = null;
        for (int i = 0; i < menu.getChildCount(); i++) {
            SlideMenuItem item = (SlideMenuItem) menu.getChildAt(i);
            if (title.equals(item.getItemName())) {
                entry = item;
            }
        }
        assertNotNull(title, entry);
        View shownEntry = entry;
        assertTrue(title + " shown", waitFor(() -> shownEntry.getVisibility() == View.VISIBLE));
        Fragment before = shown(main);
        AppJobs.tap(entry);
        waitFor(() -> shown(main) != before && !main.getSlidingMenu().isMenuShowing());
        return shown(main);
    }

    static Fragment shown(MainFragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Scrolls the settings list to the row of this key and taps it. */
    static void clickPreference(PreferenceFragmentCompat settings, String key) throws Exception {
        RecyclerView list = settings.getListView();
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                .getPreferenceAdapterPosition(key);
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        AppJobs.tap(list.findViewHolderForAdapterPosition(position).itemView);
        settle();
    }

    /** Runs the main looper for two seconds, for the replies the screen asks for on its own. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }
}
