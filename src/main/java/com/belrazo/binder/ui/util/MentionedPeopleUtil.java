package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * @mentions: the people a message names ("@Ann Lee") and the list the mention picker offers.
 */
public final class MentionedPeopleUtil {
    private MentionedPeopleUtil() {
    }

    /** The ids of the users whose "@name" the text contains, each once. */
    public static List<String> getMentionedUserIds(String text, List<? extends UserObject> people) {
        List<String> ids = new ArrayList<>();
        if (TextUtils.isEmpty(text) || people == null) {
            return ids;
        }
        for (UserObject user : people) {
            String name = user.getName();
            if (!TextUtils.isEmpty(name) && isMentioned(text, name, people) && !ids.contains(user.getUserId())) {
                ids.add(user.getUserId());
            }
        }
        return ids;
    }

    /** True if "@name" occurs in the text other than as the start of a longer member's "@name". */
    private static boolean isMentioned(String text, String name, List<? extends UserObject> people) {
        String tag = "@" + name;
        for (int i = text.indexOf(tag); i >= 0; i = text.indexOf(tag, i + 1)) {
            boolean longer = false;
            for (UserObject other : people) {
                String o = other.getName();
                if (o != null && o.length() > name.length() && o.startsWith(name) && text.startsWith("@" + o, i)) {
                    longer = true;
                    break;
                }
            }
            if (!longer) {
                return true;
            }
        }
        return false;
    }

    /** Offers the binder's joined members, without the signed-in user. */
    public static void addBinderMembers(MentionedPeopleAdapter adapter, List<BinderMember> members) {
        if (adapter == null || members == null) {
            return;
        }
        String me = SdkFactory.getBinderSdk().getUserId();
        List<UserObject> people = new ArrayList<>();
        for (BinderMember m : members) {
            if (m.getStatus() == BinderMember.STATUS_MEMBER && !TextUtils.equals(me, m.getUserId())) {
                people.add(m);
            }
        }
        adapter.addAll(people);
    }

    public static void addBots(MentionedPeopleAdapter adapter, List<Bot> bots) {
        if (adapter == null || bots == null) {
            return;
        }
        adapter.addAll(new ArrayList<UserObject>(bots));
    }
}
