package com.belrazo.binder.ui.meet.floating;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.meetsdk.MxSession;

/**
 * The floating meet window as its presenter drives it (MeetFloatViewImpl).
 */
public interface MeetFloatingView extends MvpView {
    void setChatBadge(int unreadNumber);

    void setOrgId(String orgId);

    void showMeetId(String meetNumber);

    void showAudioStatus(SessionRoster self);

    void setRecordingState(MxSession.RecordingStatus state);

    void onMeetEnd();

    /** The other party of a call. */
    void showPeerAvatar(SessionRoster peer);

    /** A border shows that I am the one sharing. */
    void showFrameBorder(boolean show);

    void showSharingMessage(int strResId);

    void showSharingPage(BinderPage entity);
}
