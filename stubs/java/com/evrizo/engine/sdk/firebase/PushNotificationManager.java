// Stand-in for the engine SDK's VoIP push handling (native SIP/VoIP engine SDK, not part of the
// sources).
package com.evrizo.engine.sdk.firebase;

import android.content.Context;
import android.text.TextUtils;

import com.evrizo.engine.sdk.Engine;
import com.evrizo.engine.sdk.EngineFactory;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * A push that announces a call is reported to the call service as a pending incoming call.
 */
public final class PushNotificationManager {

    private static final String KEY_CALL_ID = "callId";
    private static final String KEY_CTI_CALL_ID = "X-Evrizo-CTI-Call-ID";
    private static final String KEY_REMOTE_PARTY_DISPLAY_NAME = "remotePartyDisplayName";
    private static final String KEY_REMOTE_PARTY_DISPLAY_NUMBER = "remotePartyDisplayNumber";
    private static final String KEY_REMOTE_PARTY_ID = "remotePartyId";

    /** Handles the pushes shouldHandlePush accepts. */
    public static final class PushHandler {

        private PushHandler() {
        }

        /** Starts the engine if needed and reports the announced call. */
        public void handlePush(Context context, RemoteMessage message) {
            Map<String, String> data = message.getData();
            Engine engine = EngineFactory.getInstance(context);
            if (!engine.isStarted() || engine.getCallService() == null) {
                engine.start();
            }
            engine.getCallService().reportPendingIncomingCallFromPushPayload(data.get(KEY_CALL_ID), data.get(KEY_REMOTE_PARTY_ID),
                    data.get(KEY_REMOTE_PARTY_DISPLAY_NAME), data.get(KEY_REMOTE_PARTY_DISPLAY_NUMBER), data.get(KEY_CTI_CALL_ID), 0);
        }
    }

    private static final PushHandler HANDLER = new PushHandler();

    private PushNotificationManager() {
    }

    /** True for a push that announces a call. */
    public static boolean shouldHandlePush(RemoteMessage message) {
        return message != null && !TextUtils.isEmpty(message.getData().get(KEY_CALL_ID));
    }

    public static PushHandler getHandler() {
        return HANDLER;
    }
}
