/*
 * Walks the user through a paged series of permission prompts, one page per entry in steps. The
 * list is built once, lazily, by getStepCount from feature settings, the Android version and
 * current grants, and the adapter, both buttons and every permission callback index into it by the
 * pager's current item. Next starts the request for the current step; the callbacks,
 * onRequestPermissionsResult and Ignore then call advanceOrFinish. Pages can be dropped mid-flow,
 * keeping steps and the adapter in sync. Finishing stores a "shown" flag in private preferences
 * and can open AppOnBoardingActivity.
 */
package com.evrizo.mobile.android.ui;

import app.permission.BelrazoPermissionHelper;
import app.permission.NotificationPermissionHelper;
import app.permission.PermissionCallback;
import app.permission.PermissionsHandler;
import app.permission.PhonePermissionHelper;
import app.permission.VoipPermissionHelper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;

import app.call.ui.UiUtils;
import app.diversion.ui.BaseFragment;
import app.diversion.ui.NotificationsOnboardingFragment;
import app.diversion.ui.OnboardingCollaborationFragment;
import app.diversion.ui.OnboardingConnectionFragment;
import app.diversion.ui.OnboardingContactsFragment;
import app.diversion.ui.OnboardingPhoneFragment;
import app.diversion.ui.OnboardingSettingsFragment;
import app.diversion.ui.OnboardingVoipFragment;
import app.diversion.ui.VoipDisabledFragment;

import java.util.ArrayList;

public class OnboardingActivity extends AppCompatActivity
{
    /**
     * Declaration order is not page order; pages follow the insertion order in getStepCount.
     */
    private enum OnboardingStep
    {
        CONTACTS, PHONE, NOTIFICATIONS, MiTEAM, SETTINGS, VoIP, VoIP_DISABLED, CONNECTION_SERVICE
    }

    /**
     * Leaves every tab without text or icon, so the tab strip only marks position.
     */
    private static void configureTab(TabLayout.Tab tab, int position) {
    }

    private ViewPager2 pager;
    private Button nextButton, ignoreButton;
    private AlertDialog permissionDialog = null;
    private OnboardingPagerAdapter pagerAdapter;
    private VoipPermissionHelper voipLauncher;
    private PhonePermissionHelper phoneLauncher;
    private BelrazoPermissionHelper collaborationLauncher;
    private NotificationPermissionHelper notificationLauncher;
    private final ArrayList<OnboardingStep> steps = new ArrayList<>();
    private SharedPreferences prefs;

    /**
     * Dims the button to half opacity while pressed and restores it on release or cancel;
     * returning false lets the click listener still run.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    v.setAlpha(0.5f);
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1.0f);
                    break;
            }

            return false;
        }
    };

    /**
     * Does nothing for a single-step list. On the VoIP_DISABLED page Next reads OK, Ignore is
     * hidden and any CONNECTION_SERVICE page is dropped. On other pages Ignore is hidden only on
     * the last page. Reaching SETTINGS may show the overlay dialog.
     */
    private final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            if (getStepCount() > 1) {
                if (position == indexOfStep(OnboardingStep.VoIP_DISABLED)) {
                    nextButton.setText(R.string.button_ok);
                    ignoreButton.setVisibility(View.INVISIBLE);
                    removeConnectionServiceStep();
                } else {
                    nextButton.setText(R.string.button_continue);

                    if (position+1 < getStepCount()) {
                        ignoreButton.setVisibility(View.VISIBLE);
                    } else {
                        ignoreButton.setVisibility(View.INVISIBLE);
                    }
                }

                if (position == indexOfStep(OnboardingStep.SETTINGS)) {
                    showPermissionDialog();
                }
            }
        }
    };

    /**
     * An enabled callback with an empty body consumes back presses, so back does not leave
     * onboarding.
     */
    final OnBackPressedCallback backPressCallback = new OnBackPressedCallback(true)
    {
        @Override
        public void handleOnBackPressed()
        {
            // Intentionally left blank
        }
    };

    /**
     * Example: steps [VoIP, VoIP_DISABLED, CONNECTION_SERVICE, PHONE, CONTACTS, SETTINGS] on page
     * 0. A grant leaves [VoIP, CONNECTION_SERVICE, CONTACTS, SETTINGS] and moves to
     * CONNECTION_SERVICE. A denial leaves [VoIP, VoIP_DISABLED, PHONE, CONTACTS, SETTINGS] and
     * moves to VoIP_DISABLED.
     */
    private final PermissionCallback voipCallback = new PermissionCallback()
    {
        @Override
        public void onGranted()
        {
            setupConnectionService();
            removePhoneStep();
            removeVoipDisabledStep();
            advanceOrFinish();
        }

        @Override
        public void onDenied()
        {
            removeConnectionServiceStep();
            advanceOrFinish();
        }
    };

    /**
     * Returns early when an engine exists and is logged in. Otherwise it copies the controller's
     * self-managed flag into the engine when there is one, then calls login. Login still runs when
     * there is no engine.
     */
    private void setupConnectionService()
    {
        if (EvrizoApplication.getInstance().getMainController().getEngine() != null
                && EvrizoApplication.getInstance().getMainController().getEngine().isLoggedIn())
            return;

        if (EvrizoApplication.getInstance().getMainController().getEngine() != null) {
            final boolean connectionStatus = EvrizoApplication.getInstance().getMainController().isSelfManagedConnectionEnabled();
            EvrizoApplication.getInstance().getMainController().getEngine().useSelfManagedConnectionService(connectionStatus);
        }
        EvrizoApplication.getInstance().getMainController().login();
    }

    /**
     * PHONE and CONNECTION_SERVICE share this request. Only when it came from CONNECTION_SERVICE
     * is the later PHONE page dropped, so it is not asked twice.
     */
    private final PermissionCallback phoneCallback = new PermissionCallback()
    {
        @Override
        public void onGranted()
        {
            if (steps.get(pager.getCurrentItem()) == OnboardingStep.CONNECTION_SERVICE) {
                removePhoneStep();
            }
            advanceOrFinish();
        }

        @Override
        public void onDenied()
        {
            if (steps.get(pager.getCurrentItem()) == OnboardingStep.CONNECTION_SERVICE) {
                // A denial from the connection page also switches off the self-managed connection
                // setting.
                AppSettings.getInstance().setBoolean(AppSettings.SettingKey.SelfManagedConnectionService, false);
                removePhoneStep();
            }
            advanceOrFinish();
        }
    };

    /**
     * The media permission is optional; either outcome simply moves on.
     */
    private final PermissionCallback collaborationCallback = new PermissionCallback()
    {
        @Override
        public void onGranted()
        {
            advanceOrFinish();
        }

        @Override
        public void onDenied()
        {
            advanceOrFinish();
        }
    };

    private final PermissionCallback notificationCallback = new PermissionCallback()
    {
        @Override
        public void onGranted()
        {
            advanceOrFinish();
        }

        @Override
        public void onDenied()
        {
            // A single step means the notification-only mode, so the caller gets a cancelled
            // result with the extra set to false before finishing.
            if (getStepCount() == 1) {
                setResult(AppCompatActivity.RESULT_CANCELED, new Intent().putExtra("notification-permissions", false));
            }
            advanceOrFinish();
        }
    };

    /**
     * finish only schedules the close, so the follow-up activity still starts. It starts only
     * while its own shown key is absent from these preferences.
     */
    private void finishOnboarding()
    {
        getPrefs().edit().putBoolean("shown", true).apply();
        finish();

        if (!getPrefs().contains(AppOnBoardingActivity.PREF_KEY_SHOWN)) {
            startActivity(new Intent(this, AppOnBoardingActivity.class));
        }
    }

    /**
     * Returns -1 when absent. Each step is added at most once, so this is its only position.
     */
    private int indexOfStep(OnboardingStep step)
    {
        return steps.indexOf(step);
    }

    /**
     * Launchers are created on first use and then reused, bound to this activity's result registry
     * and callback.
     */
    private BelrazoPermissionHelper getCollaborationLauncher()
    {
        if (collaborationLauncher == null)
        {
            collaborationLauncher = new BelrazoPermissionHelper(
                    getActivityResultRegistry(), collaborationCallback
            );
        }

        return collaborationLauncher;
    }

    private NotificationPermissionHelper getNotificationLauncher()
    {
        if (notificationLauncher == null)
        {
            notificationLauncher = new NotificationPermissionHelper(
                    getActivityResultRegistry(), this, notificationCallback, false
            );
        }

        return notificationLauncher;
    }

    private SharedPreferences getPrefs()
    {
        if (prefs == null) {
            prefs = getSharedPreferences("onboarding_prefs", Context.MODE_PRIVATE);
        }

        return prefs;
    }

    /**
     * Builds the list only while it is empty; later calls just return its size, and an empty
     * result is evaluated again on the next call. With the intent extra "notification-permissions"
     * true, only NOTIFICATIONS can be added (Android 13+, not yet granted) and no SETTINGS page
     * follows. Otherwise the order is VoIP block, NOTIFICATIONS, PHONE, CONTACTS, MiTEAM,
     * SETTINGS.
     */
    private int getStepCount()
    {
        if (steps.isEmpty())
        {
            if (getIntent().getBooleanExtra("notification-permissions", false))
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !PermissionsHandler.getInstance().hasPostNotificationPermission()) {
                    steps.add(OnboardingStep.NOTIFICATIONS);
                }
            }
            else
            {
                if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureVoip, false)
                        && !PermissionsHandler.getInstance().hasAllAudioPermissionsGranted())
                {
                    // When hasPhoneRole holds, only VoIP_DISABLED is added. Otherwise VoIP comes
                    // first, then VoIP_DISABLED, and on Android 12+ CONNECTION_SERVICE.
                    if(hasPhoneRole()) {
                        steps.add(OnboardingStep.VoIP_DISABLED);
                    }
                    else {
                        steps.add(OnboardingStep.VoIP);
                        steps.add(OnboardingStep.VoIP_DISABLED);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            steps.add(OnboardingStep.CONNECTION_SERVICE);
                        }
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !PermissionsHandler.getInstance().hasPostNotificationPermission()) {
                    steps.add(OnboardingStep.NOTIFICATIONS);
                }
                if (!PermissionsHandler.getInstance().hasPhonePermissions()) {
                    steps.add(OnboardingStep.PHONE);
                }
                if (!PermissionsHandler.getInstance().hasContactsPermissionGranted()) {
                    steps.add(OnboardingStep.CONTACTS);
                }
                if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureCollaboration, false)
                        && !PermissionsHandler.getInstance().hasMediaPermissions()) {
                    steps.add(OnboardingStep.MiTEAM);
                }
                // SETTINGS closes any non-empty list. It can also stand alone, for example
                // [SETTINGS] when everything is granted but VoIP is enabled and overlays are not
                // allowed.
                if (!steps.isEmpty() || shouldShowPermissionDialog())
                {
                    steps.add(OnboardingStep.SETTINGS);
                }
            }
        }

        return steps.size();
    }

    private PhonePermissionHelper getPhoneLauncher()
    {
        if (phoneLauncher == null)
        {
            phoneLauncher = new PhonePermissionHelper(
                    getActivityResultRegistry(), this, phoneCallback, true, false
            );
        }

        return phoneLauncher;
    }

    private VoipPermissionHelper getVoipLauncher()
    {
        if (voipLauncher == null)
        {
            voipLauncher = new VoipPermissionHelper(
                    getActivityResultRegistry(), this, voipCallback, false
            );
        }

        return voipLauncher;
    }

    private boolean hasPhoneRole()
    {
        return PermissionsHandler.getInstance().hasAllAudioPermissions(this);
    }

    /**
     * Advances whenever more than one step exists. Example: [CONTACTS, SETTINGS] on page 0 goes to
     * page 1, while [NOTIFICATIONS] finishes.
     */
    private void advanceOrFinish()
    {
        if (getStepCount() > 1)
        {
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        }
        else
        {
            finishOnboarding();
        }
    }

    /**
     * The step is removed from the list and the adapter is told the same index, so pages stay
     * aligned with steps. Does nothing when the step is absent.
     */
    private void removeConnectionServiceStep()
    {
        final int connectionServiceIndex = indexOfStep(OnboardingStep.CONNECTION_SERVICE);

        if (connectionServiceIndex != -1)
        {
            steps.remove(connectionServiceIndex);
            pagerAdapter.notifyItemRemoved(connectionServiceIndex);
        }
    }

    /**
     * Same pattern as removeConnectionServiceStep, for the PHONE page.
     */
    private void removePhoneStep()
    {
        final int phoneIndex = indexOfStep(OnboardingStep.PHONE);

        if (phoneIndex != -1)
        {
            steps.remove(phoneIndex);
            pagerAdapter.notifyItemRemoved(phoneIndex);
        }

    }

    /**
     * Same pattern, for the VoIP_DISABLED page.
     */
    private void removeVoipDisabledStep()
    {
        final int voipDisabledIndex = indexOfStep(OnboardingStep.VoIP_DISABLED);

        if (voipDisabledIndex != -1)
        {
            steps.remove(voipDisabledIndex);
            pagerAdapter.notifyItemRemoved(voipDisabledIndex);
        }
    }

    private void showPermissionDialog()
    {
        if (shouldShowPermissionDialog()) {
            // The dialog is kept in a field so onStop can dismiss it.
            permissionDialog = PermissionsHandler.getInstance().showOverlayPermissionDialog(this);
        }
    }

    /**
     * Asks about overlays only when VoIP or collaboration is enabled and overlay drawing is not
     * yet allowed.
     */
    private boolean shouldShowPermissionDialog()
    {
        if (!AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureVoip, false)
                && !AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureCollaboration, false)) {
            return false;
        }

        return !PermissionsHandler.getInstance().canDrawOverlays();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The night mode and theme are set before setContentView, so the layout inflates with
        // them.
        AppCompatDelegate.setDefaultNightMode(UiUtils.getDarkModeValue());
        setTheme(R.style.MyActionbarTheme);
        UiUtils.setStatusBarColor(getWindow(), R.color.actionbar_color);

        setContentView(R.layout.activity_onboarding);

        pager = findViewById(R.id.pager);
        TabLayout tabLayout = findViewById(R.id.tab_layout);

        pager.setUserInputEnabled(false); // disable swipe
        nextButton = findViewById(R.id.next);
        ignoreButton = findViewById(R.id.ignore);

        pagerAdapter = new OnboardingPagerAdapter(this);
        pager.setAdapter(pagerAdapter);
        // Links the tab strip to the pager; configureTab leaves each tab blank.
        new com.google.android.material.tabs.TabLayoutMediator(tabLayout, pager, (tab, position) -> configureTab(tab, position)).attach();

        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The current page index selects the step, which relies on steps and the adapter
                // matching.
                final OnboardingStep step = steps.get(pager.getCurrentItem());

                switch (step)
                {
                    case CONTACTS:
                    {
                        if (!PermissionsHandler.getInstance().hasContactsPermissionGranted())
                        {
                            // No callback is passed here; the result returns through
                            // onRequestPermissionsResult, which advances only for request code 1.
                            PermissionsHandler.getInstance().requestContactsPermission(OnboardingActivity.this);
                        }
                        else
                        {
                            advanceOrFinish();
                        }

                        break;
                    }

                    case PHONE:
                    case CONNECTION_SERVICE:
                    {
                        if (!PermissionsHandler.getInstance().hasPhonePermissions())
                        {
                            getPhoneLauncher().requestPermission();
                        }
                        else
                        {
                            advanceOrFinish();
                        }

                        break;
                    }

                    case MiTEAM:
                    {
                        if (!PermissionsHandler.getInstance().hasMediaPermissions())
                        {
                            getCollaborationLauncher().requestPermission();
                        }
                        else
                        {
                            advanceOrFinish();
                        }

                        break;
                    }

                    case VoIP:
                    {
                        // Choosing VoIP clears VoipDisabled before the request, whatever its
                        // outcome.
                        AppSettings.getInstance().setBoolean(AppSettings.SettingKey.VoipDisabled, false);

                        if (!PermissionsHandler.getInstance().hasAllAudioPermissionsGranted()) {
                            getVoipLauncher().requestPermission();
                        }
                        else
                        {
                            advanceOrFinish();
                        }
                        break;
                    }

                    case NOTIFICATIONS:
                    {
                        // Records that the notification page was seen. The step is only ever added
                        // on Android 13+, so the inner check holds whenever this case runs.
                        getPrefs().edit().putBoolean("notification-permissions_shown", true).apply();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                        {
                            if (!PermissionsHandler.getInstance().hasPostNotificationPermission()) {
                                getNotificationLauncher().requestPermission();
                            }
                            else {
                                advanceOrFinish();
                            }
                        }
                        break;
                    }

                    case VoIP_DISABLED:
                    {
                        // Confirming this page stores VoipDisabled as true.
                        AppSettings.getInstance().setBoolean(AppSettings.SettingKey.VoipDisabled, true);
                        advanceOrFinish();
                        break;
                    }

                    case SETTINGS:
                    {
                        // SETTINGS is the last page, so Next ends the flow directly.
                        finishOnboarding();
                        break;
                    }
                }
            }
        });

        ignoreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Ignore skips any step the same way. For NOTIFICATIONS it also records the page
                // as seen and reports a still-missing grant to the caller.
                final OnboardingStep step = steps.get(pager.getCurrentItem());

                if (step == OnboardingStep.NOTIFICATIONS)
                {
                    getPrefs().edit().putBoolean("notification-permissions_shown", true).apply();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !PermissionsHandler.getInstance().hasPostNotificationPermission())
                    {
                        // Calling Context should know if the user has declined post notifications
                        // permission
                        setResult(AppCompatActivity.RESULT_CANCELED, new Intent().putExtra("notification-permissions", false));
                    }
                }

                advanceOrFinish();
            }
        });

        nextButton.setOnTouchListener(touchListener);
        ignoreButton.setOnTouchListener(touchListener);
        pager.registerOnPageChangeCallback(pageChangeListener);
        getOnBackPressedDispatcher().addCallback(this, backPressCallback);
        // Nothing left to ask, so onboarding ends at once.
        if (getStepCount() == 0) {
            finishOnboarding();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregisters the page listener that onCreate registered.
        pager.unregisterOnPageChangeCallback(pageChangeListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1)
        {
            advanceOrFinish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes an overlay dialog still showing when the activity leaves the screen.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
    }

    private class OnboardingPagerAdapter extends FragmentStateAdapter
    {
        public OnboardingPagerAdapter(AppCompatActivity activity) {
            super(activity);
        }

        @Override
        public int getItemCount() {
            // The page count comes from getStepCount, so the adapter can be what first builds the
            // list.
            return getStepCount();
        }

        @Override
        public Fragment createFragment(int position)
        {
            final OnboardingStep step = steps.get(position);
            final BaseFragment fragment;

            switch (step)
            {
                case CONTACTS:
                {
                    fragment = new OnboardingContactsFragment();
                    break;
                }

                case PHONE:
                {
                    fragment = new OnboardingPhoneFragment();
                    break;
                }

                case CONNECTION_SERVICE:
                {
                    fragment = new OnboardingConnectionFragment();
                    break;
                }

                case MiTEAM:
                {
                    fragment = new OnboardingCollaborationFragment();
                    break;
                }

                case VoIP:
                {
                    fragment = new OnboardingVoipFragment();
                    break;
                }
                case NOTIFICATIONS:
                {
                    fragment = new NotificationsOnboardingFragment();
                    break;
                }
                case VoIP_DISABLED:
                {
                    fragment = new VoipDisabledFragment();
                    break;
                }

                // default shares the SETTINGS branch, so fragment is always assigned.
                default:
                case SETTINGS:
                {
                    fragment = new OnboardingSettingsFragment();
                    break;
                }
            }

            return fragment;
        }
    }
}
