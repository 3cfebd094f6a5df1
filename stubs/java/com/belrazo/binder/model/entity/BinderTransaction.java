// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// a transaction (an approval or form sent to members in steps).
package com.belrazo.binder.model.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A "transaction" item: title, subtitle, content, a card (JSON text), a status (50 is completed)
 * and its steps ("transaction_step" items under it, each assigned to a member, with its action
 * logs as "transaction_action_log" items under the step).
 */
public class BinderTransaction extends EntityBase {
    /** One step of a transaction. */
    public static class Step extends EntityBase {
        public Step() {
        }

        public int getOrderNumber() {
            return integer("order_number");
        }

        public int getStatus() {
            return integer("status");
        }

        public BinderMember getAssignee() {
            return member("assignee_id");
        }

        /** The buttons the assignee may press, as the JSON array the transaction was made with. */
        public JSONArray getActions() {
            String actions = str("actions");
            try {
                return actions != null ? new JSONArray(actions) : new JSONArray();
            } catch (JSONException e) {
                return new JSONArray();
            }
        }

        public List<ActionLog> getActionLogs() {
            return items("transaction_action_log", "parent_id", getId(), ActionLog::new);
        }
    }

    /** One action taken on a step. */
    public static class ActionLog extends EntityBase {
        public ActionLog() {
        }
    }

    public BinderTransaction() {
    }

    public String getTitle() {
        return str("title");
    }

    public String getSubtitle() {
        return str("subtitle");
    }

    public String getContent() {
        return str("content");
    }

    public String getCard() {
        return str("card");
    }

    public String getCallbackUrl() {
        return str("callback_url");
    }

    public int getStatus() {
        return integer("status");
    }

    public long getExpiryDate() {
        return num("expiry_date");
    }

    public long getCreatedTime() {
        return num("created_time");
    }

    public long getUpdatedTime() {
        return num("updated_time");
    }

    public BinderMember getCreator() {
        return member("creator_id");
    }

    public List<Step> getSteps() {
        return items("transaction_step", "parent_id", getId(), Step::new);
    }

    public List<BinderReference> getReferences() {
        return items("reference", "parent_id", getId(), BinderReference::new);
    }

    /** The status label to show, as the JSON object the transaction carries. */
    public JSONObject getDisplayStatus() {
        String status = str("display_status");
        try {
            return status != null ? new JSONObject(status) : new JSONObject();
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** A step not yet acted on is assigned to the signed-in user. */
    public boolean isAssignedToMe() {
        for (Step step : getSteps()) {
            BinderMember assignee = step.getAssignee();
            if (assignee != null && assignee.isMyself() && step.getActionLogs().isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
