// Stand-in for the native meeting core's session manager (sign-in to the meet server and session
// set-up), not in the sources: sessions run on the SDK core's in-memory store.
package com.belrazo.meetsdk.internal;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.error.SessionErrorImp;

import java.util.UUID;

/**
 * Holds the current session. The join methods sign in (USER_LOGIN) when the link does not belong
 * to the signed-in user, make a new session current and join the meet whose session key ends the
 * link (https://host/meet/123456789 or just 123456789).
 */
public class MxSessionManager {
    private static final MxSessionManager INSTANCE = new MxSessionManager();

    private Context context;
    private MxSessionCoreImpl session;

    public static MxSessionManager getInstance() {
        return INSTANCE;
    }

    public static boolean isInMainThread() {
        Looper main = Looper.getMainLooper();
        return main != null && main.isCurrentThread();
    }

    /** The session calls that wait on the meet server must not block the main thread. */
    public static void assertNonMainThread() throws Exception {
        if (isInMainThread()) {
            throw new Exception("must not be called on the main thread");
        }
    }

    public void initialize(Application application) {
        context = application;
    }

    /** The current session, or null. */
    public MxSessionCoreImpl getSessionProvider() {
        return session;
    }

    /** Ends the use of the current session, if any, and makes a new one current. */
    public MxSessionCoreImpl createSession() {
        if (session != null) {
            session.cleanup();
        }
        session = new MxSessionCoreImpl(context, SdkFactory.getBinderSdk(), null);
        return session;
    }

    public void joinSessionAsAnonymousUser(String udlLink, String displayName,
            MxSession.OnSessionEventListener listener, ApiCallback<MxSession> callback) {
        signInAndJoin(udlLink, "guest:" + displayName, null, displayName, null, null, listener, callback);
    }

    public void joinSessionWithAccessToken(String udlLink, String email, String accessToken,
            MxSession.OnSessionEventListener listener, ApiCallback<MxSession> callback) {
        signInAndJoin(udlLink, email, null, null, null, email, listener, callback);
    }

    /** The password is the meet server's; the in-memory store keeps no passwords. */
    public void joinWithUniqueId(String udlLink, String orgId, String uniqueId, String firstName, String lastName,
            String password, MxSession.OnSessionEventListener listener, ApiCallback<MxSession> callback) {
        signInAndJoin(udlLink, uniqueId, orgId, firstName, lastName, null, listener, callback);
    }

    private void signInAndJoin(final String udlLink, String uniqueId, String orgId, String firstName,
            String lastName, String email, final MxSession.OnSessionEventListener listener,
            final ApiCallback<MxSession> callback) {
        JsonRequest login = new JsonRequest("USER_LOGIN");
        login.setRequestId(UUID.randomUUID().toString());
        login.addDataItem("unique_id", uniqueId);
        login.addDataItem("org_id", orgId);
        login.addDataItem("first_name", firstName);
        login.addDataItem("last_name", lastName);
        login.addDataItem("email", email);
        SdkFactory.getBinderSdk().sendRequest(login, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (!response.isRequestSuccess()) {
                    callback.onFailed(SessionErrorImp.getError(response.getErrorCode(), response.getErrorDescription()));
                    return;
                }
                join(sessionKeyOf(udlLink), listener, callback);
            }
        });
    }

    private void join(String sessionKey, MxSession.OnSessionEventListener listener,
            final ApiCallback<MxSession> callback) {
        final MxSessionCoreImpl joining = createSession();
        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.sessionId = sessionKey;
        joining.joinSession(config, new ApiCallback<String>() {
            @Override
            public void onCompleted(String key) {
                joining.setSessionValid(true);
                callback.onCompleted(joining);
            }

            @Override
            public void onFailed(SessionError error) {
                callback.onFailed(error);
            }
        }, listener);
    }

    private static String sessionKeyOf(String udlLink) {
        String last = Uri.parse(udlLink).getLastPathSegment();
        return last != null ? last : udlLink;
    }
}
