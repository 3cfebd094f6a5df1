// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// a member of the user's organization directory.
package com.belrazo.binder.model.entity;

/** A "member" item of an org group object, pointing at a user. */
public class BizGroupMember extends UserObject {
    private boolean checked;

    public BizGroupMember() {
    }

    public String getJobTitle() {
        return userStr("job_title");
    }

    public String getOrgName() {
        return store().value(getObjectId(), null, "name") == null ? null
                : String.valueOf(store().value(getObjectId(), null, "name"));
    }

    /** Selection state kept by the list showing the member. */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
