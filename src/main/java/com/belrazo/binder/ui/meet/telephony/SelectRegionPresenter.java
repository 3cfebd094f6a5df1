package com.belrazo.binder.ui.meet.telephony;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * The presenter of the dial-in region list (SelectRegionPresenterImpl).
 */
public interface SelectRegionPresenter extends MvpPresenter<SelectRegionView, Void> {
}
