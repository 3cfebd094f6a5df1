package com.belrazo.binder.ui.call.uc;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.sdk2.meet.model.CallState;

/**
 * The ringing screen of an incoming call as its presenter drives it (IncomingCallActivity).
 */
public interface IncomingCallView extends MvpView {
    void onCallStateChanged(CallState status);

    /** The call is over before it was answered. */
    void dismiss();
}
