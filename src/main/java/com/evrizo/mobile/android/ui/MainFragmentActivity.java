/*
 * Runs the app's main screen, a sliding-menu activity with a left menu of sections and a right
 * presence panel. Picking a menu item swaps a root fragment into the content area. Chat, detail
 * and settings screens are pushed on the back stack under the root's tag, so back navigation and
 * popToRoot can unwind to that root. Incoming intents are routed to screens, calls or
 * configuration changes; these include deep links, tel: numbers, notification taps, shares and
 * VoIP call launches. Call-engine, connectivity and config-update callbacks drive the handle
 * buttons, menu items, alerts and listener registration, and onDestroy releases the listeners and
 * any device unlock.
 */
package com.evrizo.mobile.android.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.call.ui.UiUtils;
import app.call.ui.ConfigUpdateHelper;

import app.cache.FileCacheManager;

import app.chat.settings.ChatSettingsFragment;
import app.chat.settings.BelrazoHelper;

import com.google.android.material.snackbar.Snackbar;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.notification.NotificationHelper;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.CallLifecycleListener;
import com.evrizo.engine.sdk.CallStateListener;
import com.evrizo.engine.sdk.Engine;
import com.evrizo.engine.sdk.EngineListener;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.mobile.android.ActivityStateTracker;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.CallsManager;
import com.evrizo.mobile.android.ContactsManager;
import com.evrizo.mobile.android.TransferManager2;
import com.evrizo.mobile.android.NotificationHandler;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.SessionCredentials;
import com.evrizo.mobile.android.PersonalPresenceManager;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.UserConfigManager;
import com.evrizo.mobile.android.VoipCallsController;
import com.evrizo.mobile.android.conference.Participant;
import com.evrizo.mobile.android.groups.DistributionGroup;
import com.evrizo.mobile.android.belrazo.MeetActivity;
import com.evrizo.mobile.android.belrazo.SearchChatActivity;
import com.evrizo.mobile.android.providers.CommunicationHistoryProvider;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.rx.services.contacts.model.CombinedContactInfo;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;
import com.evrizo.mobile.android.rx.services.events.model.EventParticipant;
import com.evrizo.mobile.android.sync.SyncHelperApi5;
import com.evrizo.mobile.android.ui.fragments.SettingsDetailFragment;

import common.KeyboardHeightObserver;

import contacts.ContactCombiner;
import contacts.ContactInfoManager;
import contacts.ContactsManager2;

import contactsync.ContactSyncSettings;
import contactsync.PrivateContact;

import ezvcard.util.org.apache.commons.codec.binary.Base64;

import app.history.sync.CallLogRepository;

import imaging.BitmapUtils;

import app.voip.ui.DialerDialogFragment;
import app.voip.ui.VoipDialogFragment;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import listeners.ConnectionListener2;

import logging.Logger;

import model.ContactEntry;

import app.permission.PhonePermissionHelper;
import app.permission.PermissionCallback;
import app.permission.PermissionsHandler;

import app.diversion.ui.AboutFragment;
import app.diversion.ui.ActionBarDialogFragment;
import app.diversion.ui.AddLocalContactFragment;
import app.diversion.ui.AgentsFragment;
import app.diversion.ui.CallRecordingsFragment;
import app.calllog.CallLogItem;
import app.diversion.ui.CallHistoryFragment;
import app.diversion.ui.CallRecordingFragment;
import app.diversion.ui.ConferenceDetailsFragment;
import app.diversion.ui.ConferenceListFragment;
import app.diversion.ui.MeetNowDialogFragment;
import app.diversion.ui.ContactDetailsFragment;
import screens.ContactsFragment;
import app.diversion.ui.ChatListFragment;
import app.diversion.ui.EventListFragment;
import app.diversion.ui.MeetNowDialogFragment2;
import app.diversion.ui.ExternalNumberDetailsFragment;
import app.diversion.ui.GroupsFragment;
import app.diversion.ui.ChatFragment2;
import app.diversion.ui.MainMenuFragment;
import app.diversion.ui.PresenceFragment;
import screens.PresenceListener;
import app.diversion.ui.ProfileViewFragment;
import app.diversion.ui.RoomsDetailsFragment;
import app.diversion.ui.RoomsFragment;
import app.diversion.ui.SchedulePresenceFragment;
import app.diversion.ui.VoipSettingsFragment;
import app.diversion.ui.WebViewFragment;

import io.reactivex.Observer;


import app.voip.VoipEngineManager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Hosts fragments for contacts, chats, groups, call history, conferences, rooms and settings, and
 * receives their callbacks through the listener interfaces it implements. Each callback turns a
 * selection into a fragment shown with showFragment, a dialog fragment, or an activity launch.
 * Several of them also set the action bar title first.
 */
public class MainFragmentActivity extends SlidingFragmentActivity implements DialogInterface.OnClickListener,
        ChatListFragment.SessionListener, ContactsFragment.Callbacks, FragmentManager.OnBackStackChangedListener, CallHistoryFragment.CallHistoryListener,
        GroupsFragment.GroupSelectionListener, MainMenuFragment.Callbacks, ConnectionListener2, SlidingMenu.OnCloseListener,
        SlidingMenu.OnOpenedListener, SlidingMenu.OnOpenListener, PresenceListener,
        AudioManager.OnAudioFocusChangeListener, ConferenceListFragment.ConferenceSelectedListener, RoomsFragment.Callbacks, RoomsFragment.ConferenceCallback,
        VoipDialogFragment.DialogHostListener, PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
    /**
     * Screen fragments are cached in weak references by getFragmentRef. When the field is null or
     * its referent has been collected, the next request for that menu item builds a fresh
     * instance. While a fragment is added, the FragmentManager keeps it reachable.
     */
    private WeakReference<Fragment> conversationsFragmentRef;
    private WeakReference<Fragment> dialerFragmentRef;
    private WeakReference<Fragment> callHistoryFragmentRef;
    private WeakReference<Fragment> voicemailFragmentRef;
    private WeakReference<Fragment> groupsFragmentRef;
    private WeakReference<Fragment> conferenceListFragmentRef;
    private WeakReference<Fragment> eventListFragmentRef;
    private WeakReference<Fragment> schedulePresenceFragmentRef;
    private WeakReference<Fragment> voipSettingsFragmentRef;
    private WeakReference<Fragment> aboutFragmentRef;
    private WeakReference<Fragment> roomsFragmentRef;
    private WeakReference<Fragment> callRecordingFragmentRef;
    /**
     * The five web link references back menu items 20 to 24. Each holds a WebViewFragment whose
     * URL was taken from the matching menu item when the fragment was built.
     */
    private WeakReference<Fragment> webLinkFragmentRef1;
    private WeakReference<Fragment> webLinkFragmentRef2;
    private WeakReference<Fragment> webLinkFragmentRef3;
    private WeakReference<Fragment> webLinkFragmentRef4;
    private WeakReference<Fragment> webLinkFragmentRef5;
    /**
     * Set only once, by showRootFragment, to the fragment of the default menu item. popToRoot,
     * onKeyUp and onUserConfigUpdated compare it by class name with the fragment in the container
     * to decide whether the user is on the root screen.
     */
    private Fragment rootFragment;
    /**
     * Written by addChatFragment, and by the lifecycle callback when a fragment tagged "chat"
     * resumes. isChatVisible needs it to be non-null. onCreateOptionsMenu reads its arguments, and
     * the activity result callback scrolls it.
     */
    private Fragment chatFragment;
    private BelrazoHelper belrazoHelper;
    /**
     * Created in onCreate; onSlideMenuItemSelected posts the delayed close-menu message through
     * it.
     */
    private MenuHandler menuHandler;
    /**
     * Holds the simple class name of the last fragment shown without a back-stack name. Detail and
     * chat fragments use it as their back-stack entry name, which lets popToRoot pop them all by
     * that one name.
     */
    private String rootFragmentTag;
    /**
     * Menu title of the item shown last; showRootFragment and onSlideMenuItemSelected write it and
     * then pass it to the action bar.
     */
    private String currentTitle;
    /**
     * Loaded lazily by getOnboardingPrefs. Only the presence of its keys is checked, never their
     * stored values.
     */
    private SharedPreferences onboardingPrefs;
    private PhonePermissionHelper permissionHelper;
    /**
     * Holds the indefinite snackbar shown by disableVoip, so the engine listener can dismiss it
     * once VoIP signs in again.
     */
    private Snackbar voipSnackbar;
    /**
     * Both animators are created lazily by setHandleButtonsVisible once the handle views have a
     * measured width. Running forward shrinks a handle to width 0, and reverse grows it back.
     */
    ValueAnimator leftHandleAnimator;
    ValueAnimator rightHandleAnimator;
    private PresenceFragment presenceFragment;
    private WeakReference<Fragment> contactsFragmentRef;
    private final String activationHostParam;
    private final String useActivationParam;
    /**
     * Created with the activity and placed in menu_frame during onCreate. Menu item ids, titles,
     * the default item and the current selection are all read from it.
     */
    private final MainMenuFragment mainMenuFragment;
    private PresenceHandleButton presenceHandleButton;
    private VoIPStatusHandleButton voipStatusHandleButton;
    /**
     * True while unlockDevice's window flags and wake lock are in effect. clearUnlockDevice undoes
     * them only when it is set, so each undo happens at most once per unlock.
     */
    private boolean deviceUnlocked;
    private PowerManager.WakeLock wakeLock;
    private EngineListener engineListener;
    private KeyboardHeightObserver keyboardHeightObserver;
    private ConfigUpdateHelper userConfigUpdater;
    /**
     * Captured in onCreate from the launching intent. clearUnlockDevice uses it to close the
     * activity after a call that woke a locked device.
     */
    private boolean startedForVoipCall;
    private CallStateListener callStateListener;
    private CallLifecycleListener callLifecycleListener;
    /**
     * The fragment last shown as a root, with no back-stack name. disableVoip compares it with the
     * VoIP settings screen, and the chat settings dialog uses it as its target fragment.
     */
    private Fragment currentFragment;
    /**
     * Set when a deep link replaced the stored configuration. onUserConfigUpdated then refreshes
     * or unwinds to the root screen.
     */
    private boolean configurationReplaced;
    /**
     * True only while confirmDeepLink's OK handler re-runs handleDeepLink. This lets the second
     * pass apply the new settings instead of asking again.
     */
    private boolean deepLinkConfirmed;
    /**
     * The incoming-call notification permission dialog. disableVoip and onStop dismiss it if it is
     * showing.
     */
    private AlertDialog permissionDialog;
    /**
     * Registered in the constructor, because activity result launchers must be registered before
     * the activity is started. One callback handles results for all launches: onboarding, setup
     * and chat search.
     */
    private final ActivityResultLauncher<Intent> activityLauncher;
    /**
     * Guards registerFragmentLifecycleCallbacks, so addChatFragment registers the theme callbacks
     * only once for this activity.
     */
    boolean lifecycleCallbacksRegistered;
    /**
     * Switches theme and sliding-menu touch limits per fragment. Fragments tagged "chat" get the
     * chat theme, keyboard-aware limits and a keyboard observer; every other fragment gets the
     * default theme with no limits.
     */
    private final FragmentManager.FragmentLifecycleCallbacks fragmentLifecycleCallbacks;
    KeyboardHeightObserver.Listener keyboardListener;
    /**
     * Receives the outcome of the phone permission request made through getPermissionHelper for
     * the self-managed connection service.
     */
    private final PermissionCallback connectionServicePermissionCallback;

    public MainFragmentActivity() {
        activationHostParam = "activationHost";
        useActivationParam = "useActivation";
        mainMenuFragment = new MainMenuFragment();
        presenceHandleButton = null;
        voipStatusHandleButton = null;
        deviceUnlocked = false;
        wakeLock = null;
        engineListener = null;
        keyboardHeightObserver = null;
        userConfigUpdater = null;
        startedForVoipCall = false;
        callStateListener = null;
        callLifecycleListener = null;
        currentFragment = null;
        configurationReplaced = false;
        permissionDialog = null;
        // A result code of 0 whose data carries notification-permissions=false turns VoIP off. A
        // RESULT_OK result with a feed_sequence extra, while a BinderFragment chat is open,
        // scrolls that chat to the feed sequence as text.
        activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == 0 && result.getData() != null
                        && !result.getData().getBooleanExtra("notification-permissions", true)) {
                    MainFragmentActivity.this.disableVoip();
                }
                if (result.getResultCode() == RESULT_OK && result.getData() != null
                        && result.getData().hasExtra("feed_sequence") && chatFragment instanceof BinderFragment) {
                    ((BinderFragment) chatFragment).scrollToFeed(String.valueOf(result.getData().getLongExtra("feed_sequence", -1)));
                }
            }
        });
        lifecycleCallbacksRegistered = false;
        // Applying the theme on attach as well as on resume makes the theme change before the
        // fragment's views are inflated. The resume step also refreshes the title and the options
        // menu.
        fragmentLifecycleCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(FragmentManager manager, Fragment fragment, Context context) {
                super.onFragmentAttached(manager, fragment, context);
                Logger.info("MainFragmentLogs", "Attached " + fragment.getTag());
                if (TextUtils.equals("chat", fragment.getTag())) {
                    if (fragment.getContext() != null) {
                        fragment.getContext().getTheme().applyStyle(R.style.MiTeamTheme, true);
                    }
                    // Height 0 sets the bottom touch limit at 85 percent of the screen height
                    // until the keyboard observer reports a real keyboard height.
                    MainFragmentActivity.this.updateTouchMarginLimits(0);
                } else {
                    if (fragment.getContext() != null) {
                        fragment.getContext().getTheme().applyStyle(R.style.MyActionbarTheme, true);
                    }
                    MainFragmentActivity.this.removeTouchMarginLimits();
                }
            }

            @Override
            public void onFragmentResumed(FragmentManager manager, Fragment fragment) {
                super.onFragmentResumed(manager, fragment);
                Logger.info("MainFragmentLogs", "Resumed " + fragment.getTag());
                if (TextUtils.equals("chat", fragment.getTag())) {
                    MainFragmentActivity.this.chatFragment = fragment;
                    if (fragment.getContext() != null) {
                        fragment.getContext().getTheme().applyStyle(R.style.MiTeamTheme, true);
                    }
                    MainFragmentActivity.this.updateTouchMarginLimits(0);
                    // The title is resolved in the same order as in addChatFragment: the chat
                    // topic from BelrazoHelper for chatId, then the chatTitle argument, then an
                    // empty string. This keeps the title right when a chat is resumed from the
                    // back stack.
                    Bundle arguments = fragment.getArguments();
                    if (arguments != null) {
                        String title = BelrazoHelper.getInstance(EvrizoApplication.getInstance())
                                .getChatTopic(arguments.getString("chatId"));
                        if (TextUtils.isEmpty(title)) {
                            title = arguments.getString("chatTitle");
                        }
                        if (!TextUtils.isEmpty(title)) {
                            MainFragmentActivity.this.setActionBarTitle(title);
                        } else {
                            MainFragmentActivity.this.setActionBarTitle("");
                        }
                    }
                    // Rebuilds the options menu so onCreateOptionsMenu can inflate the chat menu
                    // now that chatFragment is set.
                    MainFragmentActivity.this.invalidateOptionsMenu();
                    MainFragmentActivity.this.startKeyboardObserver();
                } else {
                    if (fragment.getContext() != null) {
                        fragment.getContext().getTheme().applyStyle(R.style.MyActionbarTheme, true);
                    }
                    MainFragmentActivity.this.removeTouchMarginLimits();
                    // Leaving the chat for any other fragment detaches the keyboard listener, so
                    // keyboard changes no longer move the touch limits.
                    MainFragmentActivity.this.stopKeyboardObserver();
                }
            }
        };
        // A closed keyboard resets the limit to its default, and each new height moves it above
        // the keyboard.
        keyboardListener = new KeyboardHeightObserver.Listener() {
            @Override
            public void onKeyboardClosed() {
                MainFragmentActivity.this.updateTouchMarginLimits(0);
            }

            @Override
            public void onKeyboardHeightChanged(int height) {
                MainFragmentActivity.this.updateTouchMarginLimits(height);
            }
        };
        // On grant, the engine, if one exists, switches to the self-managed connection service. On
        // denial, the SelfManagedConnectionService setting is stored as false.
        connectionServicePermissionCallback = new PermissionCallback() {
            @Override
            public void onGranted() {
                if (EvrizoApplication.getInstance().getVoipManager().getEngine() != null) {
                    EvrizoApplication.getInstance().getVoipManager().getEngine()
                            .useSelfManagedConnectionService(true);
                }
            }

            @Override
            public void onDenied() {
                AppSettings.getInstance().setBoolean(AppSettings.SettingKey.SelfManagedConnectionService, false);
            }
        };
    }

    /**
     * Releases the full-screen call session and then overlays the first call found, active before
     * held. The overlay is shown only if that call has not ended; with no calls, only the release
     * happens.
     */
    private void showMinimizedCall() {
        EvrizoApplication.getInstance().getVoipManager().releaseCallSession();
        Call call = VoipCallsController.getInstance().getActiveCall();
        if (call == null) {
            call = VoipCallsController.getInstance().getHeldCall();
        }
        if (call != null && !VoipCallsController.getInstance().isEndedState(call)) {
            Logger.debug("MainFragmentLogs", "Active Call Name : " + call.getUniqueId());
            EvrizoApplication.getInstance().getVoipManager().showCallOverlay(call);
        }
    }

    /**
     * The dialog cannot be cancelled, so the OK button is the only way out, and pressing it
     * finishes the activity. handleIntent uses this when an image is shared while photo updates
     * are not allowed.
     */
    private void showErrorAndFinish(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainFragmentActivity.this.finish();
            }
        });
        builder.create().show();
    }

    /**
     * Shows the dialog only when this instance is not already added, so showing the same instance
     * twice does not throw.
     */
    private void showDialogFragment(DialogFragment fragment, String tag) {
        if (!fragment.isAdded()) {
            fragment.show(getSupportFragmentManager().beginTransaction(), tag);
        }
    }

    /**
     * Forwards every extra of the incoming intent to MeetActivity with action "show". The new-task
     * flag starts it as a separate task.
     */
    private void openMeet(Bundle bundle) {
        Intent intent = new Intent(this, MeetActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("action", "show");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Runs the onboarding stages in order and returns true only when it launched an activity. The
     * stages are the "shown" onboarding, then the app onboarding, then the emergency calling
     * notice. The notice is a plain dialog and returns false. For a logged-in user with "shown"
     * stored but no SHOWN_KEY, it launches AppOnBoardingActivity and returns true. onPostResume
     * calls it on every resume, so the notice reappears until OK stores its key.
     */
    private synchronized boolean showOnboardingIfNeeded() {
        if (AppSettings.getInstance().isLoggedIn()) {
            if (!getOnboardingPrefs().contains("shown")) {
                Intent intent = new Intent(this, OnboardingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activityLauncher.launch(intent);
                return true;
            }
            if (!getOnboardingPrefs().contains(AppOnBoardingActivity.SHOWN_KEY)) {
                Intent intent = new Intent(this, AppOnBoardingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activityLauncher.launch(intent);
                return true;
            }
            if (!getOnboardingPrefs().contains("emergencyMessageShown")
                    && !PermissionsHandler.getInstance().isEmergencyCallingSupported()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.no_emergency_calls_popup_title);
                builder.setMessage(R.string.no_emergency_calls_popup);
                builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainFragmentActivity.this.getOnboardingPrefs().edit()
                                .putBoolean("emergencyMessageShown", true).apply();
                    }
                });
                builder.show();
            }
        }
        return false;
    }

    /**
     * Executing pending transactions first lets a just-committed "inCall" fragment be found, so it
     * is not added twice. commitAllowingStateLoss lets this run from call callbacks after the
     * activity has saved its state.
     */
    private void showInCallFragment() {
        getSupportFragmentManager().executePendingTransactions();
        if (getSupportFragmentManager().findFragmentByTag("inCall") == null) {
            Fragment fragment = VoipDialogFragment.getInstance();
            if (!fragment.isAdded()) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(fragment, "inCall");
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Each listener is created and registered only when its field is null, so repeated VoIP
     * intents add no duplicates. The engine and call service must exist; handleIntentForVoipCall
     * checks this before calling. The in-call fragment is shown every time.
     */
    private void registerCallListeners() {
        if (callStateListener == null) {
            callStateListener = new CallStateListener() {
                @Override
                public void onCallCapabilitiesChanged(Call call) {}

                @Override
                public void onCallDurationChanged(Call call, long duration) {}

                @Override
                public void onCallQualityChanged(Call call, double quality) {}

                // Re-shows the call overlay only when the changed call is the current one, taking
                // the active call first and the held call otherwise. Changes on other calls are
                // ignored.
                @Override
                public void onCallRemotePartyChanged(Call call) {
                    Call currentCall = VoipCallsController.getInstance().getActiveCall();
                    if (currentCall == null) {
                        currentCall = VoipCallsController.getInstance().getHeldCall();
                    }
                    if (currentCall != null && TextUtils.equals(currentCall.getUniqueId(), call.getUniqueId())) {
                        EvrizoApplication.getInstance().getVoipManager().showCallOverlay(call);
                    }
                }

                @Override
                public void onCallStateChanged(Call call, Call.CallStates states) {
                    Logger.debug("MainFragmentLogs", "onCallStateChanged : " + call.getUniqueId() + " , " + states);
                    // The stream that volume keys control follows the call state: 2 while ringing
                    // and 0 once connected.
                    switch (states) {
                        case Ringing:
                            MainFragmentActivity.this.setVolumeControlStream(2);
                            break;
                        case Connected:
                            MainFragmentActivity.this.setVolumeControlStream(0);
                            // Marks the remote contact as in a call by updating the contact row
                            // under CONTACTS_URI plus the remote party id. Observers are then
                            // notified on the base URI, so list views watching all contacts
                            // refresh as well.
                            if (!TextUtils.isEmpty(call.getRemotePartyId())) {
                                ContentValues values = new ContentValues();
                                values.put("incall", Boolean.TRUE);
                                ContentResolver contentResolver = MainFragmentActivity.this.getContentResolver();
                                Uri statusUri = ContactsProvider.CONTACTS_URI;
                                contentResolver.update(Uri.withAppendedPath(statusUri, call.getRemotePartyId()),
                                        values, null, null);
                                MainFragmentActivity.this.getContentResolver().notifyChange(statusUri, null);
                            }
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onCallTransferStatusChanged(Call call, CallStateListener.TransferStatus status) {
                    Logger.debug("blindtransfer", "onCallTransferStatusChanged: " + status.name());
                }
            };
            EvrizoApplication.getInstance().getVoipManager().getEngine().getCallService()
                    .registerCallStateListener(callStateListener);
        }
        if (callLifecycleListener == null) {
            callLifecycleListener = new CallLifecycleListener() {
                @Override
                public void onCallCreated(Call call) {
                    Logger.debug("MainFragmentLogs", "onCallCreated : " + call.getUniqueId());
                }

                @Override
                public void onCallTerminated(Call call) {
                    // Reverses the "incall" flag set on connect for the ended call's contact,
                    // using the same URI pattern.
                    if (!TextUtils.isEmpty(call.getRemotePartyId())) {
                        ContentValues values = new ContentValues();
                        values.put("incall", Boolean.FALSE);
                        ContentResolver contentResolver = MainFragmentActivity.this.getContentResolver();
                        Uri statusUri = ContactsProvider.CONTACTS_URI;
                        contentResolver.update(Uri.withAppendedPath(statusUri, call.getRemotePartyId()), values,
                                null, null);
                        MainFragmentActivity.this.getContentResolver().notifyChange(statusUri, null);
                    }
                    boolean hasMoreCalls = VoipCallsController.getInstance().hasOngoingCall();
                    Logger.debug("MainFragmentLogs",
                            "onCallTerminated: " + call.getUniqueId() + ", hasMoreCalls : " + hasMoreCalls);
                    // Only when the last call ends does the volume stream go back to
                    // Integer.MIN_VALUE and the device unlock get cleared. Ending one of two calls
                    // keeps both in place.
                    if (!hasMoreCalls) {
                        MainFragmentActivity.this.setVolumeControlStream(Integer.MIN_VALUE);
                        MainFragmentActivity.this.clearUnlockDevice();
                    }
                }
            };
            EvrizoApplication.getInstance().getVoipManager().getEngine().getCallService()
                    .registerCallServiceListener(callLifecycleListener);
        }
        showInCallFragment();
    }

    /**
     * Closes the right presence menu when it is showing and opens it otherwise. Both directions
     * animate.
     */
    private void toggleSecondaryMenu() {
        if (super.getSlidingMenu().isSecondaryMenuShowing()) {
            super.getSlidingMenu().showContent(true);
        } else {
            super.getSlidingMenu().showSecondaryMenu(true);
        }
    }

    /**
     * Applies the flags and wake lock once per unlock cycle. The wake lock object is created once
     * and reused. It is acquired with a 10-second timeout, that is 10,000 ms, so it releases
     * itself even if clearUnlockDevice never runs.
     */
    private void unlockDevice() {
        if (!deviceUnlocked) {
            Logger.debug("MainFragmentLogs", "unlocking device");
            if (getWindow() != null) {
                // show when locked, dismiss keyguard, turn screen on and keep it on
                getWindow().addFlags(6815872);
                // Marked as unlocked only when a window exists, so clearUnlockDevice has nothing
                // to undo when the flags could not be set.
                deviceUnlocked = true;
            }
            PowerManager powerManager = (PowerManager) getSystemService("power");
            if (powerManager != null) {
                if (wakeLock == null) {
                    wakeLock = powerManager.newWakeLock(1, "evrizo:unlockDeviceWakeLock");
                }
                PowerManager.WakeLock lock = wakeLock;
                if (lock != null) {
                    if (!lock.isHeld()) {
                        wakeLock.acquire(TimeUnit.SECONDS.toMillis(10L));
                    }
                    Logger.debug("MainFragmentLogs", "screenWakeLock acquired : " + wakeLock.isHeld());
                }
            }
        }
    }

    /**
     * Applies only on API 31 (S) and later, with VoIP and self-managed telecom enabled, audio
     * permission granted and READ_PHONE_NUMBERS missing. If CALL_PHONE and READ_PHONE_STATE are
     * already granted, the request is made and false is returned, so onStart still runs the VoIP
     * check. If they are missing, it returns true and onStart skips that check.
     */
    private boolean checkConnectionServicePermissions() {
        boolean permissionRequested = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            VoipEngineManager voipManager = EvrizoApplication.getInstance().getVoipManager();
            if (voipManager.isVoipEnabled() && voipManager.isSelfManagedTelecomEnabled()
                    && PermissionsHandler.getInstance().hasAudioPermissions()
                    && ContextCompat.checkSelfPermission(EvrizoApplication.getInstance(),
                    "android.permission.READ_PHONE_NUMBERS") != 0) {
                boolean hasPhonePermission = PermissionsHandler.getInstance()
                        .hasAllPermissions(new String[]{"android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE"});
                Logger.debug("MainFragmentLogs",
                        "checkConnectionServicePermissions , hasPhonePermission : " + hasPhonePermission);
                if (hasPhonePermission) {
                    getPermissionHelper().requestPermission();
                } else {
                    if (PermissionsHandler.getInstance().hasAllPhonePermissions(this)) {
                        getPermissionHelper().requestPermission();
                    }
                    permissionRequested = true;
                }
            }
        }
        return permissionRequested;
    }

    /**
     * Missing audio permission turns VoIP off at once. Otherwise the notification dialog appears
     * only when notifications are not allowed and either notification-permissions_shown is stored
     * or the API is below 33. On API 33 and later, before that key exists, the onboarding
     * notification screen handles the prompt instead. Denying the dialog turns VoIP off.
     */
    private void checkVoipPermissions() {
        if (EvrizoApplication.getInstance().getVoipManager().isVoipEnabled()) {
            if (!PermissionsHandler.getInstance().hasAudioPermissions()) {
                disableVoip();
            } else if (!(!getOnboardingPrefs().contains("notification-permissions_shown")
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    && !NotificationHandler.getInstance(EvrizoApplication.getInstance()).areNotificationsAllowed()) {
                permissionDialog = PermissionsHandler.getInstance().showIncomingCallNotificationDialog(this,
                        new PermissionCallback() {
                    @Override
                    public void onGranted() {}

                    @Override
                    public void onDenied() {
                        MainFragmentActivity.this.disableVoip();
                    }
                });
            }
        }
    }

    /**
     * Undoes unlockDevice only if it was applied. If the keyguard is still locked, the activity
     * was started for a VoIP call, and no call remains, the activity finishes so the user is
     * returned to the lock screen.
     */
    private void clearUnlockDevice() {
        if (deviceUnlocked) {
            Logger.debug("MainFragmentLogs", "clear unlocking device");
            if (getWindow() != null) {
                getWindow().clearFlags(6815872);
            }
            PowerManager.WakeLock lock = wakeLock;
            if (lock != null && lock.isHeld()) {
                wakeLock.release();
            }
            deviceUnlocked = false;
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService("keyguard");
            if (keyguardManager != null) {
                Logger.debug("MainFragmentLogs", "isStartedForVoIPCall : " + startedForVoipCall
                        + " , isKeyguardLocked : " + keyguardManager.isKeyguardLocked());
                if (keyguardManager.isKeyguardLocked() && startedForVoipCall
                        && !VoipCallsController.getInstance().hasOngoingCall()) {
                    finish();
                }
            }
        }
    }

    private void removeTouchMarginLimits() {
        getSlidingMenu().removeTouchModeMarginLimits();
    }

    /**
     * Dismisses any open permission dialog, stores VoipDisabled, asks the VoIP manager for its
     * settings and refreshes the handle button. The indefinite snackbar gets its OK action only
     * when the VoIP settings screen is not the current root. Without rootView, a short toast is
     * shown instead.
     */
    private void disableVoip() {
        Dialog dialog = permissionDialog;
        if (dialog != null && dialog.isShowing()) {
            permissionDialog.dismiss();
        }
        AppSettings settings = AppSettings.getInstance();
        settings.setBoolean(AppSettings.SettingKey.VoipDisabled, true);
        EvrizoApplication.getInstance().getVoipManager().requestVoipSettings();
        updateVoipState();
        View view = findViewById(R.id.rootView);
        if (view != null) {
            WeakReference<Fragment> reference = voipSettingsFragmentRef;
            boolean showAction = reference == null || reference.get() != currentFragment;
            Snackbar snackbar = voipSnackbar = Snackbar.make(view, R.string.check_voip_settings, -2);
            if (showAction) {
                snackbar.setAction(R.string.button_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {}
                });
            }
            voipSnackbar.show();
        } else {
            Toast.makeText(this, R.string.check_voip_settings, Toast.LENGTH_SHORT).show();
        }
    }

    // Keeps the sliding menu's touch area clear of the keyboard while it is open.
    private void updateTouchMarginLimits(int keyboardHeight) {
        int screenHeight = UiUtils.getScreenHeight(this);
        int screenWidth = AppUtils.getVisibleWidth(this);
        // With a keyboard open, the limit sits 1.2 keyboard heights above the bottom; without one,
        // it sits at 85 percent of the screen. For a 2000 px screen, a 600 px keyboard gives 2000
        // - 720 = 1280, and no keyboard gives 1700. Integer division truncates both values.
        int bottomLimit = keyboardHeight > 0 ? screenHeight - keyboardHeight * 120 / 100 : screenHeight * 85 / 100;
        getSlidingMenu().setTouchModeMarginLimits(0, 0, screenWidth, bottomLimit);
    }

    /**
     * The "onboarding_prefs" file is opened once and then reused. Its keys record which onboarding
     * steps and notices have already been shown.
     */
    private SharedPreferences getOnboardingPrefs() {
        if (onboardingPrefs == null) {
            onboardingPrefs = getSharedPreferences("onboarding_prefs", Context.MODE_PRIVATE);
        }
        return onboardingPrefs;
    }

    /**
     * Built on first use with the activity result registry and the connection service callback,
     * and then reused for later requests.
     */
    private PhonePermissionHelper getPermissionHelper() {
        if (permissionHelper == null) {
            permissionHelper = new PhonePermissionHelper(getActivityResultRegistry(), this,
                    connectionServicePermissionCallback, true, true);
        }
        return permissionHelper;
    }

    /**
     * Routes one intent in several independent passes. The passes cover the data URI (deep link or
     * tel:), the action (VoIP call, mid-call, transfer or meet), the ntype notification code,
     * share actions and voicemail links. Most passes can act on the same intent; a "transfer"
     * action returns early and skips the rest.
     */
    private void handleIntent(Intent intent) {
        if (intent.getData() != null) {
            // Data containing "dummyuri" skips deep link handling. The tel: check below still runs
            // on it.
            if (!intent.getData().toString().contains("dummyuri")) {
                String uriString = intent.getData().toString();
                if (uriString.contains("evrizo://")) {
                    handleDeepLink(uriString);
                }
            }
            if ("tel".equals(intent.getScheme())) {
                // Takes the text after the first colon and URL-decodes it; for example
                // "tel:555%20123" gives "555 123". In direct call setup the call is placed and the
                // activity finishes, but only when the CALL_PHONE permission is granted. Any other
                // setup hands the number to CallbackCallActivity.
                String encodedNumber = intent.getDataString().split(":")[1];
                try {
                    String number = URLDecoder.decode(encodedNumber, StandardCharsets.UTF_8.toString());
                    if (AppSettings.getInstance().getString(AppSettings.SettingKey.CallSetup, "direct").equals("direct")) {
                        if (ContextCompat.checkSelfPermission(this, "android.permission.CALL_PHONE") == 0) {
                            startActivity(new Intent("android.intent.action.CALL", Uri.fromParts("tel", number, null)));
                            finish();
                        }
                    } else {
                        Intent callbackIntent = new Intent(this, CallbackCallActivity.class);
                        callbackIntent.putExtra("number", number);
                        startActivity(callbackIntent);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        int notificationType = intent.getIntExtra("ntype", -1);
        // VoIP call intents, marked by the voipcall action or ntype 10, go to
        // handleIntentForVoipCall only when the engine exists. A mid-call action shows the in-call
        // screen if a call is still ongoing. A "transfer" action selects menu item 0 and stops all
        // further handling.
        if (!"com.evrizo.mobile.android.voipcall".equals(intent.getAction()) && notificationType != 10) {
            if ("com.evrizo.mobile.android.midcall".equals(intent.getAction())) {
                if (VoipCallsController.getInstance().hasOngoingCall()) {
                    showInCallFragment();
                }
            } else {
                if ("transfer".equals(intent.getAction())) {
                    onSlideMenuItemSelected(0, null);
                    mainMenuFragment.setSelectedItem(0);
                    return;
                }
                if ("show".equals(intent.getAction())) {
                    openMeet(intent.getExtras());
                }
            }
        } else if (EvrizoApplication.getInstance().getVoipManager().getEngine() != null) {
            Logger.debug("MainFragmentLogs", "handleIntentForVoipCall from handleIntent");
            handleIntentForVoipCall(intent);
        }
        // An ntype of 1 is handled in a posted runnable, so the chat list (item 2) is in place
        // before the session lookup opens a chat on top of it.
        if (notificationType == 1) {
            EvrizoApplication.post(new Runnable() {
                @Override
                public void run() {
                    if (intent.hasExtra("session")) {
                        MainFragmentActivity.this.onSlideMenuItemSelected(2, null);
                        MainFragmentActivity.this.mainMenuFragment.setSelectedItem(2);
                        // Finds the IM session whose localCpt equals the session extra, then opens
                        // a chat with that row's cid and dispName. The extra is removed from the
                        // activity's current intent so a later pass does not reopen the chat.
                        Cursor cursor = MainFragmentActivity.this.getContentResolver()
                                .query(ContactsProvider.IM_SESSIONS_URI, null, "localCpt = ?",
                                new String[]{intent.getStringExtra("session")}, null);
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            int idIndex = cursor.getColumnIndex("cid");
                            int nameIndex = cursor.getColumnIndex("dispName");
                            String id = cursor.getString(idIndex);
                            String displayName = cursor.getString(nameIndex);
                            Bundle bundle = new Bundle();
                            bundle.putString("id", id);
                            bundle.putString("displayname", displayName);
                            MainFragmentActivity.this.onOpenChat(bundle);
                        }
                        cursor.close();
                        MainFragmentActivity.this.getIntent().removeExtra("session");
                    }
                }
            });
        } else if (notificationType == 3) {
            // ntype 3 opens the presence panel, 6 selects item 1, 7 selects item 4, and 8 selects
            // item 12. Each of these also cancels the notification with the same number.
            getSlidingMenu().showSecondaryMenu();
            NotificationHandler.getInstance(this).cancelNotification(3);
        } else if (notificationType == 6) {
            onSlideMenuItemSelected(1, null);
            NotificationHandler.getInstance(this).cancelNotification(6);
        } else if (notificationType == 7) {
            onSlideMenuItemSelected(4, null);
            NotificationHandler.getInstance(this).cancelNotification(7);
            mainMenuFragment.setSelectedItem(4);
        } else if (notificationType == 8) {
            onSlideMenuItemSelected(12, null);
            NotificationHandler.getInstance(this).cancelNotification(8);
            mainMenuFragment.setSelectedItem(12);
        } else if (intent.hasExtra("opentab")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainFragmentActivity activity = MainFragmentActivity.this;
                    activity.onSlideMenuItemSelected(activity.mainMenuFragment.getDefaultItemId(), null);
                }
            });
        } else {
            super.onNewIntent(intent);
        }
        // A shared vCard stream is resolved to a path: file: and content: URIs are kept whole, and
        // any other URI uses its third path segment. A PrivateContact is built from that path, and
        // the add-contact dialog opens with its lookup key and URI.
        if ("android.intent.action.SEND".equals(intent.getAction())) {
            if (intent.getType().equals("text/x-vcard")) {
                Uri streamUri = (Uri) intent.getExtras().getParcelable("android.intent.extra.STREAM");
                String streamString = streamUri.toString();
                String path = !streamString.startsWith("file:") && !streamString.startsWith("content:")
                        ? streamUri.getPathSegments().get(2) : streamString;
                PrivateContact privateContact = new PrivateContact(getApplicationContext(), path, streamUri);
                showAddPrivateContact(privateContact.lookupKey, privateContact.lookupUri);
            } else if (intent.getType().contains("image")) {
                // Shared images require the FeatureUpdateUserPhoto setting; without it, an error
                // dialog finishes the activity. With the setting, the profile view opens once
                // storage permission is present; if it is missing, that permission is requested
                // instead.
                if (!AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureUpdateUserPhoto, false)) {
                    showErrorAndFinish(getString(R.string.error_403));
                } else if (intent.getExtras().containsKey("android.intent.extra.STREAM")) {
                    Uri imageUri = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
                    if (PermissionsHandler.getInstance().hasStoragePermission()) {
                        showProfileView(imageUri);
                    } else {
                        PermissionsHandler.getInstance().requestStoragePermission(this);
                    }
                }
            }
        }
        // Reads the activity's current intent, not the parameter, which is why onNewIntent calls
        // setIntent first. The voicemail item is selected after a 50 ms pause on a background
        // thread. A fragment that is not yet added gets the link as arguments, and an added one is
        // switched to the "inbox" filter.
        Uri data = getIntent().getData();
        if (data != null && data.isHierarchical()
                && (data.getPath().equals("/m/i.do") || data.getPath().equals("/mob/inbox.do"))) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException e) {}
                    MainFragmentActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainFragmentActivity.this.onSlideMenuItemSelected(12, null);
                            NotificationHandler.getInstance(MainFragmentActivity.this).cancelNotification(8);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("voicemail", true);
                            bundle.putParcelable("uri", data);
                            if (!MainFragmentActivity.this.voicemailFragmentRef.get().isAdded()) {
                                MainFragmentActivity.this.voicemailFragmentRef.get().setArguments(bundle);
                            } else {
                                ((CallHistoryFragment) MainFragmentActivity.this.voicemailFragmentRef.get())
                                        .setFilter("inbox");
                            }
                            MainFragmentActivity.this.mainMenuFragment.setSelectedItem(12);
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Looks up the call named by the callId extra. For a call that has not ended, it wakes the
     * device and attaches the call listeners, which also shows the in-call screen. Unknown or
     * ended calls are ignored.
     */
    private void handleIntentForVoipCall(Intent intent) {
        Engine engine = EvrizoApplication.getInstance().getVoipManager().getEngine();
        if (engine != null && engine.getCallService() != null) {
            String callId = intent.getStringExtra("callId");
            Call call = engine.getCallService().getCall(callId);
            if (call != null) {
                Logger.debug("MainFragmentLogs", "handleIntentForVoipCall : " + call.getCallState());
                if (!VoipCallsController.getInstance().isEndedState(call)) {
                    unlockDevice();
                    registerCallListeners();
                }
            }
        }
    }

    /**
     * Cancel closes the dialog and leaves the settings unchanged. OK re-runs handleDeepLink with
     * deepLinkConfirmed set, then clears the flag, so only this confirmed pass replaces the
     * configuration.
     */
    private void confirmDeepLink(String link) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.deep_link_replace_settings)
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deepLinkConfirmed = true;
                        MainFragmentActivity.this.handleDeepLink(link);
                        deepLinkConfirmed = false;
                    }
                }).show();
    }

    private void handleDeepLink(String link) {
        if (link.startsWith("evrizo://")) {
            String[] parts = link.split("://");
            if (Base64.isBase64(parts[1])) {
                String decoded;
                try {
                    decoded = new String(Base64.decodeBase64(parts[1]));
                } catch (Exception e) {
                    e.printStackTrace();
                    decoded = null;
                }
                // Credentials that differ from the stored ones first need confirmation. Once
                // confirmed, the settings are cleared and only the non-empty new fields are
                // written. The VoIP engine is logged out, and the contact, file and request
                // caches, sync accounts and the BelrazoHelper link are wiped. Equal or unparsable
                // credentials skip all of this, but the mobile config is still refreshed.
                if (!link.contains("dummyuri")) {
                    SessionCredentials newData = AppSettings.getInstance().parseCredentials(decoded);
                    SessionCredentials currentData = new SessionCredentials(AppSettings.getInstance());
                    if (newData != null && !newData.equals(currentData)) {
                        if (!deepLinkConfirmed) {
                            confirmDeepLink(link);
                            return;
                        }
                        configurationReplaced = true;
                        AppSettings.getInstance().clearAll();
                        if (!TextUtils.isEmpty(newData.getTicket())) {
                            AppSettings.getInstance().setString(AppSettings.SettingKey.Ticket, newData.getTicket());
                        }
                        if (!TextUtils.isEmpty(newData.getServerAddress())) {
                            AppSettings.getInstance()
                                    .setString(AppSettings.SettingKey.ServerAddress, newData.getServerAddress());
                        }
                        if (!TextUtils.isEmpty(newData.getUserId())) {
                            AppSettings.getInstance().setString(AppSettings.SettingKey.ticket_bound_to_device,
                                    newData.getUserId());
                        }
                        EvrizoApplication.getInstance().getVoipManager().clearActivationInfo();
                        if (EvrizoApplication.getInstance().getVoipManager().getEngine().isLoggedIn()) {
                            EvrizoApplication.getInstance().getVoipManager().getEngine().logout();
                        }
                        // If VoIP was disabled under the old credentials, it stays disabled after
                        // the replacement, because clearAll would otherwise drop that setting.
                        if (!currentData.isVoipEnabled()) {
                            AppSettings.getInstance().setBoolean(AppSettings.SettingKey.VoipDisabled, true);
                        }
                        AppSettings.getInstance().save();
                        ContactsManager2.getInstance(EvrizoApplication.getInstance()).invalidateCache(null, true);
                        ContactSyncSettings.Companion.setSyncMode(AppSettings.ContactSyncMode.CONTACT_SYNC_OFF);
                        new SyncHelperApi5().removeSyncAccounts(EvrizoApplication.getInstance());
                        FileCacheManager.getInstance(EvrizoApplication.getInstance()).clear();
                        EvrizoApplication.getInstance().getServiceHub().getRequestQueue().getCache().clear();
                        BelrazoHelper.getInstance(EvrizoApplication.getInstance()).unlinkBelrazo();
                    }
                    // onCreate creates userConfigUpdater before calling handleIntent, so this
                    // refresh has an updater to call when a deep link arrives at launch.
                    userConfigUpdater.refreshMobileConfig();
                }
            } else {
                Uri uri = Uri.parse(link);
                if (uri.getBooleanQueryParameter("useActivation", getResources().getBoolean(R.bool.useActivation))
                        || uri.toString().contains("://useActivation")) {
                    if (parts[1].startsWith("false")) {
                        Intent intent = new Intent(this, NotConfiguredActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                        finish();
                        return;
                    }
                    Intent intent = new Intent(this, GettingStartedActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    if (!TextUtils.isEmpty(uri.getQueryParameter("activationHost"))) {
                        intent.putExtra("host", uri.getQueryParameter("activationHost"));
                    }
                    startActivity(intent);
                    finish();
                }
                // This check runs even after the useActivation branch has started an activity.
                // NotConfiguredActivity opens only when text follows "activationHost="; the
                // activity finishes in either case.
                if (link.contains("://activationHost")) {
                    if (link.split("activationHost=").length > 1) {
                        Intent intent = new Intent(this, NotConfiguredActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                    }
                    finish();
                }
            }
        }
    }

    // Returns the cached fragment for a slide menu item, creating it when needed.
    private WeakReference<Fragment> getFragmentRef(int itemId, Bundle bundle) {
        // Most items reuse a live cached fragment. Item 5 always builds a new
        // VoipSettingsFragment, so arguments passed in are applied every time. Ids without a case,
        // such as 7 or 9, return null, and so do web items 20 to 24 when the menu has no such
        // item. Callers must handle that null.
        switch (itemId) {
            case 0:
                {
                    WeakReference<Fragment> reference = contactsFragmentRef;
                    if (reference == null || reference.get() == null) {
                        contactsFragmentRef = new WeakReference<>(new ContactsFragment());
                    }
                    return contactsFragmentRef;
                }
            case 1:
                {
                    WeakReference<Fragment> reference = groupsFragmentRef;
                    if (reference == null || reference.get() == null) {
                        groupsFragmentRef = new WeakReference<>(GroupsFragment.newInstance());
                    }
                    return groupsFragmentRef;
                }
            case 2:
                {
                    WeakReference<Fragment> reference = conversationsFragmentRef;
                    if (reference == null || reference.get() == null) {
                        conversationsFragmentRef = new WeakReference<>(new ChatListFragment());
                    }
                    return conversationsFragmentRef;
                }
            case 3:
                {
                    WeakReference<Fragment> reference = dialerFragmentRef;
                    if (reference == null || reference.get() == null) {
                        // The dialer gets isFromLeftMenu=true only when it is created; a cached
                        // instance keeps the arguments it was given then.
                        dialerFragmentRef = new WeakReference<>(new DialerDialogFragment());
                        Bundle arguments = new Bundle();
                        arguments.putBoolean("isFromLeftMenu", true);
                        dialerFragmentRef.get().setArguments(arguments);
                    }
                    return dialerFragmentRef;
                }
            case 4:
                {
                    WeakReference<Fragment> reference = callHistoryFragmentRef;
                    if (reference == null || reference.get() == null) {
                        // Items 4 and 12 both use CallHistoryFragment, told apart by the
                        // "voicemail" argument. Because both share the same simple class name,
                        // showFragment gives them the same tag.
                        callHistoryFragmentRef = new WeakReference<>(new CallHistoryFragment());
                        Bundle arguments = new Bundle();
                        arguments.putBoolean("voicemail", false);
                        callHistoryFragmentRef.get().setArguments(arguments);
                    }
                    return callHistoryFragmentRef;
                }
            case 5:
                {
                    WeakReference<Fragment> reference = voipSettingsFragmentRef =
                            new WeakReference<>(new VoipSettingsFragment());
                    if (bundle != null) {
                        reference.get().setArguments(bundle);
                    }
                    return voipSettingsFragmentRef;
                }
            case 6:
                {
                    WeakReference<Fragment> reference = aboutFragmentRef;
                    if (reference == null || reference.get() == null) {
                        aboutFragmentRef = new WeakReference<>(new AboutFragment());
                    }
                    return aboutFragmentRef;
                }
            case 8:
                {
                    WeakReference<Fragment> reference = schedulePresenceFragmentRef;
                    if (reference == null || reference.get() == null) {
                        schedulePresenceFragmentRef = new WeakReference<>(new SchedulePresenceFragment());
                    }
                    return schedulePresenceFragmentRef;
                }
            case 10:
                {
                    // With FeatureConferenceEnhanced on, item 10 shows the event list; otherwise
                    // it shows the conference list. Each kind is cached in its own field, so
                    // changing the flag switches lists on the next selection.
                    if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureConferenceEnhanced, false)) {
                        WeakReference<Fragment> reference = eventListFragmentRef;
                        if (reference == null || reference.get() == null) {
                            eventListFragmentRef = new WeakReference<>(new EventListFragment());
                        }
                        return eventListFragmentRef;
                    }
                    WeakReference<Fragment> reference = conferenceListFragmentRef;
                    if (reference == null || reference.get() == null) {
                        conferenceListFragmentRef = new WeakReference<>(new ConferenceListFragment());
                    }
                    return conferenceListFragmentRef;
                }
            case 11:
                {
                    WeakReference<Fragment> reference = roomsFragmentRef;
                    if (reference == null || reference.get() == null) {
                        roomsFragmentRef = new WeakReference<>(new RoomsFragment());
                    }
                    return roomsFragmentRef;
                }
            case 12:
                {
                    WeakReference<Fragment> reference = voicemailFragmentRef;
                    if (reference == null || reference.get() == null) {
                        voicemailFragmentRef = new WeakReference<>(new CallHistoryFragment());
                        Bundle arguments = new Bundle();
                        arguments.putBoolean("voicemail", true);
                        voicemailFragmentRef.get().setArguments(arguments);
                    }
                    return voicemailFragmentRef;
                }
            case 13:
                {
                    WeakReference<Fragment> reference = callRecordingFragmentRef;
                    if (reference == null || reference.get() == null) {
                        // The FeatureCTIV5 flag is read only when a new fragment is built; a live
                        // cached fragment keeps its type even if the flag changes.
                        if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureCTIV5, false)) {
                            callRecordingFragmentRef = new WeakReference<>(new CallRecordingFragment());
                        } else {
                            callRecordingFragmentRef = new WeakReference<>(new CallRecordingsFragment());
                        }
                    }
                    return callRecordingFragmentRef;
                }
            case 20:
                {
                    SlideMenuItem item = mainMenuFragment.findItem(20);
                    if (item != null) {
                        WeakReference<Fragment> reference = webLinkFragmentRef1;
                        if (reference == null || reference.get() == null) {
                            // The URL comes from the menu item when the fragment is built; a later
                            // URL change applies only after the cached fragment has been
                            // collected.
                            Fragment fragment = new WebViewFragment();
                            Bundle arguments = new Bundle();
                            arguments.putString(WebViewFragment.ARG_URL, item.getWebViewURL());
                            fragment.setArguments(arguments);
                            webLinkFragmentRef1 = new WeakReference<>(fragment);
                        }
                        return webLinkFragmentRef1;
                    }
                    break;
                }
            case 21:
                {
                    SlideMenuItem item = mainMenuFragment.findItem(21);
                    if (item != null) {
                        WeakReference<Fragment> reference = webLinkFragmentRef2;
                        if (reference == null || reference.get() == null) {
                            Fragment fragment = new WebViewFragment();
                            Bundle arguments = new Bundle();
                            arguments.putString(WebViewFragment.ARG_URL, item.getWebViewURL());
                            fragment.setArguments(arguments);
                            webLinkFragmentRef2 = new WeakReference<>(fragment);
                        }
                        return webLinkFragmentRef2;
                    }
                    break;
                }
            case 22:
                {
                    SlideMenuItem item = mainMenuFragment.findItem(22);
                    if (item != null) {
                        WeakReference<Fragment> reference = webLinkFragmentRef3;
                        if (reference == null || reference.get() == null) {
                            Fragment fragment = new WebViewFragment();
                            Bundle arguments = new Bundle();
                            arguments.putString(WebViewFragment.ARG_URL, item.getWebViewURL());
                            fragment.setArguments(arguments);
                            webLinkFragmentRef3 = new WeakReference<>(fragment);
                        }
                        return webLinkFragmentRef3;
                    }
                    break;
                }
            case 23:
                {
                    SlideMenuItem item = mainMenuFragment.findItem(23);
                    if (item != null) {
                        WeakReference<Fragment> reference = webLinkFragmentRef4;
                        if (reference == null || reference.get() == null) {
                            Fragment fragment = new WebViewFragment();
                            Bundle arguments = new Bundle();
                            arguments.putString(WebViewFragment.ARG_URL, item.getWebViewURL());
                            fragment.setArguments(arguments);
                            webLinkFragmentRef4 = new WeakReference<>(fragment);
                        }
                        return webLinkFragmentRef4;
                    }
                    break;
                }
            case 24:
                {
                    SlideMenuItem item = mainMenuFragment.findItem(24);
                    if (item != null) {
                        WeakReference<Fragment> reference = webLinkFragmentRef5;
                        if (reference == null || reference.get() == null) {
                            Fragment fragment = new WebViewFragment();
                            Bundle arguments = new Bundle();
                            arguments.putString(WebViewFragment.ARG_URL, item.getWebViewURL());
                            fragment.setArguments(arguments);
                            webLinkFragmentRef5 = new WeakReference<>(fragment);
                        }
                        return webLinkFragmentRef5;
                    }
                    break;
                }
            default:
                break;
        }
        return null;
    }

    /**
     * When the activity was started for a VoIP call, initialization is posted 2000 ms later on the
     * application's handler; otherwise it runs at once.
     */
    private void initializeBelrazo() {
        if (isStartedForVoipCall()) {
            EvrizoApplication.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainFragmentActivity.this.belrazoHelper
                            .initialize(MainFragmentActivity.this.getApplicationContext());
                }
            }, 2000);
        } else {
            belrazoHelper.initialize(getApplicationContext());
        }
    }

    /**
     * Requires both a visible fragment tagged "chat" and a non-null chatFragment, because
     * onCreateOptionsMenu reads chatFragment's arguments whenever this returns true.
     */
    private boolean isChatVisible() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("chat");
        return fragment != null && fragment.isVisible() && chatFragment != null;
    }

    /**
     * Scans the back-stack entries by name from the bottom. showFragment uses it to pop back to an
     * existing entry rather than stacking a duplicate.
     */
    private boolean isInBackStack(String name) {
        for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
            if (name.equals(getSupportFragmentManager().getBackStackEntryAt(i).getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for a voipcall action whose callId matches a known call, or for any intent with ntype
     * 10. A voipcall action with an unknown callId and no ntype gives false.
     */
    private boolean isStartedForVoipCall() {
        Intent intent = getIntent();
        boolean result = false;
        if (intent != null) {
            String callId;
            boolean hasVoipCall;
            if (intent.getAction() != null && "com.evrizo.mobile.android.voipcall".equals(intent.getAction())
                    && !TextUtils.isEmpty(callId = intent.getStringExtra("callId"))
                    && VoipCallsController.getInstance().getCallById(callId) != null) {
                hasVoipCall = true;
            } else {
                hasVoipCall = false;
            }
            if (!hasVoipCall) {
                if (intent.getIntExtra("ntype", -1) == 10) {
                    result = true;
                }
            } else {
                result = hasVoipCall;
            }
        }
        return result;
    }

    /**
     * Runs only until rootFragment is set, picking the default menu item's fragment. It is shown
     * only if no fragment with its simple-name tag is already added, and only while nothing or the
     * default item is selected. This stops a resume from replacing a section the user chose.
     */
    private void showRootFragment() {
        if (rootFragment == null) {
            if (mainMenuFragment.hasDefaultItem()) {
                int defaultItemId = mainMenuFragment.getDefaultItemId();
                if (defaultItemId != -1) {
                    rootFragment = getFragmentRef(defaultItemId, null).get();
                }
            }
            if (rootFragment != null) {
                boolean added = false;
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (TextUtils.equals(fragment.getTag(), rootFragment.getClass().getSimpleName())) {
                        added = fragment.isAdded();
                        break;
                    }
                }
                if (!added && (mainMenuFragment.getSelectedItemId() == -1
                        || mainMenuFragment.getSelectedItemId() == mainMenuFragment.getDefaultItemId())) {
                    Fragment fragment = rootFragment;
                    showFragment(fragment, fragment.getClass().getSimpleName(), false, null);
                    MainMenuFragment menu = mainMenuFragment;
                    setActionBarTitle(currentTitle = menu.getItemTitle(menu.getDefaultItemId()));
                }
            }
        }
    }

    /**
     * Item 10 is evaluated before item 11, so enabling collaboration hides item 10 even when
     * conference flags are on. For example, FeatureConference=true with FeatureCollaboration=true
     * ends with item 10 hidden and item 11 shown. Groups default to shown, and item 13 appears
     * when either recording flag is on.
     */
    private void updateMenuItems() {
        if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureSchedulePresence, false)) {
            mainMenuFragment.showItem(8);
        } else {
            mainMenuFragment.hideItem(8);
        }
        if (!AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureConference, false)
                && !AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureConferenceEnhanced, false)) {
            mainMenuFragment.hideItem(10);
        } else {
            mainMenuFragment.showItem(10);
        }
        if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureCollaboration, false)) {
            mainMenuFragment.hideItem(10);
            mainMenuFragment.showItem(11);
        } else {
            mainMenuFragment.hideItem(11);
        }
        if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureGroups, true)) {
            mainMenuFragment.showItem(1);
        } else {
            mainMenuFragment.hideItem(1);
        }
        if (!AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureCallRecordingControl, false)
                && !AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureCTIV5, false)) {
            mainMenuFragment.hideItem(13);
        } else {
            mainMenuFragment.showItem(13);
        }
    }

    /**
     * Builds a new observer on rootView each time and stores it in place of the old one, then
     * attaches the shared keyboard listener.
     */
    private void startKeyboardObserver() {
        (keyboardHeightObserver = new KeyboardHeightObserver(this, findViewById(R.id.rootView)))
                .addListener(keyboardListener);
    }

    /**
     * Detaches the listener and drops the observer, so a later start builds a new one.
     */
    private void stopKeyboardObserver() {
        KeyboardHeightObserver observer = keyboardHeightObserver;
        if (observer != null) {
            observer.removeListener(keyboardListener);
            keyboardHeightObserver = null;
        }
    }

    /**
     * An empty backStackName marks a root screen, which becomes currentFragment and sets
     * rootFragmentTag. When the tag already names a back-stack entry, the stack is popped down to
     * that entry and it is kept, so no new transaction is made. Otherwise the container's fragment
     * is replaced, with slide animations for enter, exit, pop-enter and pop-exit when animate is
     * set.
     */
    private void showFragment(Fragment fragment, String tag, boolean animate, String backStackName) {
        if (TextUtils.isEmpty(backStackName)) {
            currentFragment = fragment;
            rootFragmentTag = fragment.getClass().getSimpleName();
        }
        if (isInBackStack(tag)) {
            getSupportFragmentManager().popBackStackImmediate(tag, 0);
        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (animate) {
                transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
                        R.animator.slide_in_left, R.animator.slide_out_right);
            }
            transaction.replace(R.id.fragment_container, fragment, tag);
            if (!TextUtils.isEmpty(backStackName)) {
                // Only named pushes join the back stack. Root screens replace the container
                // without an entry, so back from a root does not return to the previous root.
                transaction.addToBackStack(backStackName);
            }
            // Allowing state loss lets menu and intent handling switch screens even after the
            // activity has saved its state.
            transaction.commitAllowingStateLoss();
        }
    }

    private void setHomeAsUp(boolean enabled) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
            getSupportActionBar().setHomeButtonEnabled(enabled);
        }
    }

    /**
     * With FeatureVoip off, the handle always shows VoIP as unavailable whatever the engine
     * reports. The subtitle is cleared each time.
     */
    private void setVoipAvailable(boolean available) {
        if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureVoip, false)) {
            voipStatusHandleButton.setVoipAvailable(available);
        } else {
            voipStatusHandleButton.setVoipAvailable(false);
        }
        setActionBarSubtitle(null);
    }

    /**
     * Resets the toolbar for a root screen: custom view shown, home icon hidden, up arrow off.
     * onResume calls it only when the back stack is empty.
     */
    private void setupActionBar() {
        setHomeAsUp(false);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().show();
        }
    }

    /**
     * Shows the up arrow exactly when the back stack has entries; onBackStackChanged calls it
     * after every push and pop.
     */
    public void updateHomeAsUp() {
        if (getSupportActionBar() != null) {
            boolean hasBackStack = getSupportFragmentManager().getBackStackEntryCount() > 0;
            getSupportActionBar().setDisplayHomeAsUpEnabled(hasBackStack);
        }
    }

    /**
     * Each of the four rights is added only when non-null, under the future-presence, activity,
     * role and note keys in that order. The fragment is pushed as a detail screen.
     */
    public void showPresenceAccess(String contactId, ContactsManager.PresenceAccessRight firstRight,
            ContactsManager.PresenceAccessRight secondRight, ContactsManager.PresenceAccessRight thirdRight,
            ContactsManager.PresenceAccessRight fourthRight) {
        Fragment fragment = new SchedulePresenceFragment();
        Bundle bundle = new Bundle();
        bundle.putString(SchedulePresenceFragment.ARG_CONTACT_ID, contactId);
        if (firstRight != null) {
            bundle.putParcelable(SchedulePresenceFragment.ARG_FUTURE_PRESENCE_RIGHTS, firstRight);
        }
        if (secondRight != null) {
            bundle.putParcelable(SchedulePresenceFragment.ARG_ACTIVITY_RIGHTS, secondRight);
        }
        if (thirdRight != null) {
            bundle.putParcelable(SchedulePresenceFragment.ARG_ROLE_RIGHTS, thirdRight);
        }
        if (fourthRight != null) {
            bundle.putParcelable(SchedulePresenceFragment.ARG_NOTE_RIGHTS, fourthRight);
        }
        fragment.setArguments(bundle);
        addDetailsFragment(fragment);
    }

    /**
     * Animators are built only once a handle has a non-zero width, that is, after layout; before
     * that, visibility is set directly. Hiding runs forward from full width to 0 over 300 ms.
     * Showing runs in reverse from 0 back to full width. The left handle's visibility decides for
     * both handles whether anything happens.
     */
    public void setHandleButtonsVisible(boolean visible) {
        View leftHandle = findViewById(R.id.left_handle_button);
        View rightHandle = findViewById(R.id.right_handle_button);
        if (leftHandleAnimator == null && leftHandle.getWidth() > 0) {
            (leftHandleAnimator = ValueAnimator.ofInt(leftHandle.getWidth(), 0)).setDuration(300L);
            leftHandleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int width = (Integer) animator.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = leftHandle.getLayoutParams();
                    layoutParams.width = width;
                    leftHandle.setLayoutParams(layoutParams);
                }
            });
            leftHandleAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animator) {}

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The end listener toggles visibility, so the same listener suits both
                    // directions. The forward run ends on a visible handle and hides it; the
                    // reverse run ends on an invisible handle and shows it.
                    if (leftHandle.getVisibility() == View.VISIBLE) {
                        leftHandle.setVisibility(View.INVISIBLE);
                    } else {
                        leftHandle.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animator) {}

                @Override
                public void onAnimationStart(Animator animator) {}
            });
        }
        if (rightHandleAnimator == null && rightHandle.getWidth() > 0) {
            (rightHandleAnimator = ValueAnimator.ofInt(rightHandle.getWidth(), 0)).setDuration(300L);
            rightHandleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int width = (Integer) animator.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = rightHandle.getLayoutParams();
                    layoutParams.width = width;
                    rightHandle.setLayoutParams(layoutParams);
                }
            });
            rightHandleAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animator) {}

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (rightHandle.getVisibility() == View.VISIBLE) {
                        rightHandle.setVisibility(View.INVISIBLE);
                    } else {
                        rightHandle.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animator) {}

                @Override
                public void onAnimationStart(Animator animator) {}
            });
        }
        if (!visible) {
            if (leftHandle.getVisibility() == View.VISIBLE) {
                ValueAnimator leftAnimator = leftHandleAnimator;
                if (leftAnimator != null) {
                    leftAnimator.start();
                } else {
                    leftHandle.setVisibility(View.INVISIBLE);
                }
                ValueAnimator rightAnimator = rightHandleAnimator;
                if (rightAnimator != null) {
                    rightAnimator.start();
                } else {
                    rightHandle.setVisibility(View.INVISIBLE);
                }
            }
        } else if (leftHandle.getVisibility() != View.VISIBLE) {
            ValueAnimator leftAnimator = leftHandleAnimator;
            if (leftAnimator != null) {
                leftAnimator.reverse();
            } else {
                leftHandle.setVisibility(View.VISIBLE);
            }
            ValueAnimator rightAnimator = rightHandleAnimator;
            if (rightAnimator != null) {
                rightAnimator.reverse();
            } else {
                rightHandle.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * With overlay permission, the call shows as a minimized overlay. Without it, the permission
     * dialog appears only during an ongoing call and only until its asked flag is set. Returning
     * with request code 10101 in onActivityResult shows the call once the permission is granted.
     */
    public void checkOverlayAndShowCall() {
        if (PermissionsHandler.getInstance().canDrawOverlays()) {
            showMinimizedCall();
        } else if (VoipCallsController.getInstance().hasOngoingCall()) {
            PermissionsHandler permissionsHandler = PermissionsHandler.getInstance();
            PermissionsHandler.PermissionType flag = PermissionsHandler.PermissionType.IsOverlayPermissionAskedForCallMinimised;
            if (!permissionsHandler.isPermissionFlagSet(flag)) {
                PermissionsHandler.getInstance().showOverlayPermissionDialogFor(this, flag, true);
            }
        }
    }

    public void showAddPrivateContact(String lookupKey, Uri lookupUri) {
        AddLocalContactFragment fragment = new AddLocalContactFragment();
        Bundle bundle = new Bundle();
        bundle.putString("lookup", lookupKey);
        // The lookup URI is optional; the dialog receives only the lookup key when it is null.
        if (lookupUri != null) {
            bundle.putString("lookupUri", lookupUri.toString());
        }
        fragment.setArguments(bundle);
        showDialogFragment(fragment, "addeditprivatecontactfragment");
    }

    public void showProfileView(Uri imageUri) {
        ProfileViewFragment fragment = new ProfileViewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("imageUri", imageUri);
        fragment.setArguments(bundle);
        showDialogFragment(fragment, "profileviewfragment");
    }

    /**
     * Lifecycle callbacks are registered once and not recursively, so only fragments directly in
     * this manager switch themes. The "chat" tag is what those callbacks and isChatVisible look
     * for. The chat is pushed under rootFragmentTag, the handles are hidden, and the menu is
     * rebuilt for the chat items.
     */
    public synchronized void addChatFragment(Fragment fragment) {
        chatFragment = fragment;
        Logger.info("MainFragmentLogs", "addChatFragment Adding details with root: " + rootFragmentTag);
        try {
            if (!lifecycleCallbacksRegistered) {
                getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, false);
                lifecycleCallbacksRegistered = true;
            }
        } catch (Exception e) {
            Logger.warn("MainFragmentLogs", "Failed to change theme");
        }
        showFragment(fragment, "chat", true, rootFragmentTag);
        setHomeAsUp(true);
        setHandleButtonsVisible(false);
        Bundle arguments = fragment.getArguments();
        if (arguments != null) {
            String title = BelrazoHelper.getInstance(EvrizoApplication.getInstance())
                    .getChatTopic(arguments.getString("chatId"));
            if (TextUtils.isEmpty(title)) {
                title = arguments.getString("chatTitle");
            }
            if (!TextUtils.isEmpty(title)) {
                setActionBarTitle(title);
            } else {
                setActionBarTitle("");
            }
        }
        invalidateOptionsMenu();
    }

    /**
     * Detail fragments are tagged with their full class name and pushed under rootFragmentTag, so
     * popToRoot can remove them together by that name.
     */
    public synchronized void addDetailsFragment(Fragment fragment) {
        Logger.info("MainFragmentLogs", "addDetailsFragment Adding details with root: " + rootFragmentTag);
        showFragment(fragment, fragment.getClass().getName(), true, rootFragmentTag);
        setHomeAsUp(true);
    }

    /**
     * Pops the back-stack entries named rootFragmentTag, including the named entry. If the
     * container then holds a fragment of a different class from the root, the default menu item is
     * selected again.
     */
    public void popToRoot() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate(rootFragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            Fragment root = rootFragment;
            if (root != null && fragment != null && !fragment.getClass().getName().equals(root.getClass().getName())) {
                onSlideMenuItemSelected(mainMenuFragment.getDefaultItemId(), null);
                MainMenuFragment menu = mainMenuFragment;
                menu.setSelectedItem(menu.getDefaultItemId());
            }
        }
    }

    /**
     * Pops one entry and shows the handles again. The up arrow is cleared only when the stack
     * becomes empty.
     */
    public void navigateBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
            setHandleButtonsVisible(true);
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                setHomeAsUp(false);
            }
        }
    }

    @Override
    public void onConferenceSelected(Conference conference) {
        // Null conferences are ignored. The conference is passed to the details screen only when
        // it is Parcelable; otherwise the screen gets an empty bundle.
        if (conference != null) {
            setActionBarTitle(R.string.conference_details);
            Fragment fragment = new ConferenceDetailsFragment();
            Bundle bundle = new Bundle();
            if (conference instanceof Parcelable) {
                bundle.putParcelable("Conference", (Parcelable) conference);
            }
            fragment.setArguments(bundle);
            addDetailsFragment(fragment);
        }
    }

    @Override
    public void onConferenceDetailsRequested(Conference conference) {
        setActionBarTitle(R.string.conference_details);
        Fragment fragment = new ConferenceDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Conference", (Parcelable) conference);
        fragment.setArguments(bundle);
        addDetailsFragment(fragment);
    }

    /**
     * A ready conference opens the same details screen as an explicit request.
     */
    @Override
    public void onConferenceReady(Conference conf) {
        onConferenceDetailsRequested(conf);
    }

    @Override
    public void onConferenceError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the "id" and "displayname" bundle that onOpenChat expects.
     */
    public void onChatRequested(ContactEntry entry) {
        Bundle bundle = new Bundle();
        bundle.putString("id", entry.getId());
        bundle.putString("displayname", entry.getDisplayName());
        onOpenChat(bundle);
    }

    /**
     * Runs from onPause. It hands the call session back so a call can continue while the activity
     * is not in front, and showMinimizedCall releases it again on resume.
     */
    public void pauseVoip() {
        EvrizoApplication.getInstance().getVoipManager().restoreCallSession();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Call call = VoipCallsController.getInstance().getActiveCall();
        // volume keys silence the ringing call
        if (call != null && (event.getKeyCode() == 24 || event.getKeyCode() == 25)
                && call.getCallState() == Call.CallStates.Ringing) {
            // The key event is consumed, down and up alike, so a volume key press never changes
            // the volume while the active call is ringing. Only the active call is checked, not a
            // held one.
            EvrizoApplication.getInstance().getVoipManager().getEngine().getAudioController().stopSound();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While the sliding menu is closed, every touch is also given to the alert header layout
        // before normal dispatch.
        if (!getSlidingMenu().isMenuShowing()) {
            findViewById(R.id.alert_header_layout).dispatchTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * When FeaturePresenceActivity is on, the presence handle shows state 0 for active and 1 for
     * inactive; when it is off, the handle is left unchanged.
     */
    @Override
    public void onPresenceActivityChanged(boolean active) {
        if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeaturePresenceActivity, true)) {
            if (active) {
                presenceHandleButton.setState(0);
            } else {
                presenceHandleButton.setState(1);
            }
        }
    }

    /**
     * With VoIP enabled, availability follows the engine's logged-in state, and the engine
     * listener is registered once. With VoIP disabled, the listener is unregistered and
     * availability is false. The engine must exist while VoIP is enabled, because it is used
     * without a null check.
     */
    public void updateVoipState() {
        if (EvrizoApplication.getInstance().getVoipManager().isVoipEnabled()) {
            setVoipAvailable(EvrizoApplication.getInstance().getVoipManager().getEngine().isLoggedIn());
            if (engineListener == null) {
                engineListener = new EngineListener() {
                    // Signing in makes VoIP available and dismisses disableVoip's snackbar if it
                    // is shown. Signing in, failing and signing out all mark VoIP unavailable.
                    @Override
                    public void onSignedIn() {
                        MainFragmentActivity.this.setVoipAvailable(true);
                        if (MainFragmentActivity.this.voipSnackbar != null
                                && MainFragmentActivity.this.voipSnackbar.isShown()) {
                            MainFragmentActivity.this.voipSnackbar.dismiss();
                        }
                    }

                    @Override
                    public void onSignedOut(EngineListener.SigningOutReason reason) {
                        MainFragmentActivity.this.voipStatusHandleButton.setVoipAvailable(false);
                        MainFragmentActivity.this.setVoipAvailable(false);
                    }

                    @Override
                    public void onSigningIn() {
                        MainFragmentActivity.this.setVoipAvailable(false);
                    }

                    @Override
                    public void onSigningInFailed(EngineListener.SigningInFailureCode code) {
                        MainFragmentActivity.this.setVoipAvailable(false);
                    }

                    @Override
                    public void onSigningOut(EngineListener.SigningOutReason reason) {
                        MainFragmentActivity.this.voipStatusHandleButton.setVoipAvailable(false);
                    }
                };
                EvrizoApplication.getInstance().getVoipManager().getEngine().registerEngineListener(engineListener);
            }
        } else {
            if (engineListener != null) {
                EvrizoApplication.getInstance().getVoipManager().getEngine().unregisterEngineListener(engineListener);
                engineListener = null;
            }
            setVoipAvailable(false);
        }
    }

    @Override
    public void onRoomSelected(String binderId) {
        setActionBarTitle(R.string.collaboration_room_details);
        Fragment fragment = new RoomsDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("binderId", binderId);
        fragment.setArguments(bundle);
        addDetailsFragment(fragment);
    }

    /**
     * Only the host result code is handled. It switches to menu item 0 and then shows the call as
     * an overlay when overlay permission allows.
     */
    @Override
    public void onDialogResult(int action) {
        if (action == VoipDialogFragment.hostResultCode) {
            onSlideMenuItemSelected(0, null);
            mainMenuFragment.setSelectedItem(0);
            checkOverlayAndShowCall();
        }
    }

    public void onDetailsRequested(Bundle bundle) {}

    /**
     * Shows the handle buttons unless rooms (item 11) is selected while a chat is visible. Every
     * back-stack entry is popped and the up arrow is cleared. External items open their URL in
     * another app through a VIEW intent and keep the current screen. Other items replace the root
     * screen.
     */
    @Override
    public void onSlideMenuItemSelected(int itemId, Bundle bundle) {
        if (itemId != 11 || !isChatVisible()) {
            setHandleButtonsVisible(true);
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        setHomeAsUp(false);
        SlideMenuItem item = mainMenuFragment.findItem(itemId);
        if (item != null && item.isExternal()) {
            if (!TextUtils.isEmpty(item.getWebViewURL())) {
                Uri uri = Uri.parse(item.getWebViewURL());
                if (uri != null) {
                    startActivity(new Intent("android.intent.action.VIEW", uri));
                }
            }
        } else {
            WeakReference<Fragment> reference = getFragmentRef(itemId, bundle);
            if (reference != null) {
                Fragment fragment = reference.get();
                showFragment(fragment, fragment.getClass().getSimpleName(), false, null);
                currentTitle = mainMenuFragment.getItemTitle(itemId);
                // closes the sliding menu once the new fragment is in place
                Message message = menuHandler.obtainMessage();
                // arg1 1 is the only message MenuHandler acts on. The 200 ms delay lets the
                // fragment swap start before the menu closes.
                message.arg1 = 1;
                message.arg2 = itemId;
                menuHandler.sendMessageDelayed(message, 200L);
                setActionBarTitle(currentTitle);
                // Selecting a section also asks for a fresh personal presence update.
                PersonalPresenceManager.getInstance().requestUpdate(true, false);
            }
        }
    }

    public void onCallRequested(String first, String second) {}

    /**
     * Opens a chat with the call log item's contact id and name, through the same bundle format as
     * onChatRequested.
     */
    @Override
    public void onItemCall(CallLogItem callItem) {
        Bundle bundle = new Bundle();
        bundle.putString("id", callItem.getContactId());
        bundle.putString("displayname", callItem.getName());
        onOpenChat(bundle);
    }

    /**
     * Opens the contact details for the call log entry, with only the id and name available.
     */
    @Override
    public void onItemMessage(CallLogItem callItem) {
        showContactDetails(callItem.getContactId(), callItem.getName(), null, null, null);
    }

    /**
     * The bundle is passed on with item 12, and the voicemail item is marked as selected in the
     * menu.
     */
    @Override
    public void onVoicemailReceived(Bundle bundle) {
        onSlideMenuItemSelected(12, bundle);
        mainMenuFragment.setSelectedItem(12);
    }

    @Override
    public void onGroupChanged(DistributionGroup group) {
        Fragment fragment = new AgentsFragment();
        Bundle bundle = new Bundle();
        // The agents are copied into an ArrayList because Bundle.putParcelableArrayList accepts
        // only that type.
        bundle.putParcelableArrayList("agents", new ArrayList<>(group.getAgents()));
        bundle.putInt("group_id", group.getId());
        bundle.putString("group_name", group.getName());
        bundle.putString("group_domain", group.getDomain());
        fragment.setArguments(bundle);
        if (!TextUtils.isEmpty(group.getName())) {
            setActionBarTitle(group.getName());
        }
        addDetailsFragment(fragment);
    }

    /**
     * An open search on the contacts screen is closed first. Contact, vCard and photo are added
     * only when given, with the photo stored as a byte array. The display name is always stored,
     * and it sets the title when it is not empty.
     */
    public void showContactDetails(String contactId, String displayName, ContactDTO contactDTO, VcardDTO vcardDTO,
            Bitmap bitmap) {
        Fragment contactsFragment = getSupportFragmentManager()
                .findFragmentByTag(ContactsFragment.class.getSimpleName());
        if (contactsFragment != null && contactsFragment instanceof ContactsFragment) {
            ((ContactsFragment) contactsFragment).closeSearch();
        }
        Fragment detailsFragment = ContactDetailsFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("contact.id", contactId);
        if (contactDTO != null) {
            bundle.putParcelable("contactDTO", contactDTO);
        }
        if (vcardDTO != null) {
            bundle.putParcelable("vcardDTO", vcardDTO);
        }
        if (bitmap != null) {
            bundle.putByteArray("profilePicture", BitmapUtils.toByteArray(bitmap));
        }
        bundle.putString("displayName", displayName);
        detailsFragment.setArguments(bundle);
        if (!TextUtils.isEmpty(displayName)) {
            setActionBarTitle(displayName);
        }
        addDetailsFragment(detailsFragment);
    }

    @Override
    public void onContactSelected(ContactEntry entry) {
        // An entry with an empty id is an external number and opens ExternalNumberDetailsFragment
        // with the entry's own bundle.
        if (!TextUtils.isEmpty(entry.getId())) {
            Bundle arguments = new Bundle();
            arguments.putString("contact.id", entry.getId());
            Fragment detailsFragment = ContactDetailsFragment.newInstance();
            // Ids ending in "@fnr", or a device with neither Wi-Fi nor cellular, skip the combined
            // lookup and open the details with only the id and name.
            if (entry.getId() != null && !entry.getId().endsWith("@fnr")
                    && (AppUtils.isWifiConnected(this) || AppUtils.isCellularConnected(this))) {
                // The lookup runs on the io scheduler and delivers on the main thread. onNext puts
                // the combined contact, vCard and photo into the arguments. onComplete pushes the
                // screen. onError pushes it with just the id and display name.
                ContactCombiner.getCombinedInfo(EvrizoApplication.getInstance(), entry.getId(), false)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<CombinedContactInfo>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {}

                    @Override
                    public void onNext(CombinedContactInfo info) {
                        arguments.putParcelable("contactDTO", info.contactDTO);
                        arguments.putParcelable("vcardDTO", info.vcardDTO);
                        Bitmap bitmap = info.bitmap;
                        if (bitmap != null) {
                            arguments.putByteArray("profilePicture", BitmapUtils.toByteArray(bitmap));
                        }
                        arguments.putString("displayName", entry.getDisplayName());
                        detailsFragment.setArguments(arguments);
                    }

                    @Override
                    public void onComplete() {
                        if (!TextUtils.isEmpty(entry.getDisplayName())) {
                            MainFragmentActivity.this.setActionBarTitle(entry.getDisplayName());
                        }
                        MainFragmentActivity.this.addDetailsFragment(detailsFragment);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!TextUtils.isEmpty(entry.getDisplayName())) {
                            MainFragmentActivity.this.setActionBarTitle(entry.getDisplayName());
                        }
                        arguments.putString("displayName", entry.getDisplayName());
                        detailsFragment.setArguments(arguments);
                        MainFragmentActivity.this.addDetailsFragment(detailsFragment);
                    }
                });
            } else {
                if (!TextUtils.isEmpty(entry.getDisplayName())) {
                    setActionBarTitle(entry.getDisplayName());
                }
                arguments.putString("displayName", entry.getDisplayName());
                detailsFragment.setArguments(arguments);
                addDetailsFragment(detailsFragment);
            }
        } else {
            Fragment fragment = new ExternalNumberDetailsFragment();
            fragment.setArguments(entry.toBundle());
            String displayName = entry.getDisplayName();
            if (!TextUtils.isEmpty(displayName)) {
                setActionBarTitle(displayName);
            }
            addDetailsFragment(fragment);
        }
    }

    /**
     * Initialization is posted to the application's handler and skipped when no user is logged in.
     */
    public void onUserConfigUpdateFailed() {
        EvrizoApplication.post(new Runnable() {
            @Override
            public void run() {
                if (AppSettings.getInstance().isLoggedIn()) {
                    Logger.debug("BelrazoHelper", "initializeBelrazo onUserConfigUpdateFailed");
                    MainFragmentActivity.this.initializeBelrazo();
                }
            }
        });
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference preference) {
        // Two keys open system screens, the app settings or the overlay settings. Any other key
        // opens SettingsDetailFragment and uses the key as bundle key, value, tag and back-stack
        // name. Because of this, opening the same preference again pops back to its existing
        // entry. Returning true marks the request as handled.
        if (TextUtils.equals(preference.getKey(), "app_settings")) {
            PermissionsHandler.getInstance().openAppSettings();
        } else if (TextUtils.equals(preference.getKey(), "draw_over_settings")) {
            PermissionsHandler.getInstance().openOverlaySettings();
        } else {
            Fragment fragment = new SettingsDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString(preference.getKey(), preference.getKey());
            fragment.setArguments(bundle);
            showFragment(fragment, preference.getKey(), false, preference.getKey());
        }
        return true;
    }

    public void onUserConfigUpdated() {
        // On API 33 and later, the notification permission screen opens when several conditions
        // all hold. No other onboarding was launched, post-notification permission is missing, the
        // "shown" key exists, and notification-permissions_shown does not. The permission must
        // also be requestable, as reported by hasPostNotificationPermissionFor.
        if (!showOnboardingIfNeeded() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && !PermissionsHandler.getInstance().hasPostNotificationPermission()
                && getOnboardingPrefs().contains("shown")
                && !getOnboardingPrefs().contains("notification-permissions_shown")
                && PermissionsHandler.getInstance().hasPostNotificationPermissionFor(this)) {
            Intent intent = new Intent(this, OnboardingActivity.class);
            intent.putExtra("notification-permissions", true);
            activityLauncher.launch(intent);
        }
        Cursor cursor = getContentResolver()
                .query(ContactsProvider.PERSONAL_DETAILS_URI, new String[0], "cid = ? OR cid IS NULL",
                new String[]{AppSettings.getInstance().getUserId()}, null);
        if (cursor != null) {
            cursor.close();
        }
        Cursor detailsCursor = getApplicationContext().getContentResolver()
                .query(Uri.withAppendedPath(ContactsProvider.VCARD_URI, AppSettings.getInstance().getUserId()),
                new String[0], null, null, null);
        if (detailsCursor != null) {
            detailsCursor.close();
        }
        // With no DrateRixURL configured, sync accounts are removed and CONTACT_SYNC_ALL falls
        // back to off. Other sync modes are kept.
        if (TextUtils.isEmpty(AppSettings.getInstance().getString(AppSettings.SettingKey.DrateRixURL, null))) {
            new SyncHelperApi5().removeSyncAccounts(this);
            ContactSyncSettings.Companion syncSettings = ContactSyncSettings.Companion;
            if (syncSettings.getSyncMode() == AppSettings.ContactSyncMode.CONTACT_SYNC_ALL) {
                syncSettings.setSyncMode(AppSettings.ContactSyncMode.CONTACT_SYNC_OFF);
            }
        }
        // After a deep link replaced the configuration, a root screen still on display is
        // refreshed through onResume when it has a context. Any other screen unwinds to the root.
        if (configurationReplaced) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null && rootFragment != null
                    && fragment.getClass().getName().equals(rootFragment.getClass().getName())) {
                if (rootFragment.getContext() != null) {
                    rootFragment.onResume();
                }
            } else {
                popToRoot();
            }
        }
        // Posted so this work runs on the application's handler. It starts initialization,
        // refreshes presence, menu items and VoIP state in that order.
        EvrizoApplication.post(new Runnable() {
            @Override
            public void run() {
                Logger.debug("BelrazoHelper", "initializeBelrazo onUserConfigUpdated");
                MainFragmentActivity.this.initializeBelrazo();
                if (MainFragmentActivity.this.presenceFragment != null) {
                    MainFragmentActivity.this.presenceFragment.onResume();
                }
                MainFragmentActivity.this.updateMenuItems();
                MainFragmentActivity.this.updateVoipState();
            }
        });
    }

    /**
     * Opens a chat with the selected session's id and title.
     */
    @Override
    public void onSessionSelected(String cid, String chatTitle) {
        Bundle bundle = new Bundle();
        bundle.putString("id", cid);
        bundle.putString("displayname", chatTitle);
        onOpenChat(bundle);
    }

    @Override
    public void onOpenChat(Bundle bundle) {
        // Pushed with addDetailsFragment, so this chat is tagged by its class name, not "chat".
        // The lifecycle theme callbacks and isChatVisible therefore do not treat it as a chat.
        Fragment fragment = new ChatFragment2();
        fragment.setArguments(bundle);
        String displayName = bundle.getString("displayname");
        if (!TextUtils.isEmpty(displayName)) {
            setActionBarTitle(displayName);
        }
        addDetailsFragment(fragment);
        setHandleButtonsVisible(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 42 passes the picked files on for upload when the result carries a data URI or
        // clip data, and logs otherwise. Request 10101 shows the minimized call once overlay
        // permission has been granted.
        if (requestCode == 42) {
            if (intent != null) {
                if (intent.getData() == null && intent.getClipData() == null) {
                    Logger.debug("MainFragmentLogs", "missing URI?");
                    return;
                }
                belrazoHelper.uploadFiles(intent, this);
            } else {
                Logger.debug("MainFragmentLogs", "intent is null ");
            }
        } else if (requestCode == 10101 && PermissionsHandler.getInstance().canDrawOverlays()) {
            showMinimizedCall();
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {}

    @Override
    public void onBackStackChanged() {
        // Keeps the up arrow in step with the back stack after every change.
        updateHomeAsUp();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {}

    /**
     * The presence panel leaves the foreground and the menu is marked closed. When the dialer
     * (item 3) is the selected section, it is resumed again so it refreshes after the menu hid it.
     */
    @Override
    public void onClose() {
        presenceFragment.setForeground(false);
        mainMenuFragment.setOpen(false);
        if (mainMenuFragment.getSelectedItemId() == 3) {
            WeakReference<Fragment> reference = dialerFragmentRef;
            if (reference != null && reference.get() != null) {
                dialerFragmentRef.get().onResume();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // The presence panel gets the new configuration first, and then the whole activity is
        // recreated to apply it.
        super.onConfigurationChanged(configuration);
        PresenceFragment presence = presenceFragment;
        if (presence != null) {
            presence.onConfigurationChanged(configuration);
        }
        UiUtils.recreateActivity(this);
    }

    @Override
    public void onConnected() {
        // Rebuilds the menu, clears the network warning, restarts contact sync and presence, and
        // refreshes chat status when the config updater exists.
        invalidateOptionsMenu();
        EvrizoAlertsManager.getInstance().dismiss(EvrizoAlertsManager.WarningCode.WARNING_NETWORK.name());
        Logger.debug("MainFragmentLogs", "onConnected sync : ");
        ContactsManager.getInstance().startSync(true);
        PersonalPresenceManager.getInstance().requestUpdate(true, false);
        ConfigUpdateHelper updater = userConfigUpdater;
        if (updater != null) {
            updater.refreshChatStatus(this);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Night mode and theme are set before super.onCreate so the first inflation already uses
        // them.
        AppCompatDelegate.setDefaultNightMode(UiUtils.getDarkModeValue());
        setTheme(R.style.MyActionbarTheme);
        super.onCreate(bundle);
        getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(this, R.color.background_color));
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        UiUtils.setStatusBarColor(getWindow(), R.color.actionbar_color);
        setContentView(R.layout.fragment_activity_main);
        // The handler and config updater must exist before handleIntent runs further down, because
        // deep links and menu selection use them.
        menuHandler = new MenuHandler(this);
        userConfigUpdater = new ConfigUpdateHelper(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Any back stack restored from saved state is cleared, so the activity always starts on a
        // root screen.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.menu_frame, mainMenuFragment, MainMenuFragment.class.getSimpleName());
        transaction.commitAllowingStateLoss();
        setBehindContentView(R.layout.menu_frame);
        // LEFT_RIGHT enables both side menus, and TOUCHMODE_MARGIN lets only a band near the edges
        // open them; updateTouchMarginLimits adjusts that band.
        getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
        super.getSlidingMenu().setBehindScrollScale(0.0F);
        super.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        getSlidingMenu().setOnCloseListener(this);
        getSlidingMenu().setOnOpenedListener(this);
        getSlidingMenu().setOnOpenListener(this);
        getSlidingMenu().setSecondaryOnOpenListner(this);
        (presenceFragment = new PresenceFragment()).setListener(this::onPresenceActivityChanged);
        getSlidingMenu().setSecondaryMenu(R.layout.presence_frame);
        getSlidingMenu().setSecondaryShadowDrawable(R.drawable.shadow_right);
        FragmentTransaction presenceTransaction = getSupportFragmentManager().beginTransaction();
        PresenceFragment presence = presenceFragment;
        presenceTransaction.replace(R.id.presence_frame, presence, presence.getClass().getSimpleName()).commitAllowingStateLoss();
        SlidingMenu slidingMenu = getSlidingMenu();
        slidingMenu.setShadowWidth(10);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        // The main content stays visible at 15 percent of the visible width when a menu is open;
        // for example, 1080 px gives an offset of 162 px.
        slidingMenu.setBehindOffset((int) (AppUtils.getVisibleWidth(this) * 0.15));
        slidingMenu.setBehindScrollScale(0.0F);
        slidingMenu.setFadeDegree(0.0F);
        AppSettings settings = AppSettings.getInstance();
        AppSettings.SettingKey userAgentKey = AppSettings.SettingKey.UserAgent;
        // The user agent is read from a temporary WebView only on the first run, and the WebView
        // is destroyed at once. CallSetup defaults to "direct" if unset. The three values after
        // that are rewritten on every launch.
        if (!settings.hasKey(userAgentKey)) {
            WebView view = new WebView(this);
            settings.setString(userAgentKey, view.getSettings().getUserAgentString());
            view.destroy();
        }
        AppSettings.SettingKey callSetupKey = AppSettings.SettingKey.CallSetup;
        if (!settings.hasKey(callSetupKey)) {
            settings.setString(callSetupKey, "direct");
        }
        settings.setString(AppSettings.SettingKey.ImEnabled, "true");
        settings.setString(AppSettings.SettingKey.TimeoutUpdateFromServer, "5000");
        settings.setString(AppSettings.SettingKey.RequestRetries, "2");
        settings.save();
        VoIPStatusHandleButton voipButton = (VoIPStatusHandleButton) findViewById(R.id.left_handle_button);
        voipStatusHandleButton = voipButton;
        if (voipButton != null) {
            // Calling setOnClickListener makes the view clickable again, so after these lines the
            // handle does respond to taps. The left handle toggles the menu and the right one
            // toggles the presence panel.
            voipButton.setClickable(false);
            voipStatusHandleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainFragmentActivity.this.toggle();
                }
            });
        }
        PresenceHandleButton presenceButton = (PresenceHandleButton) findViewById(R.id.right_handle_button);
        presenceHandleButton = presenceButton;
        if (presenceButton != null) {
            presenceButton.setClickable(false);
            presenceHandleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainFragmentActivity.this.toggleSecondaryMenu();
                }
            });
        }
        belrazoHelper = BelrazoHelper.getInstance(getApplication());
        // The VoIP start flag is captured before handleIntent, while the launch intent is still
        // unchanged.
        startedForVoipCall = isStartedForVoipCall();
        Logger.debug("MainFragmentLogs", "isStartedForVoIPCall : " + startedForVoipCall);
        handleIntent(getIntent());
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // The mobile config is refreshed only when the app is configured, and call logs sync only
        // for a logged-in user on a validated network.
        if (AppSettings.getInstance().isConfigured()) {
            userConfigUpdater.refreshMobileConfig();
        }
        if (AppSettings.getInstance().isLoggedIn() && AppUtils.isNetworkValidated(this)) {
            CallLogRepository.sync(this);
        }
        EvrizoApplication.getInstance().addConnectivityListener(this);
        ContactSyncSettings.Companion.initialize();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A menu is built only while a chat is visible; returning false leaves the menu empty on
        // other screens.
        if (isChatVisible()) {
            getMenuInflater().inflate(R.menu.miteam_chat_view_menu, menu);
            MenuItem meetNowItem = menu.findItem(R.id.menu_chat_meetnow);
            MenuItem searchItem = menu.findItem(R.id.menu_chat_search);
            MenuItem settingsItem = menu.findItem(R.id.menu_chat_settings);
            MenuItem callItem = menu.findItem(R.id.menu_chat_call);
            // Meet-now is hidden when neither conference flag is on.
            if (!AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureConferenceEnhanced, false)
                    && !AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureConference, false)) {
                meetNowItem.setVisible(false);
            }
            Bundle arguments = chatFragment.getArguments();
            Intent intent = new Intent();
            // The chat object goes into an intent shared by the meet, search and settings items.
            // The call item gets its own intent, set only when the individual chat's contact has a
            // preferred number.
            if (arguments != null) {
                Chat chat = (Chat) arguments.getParcelable("chatObj");
                ContactDTO contactDTO = (ContactDTO) arguments.getParcelable("contactDTO");
                intent.putExtra("chatObj", chat);
                if (chat != null && chat.isIndividualChat()) {
                    if (contactDTO != null) {
                        if (!TextUtils.isEmpty(contactDTO.getPreferredNumber())) {
                            callItem.setVisible(true);
                            Intent callIntent = new Intent();
                            callIntent.putExtra("contactDTO", contactDTO);
                            callItem.setIntent(callIntent);
                        }
                    } else {
                        User individualPeerMember;
                        if (chat.isIndividualChat()) {
                            individualPeerMember = chat.getIndividualPeerMember();
                        } else {
                            individualPeerMember = null;
                        }
                        // When no contact was passed in, the peer's contact is loaded
                        // asynchronously and the call item is updated after the menu has been
                        // built. A failed lookup becomes an empty contact with no number, so
                        // nothing changes.
                        if (individualPeerMember != null && !TextUtils.isEmpty(individualPeerMember.getUniqueId())) {
                            ContactInfoManager.getInstance(EvrizoApplication.getInstance())
                                    .getContact(individualPeerMember.getUniqueId(), false, false)
                                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturnItem(new ContactDTO()).subscribe(new Observer<ContactDTO>() {
                                @Override
                                public void onSubscribe(Disposable disposable) {}

                                @Override
                                public void onComplete() {}

                                @Override
                                public void onNext(ContactDTO dto) {
                                    if (!TextUtils.isEmpty(dto.getPreferredNumber())) {
                                        callItem.setVisible(true);
                                        Intent callIntent = new Intent();
                                        callIntent.putExtra("contactDTO", dto);
                                        callItem.setIntent(callIntent);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {}
                            });
                        }
                    }
                }
            }
            meetNowItem.setIntent(intent);
            searchItem.setIntent(intent);
            settingsItem.setIntent(intent);
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Undoes any device unlock, cancels notification 123890 and unregisters the call
        // listeners. Both call listeners are created together in registerCallListeners, so the
        // lifecycle listener is removed only inside the state-listener check. The config,
        // connectivity and engine listeners are then released before the base class is destroyed.
        clearUnlockDevice();
        NotificationHandler.getInstance(EvrizoApplication.getInstance()).cancelNotification(123890);
        if (callStateListener != null) {
            Engine engine = EvrizoApplication.getInstance().getVoipManager().getEngine();
            if (engine != null && engine.getCallService() != null) {
                engine.getCallService().unRegisterCallStateListener(callStateListener);
                if (callLifecycleListener != null) {
                    engine.getCallService().unregisterCallServiceListener(callLifecycleListener);
                }
            }
        }
        userConfigUpdater.unregisterConfigListener();
        EvrizoApplication.getInstance().removeConnectivityListener(this);
        if (engineListener != null) {
            EvrizoApplication.getInstance().getVoipManager().getEngine().unregisterEngineListener(engineListener);
            engineListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDisconnected() {
        // Rebuilds the menu, shows a network warning and stops contact sync until onConnected
        // starts it again.
        invalidateOptionsMenu();
        EvrizoAlertsManager.getInstance()
                .addWarning(EvrizoAlertsManager.WarningCode.WARNING_NETWORK.name(),
                getResources().getString(R.string.notification_no_network), false);
        ContactsManager.getInstance().stopSync();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Key code 4 is handled in order. First an open menu closes, then the contacts screen may
        // consume the key, then one back-stack entry pops. With an empty stack, a non-root screen
        // returns to the default item. An ongoing call keeps the activity open; otherwise it
        // finishes.
        if (keyCode == 4) {
            if (getSlidingMenu().isMenuShowing()) {
                showContent();
                return true;
            }
            if (fragment instanceof ContactsFragment && ((ContactsFragment) fragment).onBackPressed()) {
                return true;
            }
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                navigateBack();
                return true;
            }
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                Fragment root = rootFragment;
                if (root != null && fragment != null
                        && !fragment.getClass().getName().equals(root.getClass().getName())) {
                    onSlideMenuItemSelected(mainMenuFragment.getDefaultItemId(), null);
                    MainMenuFragment menu = mainMenuFragment;
                    menu.setSelectedItem(menu.getDefaultItemId());
                    return false;
                }
                if (VoipCallsController.getInstance().hasOngoingCall()) {
                    return false;
                }
                finish();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info("MainFragmentLogs", "NEWINTENT :" + intent.toString());
        // The new intent must be set before handleIntent runs, because parts of handleIntent read
        // the activity's current intent.
        setIntent(intent);
        Logger.debug("MainFragmentLogs", "handleIntent from onNewIntent");
        handleIntent(intent);
    }

    @Override
    public void onOpen() {
        mainMenuFragment.setOpen(true);
        // The presence panel is brought forward and refreshed only when it is the side being
        // opened. Any focused view's soft keyboard is hidden; with no focused view, the resulting
        // NullPointerException is caught.
        if (getSlidingMenu().isSecondaryMenuShowing()) {
            PresenceFragment presence = presenceFragment;
            if (presence != null) {
                presence.setForeground(true);
                presenceFragment.refresh();
            }
        }
        try {
            ((InputMethodManager) getApplicationContext().getSystemService("input_method"))
                    .hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException e) {}
    }

    @Override
    public void onOpened() {
        // Refreshes the left menu and asks for a personal presence update each time a menu
        // finishes opening.
        mainMenuFragment.refresh();
        new Intent(PersonalPresenceManager.updatePresenceAction).setPackage(getPackageName());
        PersonalPresenceManager.getInstance().requestUpdate(true, false);
        try {
            ((InputMethodManager) getApplicationContext().getSystemService("input_method"))
                    .hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException e) {}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != android.R.id.home) {
            switch (itemId) {
                // Places a call to the preferred number of the contact stored on the item, if
                // there is one.
                case R.id.menu_chat_call:
                    {
                        Intent intent = item.getIntent();
                        if (intent != null) {
                            ContactDTO contactDTO = (ContactDTO) intent.getParcelableExtra("contactDTO");
                            if (contactDTO != null) {
                                String number = contactDTO.getPreferredNumber();
                                if (!TextUtils.isEmpty(number)) {
                                    CallsManager.getInstance().placeCall(number, this, contactDTO.getId(), contactDTO);
                                }
                            }
                        }
                        return true;
                    }
                case R.id.menu_chat_meetnow:
                    {
                        Intent intent = item.getIntent();
                        if (intent != null) {
                            Chat chat = (Chat) intent.getParcelableExtra("chatObj");
                            if (chat != null) {
                                // Chat members are fetched asynchronously, and the dialog is shown
                                // on completion; errors show nothing. The enhanced conference flag
                                // selects MeetNowDialogFragment2 with EventParticipant entries.
                                // Without it, the plain MeetNowDialogFragment receives the
                                // Participant list.
                                chat.getChatDetail().getMembers(new ApiCallback<List<ChatMember>>() {
                                    @Override
                                    public void onCompleted(List<ChatMember> members) {
                                        Bundle arguments = new Bundle();
                                        List<Participant> participants = BelrazoHelper
                                                .getInstance(EvrizoApplication.getInstance()).toParticipants(members);
                                        ActionBarDialogFragment dialog;
                                        if (AppSettings.getInstance()
                                                .getBoolean(AppSettings.SettingKey.FeatureConferenceEnhanced, false)) {
                                            dialog = new MeetNowDialogFragment2();
                                            ArrayList eventParticipants = new ArrayList<>();
                                            for (Participant participant : participants) {
                                                eventParticipants.add(new EventParticipant(participant.getId(),
                                                        participant.getFirstName(), participant.getLastName(),
                                                        participant.getEmail(), participant.getBusinessPhone(),
                                                        participant.getMobilePhone(), false));
                                            }
                                            arguments.putParcelableArrayList("participants", eventParticipants);
                                        } else {
                                            dialog = new MeetNowDialogFragment();
                                            arguments.putParcelableArrayList("participants", (ArrayList) participants);
                                        }
                                        arguments.putString("title", chat.getTopic());
                                        arguments.putParcelable("chatObj", chat);
                                        dialog.setArguments(arguments);
                                        MainFragmentActivity.this.showDialogFragment(dialog, "meet_now");
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMessage) {}
                                });
                            }
                        }
                        return true;
                    }
                case R.id.menu_chat_search:
                    {
                        Intent intent = item.getIntent();
                        if (intent != null) {
                            Chat chat = (Chat) intent.getParcelableExtra("chatObj");
                            Intent searchIntent = new Intent(this, SearchChatActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("chatObj", chat);
                            searchIntent.putExtras(bundle);
                            // Search is launched through activityLauncher, so a returned
                            // feed_sequence is handled by the result callback set up in the
                            // constructor, which scrolls the chat.
                            activityLauncher.launch(searchIntent);
                        }
                        return true;
                    }
                case R.id.menu_chat_settings:
                    {
                        Intent intent = item.getIntent();
                        if (intent != null) {
                            ChatSettingsFragment settingsFragment = new ChatSettingsFragment();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("chatObj", (Chat) intent.getParcelableExtra("chatObj"));
                            settingsFragment.setArguments(bundle);
                            // The settings dialog targets currentFragment with
                            // RoomsFragment.chatResultCode, so results go to the current root
                            // screen.
                            settingsFragment.show(getSupportFragmentManager().beginTransaction(), "chat_settings");
                            settingsFragment.setTargetFragment(currentFragment, RoomsFragment.chatResultCode);
                        }
                        return true;
                    }
                default:
                    break;
            }
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            BelrazoHelper.getInstance(getApplication()).cleanup();
            navigateBack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hands the call session back whenever the activity leaves the foreground.
        pauseVoip();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The onboarding check runs after every resume, so a pending stage appears as soon as the
        // activity is visible.
        showOnboardingIfNeeded();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean configured = AppSettings.getInstance().isConfigured();
        boolean passwordLogin = false;
        // An unconfigured app with no intent data goes to setup and finishes; with data present,
        // the deep link handling is left to decide. Neither password login nor activation gives
        // NotConfiguredActivity. Either one gives GettingStartedActivity, with
        // login_using_password added only for password login.
        if (!configured) {
            if (getIntent() == null || getIntent().getData() == null) {
                if (AppUtils.isPasswordLoginEnabled() || AppUtils.isPasswordLoginForced()) {
                    passwordLogin = true;
                }
                boolean useActivation = getResources().getBoolean(R.bool.useActivation);
                Intent intent;
                if (!passwordLogin && !useActivation) {
                    intent = new Intent(this, NotConfiguredActivity.class);
                } else {
                    intent = new Intent(this, GettingStartedActivity.class);
                    if (passwordLogin) {
                        intent.putExtra("login_using_password", true);
                    }
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                activityLauncher.launch(intent);
                finish();
            }
        } else {
            // For a configured app this refreshes the user and engine config, restores the root
            // screen and presence, and resets the toolbar when no detail screen is open. It then
            // updates VoIP vibration and state and the menu items.
            UserConfigManager.getInstance().refresh();
            EvrizoApplication.getInstance().getVoipManager().refreshEngineConfiguration(null);
            showRootFragment();
            PresenceFragment presence = presenceFragment;
            if (presence != null) {
                presence.onResume();
            }
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                setupActionBar();
            }
            EvrizoApplication.getInstance().getVoipManager()
                    .setVibrateOnInboundCalls(AppSettings.getInstance().getBoolean(AppSettings.SettingKey.VoipVibration, true));
            updateVoipState();
            // Unless call history (item 4) is selected, the 30 newest voicemail entries are
            // preloaded and the call log refreshed.
            if (mainMenuFragment.getSelectedItemId() != 4) {
                CallLogRepository.loadItemsOfType(this, CommunicationHistoryProvider.CallType.VOICEMAIL.name(), 30);
                CallLogRepository.refresh(this);
            }
            updateMenuItems();
            PersonalPresenceManager.getInstance().requestUpdate(true, false);
            // The minimized call overlay is tried only when the in-call screen is not already
            // present.
            if (getSupportFragmentManager().findFragmentByTag("inCall") == null) {
                checkOverlayAndShowCall();
            }
            // After 1000 ms, the network warning is added or dismissed depending on whether the
            // network is validated at that time.
            EvrizoApplication.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!AppUtils.isNetworkValidated(MainFragmentActivity.this)) {
                        EvrizoAlertsManager.getInstance()
                                .addWarning(EvrizoAlertsManager.WarningCode.WARNING_NETWORK.name(),
                                MainFragmentActivity.this.getApplication().getResources()
                                .getString(R.string.notification_no_network), true);
                    } else {
                        EvrizoAlertsManager.getInstance()
                                .dismiss(EvrizoAlertsManager.WarningCode.WARNING_NETWORK.name());
                    }
                }
            }, 1000);
            // A BelrazoHelper notification in the launch intent switches to rooms (item 11) when
            // collaboration is on, and is then passed to the helper.
            if (getIntent() != null && getIntent().getExtras() != null
                    && NotificationHelper.isBelrazoMessage(getIntent())) {
                if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureCollaboration, false)) {
                    onSlideMenuItemSelected(11, null);
                    mainMenuFragment.setSelectedItem(11);
                }
                belrazoHelper.handleBelrazoNotification(getIntent(), this);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.debug("MainFragmentLogs", "onStart");
        boolean onboardingShown = getOnboardingPrefs().contains("shown");
        boolean appOnboardingShown = getOnboardingPrefs().contains(AppOnBoardingActivity.SHOWN_KEY);
        // Permission checks run only for a normal launch of a configured app after both onboarding
        // stages. They are skipped when the connection service check has already asked for phone
        // permissions.
        if (!isStartedForVoipCall() && AppSettings.getInstance().isConfigured() && onboardingShown
                && appOnboardingShown && !checkConnectionServicePermissions()) {
            checkVoipPermissions();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug("MainFragmentLogs", "onStop");
        ActivityStateTracker.getInstance().onStop();
        // A permission dialog left open is dismissed when the activity stops.
        Dialog dialog = permissionDialog;
        if (dialog != null && dialog.isShowing()) {
            permissionDialog.dismiss();
        }
    }

    /**
     * Empties the extras, action, data and flags in place. Later getIntent reads in
     * isStartedForVoipCall, onResume and handleIntent therefore see no pending work.
     */
    public void clearIntent() {
        if (getIntent() != null) {
            getIntent().replaceExtras(new Bundle());
            getIntent().setAction("");
            getIntent().setData(null);
            getIntent().setFlags(0);
        }
    }

    public void setActionBarSubtitle(String subtitle) {
        if (getSupportActionBar() != null) {
            // A null or empty subtitle is set as "", which clears it.
            getSupportActionBar().setSubtitle(TextUtils.isEmpty(subtitle) ? "" : subtitle);
        }
    }

    public void setActionBarTitle(int titleRes) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(titleRes);
        }
    }

    public void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public void setProgressVisible(boolean visible) {
        View view = (ProgressBar) findViewById(R.id.progressbar);
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the progress bar from layout, not just from view.
            view.setVisibility(View.GONE);
        }
    }

    // Closes the sliding menu for messages with arg1 == 1.
    private static class MenuHandler extends Handler {
        /**
         * The weak reference keeps a pending delayed message from holding a destroyed activity.
         * The handler runs on the main looper, so toggle executes on the UI thread.
         */
        private final WeakReference<MainFragmentActivity> activityRef;

        MenuHandler(MainFragmentActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            if (activityRef.get() != null) {
                if (message.arg1 != 1) {
                    super.handleMessage(message);
                } else if (activityRef.get() != null && activityRef.get().getSlidingMenu().isMenuShowing()) {
                    activityRef.get().toggle();
                }
            }
        }
    }

    /**
     * Handles ntype 11 by cancelling the transfer named by transferId, and removes notification 11
     * whether the cancel succeeds or fails.
     */
    public static class HTTPTransferReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("ntype", -1) == 11) {
                String transferId = intent.getStringExtra("transferId");
                TransferManager2.getInstance().cancelTransfer(transferId,
                        new TransferManager2.TransferResultCallback() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        NotificationHandler.getInstance(context).cancelNotification(11);
                        Logger.info("MainFragmentLogs", "Transfer onFailure : " + errorCode);
                    }

                    @Override
                    public void onSuccess() {
                        NotificationHandler.getInstance(context).cancelNotification(11);
                    }
                });
            }
        }
    }

    /**
     * Acts only on ntype 10 with a non-negative voipActionType, a non-empty callId, and a call the
     * engine still knows.
     */
    public static class VoipNotificationsActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int notificationType = intent.getIntExtra("ntype", -1);
            Logger.debug("MainFragmentLogs", "VoipNotificationsActionReceiver : " + notificationType);
            if (notificationType == 10) {
                int voipActionType = intent.getIntExtra("voipActionType", -1);
                Logger.debug("MainFragmentLogs", "VoipNotificationsActionReceiver voipActionType : " + voipActionType);
                if (voipActionType > -1) {
                    String callId = intent.getStringExtra("callId");
                    if (!TextUtils.isEmpty(callId) && EvrizoApplication.getInstance().getVoipManager().getEngine() != null
                            && EvrizoApplication.getInstance().getVoipManager().getEngine().getCallService() != null) {
                        Call call = EvrizoApplication.getInstance().getVoipManager().getEngine().getCallService()
                                .getCall(callId);
                        if (call != null) {
                            // Action 100 answers the call. A pending call instead records ANSWERED
                            // for the controller to apply later.
                            if (voipActionType == 100) {
                                if (call.isPending()) {
                                    VoipCallsController.getInstance()
                                            .registerPendingAction(call, VoipCallsController.CallAction.ANSWERED);
                                } else {
                                    call.answer();
                                }
                            } else if (voipActionType == 101 || voipActionType == 102) {
                                if (call.isIncoming() && VoipCallsController.getInstance().isInStates(call, Call.CallStates.Ringing)) {
                                    if (call.isPending()) {
                                        VoipCallsController.getInstance()
                                                .registerPendingAction(call, VoipCallsController.CallAction.HANGUP);
                                    }
                                    call.decline();
                                } else {
                                    call.hangup();
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
