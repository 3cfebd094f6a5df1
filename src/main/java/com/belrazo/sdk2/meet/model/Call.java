/*
 * Wraps a UserCallLog record as a parcelable call, deriving the peer identity, display name, state
 * and media type from it on demand. Several getters cache what they read: the peer SIP address,
 * the peer user id, the start time and the parsed SIP contact are filled on first use. getPeerUser
 * resolves the contact through CallManager and keeps both the User and its UserObject.
 * getDisplayName, fetchPeerAvatar and getUserObject all go through it, so a found contact is
 * reused rather than looked up again. Parceling carries only the log's id and object id, so an
 * unparcelled Call starts from a fresh log holding just those two values.
 */
package com.belrazo.sdk2.meet.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.binder.ui.util.SipUri;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;

import call.CallManager;
import util.StringUtils2;

public class Call implements Parcelable {

    /**
     * Rebuilds a call from the two strings written by writeToParcel, read in the same order (id,
     * then object id); both are applied only when neither is empty, otherwise the call wraps an
     * empty UserCallLog.
     */
    public static final Parcelable.Creator<Call> CREATOR = new Parcelable.Creator<Call>() {
        @Override
        public Call createFromParcel(Parcel source) {
            UserCallLog callLog = new UserCallLog();
            String callLogId = source.readString();
            String meetId = source.readString();
            if (!StringUtils2.isEmpty(callLogId)
                    && !StringUtils2.isEmpty(meetId)) {
                callLog.setId(callLogId);
                callLog.setObjectId(meetId);
            }
            return new Call(callLog);
        }

        @Override
        public Call[] newArray(int size) {
            return new Call[size];
        }
    };

    private String peerSipAddress;
    private String peerUserId;
    private long startTime;
    private User peerUser;
    private UserObject userObject;
    private boolean userLookupDone;
    /**
     * Backing record: equality, hashing and every uncached getter read straight from it, so those
     * methods need it to be non-null.
     */
    private UserCallLog callLog;

    /**
     * Parsed form of the peer SIP address, created lazily by whichever of getSipContactAddress,
     * getSipUserName or getDisplayName runs first, then shared by all of them.
     */
    private SipUri.ParsedSipContactInfos sipContactInfos;

    public Call(UserCallLog callLog) {
        this.callLog = callLog;
    }

    /**
     * Runs getPeerUser only for its side effect of filling userObject.
     */
    private UserObject getUserObject() {
        getPeerUser();
        return userObject;
    }

    private String getSipContactAddress() {
        if (sipContactInfos == null) {
            sipContactInfos = SipUri.parseSipContact(getPeerSipAddress());
        }
        return sipContactInfos.getContactAddress();
    }


    /**
     * Gets the call meeting Id associated with this call.
     */
    public String getMeetId() {
        return callLog.getMeetId();
    }

    /**
     * Gets the call peer user associated with this call.
     */
    public User getPeerUser() {
        // A user id, when present, takes precedence; otherwise the contact is matched by the SIP
        // user name parsed from the peer address. While the lookup keeps returning null, it is
        // repeated on each call.
        if (peerUser == null && !userLookupDone) {
            String peerUserID = getPeerUserId();
            if (!TextUtils.isEmpty(peerUserID)) {
                peerUser = CallManager.getInstance().findContactByUserId(peerUserID);
            } else {
                peerUser = CallManager.getInstance().findContactByPhone(getSipUserName());
            }
        }
        // The contact found is cast to UserImpl to reach its UserObject; a null peer leaves
        // userObject null.
        if (userObject == null && !userLookupDone) {
            UserImpl user = (UserImpl) peerUser;
            userObject = user != null ? user.getUserObject() : null;
        }

        return peerUser;
    }

    /**
     * Gets the peer client type
     */
    public PeerClientType getPeerClientType() {
        return PeerClientType.fromCode(callLog.getPeerClientType());
    }

    /**
     * Reports -3000 with "No peer user" when no contact could be resolved; with a null callback
     * nothing is reported.
     */
    public void fetchPeerAvatar(final ApiCallback<String> callback) {
        getPeerUser();
        if (peerUser != null) {
            peerUser.fetchAvatar(callback);
        } else {
            if (callback != null) {
                callback.onError(-3000, "No peer user");
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Tries sources in order: the resolved contact's full name, the peer names stored in the log,
     * the SIP display name, the phone number from the SIP contact, and finally an empty string.
     * For example, a call with no user id, no matching contact and no stored names, but with a SIP
     * display name, returns that display name.
     */
    public String getDisplayName() {
        if (!StringUtils2.isEmpty(getPeerUserId())) {
            UserObject contactObj = getUserObject();
            if (contactObj != null) {
                return CoreStringUtil.getFullName(contactObj.getFirstName(), contactObj.getLastName(), contactObj.getEmail(), "");
            }
        } else if (!StringUtils2.isEmpty(getSipUserName())) {
            UserObject contactObj = getUserObject();
            if (contactObj != null) {
                return CoreStringUtil.getFullName(contactObj.getFirstName(), contactObj.getLastName(), contactObj.getEmail(), "");
            }
        }

        //然后从call history中获取名称
        String peerName = CoreStringUtil.getFullName(callLog.getPeerFirstName(), callLog.getPeerLastName(), null, "");
        if (!StringUtils2.isEmpty(peerName)) {
            return peerName;
        }

        //最后从电话号码中返回名称
        if (sipContactInfos == null) {
            sipContactInfos = SipUri.parseSipContact(getPeerSipAddress());
        }
        //先获取sip contact的展示名称
        final String contactDisplayName = sipContactInfos.displayName;
        if (!StringUtils2.isEmpty(contactDisplayName)) {
            return contactDisplayName;
        }
        //再获取电话号码
        final String phoneNumber = SipUri.getPhoneNumber(sipContactInfos);
        if (!StringUtils2.isEmpty(phoneNumber)) {
            return phoneNumber;
        }
        return "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || Call.class != o.getClass()) {
            return false;
        }

        Call call = (Call) o;

        // Two calls are equal when their logs are equal, which matches hashCode below.
        return callLog.equals(call.callLog);
    }

    public String getPeerSipAddress() {
        // Cached on first read; a null address from the log is read again next time.
        if (peerSipAddress == null) {
            peerSipAddress = callLog.getPeerSipAddress();
        }
        return peerSipAddress;
    }

    public String getSipUserName() {
        if (sipContactInfos == null) {
            sipContactInfos = SipUri.parseSipContact(getPeerSipAddress());
        }
        return sipContactInfos.userName;
    }

    /**
     * The id exposed is the log's sequence number, not the string id used for parceling.
     */
    public long getId() {
        return callLog.getSequence();
    }

    public long getStartTime() {
        // Zero doubles as "not loaded", so a log start time of 0 is re-read on every call.
        if (startTime == 0) {
            this.startTime = callLog.getCallStartTime();
        }
        return startTime;
    }

    /**
     * Returns the current state of the call.
     *
     * @return {@link CallState}
     */
    public CallState getState() {
        return CallState.fromCode(callLog.getCallStatus());
    }

    public String getPeerUserId() {
        // Only a non-empty id is kept; an empty or null value triggers another read of the log.
        if (StringUtils2.isEmpty(peerUserId)) {
            this.peerUserId = callLog.getPeerUserId();
        }
        return peerUserId;
    }

    @Override
    public int hashCode() {
        return callLog.hashCode();
    }

    /**
     * 是否是audio only call
     */
    public boolean isAudioCall() {
        // Compares the raw call type code; any type other than 20 or 10 makes both isAudioCall and
        // isVideoCall return false.
        return callLog.getCallType() == 20;
    }

    /**
     * 是否是video call
     */
    public boolean isVideoCall() {
        return callLog.getCallType() == 10;
    }

    @Override
    public String toString() {
        // Calls getSipContactAddress, so printing a call also parses and caches the SIP contact.
        return "Call{" +
                "mCallLog=" + callLog +
                ", contactAddress=" + getSipContactAddress() +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only two strings, in the order createFromParcel reads them; with a null log
        // nothing is written.
        if (callLog != null) {
            dest.writeString(callLog.getId());
            dest.writeString(callLog.getObjectId());
        }
    }

    /**
     * Package-private access to the backing record for other classes in this package.
     */
    UserCallLog getCallLog() {
        return callLog;
    }
}
