package uc;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * The agent a group call was handled by or forwarded to, as the group call log carries it in a
 * bundle: "id", "displayName" and "phoneNumber".
 */
public class AgentInfo {

    private String id;
    private String displayName;
    private String phoneNumber;

    public String getId() {
        return id;
    }

    /**
     * Null when the log has no name for the agent.
     */
    public String getDisplayName() {
        return displayName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * What to show without a display name: the phone number, else the id.
     */
    public String getFallbackName() {
        return TextUtils.isEmpty(phoneNumber) ? id : phoneNumber;
    }

    public static AgentInfo fromBundle(Bundle bundle) {
        AgentInfo agent = new AgentInfo();
        agent.id = bundle.getString("id");
        agent.displayName = bundle.getString("displayName");
        agent.phoneNumber = bundle.getString("phoneNumber");
        return agent;
    }
}
