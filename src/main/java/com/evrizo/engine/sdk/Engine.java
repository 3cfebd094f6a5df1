/*
 * Contract for the engine's entry point. It covers the lifecycle (start, stop, forceResume),
 * server, push and notification-channel setup, and engine and logger listeners. It also covers
 * login, logout and auto sign-in, getters for each feature service and the audio controller, the
 * system-managed and self-managed ConnectionService switches, and logging suspend and resume.
 */
package com.evrizo.engine.sdk;

import com.evrizo.engine.logger.LoggerListener;
import com.evrizo.engine.sdk.conference.ConferenceService;
import com.evrizo.engine.sdk.contact.ContactListService;
import com.evrizo.engine.sdk.contact.PersonalContactService;
import com.evrizo.engine.sdk.contact.PhoneLabelService;
import com.evrizo.engine.sdk.deviceactivation.DeviceActivationInfo;
import com.evrizo.engine.sdk.deviceactivation.DeviceActivationService;

public interface Engine {

    void start();
    void stop();
    void forceResume();

    void setServerUrl(String serverUrl);

    void setPushToken(String pushToken);

    /**
     * Paired with unregisterEngineListener; the same instance must be passed to stop receiving
     * events.
     */
    void registerEngineListener(EngineListener engineListener);

    void unregisterEngineListener(EngineListener engineListener);

    void autoSignIn();

    Version getVersion();

    CallService getCallService();

    boolean isStarted();

    boolean isLoggedIn();

    boolean isUseSystemManagedConnectionService();

    boolean isUseSelfManagedConnectionService();

    /**
     * Setters for the two modes read back by the isUse... getters. isConnectionServiceEnabled is a
     * separate query.
     */
    void useSystemManagedConnectionService(boolean value);

    void useSelfManagedConnectionService(boolean value);

    boolean isConnectionServiceEnabled();

    DeviceActivationService getDeviceActivationService();

    PersonalContactService getPersonalContactService();

    PhoneLabelService getPhoneLabelService();

    ContactListService getContactListService();

    ConferenceService getConferenceService();

    DiversionMappingService getDiversionMappingService();

    DiversionService getDiversionService();

    KeepAliveService getKeepAliveService();

    NetworkService getNetworkService();

    AudioController getAudioController();

    Configuration getConfiguration();

    boolean isAutoSignIn();

    void login(DeviceActivationInfo deviceActivationInfo);

    void logout();

    void setCallsNotificationChannelId(String notificationChannelId);

    String getCallsNotificationChannelId();

    /**
     * Takes a server URL, user, password and client id together as one setting.
     */
    void setApiAccessStrategy(String  serverUrl, String  user, String  password, String  clientId);

    void setPathStrategy(PathStrategy pathStrategy);

    boolean isInManagedCall();

    void registerEngineLoggerListener(LoggerListener loggerListener);

    /**
     * Manual counterpart to setAutoSuspendResumeLogging; resumeLogging reverses suspendLogging.
     */
    void suspendLogging();

    void resumeLogging();

    void setAutoSuspendResumeLogging(boolean autoSuspendResume);
}
