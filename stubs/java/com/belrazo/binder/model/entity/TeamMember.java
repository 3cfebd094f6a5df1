// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// a member of a team.
package com.belrazo.binder.model.entity;

/** A "member" item of a team object; the object id is the team id. */
public class TeamMember extends UserObject {
    public TeamMember() {
    }

    public String getTeamId() {
        return getObjectId();
    }

    public String getTeamName() {
        return new UserTeam(getObjectId()).getName();
    }
}
