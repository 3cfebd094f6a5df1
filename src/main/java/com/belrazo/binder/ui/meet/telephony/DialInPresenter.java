package com.belrazo.binder.ui.meet.telephony;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * What the dial-in screen asks of its presenter (DialInPresenterImpl); it is initialized with the
 * last dial-in {location, number}.
 */
public interface DialInPresenter extends MvpPresenter<DialInView, String[]> {
    void onSelectPhoneNumber(String number);
}
