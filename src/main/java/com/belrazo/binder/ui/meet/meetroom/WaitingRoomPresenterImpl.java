package com.belrazo.binder.ui.meet.meetroom;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.Subscribe;

/**
 * Joins a meet from its code. A personal room that asks its host to admit guests is knocked on:
 * I wait in the room until my roster is no longer waiting, and the room closes for me when the
 * meet ends meanwhile.
 */
public class WaitingRoomPresenterImpl implements WaitingRoomPresenter {
    private static final String TAG = "WaitingRoomPresenter";

    private WaitingRoomView view;
    /** The personal room, when the meet is one. */
    private BinderObject room;
    private boolean waiting;

    /** A room handed in is one I already wait in (the waiting room reopened, or opened on my join). */
    @Override
    public void initialize(BinderObject room) {
        this.room = room;
        waiting = room != null;
        MxMeetBusProvider.register(this);
    }

    @Override
    public void onViewCreate(WaitingRoomView view) {
        this.view = view;
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void cleanup() {
        MxMeetBusProvider.unregister(this);
        view = null;
    }

    @Override
    public void checkJoin(String sessionCode) {
        if (view == null) {
            return;
        }
        if (room != null && room.isMemberApproveEnabled()) {
            view.joinMeetRoom(sessionCode, room);
        } else {
            view.autoJoinMeet();
        }
    }

    @Override
    public void autoJoinMeet(String sessionCode) {
        joinMeet(null, sessionCode);
    }

    @Override
    public void joinMeet(String name, String sessionCode) {
        LiveMeetManager.getInst().joinMeetAs(sessionCode, name, joinCallback(sessionCode));
    }

    @Override
    public void createRoomUser(String sessionCode, BinderObject binderObject, String name) {
        room = binderObject;
        LiveMeetManager.getInst().joinMeetAs(sessionCode, name, joinCallback(sessionCode));
    }

    @Override
    public void leaveMeetRoom() {
        waiting = false;
        if (LiveMeetManager.isMeetInProgress()) {
            LiveMeetManager.getInst().leaveOrEndMeet(null);
        }
    }

    private LiveMeetManager.OnMeetJoinCallback joinCallback(final String sessionCode) {
        return new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String meetId) {
                waiting = false;
                if (view != null) {
                    view.joinMeetSuccess();
                }
            }

            @Override
            public void onMeetJoinFailed(int errCode, String errMsg) {
                Log.e(TAG, "joinMeet failed, code={}, message={}", errCode, errMsg);
                if (view == null) {
                    return;
                }
                if (errCode == UserCapUtil.ERROR_MEET_LIMITATION) {
                    view.showJoinError();
                } else {
                    view.showJoinError(errCode, errMsg);
                }
            }

            @Override
            public void onPersonalRoomJoined(LiveMeetManager.RoomStatus status) {
                if (status == LiveMeetManager.RoomStatus.WAITING) {
                    waiting = true;
                    if (view != null) {
                        view.enterWaitingRoom(room != null ? room : LiveMeetManager.getInst().getBinderObject(),
                                sessionCode);
                    }
                } else {
                    onMeetJoined(sessionCode);
                }
            }
        };
    }

    /** The host admitted me: my roster no longer waits. */
    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetRosterEvent event) {
        if (!waiting || event.getId() != 1026 || event.roster == null || !event.roster.isMyself()) {
            return;
        }
        SessionRoster me = event.roster;
        if (me.getWaitingStatus() != Constants.WaitingStatus.pending) {
            waiting = false;
            if (view != null) {
                view.joinMeetSuccess();
            }
        }
    }

    /** The meet ended while I waited: its host is not available. */
    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetSelfEvent event) {
        if (waiting && event.getId() == 257) {
            waiting = false;
            if (view != null) {
                view.showNotAvailable();
            }
        }
    }
}
