// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// a binder as listed for one user.
package com.belrazo.binder.model.entity;

import java.util.Objects;

/**
 * A "user_binder" item of a user object: one binder in that user's binder list (binder_id). The
 * binder's own properties are read from the binder object. A handle built with setBinderId alone
 * reads the binder only.
 */
public class UserBinder extends EntityBase {
    private String binderId;

    public UserBinder() {
    }

    /** The user's entry for the binder; with no entry, a handle carrying the binder id only. */
    public static UserBinder of(String userId, String binderId) {
        UserBinder ub = new UserBinder();
        if (userId != null) {
            for (String itemId : store().findItems(userId, "user_binder", "binder_id", binderId)) {
                ub.setObjectId(userId);
                ub.setId(itemId);
                return ub;
            }
        }
        ub.setBinderId(binderId);
        return ub;
    }

    public String getBinderId() {
        return binderId != null ? binderId : str("binder_id");
    }

    public void setBinderId(String binderId) {
        this.binderId = binderId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UserBinder && Objects.equals(getBinderId(), ((UserBinder) o).getBinderId())
                && Objects.equals(getObjectId(), ((UserBinder) o).getObjectId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getBinderId(), getObjectId());
    }

    public BinderObject getInnerBinder() {
        return new BinderObject(getBinderId());
    }

    private Object binderValue(String key) {
        return store().value(getBinderId(), null, key);
    }

    private String binderStr(String key) {
        Object v = binderValue(key);
        return v == null ? null : String.valueOf(v);
    }

    public String getName() {
        return binderStr("name");
    }

    /** The binder's cover picture (its thumbnail_path) as a local file. */
    public void downloadThumbnailPath(OnDownloadListener listener) {
        deliver(binderStr("thumbnail_path"), listener);
    }

    public BinderMember getOwner() {
        return getInnerBinder().getOwner();
    }

    public int getAccessType() {
        return getInnerBinder().getAccessType();
    }

    public boolean isOwner() {
        return getAccessType() == BinderMember.ACCESS_OWNER;
    }

    public boolean isConversation() {
        return toBool(binderValue("is_conversation"));
    }

    /** True when the binder's owner belongs to another organization than the signed-in user. */
    public boolean isExternal() {
        Object ownerOrg = store().value(binderStr("owner_id"), null, "org_id");
        Object myOrg = store().value(store().getCurrentUserId(), null, "org_id");
        return ownerOrg != null && myOrg != null && !ownerOrg.equals(myOrg);
    }

    public boolean isOrgPublicBinder() {
        return toBool(binderValue("is_org_public"));
    }

    public long getUpdatedTime() {
        return toLong(binderValue("updated_time"));
    }

    public long getLastFeedTimestamp() {
        return toLong(binderValue("last_feed_timestamp"));
    }

    /** Feeds by others since this user last opened the binder. */
    public int getUnreadFeedCount() {
        long accessed = getLastAccessedTime();
        String me = store().getCurrentUserId();
        int count = 0;
        for (String feedId : store().itemIds(getBinderId(), "feed")) {
            Object actor = store().value(getBinderId(), feedId, "actor_id");
            if (toLong(store().value(getBinderId(), feedId, "created_time")) > accessed
                    && (actor == null || !actor.equals(me))) {
                count++;
            }
        }
        return count;
    }

    /** When this user last opened the binder. */
    public long getLastAccessedTime() {
        return getId() != null ? num("accessed_time") : 0;
    }

    public boolean isMeet() {
        return toBool(binderValue("is_meet"));
    }

    /** A meet held as a call (audio call or PBX call) rather than a scheduled meeting. */
    public boolean isUCMeet() {
        return toBool(binderValue("is_uc_meet"));
    }

    public String getSessionKey() {
        return binderStr("session_key");
    }

    public boolean isMeetStarted() {
        return toLong(binderValue("meet_started_time")) > 0 && toLong(binderValue("meet_ended_time")) == 0;
    }

    public long getMeetStartTime() {
        return toLong(binderValue("meet_started_time"));
    }

    public long getScheduledStartTime() {
        return toLong(binderValue("scheduled_start_time"));
    }

    public String getRRule() {
        return binderStr("rrule");
    }

    public String getMeetUrl() {
        return binderStr("meet_url");
    }

    /** The recording of the meet, once one was saved. */
    public BinderResource getMeetRecordResource() {
        String resourceId = binderStr("record_resource_id");
        if (resourceId == null || !store().exists(getBinderId(), resourceId)) {
            return null;
        }
        BinderResource r = new BinderResource();
        r.setObjectId(getBinderId());
        r.setId(resourceId);
        return r;
    }
}
