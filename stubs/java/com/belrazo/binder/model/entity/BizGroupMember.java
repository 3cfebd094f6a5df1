// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// a member of the user's organization directory.
package com.belrazo.binder.model.entity;

/** A "member" item of an org group object, pointing at a user. */
public class BizGroupMember extends UserObject {
    public BizGroupMember() {
    }

    public String getJobTitle() {
        return userStr("job_title");
    }

    public String getOrgName() {
        Object name = store().value(getObjectId(), null, "org_name");
        return name == null ? null : String.valueOf(name);
    }

    /** The member item is marked as picked (is_checked). */
    public boolean isChecked() {
        return bool("is_checked");
    }
}
