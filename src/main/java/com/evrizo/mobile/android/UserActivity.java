/*
 * Describes a selectable user activity: an id, a name, an enabled flag that shows presence, and
 * optional free text. It can be sent in an Intent or Bundle as a Parcelable. Nothing shown sets
 * hidden, so it keeps its default of false.
 */
package com.evrizo.mobile.android;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class UserActivity implements Parcelable {

    private String id;
    private String name;
    private boolean enabled;
    private boolean hidden;
    private String activityText;

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Enabled is the activity's availability (its green or red presence icon), not whether it may
     * be picked; the user config marks no activity hidden.
     */
    public boolean isHidden() {
        return hidden;
    }

    public String getActivityText() {
        return activityText;
    }

    public boolean hasActivityText() {
        return !TextUtils.isEmpty(activityText);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setActivityText(String activityText) {
        this.activityText = activityText;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
    
    public String getName(){
        return this.name;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each nullable string is preceded by an int flag, 1 when a string follows and 0 when not.
        // For example, id "a", name null, enabled, no text writes 1, "a", 0, 1, 0. The hidden flag
        // is not written.
        dest.writeInt(id == null ? 0 : 1);
        if (id != null)
            dest.writeString(id);
        dest.writeInt(name == null ? 0 : 1);
        if (name != null)
            dest.writeString(name);
        dest.writeInt(enabled ? 1 : 0);
        dest.writeInt(activityText == null ? 0 : 1);
        if (activityText != null)
            dest.writeString(activityText);
    }

    public static final Parcelable.Creator<UserActivity> CREATOR = new Parcelable.Creator<UserActivity>() {
        @Override
        public UserActivity createFromParcel(Parcel source) {
            return new UserActivity(source);
        }

        @Override
        public UserActivity[] newArray(int size) {
            return new UserActivity[size];
        }
    };

    public UserActivity() {
    }

    /**
     * Leaves activityText null and hidden false.
     */
    public UserActivity(String id, String name, boolean enabled){
        this.id = id;
        this.name = name;
        this.enabled = enabled;
    }
    /**
     * Reads in exactly the order writeToParcel writes; any change to one must be matched in the
     * other or later fields will be misread.
     */
    private UserActivity(Parcel in) {
        if (in.readInt() == 1)
            id = in.readString();
        if (in.readInt() == 1)
            name = in.readString();
        enabled = in.readInt() == 1;
        if (in.readInt() == 1)
            activityText = in.readString();
    }
}
