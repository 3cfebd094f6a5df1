package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserBinder;

/**
 * The signed-in user: who they are and their organization, their signature and initials for
 * signing, their personal meet room, and the phone (SIP) settings of their organization.
 */
public interface MyProfileInteractor {
    /** Null while nobody is signed in. */
    Me getCurrentUser();

    String getOrgId();

    /** Whether the user belongs to an organization. */
    boolean isOrgMember();

    /** Whether someone acts for the user as owner of their binders. */
    boolean hasDelegate();

    /** The user's own meet room, or null. */
    UserBinder getPersonalRoom();

    void subscribeMeetRoom(String meetId, Interactor.Callback<BinderObject> callback);

    void unsubscribeMeetRoom(String meetId);

    /** Takes the room's latest state from a subscription answer. */
    void notifyMeetRoomUpdated(BinderObject room);

    /** The organization's SIP settings as JSON, or "" when it has none. */
    String getSIPConfiguration();

    boolean hasSIPCall();

    boolean isSIPConfigured();

    /** Local path of the user's signature picture, or null. */
    String getSignature();

    String getInitialsText();

    void downloadUserSignature(EntityBase.OnDownloadListener listener);

    void updateUserSignature(String signaturePath, Interactor.Callback<Void> callback);

    void clearUserSignature(Interactor.Callback<Void> callback);

    void updateUserInitials(String initials, Interactor.Callback<Void> callback);
}
