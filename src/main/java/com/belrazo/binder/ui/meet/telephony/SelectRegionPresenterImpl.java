/*
 * Holds the region screen's view between onViewCreate and onViewDestroy and, on creation, hands it
 * LiveMeetManager's full list of telephony call-in numbers without filtering.
 */
package com.belrazo.binder.ui.meet.telephony;

import com.belrazo.binder.ui.meet.LiveMeetManager;

public class SelectRegionPresenterImpl implements SelectRegionPresenter {

    private SelectRegionView view;

    @Override
    public void cleanup() {

    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void initialize(Void data) {

    }

    @Override
    public void onViewCreate(SelectRegionView v) {
        view = v;

        view.setListItems(LiveMeetManager.getInst().getTelephonyCallinNumbers());
    }
}
