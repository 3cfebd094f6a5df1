package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.UserObject;

import java.util.List;

/**
 * The call logs of the signed-in user: following them, making one for a new call, and moving a
 * call's log to its next status.
 */
public interface UserCallLogsInteractor extends Interactor {
    /** A new call log: its status and type, the other party's client and address, its meet. */
    class CallLogParam {
        public int callStatus;
        public int callType;
        public int clientType;
        public String meetId;
        public String meetBinderId;
        public String peerSipAddress;
    }

    /** The logs that were added, changed or removed since subscribeCallLogs. */
    interface OnUserCallLogCallback {
        void onUserCallLogsCreated(List<UserCallLog> callLogs);

        void onUserCallLogsUpdated(List<UserCallLog> callLogs);

        void onUserCallLogsDeleted(List<UserCallLog> callLogs);
    }

    void init(UserObject user, OnUserCallLogCallback callback);

    /** The logs so far; the later changes go to the OnUserCallLogCallback. */
    void subscribeCallLogs(Interactor.Callback<List<UserCallLog>> callback);

    void createCallLog(CallLogParam param, Interactor.Callback<UserCallLog> callback);

    void updateCallLog(UserCallLog callLog, int callStatus, Interactor.Callback<Void> callback);

    /** Also records the meet the call is held in. */
    void updateCallLog(UserCallLog callLog, int callStatus, String meetId, String meetBinderId,
            Interactor.Callback<Void> callback);
}
