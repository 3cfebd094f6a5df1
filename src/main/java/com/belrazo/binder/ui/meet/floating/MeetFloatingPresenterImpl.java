/*
 * Drives the floating meeting window by pulling the current meet state from LiveMeetManager and
 * pushing it into a MeetFloatingView, then keeping it current from meet bus events. initialize
 * registers this object with MxMeetBusProvider and cleanup unregisters it. Between those calls,
 * onViewCreate stores the view and renders it once, and onViewDestroy drops it so the event
 * handlers skip view calls. updateBriefView picks one of several main displays: a sharing message,
 * the peer's avatar, the meet ID, or the shared page. It then refreshes the org ID, chat badge,
 * audio status and recording state.
 */
package com.belrazo.binder.ui.meet.floating;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

public class MeetFloatingPresenterImpl implements MeetFloatingPresenter {
    private final static String TAG = MeetFloatingPresenterImpl.class.getSimpleName();
    private MeetFloatingView view;

    /**
     * Full render of the view. If screen sharing is on, only the sharing message is shown. With
     * exactly two participants, the one that is not myself gets an avatar. Any other count,
     * including a null list, shows the meet ID. A presenter then also sees a sharing message,
     * while other participants see the shared page inside a border.
     */
    private void updateBriefView() {
        // Returns before touching the view when no meet is running, so nothing is rendered outside
        // a meet.
        if (!LiveMeetManager.getInst().isMeetInProgress()) {
            Log.w(TAG, "updateBriefView(), <mSessionProvider> cannot be null!");
            return;
        }
        if (view == null) {
            Log.w(TAG, "updateBriefView(), <mView> cannot be null!");
            return;
        }

        List<Participant> participants = LiveMeetManager.getInst().getAllParticipants();
        if (LiveMeetManager.getInst().isScreenSharingStarted()) {
            if (view != null)
                view.showSharingMessage(R.string.screen_is_sharing);
        } else {
            String meetId = null;
            if (participants != null && participants.size() == 2) {
                SessionRoster peer = null;
                for (Participant p : participants) {
                    if (!p.isMyself()) {
                        // The cast requires every participant returned by LiveMeetManager to be a
                        // SessionRoster, otherwise it throws ClassCastException.
                        peer = (SessionRoster) p;
                        break;
                    }
                }
                if (peer != null) {
                    view.showPeerAvatar(peer);
                } else {
                    boolean allowInviteUser = MXUICustomizer.getCustomizeUIConfig().getMeetFlags().inviteParticipants;
                    // The meet ID is only passed when the customizer's meet flags allow inviting
                    // participants; otherwise showMeetId receives null.
                    meetId = allowInviteUser ? LiveMeetManager.getInst().getMeetId() : null;
                    view.showMeetId(meetId);
                }
            } else {
                boolean allowInviteUser = MXUICustomizer.getCustomizeUIConfig().getMeetFlags().inviteParticipants;
                meetId = allowInviteUser ? LiveMeetManager.getInst().getMeetId() : null;
                view.showMeetId(meetId);
                if (LiveMeetManager.getInst().isPresenter()) {
                    if (LiveMeetManager.getInst().isScreenSharingStarted()) {
                        if (view != null)
                            view.showSharingMessage(R.string.screen_is_sharing);
                    } else if (LiveMeetManager.getInst().isFileSharingStarted()) {
                        if (view != null)
                            view.showSharingMessage(R.string.page_is_sharing);
                    }
                } else {
                    if (LiveMeetManager.getInst().isScreenSharingStarted() || LiveMeetManager.getInst().isFileSharingStarted()) {
                        view.showFrameBorder(LiveMeetManager.getInst().isPresenter());
                        // The page comes straight from LiveMeetManager and is handed to the view
                        // without a null check.
                        BinderPage page = LiveMeetManager.getInst().getSharingPage();
                        view.showSharingPage(page);
                    }
                }
            }
        }

        // These updates run after whichever display branch was taken; the org ID is skipped when
        // the binder or its owner is null.
        BinderObject binder = LiveMeetManager.getInst().getBinderObject();
        if (binder != null && binder.getOwner() != null) {
            view.setOrgId(binder.getOwner().getOrgId());
        }
        int count = LiveMeetManager.getInst().getUnreadMessageCount();
        view.setChatBadge(count);
        view.showAudioStatus(LiveMeetManager.getInst().getMyRoster());

        MxSession.RecordingStatus status = LiveMeetManager.getInst().getRecordingStatus();
        view.setRecordingState(status);
    }

    @Override
    public void cleanup() {
        MxMeetBusProvider.unregister(this);
    }

    /**
     * The handlers below check for a null view because registration lasts until cleanup, so events
     * can still arrive after onViewDestroy.
     */
    @Subscribe
    public void onProcessMeetSelfEvent(MxMeetBusProvider.MeetSelfEvent event) {
        switch (event.getId()) {
            case 257: // meet ended
                if (view != null) {
                    view.onMeetEnd();
                }
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetRecordEvent event) {
        switch (event.getId()) {
            case 1281: // recording status changed
                if (view != null) {
                    // The event's tag must be a RecordingStatus, or this cast throws.
                    view.setRecordingState(((MxSession.RecordingStatus) event.getTag()));
                }
                break;
        }
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void initialize(Void aVoid) {
        // The Void argument is ignored. Registration must happen before any bus events can reach
        // the @Subscribe handlers.
        MxMeetBusProvider.register(this);
    }

    @Override
    public void onViewCreate(MeetFloatingView view) {
        this.view = view;
        updateBriefView();
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetChatEvent event) {
        switch (event.getId()) {
            case 2058: // unread message count changed
                if (view != null) {
                    // The count is re-read from LiveMeetManager rather than taken from the event,
                    // so the badge always matches the manager.
                    int count = LiveMeetManager.getInst().getUnreadMessageCount();
                    view.setChatBadge(count);
                }
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetShareEvent event) {
        switch (event.getId()) {
            // Each of these share event IDs triggers a full re-render through updateBriefView; any
            // other ID is ignored.
            case 514:
            case 517:
            case 518:
            case 519:
            case 520:
                updateBriefView();
                break;
            default:
                break;
        }
    }
}
