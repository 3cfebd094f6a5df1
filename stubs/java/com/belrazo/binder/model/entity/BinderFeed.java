// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// a feed (one activity line of a binder's timeline).
package com.belrazo.binder.model.entity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A "feed" item: what happened (feed_type), who did it (actor_id), when (created_time, sequence)
 * and the items it is about (comment_id, file_ids, page_ids, todo_id, flow_id, reference_id, ...).
 * The store writes one feed for each change it makes; the codes are listed in
 * com.belrazo.isdk.core.MxRequestDispatcher.
 */
public class BinderFeed extends EntityBase {
    public BinderFeed() {
    }

    public int getType() {
        return integer("feed_type");
    }

    public String getBinderId() {
        return getObjectId();
    }

    public BinderObject getBinderObject() {
        return new BinderObject(getObjectId());
    }

    public long getSequence() {
        return num("sequence");
    }

    public long getCreatedTime() {
        return num("created_time");
    }

    public long getTimestamp() {
        return num("created_time");
    }

    public String getActorId() {
        return str("actor_id");
    }

    public BinderMember getActor() {
        return member("actor_id");
    }

    /** The actor when it is a bot. */
    public UserObject getBotUser() {
        UserObject actor = UserObject.of(getActorId());
        return actor != null && actor.getLoginType() == UserObject.LOGIN_TYPE_BOT ? actor : null;
    }

    /** The member the activity was done to (invited, removed, role changed). */
    public BinderMember getEffectedUser() {
        return member("effected_user_id");
    }

    public BinderMember getDelegate() {
        return member("delegate_id");
    }

    /** Status the feed recorded (a transaction's or a meet's), 0 when none. */
    public int getStatus() {
        return integer("status");
    }

    public boolean isFavorite() {
        return bool("is_favorite");
    }

    /** Feeds read from the store are the server's; only local pending uploads would not be. */
    public boolean isServerFeed() {
        return exists();
    }

    /** Conversion state of an uploaded file; 10 while pages are being made. */
    public int getConvertStatus() {
        return integer("convert_status");
    }

    /** Upload progress in percent. */
    public long getTotalProgress() {
        return exists() ? 100 : 0;
    }

    // ---- comments ----

    private BinderComment comment(String parentType) {
        BinderComment c = item("comment_id", BinderComment::new);
        if (c == null) {
            return null;
        }
        String parentId = c.str("parent_id");
        Object type = parentId == null ? null : store().value(getObjectId(), parentId, "type");
        return (parentType == null ? type == null : parentType.equals(type)) ? c : null;
    }

    /** A comment posted to the binder itself. */
    public BinderComment getBinderComment() {
        return comment(null);
    }

    public BinderComment getPageComment() {
        return comment("page");
    }

    public BinderComment getTodoComment() {
        return comment("todo");
    }

    public BinderComment getFlowComment() {
        return comment("flow");
    }

    public BinderPositionComment getPositionComment() {
        return item("position_comment_id", BinderPositionComment::new);
    }

    public boolean isPositionCommentFeed() {
        return str("position_comment_id") != null;
    }

    /** A reply in the thread of a position comment. */
    public boolean isPositionCommentReplyFeed() {
        BinderFlow flow = getFlow();
        return flow != null && flow.getBaseObject() instanceof BinderPositionComment;
    }

    /** A comment feed written by a reply inside a flow. */
    public boolean isFlowReply() {
        return bool("is_flow_reply");
    }

    // ---- files and pages ----

    public BinderFile getFile() {
        List<BinderFile> files = getFiles();
        return files.isEmpty() ? null : files.get(0);
    }

    public List<BinderFile> getFiles() {
        List<BinderFile> files = new ArrayList<>();
        for (String id : strs("file_ids")) {
            BinderFile f = itemWithId(id, BinderFile::new);
            if (f != null) {
                files.add(f);
            }
        }
        return files;
    }

    /** The pages the feed names, else the pages of its file. */
    public List<BinderPage> getPages() {
        List<BinderPage> pages = new ArrayList<>();
        for (String id : strs("page_ids")) {
            BinderPage p = itemWithId(id, BinderPage::new);
            if (p != null) {
                pages.add(p);
            }
        }
        if (pages.isEmpty()) {
            BinderFile file = getFile();
            if (file != null) {
                pages.addAll(file.getPages());
            }
        }
        return pages;
    }

    public BinderPage getFirstPage() {
        List<BinderPage> pages = getPages();
        return pages.isEmpty() ? null : pages.get(0);
    }

    public int getPageCount() {
        return getPages().size();
    }

    public BinderResource getResource() {
        return item("resource_id", BinderResource::new);
    }

    public String getResourceName() {
        BinderResource r = getResource();
        return r != null ? r.getName() : str("file_name");
    }

    /** The file name when the activity happened (a later rename does not change it). */
    public String getFileName() {
        return str("file_name");
    }

    public String getFeedFileName() {
        return str("file_name");
    }

    public String getFeedSignatureFileName() {
        return str("file_name");
    }

    public String getFolderName() {
        return str("folder_name");
    }

    /** Attachments of a binder email; null for any other feed. */
    public List<BinderResource> getEmailAttachments() {
        if (value("email_resource_ids") == null) {
            return null;
        }
        List<BinderResource> resources = new ArrayList<>();
        for (String id : strs("email_resource_ids")) {
            BinderResource r = itemWithId(id, BinderResource::new);
            if (r != null) {
                resources.add(r);
            }
        }
        return resources;
    }

    // ---- todos and flows ----

    public BinderTodo getTodo() {
        return item("todo_id", BinderTodo::new);
    }

    /** The todo the activity was about, deleted or not. */
    public BinderTodo getActivityTodo() {
        return getTodo();
    }

    public long getTodoDueDate() {
        return num("due_date");
    }

    public long getDueDate() {
        return num("due_date");
    }

    /** The flow the feed belongs to, else the flow started on the item the feed is about. */
    public BinderFlow getFlow() {
        BinderFlow flow = item("flow_id", BinderFlow::new);
        if (flow != null) {
            return flow;
        }
        for (String key : new String[] {"comment_id", "todo_id", "position_comment_id"}) {
            String baseId = str(key);
            if (baseId != null) {
                return BinderFlow.forBaseObject(getObjectId(), baseId);
            }
        }
        BinderFile file = getFile();
        return file != null ? BinderFlow.forBaseObject(getObjectId(), file.getId()) : null;
    }

    /** The flow the activity was about, deleted or not. */
    public BinderFlow getActivityFlow() {
        return getFlow();
    }

    public FlowReference getFlowReference() {
        return item("reference_id", FlowReference::new);
    }

    public BinderReference getTodoReference() {
        return item("reference_id", BinderReference::new);
    }

    public boolean isFlowAttachmentDeleted() {
        FlowReference ref = getFlowReference();
        return ref == null || ref.isDeleted();
    }

    public boolean isTodoAttachmentDeleted() {
        BinderReference ref = getTodoReference();
        return ref == null || ref.isDeleted();
    }

    // ---- e-sign ----

    public SignatureFile getSignatureFile() {
        return item("signature_file_id", SignatureFile::new);
    }

    /** The signature file as first sent for signing. */
    public SignatureFile getOriginalSignatureFile() {
        return getSignatureFile();
    }

    public BinderSignee getSignee() {
        return item("signee_id", BinderSignee::new);
    }

    /** The actor signed a file they also sent. */
    public boolean isSelfSigned() {
        SignatureFile file = getSignatureFile();
        return file != null && getActorId() != null && getActorId().equals(file.str("creator_id"));
    }

    // ---- transactions ----

    private BinderTransaction getTransaction() {
        return item("transaction_id", BinderTransaction::new);
    }

    public String getTransactionTitle() {
        BinderTransaction t = getTransaction();
        return t != null ? t.getTitle() : null;
    }

    public List<BinderTransaction.Step> getSteps() {
        BinderTransaction t = getTransaction();
        return t != null ? t.getSteps() : null;
    }

    public JSONObject getTransactionDisplayStatus() {
        BinderTransaction t = getTransaction();
        return t != null ? t.getDisplayStatus() : new JSONObject();
    }

    /** The feed recorded a status change of the transaction. */
    public boolean isTransactionStatusUpdated() {
        return value("status") != null;
    }

    // ---- meets ----

    public UserBinder getMeet() {
        String meetId = str("meet_binder_id");
        return meetId == null ? null : UserBinder.of(store().getCurrentUserId(), meetId);
    }

    private Object meetValue(String key) {
        String meetId = str("meet_binder_id");
        return meetId == null ? null : store().value(meetId, null, key);
    }

    public boolean isMeetFeed() {
        return str("meet_binder_id") != null;
    }

    public boolean isMeetDeleted() {
        return isMeetFeed() && (meetValue("type") == null || toBool(meetValue("is_deleted")));
    }

    public String getMeetTopic() {
        Object v = meetValue("name");
        return v == null ? null : String.valueOf(v);
    }

    public long getMeetScheduledStartTime() {
        return toLong(meetValue("scheduled_start_time"));
    }

    public long getMeetScheduledEndTime() {
        return toLong(meetValue("scheduled_end_time"));
    }

    public long getMeetStartedTime() {
        return toLong(meetValue("meet_started_time"));
    }

    public long getMeetEndedTime() {
        return toLong(meetValue("meet_ended_time"));
    }

    /** The meet's state now: 10 scheduled, 20 started, 30 ended. */
    public int getLastMeetStatus() {
        return getMeetEndedTime() > 0 ? 30 : getMeetStartedTime() > 0 ? 20 : 10;
    }

    private BinderResource meetRecord() {
        UserBinder meet = getMeet();
        return meet != null ? meet.getMeetRecordResource() : null;
    }

    public String getMeetRecordName() {
        BinderResource r = meetRecord();
        return r != null ? r.getName() : null;
    }

    public String getMeetRecordUrl() {
        BinderResource r = meetRecord();
        return r != null ? r.getUrl() : null;
    }

    public long getMeetRecordSequence() {
        BinderResource r = meetRecord();
        return r != null ? r.num("sequence") : 0;
    }

    /** Kind of content a pinned feed shows: the feed type of the feed it pins. */
    public int getPinnedFeedContentType() {
        return integer("pinned_feed_type");
    }

    /**
     * Callers switch caching on while they sort many feeds. A handle reads the store on every
     * call and the store is in memory, so there is nothing to cache.
     */
    public void setCacheEnabled(boolean enabled) {
    }
}
