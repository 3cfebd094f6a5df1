// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// the signed-in user.
package com.belrazo.binder.model.entity;

/** The signed-in user's own user object. */
public class Me extends UserObject {
    public Me() {
    }

    public Me(String userId) {
        super(userId, null);
    }

    /** How an incoming meet call is announced: 0 the ringing screen, otherwise a notification. */
    public int getMeetNotificationLevel() {
        return integer("meet_notification_level");
    }
}
