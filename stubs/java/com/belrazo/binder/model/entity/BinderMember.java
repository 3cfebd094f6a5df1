// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// a member of a binder.
package com.belrazo.binder.model.entity;

/**
 * A "member" item of a binder: a user (user_id) or a whole team (team_id). Status 10 is a pending
 * invitation, 20 a joined member and 30 a member who left or was removed. Access type 100 is a
 * viewer, 200 an editor and 300 the owner.
 */
public class BinderMember extends UserObject {
    public static final int STATUS_INVITED = 10;
    public static final int STATUS_MEMBER = 20;
    public static final int STATUS_LEFT = 30;

    public static final int ACCESS_VIEWER = 100;
    public static final int ACCESS_EDITOR = 200;
    public static final int ACCESS_OWNER = 300;

    public BinderMember() {
    }

    /** The member item of the binder for the user, or null when the user never was a member. */
    public static BinderMember of(String binderId, String userId) {
        if (binderId == null || userId == null) {
            return null;
        }
        for (String itemId : store().findItems(binderId, "member", "user_id", userId)) {
            BinderMember m = new BinderMember();
            m.setObjectId(binderId);
            m.setId(itemId);
            return m;
        }
        return null;
    }

    public int getStatus() {
        return integer("status");
    }

    public int getAccessType() {
        return integer("access_type");
    }

    public long getAccessedTime() {
        return num("accessed_time");
    }

    /** Changes whenever the user's picture changes; part of the avatar cache key. */
    public long getPictureSequence() {
        return toLong(userValue("picture_sequence"));
    }

    public boolean isTeam() {
        return str("team_id") != null;
    }

    public UserTeam getTeam() {
        return isTeam() ? new UserTeam(str("team_id")) : null;
    }

    public String getTeamName() {
        UserTeam team = getTeam();
        return team != null ? team.getName() : null;
    }

    @Override
    public String getName() {
        return isTeam() ? getTeamName() : super.getName();
    }

    public boolean isOwner() {
        return getAccessType() == ACCESS_OWNER;
    }

    public boolean isEditor() {
        return getAccessType() == ACCESS_EDITOR;
    }

    public boolean isViewer() {
        return getAccessType() == ACCESS_VIEWER;
    }

    public boolean isDelegate() {
        return bool("is_delegate");
    }

    /** The whole organization added as one member. */
    public boolean isOrg() {
        return bool("is_org");
    }

    public boolean isPersonal() {
        return bool("is_personal");
    }

    public boolean isDisabled() {
        return toBool(userValue("is_disabled"));
    }

    public boolean isOnline() {
        return toBool(userValue("is_online"));
    }
}
