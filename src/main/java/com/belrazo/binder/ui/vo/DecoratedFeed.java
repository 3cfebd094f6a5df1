package com.belrazo.binder.ui.vo;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;

import java.util.ArrayList;
import java.util.List;

import ezvcard.VCard;

/**
 * A feed as the chat list shows it: the SDK feed with the row kind it is drawn as (getFeedType)
 * and the row's own state (the playing voice message, a parsed contact card, an expanded
 * attachment list). Rows that stand for no feed (the conversation's beginning, the "new messages"
 * line) have no original feed.
 *
 * <p>Row kinds: 0 voice message, 1 text message, 2 comment on a page, 3 notice (created,
 * renamed, joined, left, invited, folders), 5 file or pages, 7 web link, 9 meet, 11 to-do,
 * 13/14 the conversation's beginning, 16 the "new messages" line, 18 a deleted message, 24
 * activity in a flow, 25 activity on a to-do, 27 a flow started or made a to-do, 28 a contact
 * card file, 29 a transaction posted to the conversation, 30 a missed call.
 */
public class DecoratedFeed {
    public static final int TYPE_VOICE = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_PAGE_COMMENT = 2;
    public static final int TYPE_INFO = 3;
    public static final int TYPE_FILE = 5;
    public static final int TYPE_WEB_LINK = 7;
    public static final int TYPE_MEET = 9;
    public static final int TYPE_TODO = 11;
    public static final int TYPE_BEGINNING = 14;
    public static final int TYPE_UNREAD_LINE = 16;
    public static final int TYPE_DELETED = 18;
    public static final int TYPE_FLOW_ACTIVITY = 24;
    public static final int TYPE_TODO_ACTIVITY = 25;
    public static final int TYPE_FLOW_STARTED = 27;
    public static final int TYPE_CONTACT_CARD = 28;
    public static final int TYPE_TRANSACTION = 29;
    public static final int TYPE_MISSED_CALL = 30;

    /** The page type of a web link (bookmark) page. */
    private static final int PAGE_TYPE_URL = 60;

    private final BinderFeed originalFeed;
    /** The row kind; the adapter sets it to 28 once a file turns out to be a contact card. */
    public int mType;
    private Object tag;
    private VoiceComment voiceComment;
    private VCard contactVCard;
    private boolean vCardHasParse;
    private boolean showingAttachment;

    private DecoratedFeed(BinderFeed originalFeed, int type) {
        this.originalFeed = originalFeed;
        this.mType = type;
    }

    public static DecoratedFeed wrap(BinderFeed feed) {
        DecoratedFeed df = new DecoratedFeed(feed, typeOf(feed));
        BinderComment comment = commentOf(feed);
        if (df.mType == TYPE_VOICE || comment != null && comment.hasMedia()) { // a voice message, or a voice reply in a thread
            df.voiceComment = new VoiceComment(df, comment);
        }
        return df;
    }

    public static List<DecoratedFeed> wrap(List<BinderFeed> feeds) {
        List<DecoratedFeed> result = new ArrayList<>();
        if (feeds != null) {
            for (BinderFeed feed : feeds) {
                result.add(wrap(feed));
            }
        }
        return result;
    }

    /** A row that stands for no feed: TYPE_BEGINNING or TYPE_UNREAD_LINE. */
    public static DecoratedFeed placeholder(int type) {
        return new DecoratedFeed(null, type);
    }

    private static BinderComment commentOf(BinderFeed feed) {
        BinderComment c = feed.getBinderComment();
        if (c == null) {
            c = feed.getFlowComment();
        }
        return c;
    }

    private static int typeOf(BinderFeed feed) {
        int type = feed.getType();
        switch (type) {
            case 100:
                return TYPE_BEGINNING;
            case 102: {
                BinderComment c = commentOf(feed);
                if (c != null && c.isDeleted()) {
                    return TYPE_DELETED;
                }
                return c != null && c.hasMedia() ? TYPE_VOICE : TYPE_TEXT;
            }
            case 104:
            case 262:
                return TYPE_DELETED;
            case 200:
            case 250:
            case 272: {
                BinderPage page = feed.getFirstPage();
                if (page != null && page.getType() == PAGE_TYPE_URL) {
                    return TYPE_WEB_LINK;
                }
                String name = feed.getFileName();
                if (name != null && name.toLowerCase().endsWith(".vcf")) {
                    return TYPE_CONTACT_CARD;
                }
                return TYPE_FILE;
            }
            case 260:
                return TYPE_PAGE_COMMENT;
            case 800:
            case 802:
            case 803:
                // A call (a UC meet) someone else placed that is over: the missed-call row, which calls back.
                return feed.getMeet() != null && feed.getMeet().isUCMeet() && !feed.getMeet().isOwner()
                        && feed.getMeetEndedTime() > 0 ? TYPE_MISSED_CALL : TYPE_MEET;
            case 605:
            case 606:
            case 621:
                return feed.getFlow() != null ? TYPE_FLOW_ACTIVITY : TYPE_TODO_ACTIVITY;
            case 627:
            case 740:
                return TYPE_FLOW_STARTED;
            case 1221:
                return TYPE_TRANSACTION;
            default:
                break;
        }
        if (type >= 600 && type < 620) {
            return TYPE_TODO;
        }
        if (type >= 620 && type < 700 || type == 780) {
            return TYPE_FLOW_ACTIVITY;
        }
        return TYPE_INFO;
    }

    public BinderFeed getOriginalFeed() {
        return originalFeed;
    }

    /** The SDK's code of what happened (102 comment, 200 file uploaded, ...); 0 for a placeholder. */
    public int getOriginalFeedType() {
        return originalFeed != null ? originalFeed.getType() : 0;
    }

    public int getFeedType() {
        return mType;
    }

    /** The row's state; for a voice message, its AudioFeedState. */
    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Null unless the feed is a voice message. */
    public VoiceComment getVoiceComment() {
        return voiceComment;
    }

    /** Whether the signed-in user posted the feed. */
    public boolean isMyself() {
        if (originalFeed == null) {
            return false;
        }
        String me = SdkFactory.getBinderSdk().getUserId();
        return me != null && TextUtils.equals(me, originalFeed.getActorId());
    }

    /** Messages only: what the list keeps when filtered to the chat. */
    public boolean isChatFeed() {
        return mType == TYPE_TEXT || mType == TYPE_VOICE || mType == TYPE_DELETED;
    }

    public boolean isDeleted() {
        if (originalFeed == null) {
            return false;
        }
        if (mType == TYPE_DELETED || originalFeed.getType() == 250) {
            return true;
        }
        BinderComment c = commentOf(originalFeed);
        if (c != null && c.isDeleted()) {
            return true;
        }
        BinderFile file = originalFeed.getFile();
        return isFileFeed() && file != null && file.isDeleted();
    }

    public boolean isFileFeed() {
        return mType == TYPE_FILE || mType == TYPE_WEB_LINK || mType == TYPE_CONTACT_CARD;
    }

    /** A file that is still going up to the server. */
    public boolean isFileUploading() {
        return originalFeed != null && isFileFeed() && !isProgressDone();
    }

    public boolean isProgressDone() {
        return originalFeed == null || originalFeed.getTotalProgress() >= 100;
    }

    /** Pages of an uploaded file are still being made. */
    public boolean isResourceConverting() {
        return originalFeed != null && originalFeed.getConvertStatus() == 10;
    }

    /** The first item the feed is about: a file, a page, a to-do or the flow. */
    public EntityBase getEntity() {
        if (originalFeed == null) {
            return null;
        }
        if (originalFeed.getFile() != null) {
            return originalFeed.getFile();
        }
        if (originalFeed.getFirstPage() != null) {
            return originalFeed.getFirstPage();
        }
        if (originalFeed.getTodo() != null) {
            return originalFeed.getTodo();
        }
        return originalFeed.getFlow();
    }

    public VCard getContactVCard() {
        return contactVCard;
    }

    /** Keeps the card read from the feed's .vcf file, so the row is not parsed again. */
    public void setContactVCard(VCard contactVCard) {
        this.contactVCard = contactVCard;
        this.vCardHasParse = true;
    }

    public boolean isVCardHasParse() {
        return vCardHasParse;
    }

    public boolean isShowingAttachment() {
        return showingAttachment;
    }

    public void setShowingAttachment(boolean showingAttachment) {
        this.showingAttachment = showingAttachment;
    }

    @Override
    public String toString() {
        return "DecoratedFeed{type=" + mType + ", feed=" + (originalFeed != null ? originalFeed.getId() : null) + "}";
    }

    /** The comment of a voice message and whether it is playing; the state is also the row's tag. */
    public static class VoiceComment {
        private final DecoratedFeed owner;
        private final BinderComment comment;

        VoiceComment(DecoratedFeed owner, BinderComment comment) {
            this.owner = owner;
            this.comment = comment;
            owner.tag = AudioFeedState.NORMAL;
        }

        public BinderComment getComment() {
            return comment;
        }

        public AudioFeedState getAudioState() {
            return (AudioFeedState) owner.tag;
        }

        public void setAudioState(AudioFeedState state) {
            owner.tag = state;
        }
    }
}
