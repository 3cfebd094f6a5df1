// Stand-in for the engine SDK's engine (native SIP/VoIP engine SDK, not part of the sources).
package com.evrizo.engine.sdk.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrizo.engine.Executor;
import com.evrizo.engine.Runnable;
import com.evrizo.engine.SignoutReason;
import com.evrizo.engine.SigningInFailure;
import com.evrizo.engine.logger.LogUtils;
import com.evrizo.engine.logger.LoggerListener;
import com.evrizo.engine.sdk.AudioController;
import com.evrizo.engine.sdk.CallService;
import com.evrizo.engine.sdk.Configuration;
import com.evrizo.engine.sdk.DiversionMappingService;
import com.evrizo.engine.sdk.DiversionService;
import com.evrizo.engine.sdk.Engine;
import com.evrizo.engine.sdk.EngineListener;
import com.evrizo.engine.sdk.KeepAliveService;
import com.evrizo.engine.sdk.NetworkService;
import com.evrizo.engine.sdk.PathStrategy;
import com.evrizo.engine.sdk.Version;
import com.evrizo.engine.sdk.conference.ConferenceService;
import com.evrizo.engine.sdk.contact.ContactListService;
import com.evrizo.engine.sdk.contact.PersonalContactService;
import com.evrizo.engine.sdk.contact.PhoneLabelService;
import com.evrizo.engine.sdk.deviceactivation.DeviceActivationInfo;
import com.evrizo.engine.sdk.deviceactivation.DeviceActivationService;
import com.evrizo.engine.sdk.telecom.impl.SelfManagedTelecomConnectionServiceImpl;
import com.evrizo.engine.sdk.telecom.impl.TelecomConnectionServiceImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * It drives the engine through the SWIG proxy com.evrizo.engine.Engine (backed here by the
 * in-memory enginesdkJNI), runs the engine's deferred work on the main looper, and keeps the
 * SDK-side settings and services. The call service is made on the first start(), because
 * CallServiceImpl asks EngineFactory for this engine while it is built.
 */
public class EngineImpl implements Engine {

    private static final String LOG_TAG = "Engine";

    private final Context context;
    private final com.evrizo.engine.Engine engine;
    private final Configuration configuration = new Configuration();
    private final NetworkService networkService = new NetworkService();
    private final KeepAliveService keepAliveService;
    private final ConferenceService conferenceService = new ConferenceService(configuration);
    private final DeviceActivationService deviceActivationService = new DeviceActivationService();
    private final PersonalContactService personalContactService = new PersonalContactService();
    private final PhoneLabelService phoneLabelService = new PhoneLabelService();
    private final ContactListService contactListService = new ContactListService();
    private final DiversionMappingService diversionMappingService = new DiversionMappingService();
    private final DiversionService diversionService = new DiversionService();
    private final CopyOnWriteArrayList<EngineListener> engineListeners = new CopyOnWriteArrayList<>();
    private CallServiceImpl callService;
    private boolean useSystemManagedConnectionService;
    private boolean useSelfManagedConnectionService;
    private String callsNotificationChannelId;

    /** Runs the engine's tasks on the main looper. */
    private final Executor mainThreadExecutor = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Map<String, java.lang.Runnable> pending = new HashMap<>();

        @Override
        public String post(Runnable task) {
            return postDelayed(task, 0);
        }

        @Override
        public String postDelayed(final Runnable task, int delayMs) {
            final String taskId = UUID.randomUUID().toString();
            java.lang.Runnable runnable = new java.lang.Runnable() {
                @Override
                public void run() {
                    pending.remove(taskId);
                    task.run();
                }
            };
            pending.put(taskId, runnable);
            handler.postDelayed(runnable, delayMs);
            return taskId;
        }

        @Override
        public void cancel(String taskId) {
            java.lang.Runnable runnable = pending.remove(taskId);
            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }
        }
    };

    /** Passes the engine's sign-in callbacks on to the SDK listeners. */
    private final com.evrizo.engine.EngineListener engineCallbacks = new com.evrizo.engine.EngineListener() {
        @Override
        public void onSigningIn() {
            for (EngineListener listener : engineListeners) {
                listener.onSigningIn();
            }
        }

        @Override
        public void onSignedIn() {
            for (EngineListener listener : engineListeners) {
                listener.onSignedIn();
            }
        }

        @Override
        public void onSigningInFailed(SigningInFailure signinFailure) {
            EngineListener.SigningInFailureCode code = EngineListener.SigningInFailureCode.values()[signinFailure.swigValue()];
            for (EngineListener listener : engineListeners) {
                listener.onSigningInFailed(code);
            }
        }

        @Override
        public void onSigningOut(SignoutReason reason) {
            EngineListener.SigningOutReason sdkReason = EngineListener.SigningOutReason.values()[reason.swigValue()];
            for (EngineListener listener : engineListeners) {
                listener.onSigningOut(sdkReason);
            }
        }

        @Override
        public void onSignedOut(SignoutReason reason) {
            EngineListener.SigningOutReason sdkReason = EngineListener.SigningOutReason.values()[reason.swigValue()];
            for (EngineListener listener : engineListeners) {
                listener.onSignedOut(sdkReason);
            }
        }
    };

    public EngineImpl(Context context) {
        this.context = context;
        com.evrizo.engine.Engine.setAndroidContext(context);
        com.evrizo.engine.Engine.setExecutor(mainThreadExecutor);
        engine = com.evrizo.engine.Engine.getInstance();
        engine.setEngineListener(engineCallbacks);
        keepAliveService = new KeepAliveService(engine);
    }

    @Override
    public void start() {
        LogUtils.d(LOG_TAG, "start");
        engine.start();
        if (callService == null) {
            callService = new CallServiceImpl(context, engine.getCallService());
        }
    }

    /** Signs out, ends the calls and drops the call service; the next start() makes a new one. */
    @Override
    public void stop() {
        LogUtils.d(LOG_TAG, "stop");
        engine.stop();
        if (callService != null) {
            callService.clean();
            callService = null;
        }
    }

    @Override
    public void forceResume() {
        engine.forceResume();
    }

    @Override
    public void setServerUrl(String serverUrl) {
        configuration.setServerUrl(serverUrl);
    }

    @Override
    public void setPushToken(String pushToken) {
        configuration.setPushNotificationUri(context.getPackageName(), pushToken);
    }

    @Override
    public void registerEngineListener(EngineListener engineListener) {
        if (!engineListeners.contains(engineListener)) {
            engineListeners.add(engineListener);
        }
    }

    @Override
    public void unregisterEngineListener(EngineListener engineListener) {
        engineListeners.remove(engineListener);
    }

    /** Signs in again with the account last used, if there is one. */
    @Override
    public void autoSignIn() {
        if (isAutoSignIn() && !isLoggedIn()) {
            login(configuration.getDeviceActivationInfo());
        }
    }

    @Override
    public boolean isAutoSignIn() {
        return configuration.getDeviceActivationInfo() != null;
    }

    @Override
    public Version getVersion() {
        return new Version(engine.getVersion());
    }

    /** Null until the engine has been started. */
    @Override
    public CallService getCallService() {
        return callService;
    }

    @Override
    public boolean isStarted() {
        return engine.isStarted();
    }

    @Override
    public boolean isLoggedIn() {
        return engine.isLoggedIn();
    }

    @Override
    public boolean isUseSystemManagedConnectionService() {
        return useSystemManagedConnectionService;
    }

    @Override
    public boolean isUseSelfManagedConnectionService() {
        return useSelfManagedConnectionService;
    }

    @Override
    public void useSystemManagedConnectionService(boolean value) {
        useSystemManagedConnectionService = value;
        if (callService != null) {
            callService.setUseSystemManagedConnectionService(value);
        }
    }

    @Override
    public void useSelfManagedConnectionService(boolean value) {
        useSelfManagedConnectionService = value;
        if (callService != null) {
            callService.setUseSelfManagedConnectionService(value);
        }
    }

    @Override
    public boolean isConnectionServiceEnabled() {
        return SelfManagedTelecomConnectionServiceImpl.isEnabled(context) || TelecomConnectionServiceImpl.isEnabled(context);
    }

    @Override
    public DeviceActivationService getDeviceActivationService() {
        return deviceActivationService;
    }

    @Override
    public PersonalContactService getPersonalContactService() {
        return personalContactService;
    }

    @Override
    public PhoneLabelService getPhoneLabelService() {
        return phoneLabelService;
    }

    @Override
    public ContactListService getContactListService() {
        return contactListService;
    }

    @Override
    public ConferenceService getConferenceService() {
        return conferenceService;
    }

    @Override
    public DiversionMappingService getDiversionMappingService() {
        return diversionMappingService;
    }

    @Override
    public DiversionService getDiversionService() {
        return diversionService;
    }

    @Override
    public KeepAliveService getKeepAliveService() {
        return keepAliveService;
    }

    @Override
    public NetworkService getNetworkService() {
        return networkService;
    }

    /** Null until the engine has been started. */
    @Override
    public AudioController getAudioController() {
        return callService == null ? null : callService.getAudioController();
    }

    @Override
    public Configuration getConfiguration() {
        return configuration;
    }

    /** Keeps the account for autoSignIn and signs in (at once if started, else on start). */
    @Override
    public void login(DeviceActivationInfo deviceActivationInfo) {
        configuration.setDeviceActivationInfo(deviceActivationInfo);
        engine.login(new com.evrizo.engine.DeviceActivationInfo(deviceActivationInfo.getUserName(), deviceActivationInfo.getDomain(),
                deviceActivationInfo.getTicket(), deviceActivationInfo.getServerAddress()));
    }

    @Override
    public void logout() {
        engine.logout();
    }

    @Override
    public void setCallsNotificationChannelId(String notificationChannelId) {
        callsNotificationChannelId = notificationChannelId;
    }

    @Override
    public String getCallsNotificationChannelId() {
        return callsNotificationChannelId;
    }

    /** The stand-in reaches no server, so there is no API access to set up. */
    @Override
    public void setApiAccessStrategy(String serverUrl, String user, String password, String clientId) {
    }

    /** The stand-in keeps no files, so it needs no storage paths. */
    @Override
    public void setPathStrategy(PathStrategy pathStrategy) {
    }

    /** True while a call is in progress through a ConnectionService. */
    @Override
    public boolean isInManagedCall() {
        return callService != null && !callService.getCalls().isEmpty() && isConnectionServiceEnabled();
    }

    @Override
    public void registerEngineLoggerListener(LoggerListener loggerListener) {
        LogUtils.setLoggerListener(loggerListener);
    }

    @Override
    public void suspendLogging() {
        LogUtils.setSuspended(true);
        engine.suspendLogging();
    }

    @Override
    public void resumeLogging() {
        LogUtils.setSuspended(false);
        engine.resumeLogging();
    }

    /** Logging is suspended and resumed only on request; the app turns the automatic mode off. */
    @Override
    public void setAutoSuspendResumeLogging(boolean autoSuspendResume) {
    }
}
