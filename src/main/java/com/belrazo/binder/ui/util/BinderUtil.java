package com.belrazo.binder.ui.util;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Binder-level texts: the title a binder shows (a conversation without a name is titled by its
 * other members), its initials, meet times and repeat rules, and the wording of to-do activity.
 */
public final class BinderUtil {
    private BinderUtil() {
    }

    /** The binder's name; an unnamed one is called by its other members' names. */
    public static String getDisplayTitle(UserBinder binder) {
        if (binder == null) {
            return "";
        }
        if (!TextUtils.isEmpty(binder.getName())) {
            return binder.getName();
        }
        return membersTitle(binder.getInnerBinder());
    }

    public static String getDisplayTitle(BinderObject binder) {
        if (binder == null) {
            return "";
        }
        if (!TextUtils.isEmpty(binder.getName())) {
            return binder.getName();
        }
        return membersTitle(binder);
    }

    public static String getDisplayTitle(BinderFeed feed) {
        return feed == null ? "" : getDisplayTitle(feed.getBinderObject());
    }

    private static String membersTitle(BinderObject binder) {
        List<String> names = new ArrayList<>();
        for (BinderMember m : binder.getMembers()) {
            if (!m.isMyself() && !TextUtils.isEmpty(m.getName())) {
                names.add(m.getName());
            }
        }
        return TextUtils.join(", ", names);
    }

    /** Up to two letters of the title. */
    public static String getInitials(UserBinder binder) {
        String title = getDisplayTitle(binder);
        if (TextUtils.isEmpty(title)) {
            return "";
        }
        String[] parts = title.trim().split("\\s+");
        StringBuilder sb = new StringBuilder();
        sb.append(Character.toUpperCase(parts[0].charAt(0)));
        if (parts.length > 1) {
            sb.append(Character.toUpperCase(parts[1].charAt(0)));
        }
        return sb.toString();
    }

    /** Two user binders of the same binder. */
    public static boolean isSameUserBinder(UserBinder a, UserBinder b) {
        return a != null && b != null && TextUtils.equals(a.getBinderId(), b.getBinderId());
    }

    /** A meet that has not started can be edited by anyone who may write in it. */
    public static boolean canEditMeetIgnoreOwner(UserBinder meet) {
        return meet != null && !meet.isMeetStarted() && meet.getScheduledStartTime() > System.currentTimeMillis();
    }

    /** "123456789" as "123 456 789"; other text is returned as it is. */
    public static String formatSessionNumber(String number) {
        if (number == null || !number.matches("\\d{9}")) {
            return number;
        }
        return number.substring(0, 3) + " " + number.substring(3, 6) + " " + number.substring(6);
    }

    /** When the meet started, else when it was scheduled to. */
    public static long getMeetRealStartTime(UserBinder meet) {
        long started = meet.getMeetStartTime();
        return started > 0 ? started : meet.getScheduledStartTime();
    }

    /** When the meet ended (its last feed), not before it started. */
    public static long getMeetRealEndTime(UserBinder meet) {
        return Math.max(meet.getLastFeedTimestamp(), getMeetRealStartTime(meet));
    }

    /** "daily", "every 2 weeks", ...; "" for a meet that does not repeat. */
    public static String getRepeatMeetFrequencyDescription(RepeatEntity repeat) {
        int interval = Math.max(1, repeat.getInterval());
        int plurals;
        switch (repeat.getFreqType()) {
            case RepeatEntity.FREQUENCY_TYPE_DAILY:
                plurals = R.plurals.every_x_days;
                break;
            case RepeatEntity.FREQUENCY_TYPE_WEEKLY:
                plurals = R.plurals.every_x_weeks;
                break;
            case RepeatEntity.FREQUENCY_TYPE_MONTHLY:
                plurals = R.plurals.every_x_months;
                break;
            case RepeatEntity.FREQUENCY_TYPE_YEARLY:
                plurals = R.plurals.every_x_years;
                break;
            default:
                return "";
        }
        return ApplicationDelegate.getQuantityString(plurals, interval, interval);
    }

    /** What a to-do activity feed says happened, e.g. "Ann completed the to-do". */
    public static String getTodoActivityDescription(BinderFeed feed) {
        String actor = BinderFeedUtil.getActorFullName(feed);
        int res;
        switch (feed.getType()) {
            case 600:
                res = R.string.x_created_the_to_do;
                break;
            case 602:
                res = R.string.x_updated_the_to_do;
                break;
            case 604:
                return ApplicationDelegate.getString(R.string.x_assigned_the_to_do_to_y, actor,
                        BinderFeedUtil.getEffectUserName(feed));
            case 607:
                res = R.string.x_set_the_due_date;
                break;
            case 608:
                res = R.string.x_completed_the_to_do;
                break;
            case 609:
                res = R.string.x_reopened_the_to_do;
                break;
            case 610:
                res = R.string.x_set_a_reminder;
                break;
            case 621:
                res = R.string.x_attached_a_file;
                break;
            case 606:
                res = R.string.x_removed_an_attachment;
                break;
            default:
                return "";
        }
        return ApplicationDelegate.getString(res, actor);
    }

    /**
     * The cover a binder shows before its own picture loads: the default cover of its kind (a
     * conversation has none, so first is null) and whether it is a placeholder.
     */
    public static Pair<Uri, Boolean> getCoverPlaceholderUri(String packageName, UserBinder binder) {
        if (binder.isConversation()) {
            return new Pair<>(null, true);
        }
        int res = binder.isMeet() ? R.drawable.default_meet_cover : R.drawable.default_binder_cover;
        return new Pair<>(Uri.parse("android.resource://" + packageName + "/" + res), true);
    }
}
