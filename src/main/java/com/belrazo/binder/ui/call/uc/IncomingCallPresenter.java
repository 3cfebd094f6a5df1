package com.belrazo.binder.ui.call.uc;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.sdk2.meet.model.Call;

/**
 * What the ringing screen asks of its presenter (IncomingCallPresenterImpl), for the call it is
 * initialized with.
 */
public interface IncomingCallPresenter extends MvpPresenter<IncomingCallView, Call> {
    void declineCall();
}
