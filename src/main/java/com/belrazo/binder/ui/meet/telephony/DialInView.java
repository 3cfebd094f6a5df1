package com.belrazo.binder.ui.meet.telephony;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.meetsdk.ApiCallback;

/**
 * The dial-in screen as its presenter drives it (DialInFragment).
 */
public interface DialInView extends MvpView {
    void setLocationNumber(String location, String number);

    void setMeetId(String meetId);

    void setParticipantNumber(String participantNumber);

    /** Calls the dial string. */
    void dial(String number);

    /** Asks for the permission to place calls; the callback hears of a full grant. */
    void requestCallPermission(ApiCallback<Void> callback);
}
