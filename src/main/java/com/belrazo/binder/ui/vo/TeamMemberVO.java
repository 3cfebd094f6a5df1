/*
 * Carries a team member's object id and item id across a Bundle or Intent. copyFrom takes them
 * from a TeamMember, and toTeamMember builds a new TeamMember that holds them.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;

import com.belrazo.binder.model.entity.TeamMember;

/**
 * A team member as a parcelable handle.
 */
public class TeamMemberVO extends EntityVO {
    public TeamMemberVO() {
    }

    protected TeamMemberVO(Parcel in) {
        super(in);
    }

    /**
     * This class needs its own CREATOR so that a parcel is read back as a TeamMemberVO.
     */
    public static final Creator<TeamMemberVO> CREATOR = new Creator<TeamMemberVO>() {
        @Override
        public TeamMemberVO createFromParcel(Parcel source) {
            return new TeamMemberVO(source);
        }

        @Override
        public TeamMemberVO[] newArray(int size) {
            return new TeamMemberVO[size];
        }
    };

    public void copyFrom(TeamMember entity) {
        copyIds(entity);
    }

    public TeamMember toTeamMember() {
        return fill(new TeamMember());
    }
}
