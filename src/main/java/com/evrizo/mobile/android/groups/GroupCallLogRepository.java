package com.evrizo.mobile.android.groups;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.evrizo.mobile.android.CallsManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import uc.AgentInfo;

/**
 * The call log of the user's ACD groups: builds the requests of the groups service's call log
 * (<server>/api/user/distgroup/<domain>/<groupId>/calllog, and .../calllog/<itemId> to change an
 * entry), reads its answers into GroupItems and answers what the user may do with a call (assign
 * it, take it, call back) from the groups the user is in.
 * <p>
 * A log page is {item: [item]}, optionally with the counts total, answered, missed and forwarded;
 * an item has the GroupItem fields by name (itemId, groupId, callCount, itemType, forwardReason,
 * startTime, callDuration, queueDuration, callMetaData, diversionNumber, callerNumber,
 * noteIncluded), and agent, forwardedTo ({id, displayName or name, phoneNumber}) and handledStatus
 * ({state, agent, timeStamp, note}).
 */
public class GroupCallLogRepository {

    private String serverAddress;
    private String domain;
    private String userName;
    private List<DistributionGroup> groups = new ArrayList<>();
    private ArrayList<DistributionGroup.AgentDTO> agentsInGroup;
    private int preSelectedGroupId = -1;
    private String preSelectedGroupName;
    private int serverTotal;
    private int answeredCount;
    private int missedCount;
    private int forwardedCount;

    /**
     * The server and the user the requests are made for; the ticket goes with every request.
     */
    public void configure(String serverAddress, String domain, String userName, String ticket) {
        this.serverAddress = serverAddress;
        this.domain = domain;
        this.userName = userName;
    }

    /**
     * The groups known so far and, for a log opened from one group, that group's id, agents and
     * name.
     */
    public void init(int preSelectedGroupId, List<DistributionGroup> groups,
            ArrayList<DistributionGroup.AgentDTO> agentsInGroup, String preSelectedGroupName) {
        this.preSelectedGroupId = preSelectedGroupId;
        this.agentsInGroup = agentsInGroup;
        this.preSelectedGroupName = preSelectedGroupName;
        setGroups(groups);
    }

    public void setGroups(List<DistributionGroup> groups) {
        this.groups = groups != null ? groups : new ArrayList<DistributionGroup>();
    }

    /**
     * user@domain, the id the log names the user by.
     */
    public String getUserId() {
        return userName + "@" + domain;
    }

    /** /api/user/distgroup/<domain>, the groups' path on the server. */
    private Uri.Builder base() {
        return Uri.parse(serverAddress + "/api/user/distgroup/").buildUpon().appendPath(domain);
    }

    /**
     * A page of a group's log (or of all groups for -1), .../<groupId>/calllog: limit entries
     * older than lastId (-1 for the newest), of one call type, or only the calls of one caller.
     */
    public String buildLogUrl(int groupId, int limit, long lastId, GroupItem.ItemType type, boolean byItemGroup,
            String callerNumber) {
        Uri.Builder builder = base().appendPath(String.valueOf(groupId)).appendPath("calllog");
        page(builder, limit, lastId);
        if (type != null && type != GroupItem.ItemType.ALL) {
            builder.appendQueryParameter("itemType", type.name());
        }
        if (byItemGroup) {
            builder.appendQueryParameter("itemGroup", "true");
        }
        if (!TextUtils.isEmpty(callerNumber)) {
            builder.appendQueryParameter("callerNumber", callerNumber);
        }
        return builder.build().toString();
    }

    /**
     * A page of the calls assigned to the user, in one group or all (-1); limit -1 for no limit.
     */
    public String buildAssignedUrl(int groupId, int limit, long lastId) {
        Uri.Builder builder = base().appendPath(String.valueOf(groupId)).appendPath("calllog")
                .appendQueryParameter("assignedTo", getUserId());
        page(builder, limit, lastId);
        return builder.build().toString();
    }

    private static void page(Uri.Builder builder, int limit, long lastId) {
        if (limit > 0) {
            builder.appendQueryParameter("limit", String.valueOf(limit));
        }
        if (lastId != -1) {
            builder.appendQueryParameter("afterItemId", String.valueOf(lastId));
        }
    }

    /**
     * Changes one log entry, .../calllog/<itemId> (its state or note, in the body); with an agent,
     * assigns it to that agent.
     */
    public String buildUpdateUrl(long itemId, String agentId, boolean withAgent) {
        Uri.Builder builder = base().appendPath("calllog").appendPath(String.valueOf(itemId));
        if (withAgent && !TextUtils.isEmpty(agentId)) {
            builder.appendQueryParameter("agent", agentId).appendQueryParameter("assigned", "true");
        }
        return builder.build().toString();
    }

    /**
     * The entries of a page; the page's counts are kept for getServerTotal and the other counts.
     */
    public ArrayList<GroupItem> parseLogs(JSONObject response) {
        ArrayList<GroupItem> items = new ArrayList<>();
        if (response == null) {
            return items;
        }
        serverTotal = response.optInt("total", 0);
        answeredCount = response.optInt("answered", 0);
        missedCount = response.optInt("missed", 0);
        forwardedCount = response.optInt("forwarded", 0);
        JSONArray array = response.optJSONArray("item");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    items.add(parseItem(item));
                }
            }
        }
        return items;
    }

    /**
     * The changed entry the server answers an update with; null for no answer.
     */
    public GroupItem parseUpdatedItem(JSONObject response) {
        return response != null && response.has("itemId") ? parseItem(response) : null;
    }

    private static GroupItem parseItem(JSONObject json) {
        GroupItem item = new GroupItem();
        item.setItemId(json.optLong("itemId"));
        item.setGroupId(json.optInt("groupId"));
        item.setCallCount(json.optInt("callCount"));
        item.setItemType(GroupItem.ItemType.stringToEnum(json.optString("itemType")));
        item.setForwardReason(GroupItem.ForwardReason.stringToEnum(json.optString("forwardReason")));
        item.setStartTime(text(json, "startTime"));
        item.setCallDuration(json.optInt("callDuration"));
        item.setQueueDuration(json.optInt("queueDuration"));
        item.setCallMetaData(text(json, "callMetaData"));
        item.setDiversionNumber(text(json, "diversionNumber"));
        item.setCallerNumber(text(json, "callerNumber"));
        item.setNoteIncluded(json.optBoolean("noteIncluded"));
        item.setAgent(agent(json.optJSONObject("agent")));
        item.setForwardedTo(agent(json.optJSONObject("forwardedTo")));
        JSONObject handled = json.optJSONObject("handledStatus");
        if (handled != null) {
            HandledStatus status = new HandledStatus();
            status.setState(GroupItem.HandledState.stringToEnum(handled.optString("state")));
            status.setAgent(agent(handled.optJSONObject("agent")));
            status.setTimeStamp(text(handled, "timeStamp"));
            status.setNote(text(handled, "note"));
            item.setHandledStatus(status);
        }
        return item;
    }

    private static AgentInfo agent(JSONObject json) {
        if (json == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("id", text(json, "id"));
        bundle.putString("displayName", json.has("displayName") ? text(json, "displayName") : text(json, "name"));
        bundle.putString("phoneNumber", text(json, "phoneNumber"));
        return AgentInfo.fromBundle(bundle);
    }

    private static String text(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }

    public int getServerTotal() {
        return serverTotal;
    }

    public int getAnsweredCount() {
        return answeredCount;
    }

    public int getMissedCount() {
        return missedCount;
    }

    public int getForwardedCount() {
        return forwardedCount;
    }

    public DistributionGroup findGroup(int groupId) {
        for (DistributionGroup group : groups) {
            if (group.getId() == groupId) {
                return group;
            }
        }
        return null;
    }

    /**
     * The group's name; for the group the log was opened from, the name it was opened with.
     */
    public String getGroupName(int groupId) {
        if (groupId == preSelectedGroupId && !TextUtils.isEmpty(preSelectedGroupName)) {
            return preSelectedGroupName;
        }
        DistributionGroup group = findGroup(groupId);
        return group != null ? group.getName() : "";
    }

    public ArrayList<DistributionGroup.AgentDTO> getAgentsForGroup(int groupId) {
        if (groupId == preSelectedGroupId && agentsInGroup != null) {
            return agentsInGroup;
        }
        DistributionGroup group = findGroup(groupId);
        return group != null ? new ArrayList<>(group.getAgents()) : new ArrayList<DistributionGroup.AgentDTO>();
    }

    public DistributionGroup.AgentDTO findAgentById(String agentId, List<DistributionGroup.AgentDTO> agents) {
        if (agents != null) {
            for (DistributionGroup.AgentDTO agent : agents) {
                if (TextUtils.equals(agent.getId(), agentId)) {
                    return agent;
                }
            }
        }
        return null;
    }

    public boolean isAssignedToMe(GroupItem item) {
        HandledStatus status = item.getHandledStatus();
        return status != null && status.getAgent() != null
                && TextUtils.equals(status.getAgent().getId(), getUserId());
    }

    private boolean hasRole(int groupId, String role) {
        DistributionGroup group = findGroup(groupId);
        if (group != null) {
            for (DistributionGroup.RoleDTO dto : group.getRoles()) {
                if (role.equalsIgnoreCase(dto.getRole())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Supervisors of the group may give its calls to any agent.
     */
    public boolean canChangeAssignee(int groupId) {
        return hasRole(groupId, "supervisor");
    }

    /**
     * Agents of the group may take its calls.
     */
    public boolean canAssignToMe(int groupId) {
        return hasRole(groupId, "agent");
    }

    /**
     * A call can be returned when its caller's number is known.
     */
    public boolean canCall(GroupItem item) {
        return !TextUtils.isEmpty(item.getCallerNumber());
    }

    public void startCall(AppCompatActivity activity, String number) {
        CallsManager.getInstance().placeCall(number, activity, null, null);
    }
}
