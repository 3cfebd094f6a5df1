// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// a binder (conversation, meet or workspace).
package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;

/** A binder object; the object id is the binder id and the item id is null. */
public class BinderObject extends EntityBase {
    public BinderObject() {
    }

    public BinderObject(String binderId) {
        super(binderId, null);
    }

    public String getName() {
        return str("name");
    }

    public String getDescription() {
        return str("description");
    }

    public boolean isConversation() {
        return bool("is_conversation");
    }

    public boolean isPersonalRoom() {
        return bool("is_personal_room");
    }

    public boolean isMemberApproveEnabled() {
        return bool("is_member_approve_enabled");
    }

    /** Changes whenever the binder's cover changes; part of the cover cache key. */
    public long getThumbnailSequence() {
        return num("thumbnail_sequence");
    }

    /** Members that have not left, in the order they were added, pending invitations included. */
    public List<BinderMember> getMembers() {
        return getMembers(true);
    }

    /** Members that have not left; pending invitations only when includePending. */
    public List<BinderMember> getMembers(boolean includePending) {
        List<BinderMember> members = new ArrayList<>();
        for (BinderMember m : items("member", null, null, BinderMember::new)) {
            int status = m.getStatus();
            if (status == BinderMember.STATUS_MEMBER || includePending && status == BinderMember.STATUS_INVITED) {
                members.add(m);
            }
        }
        return members;
    }

    public int getMemberCount() {
        return getMembers(false).size();
    }

    public int getPendingInvitesCount() {
        int count = 0;
        for (BinderMember m : getMembers()) {
            if (m.getStatus() == BinderMember.STATUS_INVITED) {
                count++;
            }
        }
        return count;
    }

    public BinderMember getOwner() {
        return BinderMember.of(getObjectId(), str("owner_id"));
    }

    /** The signed-in user's own member item, or null when not a member. */
    public BinderMember getMyselfInBinder() {
        return BinderMember.of(getObjectId(), store().getCurrentUserId());
    }

    /** The team member item through which the signed-in user belongs to this binder, or null. */
    public BinderMember getMyselfInTeam() {
        String me = store().getCurrentUserId();
        for (BinderMember m : getMembers()) {
            if (m.isTeam() && !store().findItems(m.str("team_id"), "member", "user_id", me).isEmpty()) {
                return m;
            }
        }
        return null;
    }

    /** Access type of the signed-in user: directly, else through a team, else 0. */
    public int getAccessType() {
        BinderMember me = getMyselfInBinder();
        if (me == null || me.getStatus() == BinderMember.STATUS_LEFT) {
            me = getMyselfInTeam();
        }
        return me == null ? 0 : me.getAccessType();
    }

    public boolean canWrite() {
        return getAccessType() >= BinderMember.ACCESS_EDITOR;
    }

    /** The signed-in user's entry for this binder in their binder list. */
    public UserBinder getUserBinder() {
        return UserBinder.of(store().getCurrentUserId(), getObjectId());
    }
}
