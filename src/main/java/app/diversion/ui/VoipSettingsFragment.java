/*
 * A settings screen that shows or hides entries according to feature flags in the app's shared
 * settings, fills each entry's summary from stored values, and wires portal links that open in an
 * external viewer. onCreatePreferences inflates the XML and captures the root screen. Each
 * onResume registers for user-config updates, runs refreshAllSummaries, and can auto-open the VoIP
 * entry, and config updates re-run the refresh on the main thread. When the links feature is on,
 * link requests carry the main-looper handler, and its replies either re-apply the link set or
 * open one fetched URL.
 */
package app.diversion.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.evrizo.engine.sdk.NetworkService;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppSettings.ContactSyncMode;
import com.evrizo.mobile.android.AppSettings.SettingKey;
import com.evrizo.mobile.android.AppSettings.ThemeMode;
import com.evrizo.mobile.android.AppSettings.TransferMode;
import com.evrizo.mobile.android.CallTransferManager;
import com.evrizo.mobile.android.ChatManager;
import com.evrizo.mobile.android.CollaborationManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.UserConfigManager;
import com.evrizo.mobile.android.rx.services.externallinks.model.ExternalLink;
import com.evrizo.mobile.android.rx.services.externallinks.model.ExternalLinksIds;

import config.UserConfigListener;

import contactsync.ContactSyncSettings;

import links.LinkManager;

import app.call.ui.UiUtils;

import java.lang.ref.WeakReference;

/**
 * Registered as a user-config listener only between onResume and onPause, so config updates
 * refresh the screen only while it is in the foreground.
 */
public class VoipSettingsFragment extends PreferenceFragmentCompat implements UserConfigListener {

    // when this argument exist VOIP preference category will be opened
    public static String ARG_OPEN_VOIP = "open_voip_settings";

    /**
     * Root screen found by key "preferences" in onCreatePreferences and null before that;
     * updateFeatureVisibility checks for null, but applyExternalLinks relies on it already being
     * set.
     */
    private PreferenceScreen screen;

    // We need a handler to route the response back to the UI thread
    private final Handler handler = new SettingsHandler(this);

    /**
     * Click adapter for fallback links: the URL is opened directly with no fetch, and true tells
     * the preference framework that the click was handled.
     */
    private boolean openLinkPreference(String link, Preference preference) {
        openUrl(link);
        return true;
    }

    /**
     * Hands the URL to whatever activity handles ACTION_VIEW for it, so it opens outside this
     * fragment.
     */
    private void openUrl(String link) {
        Uri uri = Uri.parse(link);
        if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * The entry is keyed by the SettingKey.DarkMode name; any ThemeMode outside the three cases
     * leaves the current summary as it is.
     */
    private void updateDarkModeSummary() {
        final ThemeMode mode = UiUtils.getDarkMode();
        Preference pref = findPreference(SettingKey.DarkMode.name());
        if (pref != null) {
            switch (mode) {
                case LIGHT_MODE: {
                    pref.setSummary(R.string.dark_mode_switch_light);
                    break;
                }

                case DARK_MODE: {
                    pref.setSummary(R.string.dark_mode_switch_dark);
                    break;
                }

                case SYSTEM_DEFAULT: {
                    pref.setSummary(R.string.dark_mode_switch_system);
                    break;
                }

                default: {
                    break;
                }
            }
        }
    }

    // Apply the known links when the links API is enabled, else the fallback links
    private void refreshLinks() {
        // The flag defaults to false, so a setting that was never stored selects the fallback
        // path.
        boolean isLinksApiEnabled = AppSettings.getInstance().getBoolean(SettingKey.FeatureLinksAPI, false);
        if (isLinksApiEnabled) {
            // The cached links may be null or empty, and applyExternalLinks then takes its
            // fallback branch just as it does for the null passed below.
            applyExternalLinks(LinkManager.INSTANCE.getCachedLinks());
        } else {
            applyExternalLinks(null);  // Pass null to apply fallback links
        }

    }

    // Gets the preference and link
    private void bindLinkPreference(Preference pref, String link) {
        // A null or empty link hides the entry. A non-empty one shows it, and on click the stored
        // value is passed to fetchLinkAction as the id to request, not opened as a URL.
        if (TextUtils.isEmpty(link)) {
            if (pref != null) {
                setPreferenceChecked(pref, false);
            }
        } else {
            if (pref != null) {
                setPreferenceChecked(pref, true);
                pref.setOnPreferenceClickListener(p -> VoipSettingsFragment.this.fetchLinkAction(link, p));
            }
        }
    }

    // Apply all or fallback links
    private void applyExternalLinks(ExternalLinksIds links) {
        final boolean isLinksApiEnabled = AppSettings.getInstance().getBoolean(SettingKey.FeatureLinksAPI, false);
        final Preference category = screen.findPreference("links");
        final Preference analytics = screen.findPreference("uc_analytics_category");

        // Fallback is chosen when the flag is off, links is null, or it has no ids; for example,
        // with the flag on but an empty id list, the "links" category is hidden and the analytics
        // category depends only on AnalyticsPortalUrl.
        if (!isLinksApiEnabled || links == null || links.getIds().size() <= 0) {
            // with fallback or default links
            if (category != null) {
                setPreferenceChecked(category, false);
            }

            if (analytics != null) {
                // The analytics category is shown only when a non-empty portal URL is stored, and
                // its entry then opens that URL directly.
                String analyticsUri = AppSettings.getInstance().getString(SettingKey.AnalyticsPortalUrl, null);
                if (TextUtils.isEmpty(analyticsUri)) {
                    setPreferenceChecked(analytics, false);
                } else {
                    setPreferenceChecked(analytics, true);
                    Preference analyticsPreference = screen.findPreference("uc_analytics");
                    if (analyticsPreference != null) {
                        analyticsPreference.setOnPreferenceClickListener(p -> VoipSettingsFragment.this.openLinkPreference(analyticsUri, p));
                    }
                }
            }
        } else {
            // links from the server
            if (analytics != null) {
                // With server links, the standalone analytics category is hidden, so analytics
                // appears only as an entry inside the links category.
                setPreferenceChecked(analytics, false);
            }

            if (category != null) {
                setPreferenceChecked(category, true);

                // Each of the three portal entries appears only if its setting holds a non-empty
                // value, so the category can be visible with some or all of its entries hidden.
                String portal = AppSettings.getInstance().getString(SettingKey.LINK_ADMIN_PORTAL, null);
                bindLinkPreference(screen.findPreference("smp_portal"), portal);

                String analyticsPortal = AppSettings.getInstance().getString(SettingKey.LINK_UC_ANALYTICS, null);
                bindLinkPreference(screen.findPreference("uc_analytics_portal"), analyticsPortal);

                String recordingPortal = AppSettings.getInstance().getString(SettingKey.LINK_RECORDING_PORTAL, null);
                bindLinkPreference(screen.findPreference("recording_portal"), recordingPortal);
            }
        }
    }

    @SuppressLint("RestrictedApi")
    private void updateFeatureVisibility() {
        // Before onCreatePreferences has run, screen is null and the whole method does nothing.
        if (screen != null) {
            Preference pref = screen.findPreference("voip");
            if (pref != null) {
                // The VoIP entry is visible exactly when FeatureVoip is true, and
                // openVoipSettingsIfRequested depends on this having run first.
                setPreferenceChecked(pref, AppSettings.getInstance().getBoolean(SettingKey.FeatureVoip, false));
            }

            pref = screen.findPreference("transfer");
            if (pref != null) {
                setPreferenceChecked(pref, CallTransferManager.isTransferFeatureEnabled());
            }

            // The request is asynchronous, so refreshLinks below first applies whatever links are
            // cached, and the handler applies the fresh set when its reply message arrives.
            if (AppSettings.getInstance().getBoolean(SettingKey.FeatureLinksAPI, false)) {
                // Request the latest links, the result arrives on the handler
                LinkManager.INSTANCE.requestLinks(handler);
            }
            // Apply the links or the fallback
            refreshLinks();

            // Contact Sync Settings
            pref = screen.findPreference("sync_contact_settings");
            if (pref != null) {
                // Contact sync visibility follows ContactSyncSettings; both true and false are
                // applied, so this entry can reappear on a later refresh.
                setPreferenceChecked(pref, ContactSyncSettings.Companion.isContactSyncEnabled());
            }

            // Hide Presence(Activities) Notifications Settings when not supported
            pref = screen.findPreference("NotificationPresence");
            // The presence flag defaults to true, so the entry stays unless the flag is stored as
            // false; this branch only hides and never shows it again.
            if (!AppSettings.getInstance().getBoolean(SettingKey.FeaturePresenceActivity, true)) {
                if (pref != null) {
                    setPreferenceChecked(pref, false);
                }
            }

            // Hide Instant Message Notifications Settings when not supported
            Preference prefIm = screen.findPreference("NotificationIM");
            // IM notifications are hidden only when legacy chat and collaboration are both off; if
            // either is on, the entry keeps its current visibility.
            if (!ChatManager.getInstance().isLegacyChatEnabled() && !CollaborationManager.isCollaborationEnabled()) {
                if (prefIm != null) {
                    setPreferenceChecked(prefIm, false);
                }
            }

            // pref still holds NotificationPresence here. The Notification category is set false
            // only when both preferences exist and both report isVisible() false.
            if (prefIm != null && !prefIm.isVisible() && pref != null && !pref.isVisible()) {
                // Hide Notifications Category and sound settings
                Preference category = screen.findPreference("Notification");
                if (category != null) {
                    setPreferenceChecked(category, false);
                }
            }

            // Hide draw over permissions when neither collaboration nor voip are enabled
            if (!CollaborationManager.isCollaborationEnabled()
                    && !AppSettings.getInstance().getBoolean(SettingKey.FeatureVoip, false)) {
                // Like the notification entries, the draw-over entry is only ever hidden here.
                pref = screen.findPreference("draw_over_settings");
                if (pref != null) {
                    setPreferenceChecked(pref, false);
                }
            }
        }
    }

    // Shows the contact sync mode: All Contacts, Fav only or Users
    private void updateContactSyncSummary() {
        // Local alias for the companion object so the checks below read shorter.
        final ContactSyncSettings.Companion queue = ContactSyncSettings.Companion;
        // With sync disabled the entry is hidden by updateFeatureVisibility, so its summary is
        // left untouched.
        if (!queue.isContactSyncEnabled()) {
            return;
        }

        final ContactSyncMode contactSyncMode = queue.getContactSyncMode();
        Preference pref = findPreference(SettingKey.ContactSync.name());
        if (pref != null) {
            switch (contactSyncMode) {
                case CONTACT_SYNC_OFF: {
                    pref.setSummary(R.string.distribution_groups_switch_off);
                    break;
                }

                case CONTACT_SYNC_FAVORITES: {
                    // Favorites mode shows "favourites only" when device contacts are included,
                    // otherwise the plain "favorites" text.
                    int resId = queue.includesDeviceContacts() ? R.string.favourites_only : R.string.favorites;
                    pref.setSummary(resId);
                    break;
                }

                case CONTACT_SYNC_ALL: {
                    // All mode shows "all contacts" when device contacts are included, otherwise
                    // the "users" text.
                    int resId = queue.includesDeviceContacts() ? R.string.all_contacts : R.string.users;
                    pref.setSummary(resId);
                    break;
                }

                default: {
                    break;
                }
            }
        }
    }

    /**
     * setVisible is called only when isVisible() differs from the requested state, so repeated refreshes leave
     * unchanged preferences untouched. p must not be null.
     */
    private void setPreferenceChecked(Preference p, boolean checked) {
        if (p.isVisible() != checked) {
            p.setVisible(checked);
        }
    }

    /**
     * A null preference makes this a no-op; callers pass the entry found by key "voip".
     */
    private void updateVoipSummary(Preference pref) {
        if (pref != null) {
            // Set VOIP summary from network policy
            String strPolicy = "";
            final AppSettings appSettings = AppSettings.getInstance();
            // The stored int defaults to the value of None and is converted back through fromInt.
            final NetworkService.NetworkPolicy policy = NetworkService.NetworkPolicy.fromInt(appSettings.getInt(SettingKey.NetworkPolicy, NetworkService.NetworkPolicy.None.getValue()));
            // A policy outside the three cases leaves strPolicy empty, so an enabled summary ends
            // in " - " with nothing after it.
            switch (policy) {
                case None:
                    strPolicy = getString(R.string.disable_voip_settings);
                    break;
                case WifiOnly:
                    strPolicy = getString(R.string.prefer_voip_on_wifi_settings);
                    break;
                case WifiAndMobile:
                    strPolicy = getString(R.string.prefer_voip_on_3g_settings);
                    break;
                default:
                    break;
            }

            final EvrizoApplication app = EvrizoApplication.getInstance();
            String summary = "";
            // The on or off state comes from the main controller, not from the FeatureVoip flag;
            // when on, the summary reads "<on text> - <policy text>", for example the on text
            // followed by the Wi-Fi-only text.
            if (app.getMainController().isVoipEnabled()) {
                summary = getString(R.string.distribution_groups_switch_on) + " - " + strPolicy;
            } else {
                summary = getString(R.string.distribution_groups_switch_off);
            }
            pref.setSummary(summary);
        }
    }

    /**
     * Offers three theme rows in the order system, light, dark. The preselected row is the current
     * mode's ordinal, so the highlight matches only if ThemeMode declares SYSTEM_DEFAULT,
     * LIGHT_MODE and DARK_MODE in that order.
     */
    private void showDarkModeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(getResources().getString(R.string.dark_mode_selection));
        builder.setSingleChoiceItems(new String[]{
                        getResources().getString(R.string.dark_mode_switch_system),
                        getResources().getString(R.string.dark_mode_switch_light),
                        getResources().getString(R.string.dark_mode_switch_dark)},
                UiUtils.getDarkMode().ordinal(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each row sets the platform night mode, saves the choice through UiUtils,
                        // refreshes the summary and closes the dialog; rows map 0 to system, 1 to
                        // light and 2 to dark.
                        switch (which) {
                            case 0: {
                                // Let Android set the default
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                                UiUtils.setDarkMode(ThemeMode.SYSTEM_DEFAULT);
                                updateDarkModeSummary();
                                dialog.cancel();
                                break;
                            }

                            case 1: {
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                                UiUtils.setDarkMode(ThemeMode.LIGHT_MODE);
                                updateDarkModeSummary();
                                dialog.cancel();
                                break;
                            }
                            case 2: {
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                                UiUtils.setDarkMode(ThemeMode.DARK_MODE);
                                updateDarkModeSummary();
                                dialog.cancel();
                                break;
                            }
                        }
                    }
                }
        );
        final AlertDialog darkModeDialog = builder.create();
        darkModeDialog.show();
    }

    @SuppressLint("RestrictedApi")
    private void openVoipSettingsIfRequested() {
        // The flag is removed once read, so later onResume calls do not click the entry again; the
        // click happens only if the VoIP entry is visible, which refreshAllSummaries decides just
        // before this runs.
        Bundle args = getArguments();
        if (args != null && args.getBoolean(ARG_OPEN_VOIP, false)) {
            args.remove(ARG_OPEN_VOIP);

            Preference voipPreference = findPreference("voip");
            if (voipPreference != null && voipPreference.isVisible()) {
                voipPreference.performClick();
            }
        }
    }

    // Handle preference click, get a fresh link and open url
    private boolean fetchLinkAction(String linkId, Preference preference) {
        // The click only starts the request, and the handler opens the URL when the single-link
        // reply arrives; returning true marks the click as handled.
        LinkManager.INSTANCE.requestLink(linkId, handler);
        return true;
    }

    /**
     * Public so the config listener can re-run it; it recomputes visibility, may start a links
     * request, and rewrites every summary shown here.
     */
    public void refreshAllSummaries() {
        Preference pref = findPreference("voip");
        if (pref != null) {
            updateVoipSummary(pref);
        }

        updateDarkModeSummary();
        updateFeatureVisibility();
        updateContactSyncSummary();

        // Set CallSetup summary
        pref = findPreference("callsetup");
        if (pref != null) {
            // The value defaults to "direct", and any other stored value shows the callback text.
            String val = AppSettings.getInstance().getString(SettingKey.CallSetup, "direct");
            if (val.equals("direct")) {
                pref.setSummary(R.string.settings_call_setup_direct);
            } else {
                pref.setSummary(R.string.settings_call_setup_callback);
            }
        }

        // Set Transfer summary
        pref = findPreference("transfer");
        if (pref != null) {
            // The stored int is used as an index into TransferMode.values(), so it must be a valid
            // ordinal; with nothing stored, the ASK ordinal is used.
            final TransferMode mode = TransferMode.values()[AppSettings.getInstance().getInt(SettingKey.UserSelectedTransfer, TransferMode.ASK.ordinal())];
            int resId = 0;
            switch (mode) {
                case ALWAYS_ATTENDED_TRANSFER:
                    resId = R.string.always_attendant_transfer;
                    break;
                case ALWAYS_BLIND_TRANSFER:
                    resId = R.string.always_blind_transfer;
                    break;
                case ASK:
                    resId = R.string.ask_for_each_call;
                    break;
                default:
                    break;
            }

            // resId stays 0 for any mode outside the three cases, and the previous summary is then
            // kept.
            if (resId > 0) {
                pref.setSummary(resId);
            }
        }

        // Set Logging summary
        pref = findPreference("logging");
        if (pref != null) {
            // The summary reflects the engine logging flag, which defaults to off.
            if (AppSettings.getInstance().getBoolean(SettingKey.EngineLoggingEnabled, false)) {
                pref.setSummary(R.string.distribution_groups_switch_on);
            } else {
                pref.setSummary(R.string.distribution_groups_switch_off);
            }
        }
    }

    @Override
    public void onUserConfigUpdateStarted() {
        // Ignore
    }

    @Override
    public void onUserConfigUpdated() {
        // The refresh is posted through runOnMainThread, so the preference changes happen on the
        // main thread whatever thread delivers the update.
        EvrizoApplication.runOnMainThread(() -> refreshAllSummaries());
    }

    @Override
    public void onHttpError(int i, Throwable exception) {
        // Ignore
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(R.xml.settings_preferences_with_voip, rootKey);

        // Must be set here before any refresh, since applyExternalLinks reads screen without a
        // null check.
        screen = (PreferenceScreen) findPreference("preferences");

        Preference pref = findPreference(SettingKey.DarkMode.name());
        if (pref != null) {
            // Tapping the dark mode entry opens the chooser dialog instead of the default
            // preference action.
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showDarkModeDialog();
                    return true;
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dismiss the voip alert
        EvrizoAlertsManager.getInstance().dismiss("voip");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View table = super.onCreateView(inflater, container, savedInstanceState);

        // The dimension is truncated to whole pixels and applied only to the left and right edges
        // of the list.
        float padding = getResources().getDimension(R.dimen.fragment_layout_padding);
        int itemPadding = (int) padding;
        getListView().setPadding(itemPadding, 0, itemPadding, 0);
        getListView().setVerticalScrollBarEnabled(false);

        // Removing the item animator keeps entries from animating as visibility toggles during
        // refreshes.
        setDivider(null);
        getListView().setItemAnimator(null);

        return table;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with addListener in onResume, so the fragment is registered only while resumed.
        UserConfigManager.getInstance().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        UserConfigManager.getInstance().addListener(this);
        // The refresh runs before openVoipSettingsIfRequested so the VoIP entry's visibility is
        // current when deciding whether to click it.
        refreshAllSummaries();
        openVoipSettingsIfRequested();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Settings listening is paired with onStart and onStop, so it is active only while the
        // fragment is started.
        AppSettings.getInstance().startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        AppSettings.getInstance().stopListening();
    }

    /**
     * Static and holding only a weak reference, so queued replies do not keep the fragment alive;
     * the main looper makes handleMessage run on the UI thread.
     */
    private static class SettingsHandler extends Handler {
        private final WeakReference<VoipSettingsFragment> fragmentRef;

        SettingsHandler(VoipSettingsFragment context) {
            super(Looper.getMainLooper());
            this.fragmentRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message message) {
            VoipSettingsFragment context = this.fragmentRef.get();
            // Replies that arrive after the fragment is detached or collected are dropped.
            if (context != null && context.isAdded()) {
                // One or more links were loaded successfully
                if (message.what == 1000) {
                    // A null payload reaches applyExternalLinks as null, which selects the
                    // fallback links.
                    ExternalLinksIds links = (ExternalLinksIds) message.obj;
                    context.applyExternalLinks(links);
                }

                // A specific link was loaded successfully
                if (message.what == 1001) {
                    ExternalLink link = (ExternalLink) message.obj;
                    if (link != null) {
                        context.openUrl(link.getUrl());
                    }
                }
            }
        }
    }
}
