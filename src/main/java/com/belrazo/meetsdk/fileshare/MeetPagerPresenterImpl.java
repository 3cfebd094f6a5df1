package com.belrazo.meetsdk.fileshare;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.pager.CorePagerPresenterImpl;

import java.util.List;

/**
 * The pager presenter of a meet's shared pages: while the meet runs, its pages are the pages
 * shared in it (LiveMeetManager); otherwise the binder's, as for any pager.
 */
public class MeetPagerPresenterImpl extends CorePagerPresenterImpl {
    @Override
    public void reload(Interactor.Callback<List<EntityBase>> resultCallback) {
        if (LiveMeetManager.isMeetInProgress() && mBinder != null
                && TextUtils.equals(mBinder.getObjectId(), LiveMeetManager.getInst().getMeetBinderId())) {
            List<EntityBase> pages = LiveMeetManager.getInst().getAllPages();
            if (mView != null) {
                mView.setListItems(pages);
            }
            if (resultCallback != null) {
                resultCallback.onCompleted(pages);
            }
            return;
        }
        super.reload(resultCallback);
    }
}
