// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// a comment (chat message, or a reply on a page, todo or flow).
package com.belrazo.binder.model.entity;

/**
 * A "comment" item: text and rich_text, or a voice recording (media_path, media_duration). A
 * comment posted to the binder has no parent_id; a reply names the page, todo or flow it is on.
 */
public class BinderComment extends EntityBase {
    public BinderComment() {
    }

    public String getBinderId() {
        return getObjectId();
    }

    public String getText() {
        return str("text");
    }

    public String getRichText() {
        return str("rich_text");
    }

    /** The users the comment @-mentions. */
    public java.util.List<String> getMentionedUserIds() {
        return strs("mentioned_user_ids");
    }

    public BinderMember getCommenter() {
        return member("creator_id");
    }

    public long getCreatedTime() {
        return num("created_time");
    }

    public long getUpdatedTime() {
        return num("updated_time");
    }

    public boolean isModified() {
        return bool("is_modified");
    }

    public boolean hasMedia() {
        return str("media_path") != null;
    }

    /** The local path of the voice recording, or null. */
    public String getMediaPath() {
        return str("media_path");
    }

    /** Length of the voice recording in milliseconds. */
    public long getMediaDuration() {
        return num("media_duration");
    }

    /** The feed that posted the comment, or null. */
    public BinderFeed getFeed() {
        java.util.List<String> feeds = store().findItems(getObjectId(), "feed", "comment_id", getId());
        return feeds.isEmpty() ? null : itemWithId(feeds.get(0), BinderFeed::new);
    }

    /** The page the comment is on, or null. */
    public BinderPage getPage() {
        BinderPage page = item("parent_id", BinderPage::new);
        return page != null && "page".equals(page.value("type")) ? page : null;
    }

    public boolean isDeleted() {
        return !exists() || bool("is_deleted");
    }
}
