// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// a call in the signed-in user's call history.
package com.belrazo.binder.model.entity;

/**
 * A "call_log" item of a user object. Call type 10 is a meet call and 20 a phone call; the call
 * status and peer client type are the codes the caller stored.
 */
public class UserCallLog extends EntityBase {
    public UserCallLog() {
    }

    public String getCallId() {
        return str("call_id");
    }

    public int getCallType() {
        return integer("call_type");
    }

    public int getCallStatus() {
        return integer("call_status");
    }

    public long getCallStartTime() {
        return num("start_time");
    }

    public String getMeetId() {
        return str("meet_id");
    }

    public int getPeerClientType() {
        return integer("peer_client_type");
    }

    public String getPeerUserId() {
        return str("peer_user_id");
    }

    public String getPeerFirstName() {
        return str("peer_first_name");
    }

    public String getPeerLastName() {
        return str("peer_last_name");
    }

    public String getPeerSipAddress() {
        return str("peer_sip_address");
    }

    public long getSequence() {
        return num("sequence");
    }
}
