/*
 * Holds one ACD group from the groups service and lets it travel in a Parcel between Android
 * components. The parcel constructor reads the fields back in exactly the order writeToParcel
 * writes them. Roles are flattened to their names and statistics to three ints, so neither nested
 * type needs to be Parcelable. Getters replace missing lists, statistics and names with empty
 * defaults, so callers need no null checks. AgentDTO is itself Parcelable for the agents list and
 * compares by value.
 */
package com.evrizo.mobile.android.groups;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * An ACD distribution group as the groups service returns it: its agents, the user's roles in it
 * (agent, supervisor), whether the user is logged in to it and its call statistics.
 */
public class DistributionGroup implements Parcelable {

    /**
     * Android calls this to rebuild the group from the bytes writeToParcel produced.
     */
    public static final Creator<DistributionGroup> CREATOR = new Creator<DistributionGroup>() {
        @Override
        public DistributionGroup createFromParcel(Parcel in) {
            return new DistributionGroup(in);
        }

        @Override
        public DistributionGroup[] newArray(int size) {
            return new DistributionGroup[size];
        }
    };

    private int id;
    private String name;
    private String groupName;
    private String domain;
    private boolean loggedIn;
    private boolean nightMode;
    /**
     * These start empty, but the getters still guard against null, so every caller gets a list or
     * statistics object.
     */
    private List<AgentDTO> agents = new ArrayList<>();
    private List<RoleDTO> roles = new ArrayList<>();
    private StatisticsDTO statistics = new StatisticsDTO();

    public DistributionGroup() {
    }

    /**
     * The read order must match writeToParcel field for field; swapping two reads would silently
     * shift every later value.
     */
    protected DistributionGroup(Parcel in) {
        id = in.readInt();
        name = in.readString();
        groupName = in.readString();
        domain = in.readString();
        loggedIn = in.readByte() != 0;
        nightMode = in.readByte() != 0;
        agents = in.createTypedArrayList(AgentDTO.CREATOR);
        roles = new ArrayList<>();
        // Each role name comes back as a new RoleDTO, so the list keeps only the names that
        // writeToParcel wrote.
        for (String role : in.createStringArrayList()) {
            RoleDTO dto = new RoleDTO();
            dto.role = role;
            roles.add(dto);
        }
        // All three counts are overwritten from the parcel, so a -1 call count written for "none
        // given" also comes back as -1.
        statistics = new StatisticsDTO();
        statistics.callCount = in.readInt();
        statistics.agentCount = in.readInt();
        statistics.freeAgentCount = in.readInt();
    }

    public int getId() {
        return id;
    }

    /**
     * The name shown to the user.
     */
    public String getName() {
        return name;
    }

    /**
     * The group's name on the server, used when logging in or out; the shown name when not set.
     */
    public String getGroupName() {
        // For example, with groupName "" and name "Sales" the result is "Sales".
        return TextUtils.isEmpty(groupName) ? name : groupName;
    }

    public String getDomain() {
        return domain;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public List<AgentDTO> getAgents() {
        // When agents is null, a fresh empty list is returned, so anything added to it is not kept
        // in the group.
        return agents != null ? agents : new ArrayList<AgentDTO>();
    }

    public List<RoleDTO> getRoles() {
        return roles != null ? roles : new ArrayList<RoleDTO>();
    }

    public StatisticsDTO getStatistics() {
        // The substitute has a call count of -1, which reads as "none given".
        return statistics != null ? statistics : new StatisticsDTO();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(groupName);
        dest.writeString(domain);
        dest.writeByte((byte) (loggedIn ? 1 : 0));
        dest.writeByte((byte) (nightMode ? 1 : 0));
        // writeTypedList gets a list even when agents is null, so the reader side always gets a
        // list back.
        dest.writeTypedList(getAgents());
        // A role with a null name is written as null and comes back as a RoleDTO whose role is
        // null.
        ArrayList<String> roleNames = new ArrayList<>();
        for (RoleDTO role : getRoles()) {
            roleNames.add(role.role);
        }
        dest.writeStringList(roleNames);
        StatisticsDTO stats = getStatistics();
        dest.writeInt(stats.callCount);
        dest.writeInt(stats.agentCount);
        dest.writeInt(stats.freeAgentCount);
    }

    /**
     * A role the user has in the group: "agent" or "supervisor".
     */
    public static class RoleDTO {
        private String role;

        public String getRole() {
            return role;
        }
    }

    /**
     * A negative call count means the server gave none.
     */
    public static class StatisticsDTO {
        /**
         * -1 marks a count the server did not give, as distinct from a real count of zero.
         */
        private int callCount = -1;
        private int agentCount;
        private int freeAgentCount;

        public int getCallCount() {
            return callCount;
        }

        public int getAgentCount() {
            return agentCount;
        }

        public int getFreeAgentCount() {
            return freeAgentCount;
        }
    }

    /**
     * A member of the group. Two agents are equal when all their fields are.
     */
    public static class AgentDTO implements Parcelable {
        private String id;
        private String firstName;
        private String lastName;
        private String displayName;
        private int skillSet;
        private boolean loggedIn;

        public static final Creator<AgentDTO> CREATOR = new Creator<AgentDTO>() {
            @Override
            public AgentDTO createFromParcel(Parcel in) {
                return new AgentDTO(in);
            }

            @Override
            public AgentDTO[] newArray(int size) {
                return new AgentDTO[size];
            }
        };

        public AgentDTO() {
        }

        /**
         * The read order must match writeToParcel below: four strings, the skill set, then the
         * login flag as a byte.
         */
        protected AgentDTO(Parcel in) {
            id = in.readString();
            firstName = in.readString();
            lastName = in.readString();
            displayName = in.readString();
            skillSet = in.readInt();
            loggedIn = in.readByte() != 0;
        }

        public String getId() {
            return id;
        }

        public String getFirstName() {
            // Returning "" instead of null keeps "null" out of the joined name in getName.
            return firstName != null ? firstName : "";
        }

        public String getLastName() {
            return lastName != null ? lastName : "";
        }

        /**
         * First and last name, trimmed.
         */
        public String getName() {
            // For example, first name "Ann" with no last name gives "Ann " and trims to "Ann";
            // with neither name the result is "".
            return (getFirstName() + " " + getLastName()).trim();
        }

        /**
         * Null when the server gave no display name.
         */
        public String getDisplayName() {
            return displayName;
        }

        /**
         * The full name, or the id when the agent has no name.
         */
        public String getFallbackName() {
            String name = getName();
            // With both names missing, getName returns "", so the id is used; an agent with only
            // "Bo" as first name returns "Bo".
            return TextUtils.isEmpty(name) ? id : name;
        }

        public int getSkillSet() {
            return skillSet;
        }

        public boolean isLoggedIn() {
            return loggedIn;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof AgentDTO)) {
                return false;
            }
            AgentDTO other = (AgentDTO) o;
            // This compares the raw fields, and TextUtils.equals treats two nulls as equal, so an
            // agent with a null first name differs from one with "" even though getFirstName
            // returns "" for both.
            return skillSet == other.skillSet && loggedIn == other.loggedIn
                    && TextUtils.equals(id, other.id) && TextUtils.equals(firstName, other.firstName)
                    && TextUtils.equals(lastName, other.lastName)
                    && TextUtils.equals(displayName, other.displayName);
        }

        @Override
        public int hashCode() {
            // This hashes the same six fields that equals compares, so equal agents always get
            // equal hashes.
            return Objects.hash(id, firstName, lastName, displayName, skillSet, loggedIn);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(firstName);
            dest.writeString(lastName);
            dest.writeString(displayName);
            dest.writeInt(skillSet);
            dest.writeByte((byte) (loggedIn ? 1 : 0));
        }
    }
}
