// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// a signer of a signature file.
package com.belrazo.binder.model.entity;

/**
 * A "signee" item of a signature file (parent_id): a user (user_id) or an anonymous signer
 * (email). Status: 1 waiting, 2 signing, 3 declined, 4 signed.
 */
public class BinderSignee extends EntityBase {
    public BinderSignee() {
    }

    public UserObject getActor() {
        String userId = str("user_id");
        BinderMember member = BinderMember.of(getObjectId(), userId);
        if (member != null) {
            return member;
        }
        UserObject anonymous = new UserObject(getObjectId(), getId());
        return userId != null ? UserObject.of(userId) : anonymous;
    }

    public int getStatus() {
        return integer("status");
    }

    public boolean isCompleted() {
        return getStatus() == 4;
    }

    /** The signee has signed or declined. */
    public boolean isSubmitted() {
        return getStatus() == 3 || getStatus() == 4;
    }

    public boolean isAnonymousSignee() {
        return str("user_id") == null;
    }

    public String getDeclineReason() {
        return str("decline_reason");
    }

    public long getUpdatedTime() {
        return num("updated_time");
    }

    /** Number of fields assigned to this signee on the pages of its file. */
    public int getElementCount() {
        int count = 0;
        for (String pageId : store().findItems(getObjectId(), "page", "parent_id", str("parent_id"))) {
            count += store().findItems(getObjectId(), "page_element", "parent_id", pageId).stream()
                    .filter(e -> getId().equals(String.valueOf(store().value(getObjectId(), e, "signee_id"))))
                    .count();
        }
        return count;
    }
}
