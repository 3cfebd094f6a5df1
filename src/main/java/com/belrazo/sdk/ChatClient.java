package com.belrazo.sdk;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.call.uc.PBXCallManager;
import com.belrazo.binder.ui.notification.MXRemoteNotificationService;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.SDKBizServerFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import java.util.UUID;

/**
 * The host's entry to the embedded chat: initialize once with the application, set up the server
 * domains, link the host's user by its unique id, then reach chats and meets through the
 * delegate. Unlinking signs the user out.
 */
public final class ChatClient {
    private static final String TAG = "ChatClient";
    /** The error code when initialize was not called first. */
    public static final int ERROR_NOT_INITIALIZED = 1;
    /** The error code when a link argument is missing. */
    public static final int ERROR_INVALID_ARGUMENT = 400;

    /** Options of the connection to the server. */
    public static class LinkConfig {
        /** Accept server certificates that do not verify (test servers only). */
        public boolean ignoreBadCertificate;
    }

    private static Application application;
    private static LinkConfig linkConfig;
    private static volatile boolean linked;

    private ChatClient() {
    }

    /** Initializes the embedded UI and SDK; later calls do nothing. */
    public static synchronized void initialize(Application app) {
        if (application != null || app == null) {
            return;
        }
        application = app;
        ApplicationDelegate.initialize(app, serverFactory());
        OrgBranding.getInstance().initialize();
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        initSdk(app);
        linked = sdk.getUserId() != null;
    }

    /** Starts the SDK core on the server set now. */
    private static void initSdk(Application app) {
        BinderSdkConfig config = new BinderSdkConfig();
        config.appName = String.valueOf(app.getApplicationInfo().loadLabel(app.getPackageManager()));
        config.nativeLibraryDir = app.getApplicationInfo().nativeLibraryDir;
        config.cachePath = app.getCacheDir().getAbsolutePath();
        SDKBizServerFactory factory = serverFactory();
        config.domainUrl = factory.getHttpsUrl();
        config.domainWss = factory.getWssUrl();
        SdkFactory.getBinderSdk().init(app, config);
    }

    public static boolean isInitialized() {
        return application != null;
    }

    private static SDKBizServerFactory serverFactory() {
        ChatClientDelegateImpl d = ChatClientDelegateImpl.getInstance();
        return TextUtils.isEmpty(d.getBaseDomain()) ? new SDKBizServerFactory(d.getHttpsDomain(), d.getWssDomain())
                : new SDKBizServerFactory(d.getBaseDomain());
    }

    /**
     * Sets the server: one base domain, or the https and wss addresses apart (baseDomain null).
     * Takes effect for the next link.
     */
    public static synchronized void setupDomain(String baseDomain, String httpsDomain, String wssDomain,
                                                LinkConfig config) {
        ChatClientDelegateImpl.getInstance().setDomains(baseDomain, httpsDomain, wssDomain);
        linkConfig = config;
        if (application != null) {
            ApplicationDelegate.initialize(application, serverFactory());
            initSdk(application);
        }
    }

    public static LinkConfig getLinkConfig() {
        return linkConfig;
    }

    /**
     * Signs in the host's user, known to the host by its unique id in the organization, creating
     * it on first use. The client id and secret identify the host app. On success the callback gets
     * the delegate.
     */
    public static void linkWithUniqueId(String uniqueId, String clientId, String clientSecret, String orgId,
                                        final ApiCallback<ChatClientDelegate> callback) {
        if (application == null) {
            if (callback != null) {
                callback.onError(ERROR_NOT_INITIALIZED, "ChatClient.initialize was not called");
            }
            return;
        }
        if (TextUtils.isEmpty(uniqueId) || TextUtils.isEmpty(clientId)) {
            if (callback != null) {
                callback.onError(ERROR_INVALID_ARGUMENT, "unique id and client id are required");
            }
            return;
        }
        JsonRequest req = new JsonRequest("USER_LOGIN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("unique_id", uniqueId);
        if (!TextUtils.isEmpty(orgId)) {
            req.addDataItem("org_id", orgId);
        }
        req.addDataItem("client_id", clientId);
        if (clientSecret != null) {
            req.addDataItem("client_secret", clientSecret);
        }
        SdkFactory.getBinderSdk().sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    linked = true;
                    String userId = response.getDatas() != null ? response.getDatas().stringValueWithKey("user_id") : null;
                    if (userId == null) {
                        userId = SdkFactory.getBinderSdk().getUserId();
                    }
                    ApplicationDelegate.setLastUserId(userId);
                    PBXCallManager.getInstance().initialize();
                    ChatClientDelegateImpl domains = ChatClientDelegateImpl.getInstance();
                    application.startService(new Intent(application, MXRemoteNotificationService.class)
                            .setAction(MXRemoteNotificationService.ACTION_START_NOTIFICATION)
                            .putExtra(MXRemoteNotificationService.KEY_BASE_DOMAIN, domains.getBaseDomain())
                            .putExtra(MXRemoteNotificationService.KEY_HTTPS_DOMAIN, domains.getHttpsDomain())
                            .putExtra(MXRemoteNotificationService.KEY_WSS_DOMAIN, domains.getWssDomain()));
                    Log.i(TAG, "linked " + userId);
                    if (callback != null) {
                        callback.onCompleted(ChatClientDelegateImpl.getInstance());
                    }
                } else if (response.getCodeType() == JsonResponse.ResponseCodeType.ERROR) {
                    Log.w(TAG, "link failed: " + response.getErrorCode() + " " + response.getErrorDescription());
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /** Whether a user is signed in. */
    public static boolean isLinked() {
        return linked && SdkFactory.getBinderSdk().getUserId() != null;
    }

    /** The delegate while linked; null otherwise. */
    public static ChatClientDelegate getClientDelegate() {
        return isLinked() ? ChatClientDelegateImpl.getInstance() : null;
    }

    /** The signed-in user; null while unlinked. */
    public static User getMyProfile() {
        String userId = SdkFactory.getBinderSdk().getUserId();
        if (!linked || userId == null) {
            return null;
        }
        return new UserImpl(UserObject.of(userId));
    }

    /** Signs the user out. The callback succeeds also when nobody was signed in. */
    public static void unlink(final ApiCallback<Void> callback) {
        if (!isLinked()) {
            linked = false;
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }
        JsonRequest req = new JsonRequest("USER_LOGOUT");
        req.setRequestId(UUID.randomUUID().toString());
        SdkFactory.getBinderSdk().sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    linked = false;
                    PBXCallManager.getInstance().cleanup();
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (response.getCodeType() == JsonResponse.ResponseCodeType.ERROR) {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }
}
