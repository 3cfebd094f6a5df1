/*
 * Carries invitee identifiers across Android process or component boundaries, grouped by kind:
 * five string lists (emails, user, team, unique and Facebook ids) and a map from org id to a
 * string list. writeToParcel writes the five lists and then the map. The Parcel constructor reads
 * them back in exactly that order, so any field added or reordered must change both methods
 * together. CREATOR builds instances through that constructor, and toString leaves orgIds out.
 */
package com.belrazo.binder.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteesVO implements Parcelable {
    private List<String> emails;
    private List<String> userIds;
    private List<String> teamIds;
    private List<String> uniqueIds;
    private List<String> facebookIds;
    private Map<String, List<String>> orgIds;

    public static String KEY = "InviteesVO";

    /**
     * Android looks up this static field to rebuild instances; createFromParcel hands the Parcel
     * to the matching constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public InviteesVO createFromParcel(Parcel in) {
            return new InviteesVO(in);
        }

        @Override
        public InviteesVO[] newArray(int size) {
            return new InviteesVO[size];
        }
    };

    public InviteesVO() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    public List<String> getEmails() {
        return emails;
    }

    public List<String> getFacebookIds() {
        return facebookIds;
    }

    public Map<String, List<String>> getOrgIds() {
        return orgIds;
    }

    public List<String> getTeamIds() {
        return teamIds;
    }

    public List<String> getUniqueIds() {
        return uniqueIds;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    public void setFacebookIds(List<String> facebookIds) {
        this.facebookIds = facebookIds;
    }


    public void setOrgIds(Map<String, List<String>> orgIds) {
        this.orgIds = orgIds;
    }

    public void setTeamIds(List<String> teamIds) {
        this.teamIds = teamIds;
    }

    public void setUniqueIds(List<String> uniqueIds) {
        this.uniqueIds = uniqueIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    @Override
    public String toString() {
        return "InviteesVO{"
                + "mEmails=" + emails
                + ", mUserIds=" + userIds
                + ", mTeamIds=" + teamIds
                + ", mUniqueIds=" + uniqueIds
                + ", mFacebookIds=" + facebookIds
                + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the wire format, and the Parcel constructor must read in
        // the same sequence.
        dest.writeStringList(emails);
        dest.writeStringList(userIds);
        dest.writeStringList(teamIds);
        dest.writeStringList(uniqueIds);
        dest.writeStringList(facebookIds);
        dest.writeMap(orgIds);
    }

    public InviteesVO(Parcel in) {
        // Each list is created before reading because readStringList fills an existing list
        // instead of returning a new one. As a result, every list field is non-null after
        // unparceling.
        if (emails == null) {
            emails = new ArrayList<String>();
        }
        if (userIds == null) {
            userIds = new ArrayList<String>();
        }
        if (teamIds == null) {
            teamIds = new ArrayList<String>();
        }
        if (uniqueIds == null) {
            uniqueIds = new ArrayList<String>();
        }
        if (facebookIds == null) {
            facebookIds = new ArrayList<String>();
        }
        if (orgIds == null) {
            orgIds = new HashMap<String, List<String>>();
        }

        in.readStringList(emails);
        in.readStringList(userIds);
        in.readStringList(teamIds);
        in.readStringList(uniqueIds);
        in.readStringList(facebookIds);
        // orgIds is replaced by whatever readHashMap returns, which can be null if a null map was
        // written, unlike the list fields.
        orgIds = in.readHashMap(HashMap.class.getClassLoader());
    }
}
