package com.belrazo.binder.ui.meet.meetroom;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * What the waiting room asks of its presenter (WaitingRoomPresenterImpl); it is initialized with
 * the personal room, or null for a plain meet.
 */
public interface WaitingRoomPresenter extends MvpPresenter<WaitingRoomView, BinderObject> {
    /** Decides how to join the meet with that code. */
    void checkJoin(String sessionCode);

    /** Joins under the user's own name. */
    void autoJoinMeet(String sessionCode);

    void joinMeet(String name, String sessionCode);

    /** Joins the personal room as name, waiting until its host admits me. */
    void createRoomUser(String sessionCode, BinderObject binderObject, String name);

    /** Leaves the room I wait in. */
    void leaveMeetRoom();
}
