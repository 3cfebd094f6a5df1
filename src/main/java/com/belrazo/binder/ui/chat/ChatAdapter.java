package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.vo.DecoratedFeed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The chat list's adapter as the chat screen fills it: feeds in time order (oldest first), the
 * conversation's beginning row on top once the oldest feed is loaded, and a "new messages" line
 * before the first feed the user has not read. Positions are display positions (what the list
 * shows, filter applied).
 */
public class ChatAdapter extends ChatListViewAdapter {
    /** A conversation anyone in the organization can join; its rows are rebuilt on refresh. */
    public boolean publicConversation;
    private BinderMemberPrivileges memberPrivileges;
    /** The user's last visit; feeds after it are unread. */
    private long lastAccessedTime;

    public ChatAdapter(Context context, BinderChatProvider dataProvider, boolean showAvatars) {
        super(context, dataProvider, showAvatars);
        publicConversation = dataProvider != null && dataProvider.isPublicConversation();
    }

    public void setMemberPrivileges(BinderMemberPrivileges memberPrivileges) {
        this.memberPrivileges = memberPrivileges;
    }

    public BinderMemberPrivileges getMemberPrivileges() {
        return memberPrivileges;
    }

    /** The first page of feeds; lastAccessedTime places the "new messages" line. */
    public void initOriginalFeeds(List<BinderFeed> feeds, long lastAccessedTime) {
        this.lastAccessedTime = lastAccessedTime;
        setNotifyOnChange(false);
        clear();
        addAllWithInsertUnreadMessageLineFeed(feeds);
    }

    /** Adds feeds that are not in the list yet, in order. */
    public void addAll(List<BinderFeed> feeds) {
        List<DecoratedFeed> toAdd = new ArrayList<>();
        for (BinderFeed feed : feeds) {
            if (getPosition(feed.getId()) < 0) {
                toAdd.add(DecoratedFeed.wrap(feed));
            }
        }
        super.addAll(toAdd);
    }

    /** Adds the feeds with the "new messages" line before the first one not read yet. */
    public void addAllWithInsertUnreadMessageLineFeed(List<BinderFeed> feeds) {
        removeUnreadLine();
        List<DecoratedFeed> toAdd = new ArrayList<>();
        boolean lineAdded = false;
        for (BinderFeed feed : feeds) {
            if (getPosition(feed.getId()) >= 0) {
                continue;
            }
            DecoratedFeed df = DecoratedFeed.wrap(feed);
            if (!lineAdded && lastAccessedTime > 0 && feed.getTimestamp() > lastAccessedTime && !df.isMyself()) {
                toAdd.add(DecoratedFeed.placeholder(DecoratedFeed.TYPE_UNREAD_LINE));
                lineAdded = true;
            }
            toAdd.add(df);
        }
        super.addAll(toAdd);
    }

    /** Older feeds loaded by scrolling up, put before those shown. */
    public void showMore(List<BinderFeed> olderFeeds) {
        int index = 0;
        for (BinderFeed feed : olderFeeds) {
            if (getPosition(feed.getId()) < 0) {
                insert(DecoratedFeed.wrap(feed), index++);
            }
        }
    }

    public void remove(BinderFeed feed) {
        int position = getPosition(feed.getId());
        if (position >= 0) {
            super.remove(getItem(position));
        }
    }

    /** Rebuilds each row from its feed, so kinds that depend on the feed's state are redone. */
    public void refreshItems() {
        List<DecoratedFeed> items = getOriginalValues();
        setNotifyOnChange(false);
        clear();
        List<DecoratedFeed> rebuilt = new ArrayList<>();
        for (DecoratedFeed df : items) {
            rebuilt.add(df.getOriginalFeed() != null ? DecoratedFeed.wrap(df.getOriginalFeed()) : df);
        }
        super.addAll((Collection<DecoratedFeed>) rebuilt);
    }

    /** The display position of the feed with that id, or -1. */
    public int getPosition(String feedId) {
        for (int i = 0; i < getCount(); i++) {
            DecoratedFeed df = getItem(i);
            if (df != null && df.getOriginalFeed() != null && TextUtils.equals(feedId, df.getOriginalFeed().getId())) {
                return i;
            }
        }
        return -1;
    }

    public int getDisplayPosition(String feedId) {
        return getPosition(feedId);
    }

    /** Where the "new messages" line is shown, or -1. */
    public int getNewMessagesDisplayPosition() {
        for (int i = 0; i < getCount(); i++) {
            DecoratedFeed df = getItem(i);
            if (df != null && df.getFeedType() == DecoratedFeed.TYPE_UNREAD_LINE) {
                return i;
            }
        }
        return -1;
    }

    /** The position of the first unread feed (the one after the line), or -1. */
    public int getUnreadFeedIndex() {
        int line = getNewMessagesDisplayPosition();
        return line < 0 || line + 1 >= getCount() ? -1 : line + 1;
    }

    private void removeUnreadLine() {
        int line = getNewMessagesDisplayPosition();
        if (line >= 0) {
            super.remove(getItem(line));
        }
    }
}
