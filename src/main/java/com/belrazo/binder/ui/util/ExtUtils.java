package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;

import java.util.List;

/**
 * Whether to mark someone, or a conversation, as external: outside the signed-in user's
 * organization. Nothing is external for a user who is not in an organization.
 */
public final class ExtUtils {
    private ExtUtils() {
    }

    private static String myOrgId() {
        return MyProfileInteractorImpl.getInstance().getOrgId();
    }

    /** Whether the user belongs to another organization, or to none, than the signed-in user's. */
    public static boolean isExternal(UserObject user) {
        if (user == null || user.isMyself()) {
            return false;
        }
        if (user instanceof BinderMember && ((BinderMember) user).isTeam()) {
            return false;
        }
        String mine = myOrgId();
        if (TextUtils.isEmpty(mine)) {
            return false;
        }
        return !mine.equals(user.getOrgId());
    }

    public static boolean canShowExtIndicator(BinderMember member) {
        return isExternal(member);
    }

    /** Whether any member of the binder is external. */
    public static boolean canShowExtIndicator(BinderObject binder) {
        if (binder == null || binder.getObjectId() == null) {
            return false;
        }
        List<BinderMember> members = binder.getMembers();
        if (members == null) {
            return false;
        }
        for (BinderMember m : members) {
            if (isExternal(m)) {
                return true;
            }
        }
        return false;
    }
}
