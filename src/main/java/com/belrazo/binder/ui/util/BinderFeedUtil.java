package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * What a feed is about, as text for the chat rows: who did it, to whom, on which file.
 */
public final class BinderFeedUtil {
    /** Page type of a web link (bookmark) page. */
    private static final int PAGE_TYPE_WEB_LINK = 60;
    /** Page types of pictures and videos, which a file feed shows as media. */
    private static final int PAGE_TYPE_IMAGE = 10;
    private static final int PAGE_TYPE_VIDEO = 70;

    private BinderFeedUtil() {
    }

    /** The actor's first name, or the full name when there is none; "" for no actor. */
    public static String getActorName(BinderFeed feed) {
        UserObject actor = actorOf(feed);
        if (actor == null) {
            return "";
        }
        String first = actor.getFirstName();
        return !TextUtils.isEmpty(first) ? first : nonNull(actor.getName());
    }

    public static String getActorFullName(BinderFeed feed) {
        UserObject actor = actorOf(feed);
        return actor == null ? "" : nonNull(actor.getName());
    }

    private static UserObject actorOf(BinderFeed feed) {
        if (feed == null) {
            return null;
        }
        BinderMember actor = feed.getActor();
        return actor != null ? actor : feed.getBotUser();
    }

    /** The name of the member the activity was done to; "" when none. */
    public static String getEffectUserName(BinderFeed feed) {
        BinderMember user = feed != null ? feed.getEffectedUser() : null;
        return user == null ? "" : nonNull(user.getName());
    }

    public static List<String> getEffectedUsersWithFullName(BinderFeed feed) {
        List<String> names = new ArrayList<>();
        BinderMember user = feed != null ? feed.getEffectedUser() : null;
        if (user != null && !TextUtils.isEmpty(user.getName())) {
            names.add(user.getName());
        }
        return names;
    }

    /** The message the feed posted: on the binder, a page, a to-do or a flow; null when none. */
    public static BinderComment getComment(BinderFeed feed) {
        if (feed == null) {
            return null;
        }
        BinderComment c = feed.getBinderComment();
        if (c == null) {
            c = feed.getPageComment();
        }
        if (c == null) {
            c = feed.getTodoComment();
        }
        if (c == null) {
            c = feed.getFlowComment();
        }
        return c;
    }

    /** How many replies the feed's flow holds beside its first message. */
    public static int getRepliesCommentCount(BinderFeed feed) {
        BinderFlow flow = feed != null ? feed.getFlow() : null;
        if (flow == null) {
            return 0;
        }
        // The replies are the flow's "comment" items (parent_id the flow).
        return com.belrazo.isdk.core.MxStore.getInstance()
                .findItems(flow.getObjectId(), "comment", "parent_id", flow.getId()).size();
    }

    /** The file name the feed recorded, else its first page's name. */
    public static String getFileName(BinderFeed feed) {
        if (feed == null) {
            return "";
        }
        String name = feed.getFileName();
        if (TextUtils.isEmpty(name) && feed.getFile() != null) {
            name = feed.getFile().getName();
        }
        if (TextUtils.isEmpty(name) && feed.getFirstPage() != null) {
            name = BinderPageUtil.getPageName(feed.getFirstPage());
        }
        return nonNull(name);
    }

    /**
     * What kind of upload a file feed was: 5 a picture, 6 a video, 0 anything else (documents),
     * from its first page.
     */
    public static int getFeedPageCreateSubType(BinderFeed feed) {
        BinderPage page = feed != null ? feed.getFirstPage() : null;
        if (page == null) {
            return 0;
        }
        if (page.getType() == PAGE_TYPE_IMAGE) {
            return 5;
        }
        if (page.getType() == PAGE_TYPE_VIDEO) {
            return 6;
        }
        return 0;
    }

    /** "<actor> submitted <transaction>". */
    public static String getSubmittedFeedMsg(BinderFeed feed) {
        return ApplicationDelegate.getString(R.string.x_submitted_y, getActorFullName(feed),
                nonNull(feed.getTransactionTitle()));
    }

    public static boolean isWebURLFeedWithFeedObject(BinderFeed feed) {
        BinderPage page = feed != null ? feed.getFirstPage() : null;
        return page != null && page.getType() == PAGE_TYPE_WEB_LINK;
    }

    /** The address a web link feed points to; null when it is not one. */
    public static String getWebPageURLWithFeedObject(BinderFeed feed) {
        if (feed != null && feed.getMeetRecordUrl() != null) {
            return feed.getMeetRecordUrl();
        }
        BinderPage page = feed != null ? feed.getFirstPage() : null;
        return page != null ? page.getUrl() : null;
    }

    /** A contact card file. */
    public static boolean isVCFFeed(BinderFeed feed) {
        String name = getFileName(feed);
        return name.toLowerCase().endsWith(".vcf");
    }

    private static String nonNull(String s) {
        return s != null ? s : "";
    }
}
