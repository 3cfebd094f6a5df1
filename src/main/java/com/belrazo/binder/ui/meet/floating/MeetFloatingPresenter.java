package com.belrazo.binder.ui.meet.floating;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * The presenter of the floating meet window (MeetFloatingPresenterImpl).
 */
public interface MeetFloatingPresenter extends MvpPresenter<MeetFloatingView, Void> {
}
