/*
 * Holds what the cover shows for one invitee: user id, name, email, avatar path, and whether they
 * are a team or the signed-in user. The values come from the full constructor, from the setters,
 * or from of, which copies them from a UserObject.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserObject;

/** Someone invited to a conversation or meet, as its cover shows them. */
public class Invitee {
    private String userId;
    private String name;
    private String email;
    private String avatarPath;
    private boolean team;
    private boolean myself;

    /**
     * The empty constructor leaves every string null and both flags false until the setters fill
     * them.
     */
    public Invitee() {
    }

    public Invitee(String userId, String name, String email, String avatarPath, boolean team, boolean myself) {
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.avatarPath = avatarPath;
        this.team = team;
        this.myself = myself;
    }

    /** The user as an invitee; null for none. */
    public static Invitee of(UserObject user) {
        if (user == null) {
            return null;
        }
        // Only a BinderMember can count as a team, so any other UserObject gives false. The
        // instanceof check keeps the cast from failing.
        boolean team = user instanceof BinderMember && ((BinderMember) user).isTeam();
        // The avatar path is the user's picture value. The fields are read from the user once,
        // here, so later changes to the user do not reach this Invitee.
        return new Invitee(user.getUserId(), user.getName(), user.getEmail(), user.getPicture(), team, user.isMyself());
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /** The local path of the avatar picture; null or empty when there is none. */
    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public boolean isTeam() {
        return team;
    }

    public void setTeam(boolean team) {
        this.team = team;
    }

    public boolean isMyself() {
        return myself;
    }

    public void setMyself(boolean myself) {
        this.myself = myself;
    }
}
