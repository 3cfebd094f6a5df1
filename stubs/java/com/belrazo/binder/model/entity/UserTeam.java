// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// a team of users.
package com.belrazo.binder.model.entity;

import java.util.List;

/** A team object: its own name and its "member" items. */
public class UserTeam extends EntityBase {
    public UserTeam() {
    }

    public UserTeam(String teamId) {
        super(teamId, null);
    }

    public String getTeamId() {
        return getObjectId();
    }

    public String getName() {
        return str("name");
    }

    public List<TeamMember> getMembers() {
        return items("member", null, null, TeamMember::new);
    }

    public int getMemberCount() {
        return getMembers().size();
    }
}
