/*
 * Follows and writes the call logs of one user. init stores the user's id and the change callback
 * without contacting the server; subscribeCallLogs then starts the "call_logs" subscription under
 * that id, whose first list goes to the caller and later changes go to the stored callback.
 * createCallLog and updateCallLog send single requests, and cleanup stops the subscription and
 * drops the callback so no later change is delivered.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.List;
import java.util.UUID;

/**
 * The call logs of a user ("call_logs" of the user object) over the SDK core.
 */
public class UserCallLogsInteractorImpl implements UserCallLogsInteractor {
    private String userId;
    private OnUserCallLogCallback callback;
    private final SdkCalls.ListSubscription<UserCallLog> callLogs =
            new SdkCalls.ListSubscription<>("call_logs", SdkCalls.of(UserCallLog::new));

    @Override
    public void init(UserObject user, OnUserCallLogCallback callback) {
        // A null user leaves the id null, and the subscription and creation requests are then sent
        // with a null id.
        this.userId = user != null ? user.getUserId() : null;
        this.callback = callback;
    }

    @Override
    public void subscribeCallLogs(Interactor.Callback<List<UserCallLog>> responseCallback) {
        callLogs.start(userId, null, null, responseCallback, new SdkCalls.ChangeListener<UserCallLog>() {
            @Override
            public void onChanges(SdkCalls.Changes<UserCallLog> changes) {
                if (callback == null) {
                    return;
                }
                // Empty change lists are skipped, so each callback method only receives at least
                // one log.
                if (!changes.created.isEmpty()) {
                    callback.onUserCallLogsCreated(changes.created);
                }
                if (!changes.updated.isEmpty()) {
                    callback.onUserCallLogsUpdated(changes.updated);
                }
                if (!changes.deleted.isEmpty()) {
                    callback.onUserCallLogsDeleted(changes.deleted);
                }
            }
        });
    }

    @Override
    public void createCallLog(CallLogParam param, Interactor.Callback<UserCallLog> responseCallback) {
        JsonRequest req = SdkCalls.request("USER_CREATE_CALL_LOG", userId, null);
        // A fresh random call id is generated on every call, so two calls with the same parameters
        // create two distinct logs.
        req.addDataItem("call_id", UUID.randomUUID().toString());
        req.addDataItem("call_type", param.callType);
        req.addDataItem("call_status", param.callStatus);
        req.addDataItem("meet_id", param.meetId);
        req.addDataItem("meet_board_id", param.meetBinderId);
        req.addDataItem("peer_sip_address", param.peerSipAddress);
        req.addDataItem("peer_client_type", param.clientType);
        // The start time is taken from the device clock at request time, in milliseconds.
        req.addDataItem("start_time", System.currentTimeMillis());
        SdkCalls.send(req, responseCallback, new SdkCalls.Parser<UserCallLog>() {
            @Override
            public UserCallLog parse(JsonResponseData data) {
                // The returned log holds only its owner id and the new item id from the response,
                // not the sent fields.
                UserCallLog log = new UserCallLog();
                log.setObjectId(userId);
                log.setId(data.stringValueWithKey("item_id"));
                return log;
            }
        });
    }

    @Override
    public void updateCallLog(UserCallLog callLog, int callStatus, Interactor.Callback<Void> responseCallback) {
        // Passes nulls so the meet fields are left out and only the status changes.
        updateCallLog(callLog, callStatus, null, null, responseCallback);
    }

    @Override
    public void updateCallLog(UserCallLog callLog, int callStatus, String meetId, String meetBinderId,
            Interactor.Callback<Void> responseCallback) {
        // The log is addressed by its own owner and id, not by the id stored in init.
        JsonRequest req = SdkCalls.request("USER_UPDATE_CALL_LOG", callLog.getObjectId(), callLog.getId());
        req.addDataItem("call_status", callStatus);
        if (meetId != null) {
            req.addDataItem("meet_id", meetId);
        }
        if (meetBinderId != null) {
            req.addDataItem("meet_board_id", meetBinderId);
        }
        SdkCalls.send(req, responseCallback);
    }

    @Override
    public void cleanup() {
        callLogs.stop();
        // Dropping the callback makes the listener return early for any change still in flight.
        callback = null;
    }
}
