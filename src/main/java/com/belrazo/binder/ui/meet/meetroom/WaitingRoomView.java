package com.belrazo.binder.ui.meet.meetroom;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpView;

/**
 * The waiting room of a personal meet room as its presenter drives it
 * (AnonymousWaitingRoomFragment).
 */
public interface WaitingRoomView extends MvpView {
    /** I wait in the room until its host admits me. */
    void enterWaitingRoom(BinderObject binderObject, String sessionCode);

    /** Joins with the name entered, or the user's own when none is. */
    void autoJoinMeet();

    void joinMeet(String sessionCode);

    /** Knocks on the personal room. */
    void joinMeetRoom(String sessionCode, BinderObject binderObject);

    void joinMeetSuccess();

    void leaveMeetingRoom();

    /** The meet has reached its participant limit. */
    void showJoinError();

    void showJoinError(int errorCode, String message);

    void showJoinErrorLimit();

    /** The host did not come. */
    void showNotAvailable();
}
