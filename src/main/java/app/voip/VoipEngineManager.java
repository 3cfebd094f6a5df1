/*
 * Wraps the VoIP engine singleton for the app: it starts the engine, builds its configuration from
 * stored settings and the push token, signs in or out, and keeps the floating call view and the
 * foreground-service notification in step with call events. The constructor registers an intent
 * listener with the calls controller, which routes state-update, termination and new-call intents
 * to private helpers through the static bridge methods near the end. Configuration normally runs
 * refreshEngineConfiguration, then configureEngine, startEngine and login, after the push token
 * has been fetched asynchronously. One lazily created MinimizedCallView is shared by every method
 * that shows, updates or removes the call bubble. The self-managed connection setting is
 * re-applied from startEngine when the engine has no calls, and after the last call terminates.
 */
package app.voip;

import app.account.DefaultCacheConfig;
import app.account.StoredAccountInfo;
import app.call.ui.MinimizedCallView;
import app.network.VolleyManager;
import app.permission.PermissionsHandler;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.android.volley.ClientError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.evrizo.engine.sdk.AudioController;
import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.Configuration;
import com.evrizo.engine.sdk.Engine;
import com.evrizo.engine.sdk.EngineFactory;
import com.evrizo.engine.sdk.EngineListener;
import com.evrizo.engine.sdk.NetworkService;
import com.evrizo.engine.sdk.deviceactivation.DeviceActivationInfo;
import com.evrizo.engine.sdk.telecom.impl.SelfManagedTelecomConnectionServiceImpl;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.NotificationHandler;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.VoipCallsController;
import com.evrizo.mobile.android.rx.services.voip.model.VoipSettingDTO;
import com.evrizo.mobile.android.voip.VoipForegroundService;

import java.net.HttpURLConnection;
import java.util.Locale;

import enginelogging.EngineLogger;
import logging.Logger2;
import voip.settings.VoipSettingsApi;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

public class VoipEngineManager {
    private static final String tag = "EngineManager";
    /**
     * Engine singleton from EngineFactory, held for the manager's lifetime; getEngine and
     * getEngineOf return this same instance.
     */
    private final Engine context;
    private final Context appContext;
    /**
     * Holds versionName.versionCode of the fixed package, e.g. "2.1" and 45 give "2.1.45"; stays
     * empty when the package is not found or has no version name, and is embedded in the
     * user-agent header built by configureEngine.
     */
    private String versionInfo;

    /**
     * Notified from refreshEngineConfiguration's token callback once the engine has been
     * configured, started and possibly logged in or out.
     */
    public interface EngineConfigCallback {
        void onConfigured();
    }

    public VoipEngineManager(Context context) {
        appContext = context;
        Logger2.debug(tag, "hasinstance: " + EngineFactory.hasInstance(context));
        // The engine is obtained for the application context, while appContext above keeps the
        // context exactly as passed in.
        this.context = EngineFactory.getInstance(context.getApplicationContext());
        this.versionInfo = "";
        try {
            // Both lookups name a fixed package rather than context.getPackageName(); if it is not
            // installed, NameNotFoundException is swallowed and versionInfo stays empty.
            String versionName = context.getPackageManager().getPackageInfo("com.evrizo.mobile.android.tele2latvia", PackageManager.GET_META_DATA).versionName;
            int versionCode = context.getPackageManager().getPackageInfo("com.evrizo.mobile.android.tele2latvia", 0).versionCode;
            // A missing version name skips the combined string entirely, so the version code is
            // never used on its own.
            if (!TextUtils.isEmpty(versionName)) {
                this.versionInfo = versionName + "." + versionCode;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        // Every intent the calls controller emits arrives here; it is switched on its action, and
        // the "callId" extra selects the call.
        VoipCallsController.getInstance().setIntentListener(new VoipCallsController.IntentListener() {
            @Override
            public void send(Intent intent) {
                // Intents without an action are ignored without any logging.
                if (intent != null && intent.getAction() != null) {
                    String callUniqueId = intent.getStringExtra("callId");
                    @SuppressWarnings("ConstantConditions")
                    Call call = VoipCallsController.getInstance().getCallById(callUniqueId);
                    switch (intent.getAction()) {
                        case "com.evrizo.mobile.android.update_state": {
                            // A state change refreshes the view and notification only if it
                            // concerns the call the bubble currently shows.
                            refreshCallState(callUniqueId);
                            break;
                        }
                        case "com.evrizo.mobile.android.terminated": {
                            // While the controller still holds another call (this one is still
                            // listed while the engine reports it ended), only that call's view is
                            // refreshed; teardown and re-applying the self-managed setting wait
                            // until no other call remains.
                            Call unReleasedCall = VoipCallsController.getInstance().findCallByUniqueId(callUniqueId);
                            if (unReleasedCall != null) {
                                Logger2.debug(tag, "TERMINATED_CALL for " + callUniqueId + " , but has more call with id : " + unReleasedCall.getUniqueId());
                                refreshCallStateOf(VoipEngineManager.this, unReleasedCall.getUniqueId());
                            } else {
                                Logger2.debug(tag, "TERMINATED_CALL for " + callUniqueId);
                                // Removes the bubble, stops the foreground notification and drops
                                // the cached avatar, then re-applies the self-managed setting now
                                // that no call remains.
                                stopVoipCall(VoipEngineManager.this, callUniqueId);
                                applySelfManagedSetting(VoipEngineManager.this);
                            }
                            break;
                        }
                        case "com.evrizo.mobile.android.voipcall": {
                            //start the activity unless it is an incoming call without call info
                            boolean hasCallInfo = VoipCallsController.getInstance().findCallByUniqueId(callUniqueId) != null;
                            Logger2.debug(tag, "VOIP_CALL for " + callUniqueId + " , starting activity check " + hasCallInfo);
                            // Starts the activity if another call exists or the call is outgoing; a
                            // lone incoming call is only added to the session.
                            boolean canStartActivity = hasCallInfo ? true : !call.isIncoming();
                            if (canStartActivity) {
                                // The controller's intent itself is passed to startActivity, so it
                                // doubles as the launch intent for the call screen.
                                appContext.startActivity(intent);
                            }
                            // The call is attached to the bubble and notification whether or not
                            // the activity was started.
                            addCallFrom(VoipEngineManager.this, call);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Matches by unique id rather than object identity, so a different Call instance for the same
     * call still counts; calls not shown in the bubble are ignored.
     */
    private void refreshCallState(String callUniqueId) {
        Logger2.debug(tag, "refreshCallState for " + callUniqueId);
        Call c = VoipCallsController.getInstance().getCallById(callUniqueId);
        if (c != null) {
            MinimizedCallView callView = getCallSessionHelper();
            if (callView.getCall() != null && TextUtils.equals(callView.getCall().getUniqueId(), c.getUniqueId())) {
                callView.update();
                showVoipNotification(c);
            }
        }
    }

    /**
     * Stopping is signalled as an action on an intent delivered through startForegroundService,
     * not through stopService.
     */
    private void stopVoipForegroundService(String callUniqueId) {
        Intent stopIntent = new Intent(appContext, VoipForegroundService.class);
        stopIntent.putExtra("callId", callUniqueId);
        stopIntent.setAction("com.evrizo.mobile.android.voip.stopforeground");
        startVoipForegroundService(stopIntent);
    }

    /**
     * Does what onCallStarted does; reached only from the intent listener via addCallFrom.
     */
    private void addCallToSession(Call call) {
        MinimizedCallView callView = getCallSessionHelper();
        // The bubble view is created even when the engine is null, but it only gets the call when
        // the engine exists.
        if (context != null) {
            callView.setCall(call);
            showVoipNotification(call);
        }
    }

    private void startVoipForegroundService(Intent service) {
        Logger2.debug(tag, "startVoipForegroundService : " + service.getAction());
        // ContextCompat uses startForegroundService on Android O and later and plain startService
        // before that.
        ContextCompat.startForegroundService(appContext, service);
    }

    /**
     * Reads the engine through the application's main controller rather than the field, and only
     * calls useSelfManagedConnectionService when the stored preference differs from the engine's
     * current mode.
     */
    private void applySelfManagedConnectionSetting() {
        Engine engine = EvrizoApplication.getInstance().getMainController().getEngine();
        boolean newSelfManagedAppEnable = isSelfManagedConnectionEnabled();
        if (engine.isUseSelfManagedConnectionService() != newSelfManagedAppEnable) {
            Logger2.debug(tag, "applying SelfManagedConnectionService enable : " + newSelfManagedAppEnable);
            engine.useSelfManagedConnectionService(newSelfManagedAppEnable);
        }
    }

    /**
     * Null calls are ignored; the intent carries the localized state label, e.g. a Connected call
     * sends the "connected" string resource.
     */
    private void showVoipNotification(Call call) {
        if (call != null) {
            String callState = getCallStateLabel(call);
            Intent voipIntent = new Intent(appContext, VoipForegroundService.class);
            voipIntent.putExtra("callId", call.getUniqueId());
            voipIntent.putExtra("callState", callState);
            voipIntent.setAction("com.evrizo.mobile.android.voip.startforeground");
            Logger2.debug(tag, "voipNotification : " + call.getUniqueId() + " , " + call.getCallState());
            startVoipForegroundService(voipIntent);
        }
    }

    /**
     * Makes sure the engine is started, and that it is signed in when VoIP is on: the
     * configuration is refreshed (push token, ticket, server) and login runs when it is not.
     */
    public void ensureRunning() {
        if (!context.isStarted()) {
            startEngine();
        }
        // Login is pursued only when the feature flag is set, VoIP is enabled and the engine is
        // signed out; refreshEngineConfiguration then does nothing at all without a stored user
        // name or while calls are in progress.
        if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureVoip, false) && isVoipEnabled()
                && !context.isLoggedIn()) {
            refreshEngineConfiguration(null);
        }
    }

    /**
     * The engine exists and has been started, so calls can be placed through it.
     */
    public boolean isEngineReady() {
        return context != null && context.isStarted();
    }

    /**
     * Shows the floating call bubble for this call.
     */
    public void showCallOverlay(Call call) {
        MinimizedCallView callView = getCallSessionHelper();
        callView.setCall(call);
        callView.show();
    }

    /**
     * VoIP calls need the audio permissions.
     */
    public boolean hasCallPermission() {
        return isRemoteFlagEnabled();
    }

    /**
     * True only when the VoipDisabled key has been stored and holds false; an absent key counts as
     * disabled, so VoIP stays off until that setting has been written once.
     */
    public boolean isVoipEnabled() {
        return AppSettings.getInstance().hasKey(AppSettings.SettingKey.VoipDisabled) && !AppSettings.getInstance().getBoolean(AppSettings.SettingKey.VoipDisabled, false);
    }

    /**
     * Signs in with the activation info cached in the engine configuration, building one from
     * stored account settings only when none is cached; audio tones are configured afterwards even
     * when no login was attempted.
     */
    public void login() {
        Logger2.debug(tag, "Logging in");
        if (context != null && !context.isLoggedIn()) {
            DeviceActivationInfo deviceActivationInfo = context.getConfiguration().getDeviceActivationInfo();
            Logger2.debug(tag, "Cached deviceActivationInfo : " + deviceActivationInfo);
            if (deviceActivationInfo == null) {
                deviceActivationInfo = buildDeviceActivationInfo();
            }
            context.login(deviceActivationInfo);
        }

        Logger2.debug(tag, "Adding audiocontroller");
        configureAudioTones();
    }

    public void resumeLogging() {
        // Acts only when engine logging is enabled and a call service exists; pairs with
        // pauseLogging, since configureEngine switches automatic suspend/resume off.
        if (EngineLogger.getInstance().isEnabled() && context.getCallService() != null) {
            context.resumeLogging();
        }
    }

    /**
     * The notification is built from the view's call after setCall, so it reflects the call just
     * passed.
     */
    public void onCallStarted(Call call) {
        MinimizedCallView callView = getCallSessionHelper();
        if (context != null) {
            callView.setCall(call);
            showVoipNotification(callView.getCall());
        }

    }

    /**
     * Does nothing while the engine has no audio controller; the value is not stored for a later
     * attempt.
     */
    public void setVibrateOnInboundCalls(boolean setVibrateOnInboundCalls) {
        if (context != null) {
            if (context.getAudioController() != null) {
                context.getAudioController().setVibrationForInboundCallsEnabled(setVibrateOnInboundCalls);
            }
        }
    }

    /**
     * The stored preference wins; without one, the default is enabled unless the device is
     * reported as restricted.
     */
    public boolean isSelfManagedConnectionEnabled() {
        return AppSettings.getInstance().getBoolean(AppSettings.SettingKey.SelfManagedConnectionService, isSelfManagedAllowed());
    }

    /**
     * Re-shows the bubble only when the feature and VoIP are on, the engine holds at least one
     * call and the bubble already has a call set from earlier.
     */
    public void restoreCallSession() {
        if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureVoip, false)) {
            if (isVoipEnabled() && context != null) {
                if (context.getCallService() != null && context.getCallService().getCalls().size() > 0) {
                    MinimizedCallView callView = getCallSessionHelper();
                    if (callView.getCall() != null) {
                        callView.show();
                    }
                }
            }
        }
    }

    /**
     * Starting is skipped when already started, but the calls controller is registered as listener
     * and interceptor again on every invocation.
     */
    public void startEngine() {
        if (!context.isStarted()) {
            context.start();
        }


        // Listeners are attached only when a call service exists; onSignedOut detaches the same
        // three again.
        if (context.getCallService() != null) {
            context.getCallService().registerCallServiceListener(VoipCallsController.getInstance());
            context.getCallService().registerCallStateListener(VoipCallsController.getInstance());
            context.getCallService().addCallsInterceptor(VoipCallsController.getInstance());
            context.getKeepAliveService().forceKeepAlive();
            // Changing the self-managed mode is deferred while any call exists, so an ongoing call
            // is not switched mid-way.
            if (context.getCallService().getCalls().isEmpty()) {
                //apply new voip setting when user does not have calls
                boolean newSetting = isSelfManagedConnectionEnabled();
                if (context.isUseSelfManagedConnectionService() != newSetting) {
                    context.useSelfManagedConnectionService(isSelfManagedConnectionEnabled());
                }
            }
        }
    }

    public void pauseLogging() {
        if (EngineLogger.getInstance().isEnabled() && context.getCallService() != null) {
            context.suspendLogging();
        }
    }

    /**
     * The policy is persisted even when the engine is not started, and configureEngine re-applies
     * it from settings on the next pass.
     */
    public void setNetworkPolicy2(NetworkService.NetworkPolicy policy) {
        if (context != null && context.isStarted()) {
            context.getNetworkService().setNetworkPolicy(policy);
        }
        AppSettings.getInstance().setInt(AppSettings.SettingKey.NetworkPolicy, policy.getValue());
    }

    public void showCallNotification(Call call) {
        if (call != null) {
            showVoipNotification(call);
        }
    }

    /**
     * Registers the shared EngineLogger as both the engine's log listener and a Logger2 sink, and
     * sets its enabled state from EngineLoggingEnabled, which defaults to off.
     */
    public void registerEngineLogger() {
        Logger2.debug(tag, "adding logger");
        context.registerEngineLoggerListener(EngineLogger.getInstance());
        if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.EngineLoggingEnabled, false)) {
            EngineLogger.getInstance().enable();
        } else {
            EngineLogger.getInstance().disable();
        }

        Logger2.addLogger(EngineLogger.getInstance());
    }

    /**
     * Replaces cached activation info with one built from four empty strings rather than null, and
     * only when some info is cached.
     */
    public void clearActivationInfo() {
        if (context != null) {
            Configuration config = context.getConfiguration();
            if (config.getDeviceActivationInfo() != null) {
                config.setDeviceActivationInfo(new DeviceActivationInfo("", "", "", ""));
            }
        }
    }

    /**
     * Writes settings into the engine configuration, mostly only where the current value differs,
     * then sets API access, registers the engine listener and fixes the logging and
     * notification-channel options; the authentication ticket is written on every pass.
     */
    @SuppressWarnings("ConstantConditions")
    public void configureEngine(final String token) {
        // E.g. versionInfo "2.1.45", engine API version "3", Android release "13" and model "X"
        // give ".../Android/2.1.45 (Engine 3; Android 13; X)".
        final String userAgentHeader = "Example Softphone/Android/" + versionInfo + " (Engine " + this.context.getVersion().GetApiVersion() + "; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        final String ticket = AppSettings.getInstance().getString(AppSettings.SettingKey.Ticket, "");
        final String voipURL = AppSettings.getInstance().getString(AppSettings.SettingKey.VoipURL, "");
        Configuration config = context.getConfiguration();

        // Certificate validation is forced on and checked against the system CA directory set just
        // below.
        if (!config.getValidateCertificates()) {
            config.setValidateCertificates(true);
        }
        String calculatedCertPath = "/etc/security/cacerts";

        if (!TextUtils.equals(config.getCertificateStorePath(), calculatedCertPath)) {
            config.setCertificateStorePath(calculatedCertPath);
        }
        if (!TextUtils.equals(config.getUserAgentHeader(), userAgentHeader)) {
            config.setUserAgentHeader(userAgentHeader);
        }
        // The token replaces the stored push URI only when non-empty and different; a null or
        // empty token keeps the old one.
        if (!TextUtils.isEmpty(token) && !TextUtils.equals(token, config.getPushNotificationUri())) {
            config.setPushNotificationUri("com.evrizo.mobile.android.tele2latvia", token);
        }
        config.setAuthenticationToken(ticket);

        FirebaseMessaging.getInstance().setAutoInitEnabled(true); //Enable fcm auto init
        if (config.getIncomingCallsLimit() != 2) {
            config.setIncomingCallsLimit(2);
        }
        if (!TextUtils.equals(config.getServerUrl(), voipURL)) {
            config.setServerUrl(voipURL);
        }
        // Obtain network policy setting from the settings
        setNetworkPolicy2(NetworkService.NetworkPolicy.fromInt(AppSettings.getInstance().getInt(AppSettings.SettingKey.NetworkPolicy, NetworkService.NetworkPolicy.WifiAndMobile.getValue())));
        // Passes the same four stored values as buildDeviceActivationInfo, in a different order:
        // server, user, ticket, domain.
        context.setApiAccessStrategy(AppSettings.getInstance().getString(AppSettings.SettingKey.ServerAddress, ""), AppSettings.getInstance().getString(AppSettings.SettingKey.UserName, ""), AppSettings.getInstance().getString(AppSettings.SettingKey.Ticket, ""), AppSettings.getInstance().getString(AppSettings.SettingKey.UserDomain, ""));

        // The same engineListener field instance is passed on each configuration pass.
        context.registerEngineListener(this.engineListener);

        // With automatic suspend/resume off, pauseLogging and resumeLogging alone control engine
        // logging.
        context.setAutoSuspendResumeLogging(false);
        context.setCallsNotificationChannelId("evrizo_app_voip_calls_notifications");
    }

    /**
     * Forces a server fetch only for its side effect; each emitted DTO is ignored, and on
     * completion, or on a client error that is a 404 or lacks a response, a logged-in engine is
     * logged out.
     */
    public void requestVoipSettings() {
        fetchVoipSettings(true).subscribe(new Observer<VoipSettingDTO>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onComplete() {
                if (getEngine() != null && getEngine().isLoggedIn()) {
                    getEngine().logout();
                }
            }

            @Override
            public void onNext(VoipSettingDTO voipSettingDTO) {
            }

            @Override
            public void onError(Throwable e) {
                // Non-client errors and client errors other than 404 are dropped without any
                // action.
                if (e instanceof ClientError) {
                    try {
                        ClientError clientError = (ClientError) e;
                        if (clientError.networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                            onComplete();
                        }
                    } catch (NullPointerException error) {
                        onComplete();
                    }

                }
            }
        });
    }

    /**
     * Skipped entirely, without invoking the callback, when no user name is stored or the engine
     * is logged in with calls in progress; the call list is only read when logged in.
     */
    public void refreshEngineConfiguration(EngineConfigCallback callback) {
        Logger2.info(tag, "magic");
        boolean hasActiveCall = context != null && context.isLoggedIn() && !context.getCallService().getCalls().isEmpty();
        if (AppSettings.getInstance().hasUserName() && !hasActiveCall) {
            Logger2.debug(tag, "fetching FirebaseMessaging token");
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    // A failed or empty token fetch still configures the engine, just with a null
                    // token, which leaves the stored push URI unchanged.
                    String token = null;
                    if (task.isSuccessful()) {
                        if (task.getResult() != null) {
                            token = task.getResult();
                        }
                    } else {
                        Exception exceptionHandler = task.getException();
                        Logger2.error(tag, "Failed to fetch FirebaseMessaging token", exceptionHandler);
                    }

                    Logger2.info(tag, "Configuring engine with firebase push token : " + token);
                    configureEngine(token);
                    Logger2.debug(tag, "starting");
                    // Besides starting, this attaches the calls controller and may switch the
                    // self-managed mode when no calls exist.
                    startEngine();

                    // Login also needs audio permissions via checkRemoteFlag; without them the
                    // engine stays signed out but is not logged out by the block below either.
                    if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureVoip, false) && isVoipEnabled() && VoipEngineManager.this.checkRemoteFlag(VoipEngineManager.this)) {
                        login();
                    }
                    //Log the use out because Voip isn't Enabled
                    if (!(AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureVoip, false) && isVoipEnabled()) && getEngineOf(VoipEngineManager.this) != null) {
                        if (getEngineOf(VoipEngineManager.this).isLoggedIn()) {
                            Logger2.debug(tag, "Logging out");
                            getEngineOf(VoipEngineManager.this).logout();

                        }
                    }
                    // Runs right after login() returns; the sign-in outcome is reported separately
                    // through engineListener.
                    if (callback != null) {
                        callback.onConfigured();
                    }

                }
            });
        }
    }

    /**
     * Tears down in order: reset and detach the bubble, stop the foreground notification, then
     * drop the avatar cached for this call id, or all avatars when the id is empty.
     */
    private void stopVoip(String callUniqueId) {
        MinimizedCallView callView = getCallSessionHelper();
        if (context != null) {
            callView.reset();
            callView.removeFromWindow();
            stopVoipForegroundService(callUniqueId);
            updateTelephonyAccount(callUniqueId);
        }
    }

    /**
     * Receives a call id from stopVoip and only touches the notification avatar cache.
     */
    private void updateTelephonyAccount(String accountId) {
        if (!TextUtils.isEmpty(accountId)) {
            NotificationHandler.getInstance(EvrizoApplication.getInstance()).removeAvatar(accountId);
        } else {
            NotificationHandler.getInstance(EvrizoApplication.getInstance()).clearAvatarCache();
        }

    }

    /**
     * Maps engine sign-in events onto alerts: signing in clears the expired-password alert and
     * signing in fully also clears the user-disabled one, while failures and sign-outs for those
     * two reasons raise the matching alert.
     */
    private final EngineListener engineListener = new EngineListener() {
        public void onSignedIn() {
            EvrizoAlertsManager.getInstance().dismiss(EvrizoAlertsManager.WarningCode.WARNING_702.name());
            EvrizoAlertsManager.getInstance().dismiss(EvrizoAlertsManager.WarningCode.WARNING_701.name());
        }

        public void onSigningIn() {
            EvrizoAlertsManager.getInstance().dismiss(EvrizoAlertsManager.WarningCode.WARNING_702.name());
        }

        public void onSigningOut(SigningOutReason reason) {
        }

        public void onSignedOut(SigningOutReason reason) {
            // Sign-out detaches the calls controller added in startEngine, so the next startEngine
            // registers it afresh.
            if (getEngineOf(VoipEngineManager.this).getCallService() != null) {
                getEngineOf(VoipEngineManager.this).getCallService().unregisterCallServiceListener(VoipCallsController.getInstance());
                getEngineOf(VoipEngineManager.this).getCallService().unRegisterCallStateListener(VoipCallsController.getInstance());
                getEngineOf(VoipEngineManager.this).getCallService().removeCallsInterceptor(VoipCallsController.getInstance());
            }

            // Other sign-out reasons only detach the listeners and raise no alert.
            switch (reason) {
                case SignoutReasonPasswordExpired:
                    EvrizoAlertsManager.getInstance().addError(EvrizoAlertsManager.WarningCode.WARNING_702.name(),
                            getContextOf(VoipEngineManager.this).getString(R.string.http_warning_702), false);
                    break;
                case SignoutReasonUserDisabled:
                    EvrizoAlertsManager.getInstance().addError(EvrizoAlertsManager.WarningCode.WARNING_701.name(), getContextOf(VoipEngineManager.this).getString(R.string.http_warning_701), false);
                    break;
            }
        }

        public void onSigningInFailed(SigningInFailureCode reason) {
            switch (reason) {
                case PasswordExpired:
                    EvrizoAlertsManager.getInstance().addError(EvrizoAlertsManager.WarningCode.WARNING_702.name(),
                            getContextOf(VoipEngineManager.this).getString(R.string.http_warning_702), false);
                    break;
                case UserDisabled:
                    EvrizoAlertsManager.getInstance().addError(EvrizoAlertsManager.WarningCode.WARNING_701.name(), getContextOf(VoipEngineManager.this).getString(R.string.http_warning_701), false);
                    break;
            }
        }
    };


    /**
     * Created lazily by getCallSessionHelper and then shared; releaseCallSession reads this field
     * directly so it never creates one.
     */
    private MinimizedCallView callSessionHelper = null;

    /**
     * These package-level static accessors let the anonymous listeners reach a given manager's
     * private fields and methods.
     */
    static Context getContextOf(VoipEngineManager manager) {
        return manager.appContext;
    }

    static Engine getEngineOf(VoipEngineManager manager) {
        return manager.context;
    }

    static void stopVoipCall(VoipEngineManager manager, String uniqueId) {
        manager.stopVoip(uniqueId);
    }

    static void refreshCallStateOf(VoipEngineManager anInterface, String accountId) {
        anInterface.refreshCallState(accountId);
    }

    static void addCallFrom(VoipEngineManager engineManager, Call call) {
        engineManager.addCallToSession(call);
    }

    /**
     * Idle and Connecting read as incoming or calling by direction, Ringing always as incoming;
     * any state not listed returns the empty string set above.
     */
    public String getCallStateLabel(Call call) {
        String displayCallState = "";
        final Call.CallStates callState = call.getCallState();
        switch (callState) {

            case Calling:
                displayCallState = appContext.getResources().getString(R.string.calling);
                break;
            case Connecting:
            case Idle: {
                if (call.isIncoming()) {
                    displayCallState = appContext.getResources().getString(R.string.incoming_call);
                }
                else {
                    displayCallState = appContext.getResources().getString(R.string.calling);
                }
                break;
            }
            case OnHold:
                displayCallState = appContext.getResources().getString(R.string.on_hold);
                break;
            case Ringing:
                displayCallState = appContext.getResources().getString(R.string.incoming_call);
                break;
            case Connected:
                displayCallState = appContext.getResources().getString(R.string.connected);
                break;
            case Disconnecting:
            case Disconnected:
                displayCallState = appContext.getResources().getString(R.string.disconnected);
                break;
            case BlindTransferring:
                displayCallState = appContext.getString(R.string.transferring);
                break;
        }
        return displayCallState;
    }

    static void applySelfManagedSetting(VoipEngineManager engineManager) {
        engineManager.applySelfManagedConnectionSetting();
    }

    /**
     * Configures audio tones.
     */
    private void configureAudioTones() {
        // Tones are only set when the engine already has an audio controller; otherwise nothing is
        // configured and login does not retry.
        AudioController audioController = context.getAudioController();

        if (audioController != null) {
            // The UK is detected by country code only, so e.g. en_GB gets the UK outbound tone
            // while en_US gets the default one.
            if (TextUtils.equals(Locale.getDefault().getCountry(), Locale.UK.getCountry())) {
                audioController.setOutboundCallAlertToneResourceId(R.raw.alerting_uk);
            } else {
                audioController.setOutboundCallAlertToneResourceId(R.raw.alerting);
            }
            audioController.setInboundCallAlertToneResourceId(R.raw.ring_ogg);
            audioController.setEndedCallAlertToneResourceId(R.raw.hangup);
            audioController.setFailedCallAlertToneResourceId(R.raw.connect_error);
            audioController.setOutboundBusyCallAlertToneResourceId(R.raw.busy);
        }
    }

    /**
     * Returns whether audio permissions are granted; hasCallPermission and the login gate in
     * refreshEngineConfiguration both rely on it.
     */
    private boolean isRemoteFlagEnabled() {
        return PermissionsHandler.getInstance().hasAudioPermissions();
    }

    static boolean checkRemoteFlag(VoipEngineManager manager) {
        return manager.isRemoteFlagEnabled();
    }

    public Engine getEngine() {
        return context;
    }

    public EngineLogger getEngineLogger() {
        return EngineLogger.getInstance();
    }

    /**
     * Self-managed connection service defaults to on except on devices AppUtils reports as
     * restricted.
     */
    private boolean isSelfManagedAllowed() {
        return !AppUtils.isDeviceRestricted();
    }

    /**
     * Argument order is user name, domain, ticket, server address, each defaulting to an empty
     * string.
     */
    private DeviceActivationInfo buildDeviceActivationInfo() {
        return new DeviceActivationInfo(
                AppSettings.getInstance().getString(AppSettings.SettingKey.UserName, ""),
                AppSettings.getInstance().getString(AppSettings.SettingKey.UserDomain, ""),
                AppSettings.getInstance().getString(AppSettings.SettingKey.Ticket, ""),
                AppSettings.getInstance().getString(AppSettings.SettingKey.ServerAddress, ""));
    }

    /**
     * Lazily creates the single bubble view reused for every call.
     */
    private MinimizedCallView getCallSessionHelper() {
        if (callSessionHelper == null) {
            callSessionHelper = new MinimizedCallView();
        }

        return callSessionHelper;
    }

    /**
     * Emits the prefixed push token once on success, then completes either way, so a failed fetch
     * gives an empty stream and flatMap in fetchVoipSettings never calls the settings API.
     */
    @NonNull
    private Observable<String> fetchFcmToken() {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) {
                FirebaseMessaging.getInstance()
                        .getToken()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(@NonNull Task<String> task) {
                                if (task.isSuccessful()) {
                                    final String BACKEND_PUSH_TYPE_PREFIX = "fcm:";
                                    // For example, result "abc" gives
                                    // "fcm:com.evrizo.mobile.android.tele2latvia/abc".
                                    String token = BACKEND_PUSH_TYPE_PREFIX + "com.evrizo.mobile.android.tele2latvia" + "/" + task.getResult();
                                    emitter.onNext(token);
                                }
                                emitter.onComplete();
                            }
                        });
            }
        });
    }

    /**
     * Chains the token fetch into the settings request, keyed by the engine's SIP instance id; the
     * request runs on the IO scheduler and is observed on the main thread. The engine is read from
     * the main controller, not from this manager's field.
     */
    @NonNull
    public Observable<VoipSettingDTO> fetchVoipSettings(final boolean forceFromServer) {
        return fetchFcmToken()
                .flatMap(new Function<String, ObservableSource<VoipSettingDTO>>() {
                    @Override
                    public ObservableSource<VoipSettingDTO> apply(String fcmToken) {
                        return new VoipSettingsApi(new StoredAccountInfo(), new DefaultCacheConfig(),
                                VolleyManager.getInstance(EvrizoApplication.getInstance()).getRequestQueue())
                                .fetchVoipSettings(EvrizoApplication.getInstance().getMainController().getEngine().getConfiguration().getSipInstanceId(), fcmToken, forceFromServer)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                });
    }

    /**
     * Detaches the bubble if one was ever created, without the reset that stopVoip performs first.
     */
    public void releaseCallSession() {
        if (callSessionHelper != null) {
            callSessionHelper.removeFromWindow();
        }
    }

    /**
     * While logged in, also requires the telecom connection service to report itself enabled;
     * otherwise only the stored preference counts.
     */
    public boolean isSelfManagedTelecomEnabled() {
        if (getEngine() != null
                && getEngine().isLoggedIn()) {
            return SelfManagedTelecomConnectionServiceImpl.isEnabled(EvrizoApplication.getInstance()) &&
                    isSelfManagedConnectionEnabled();
        } else {
            return isSelfManagedConnectionEnabled();
        }
    }
}
