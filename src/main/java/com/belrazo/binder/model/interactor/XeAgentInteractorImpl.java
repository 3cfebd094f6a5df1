/*
 * Holds the user and listener set by init, a subscription to the user's agents, and one-off
 * requests addressed to the user's object. init must come first, because subscribeAgents,
 * listEntries and importEntryTo all read user.getUserId(). cleanup stops the subscription and
 * drops the listener.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.isdk.protocol.JsonRequest;

import java.util.List;

/**
 * The user's xe_agents list (subscribed), xe_entries under an agent or folder, and
 * XE_AGENT_IMPORT_ENTRY on the user's object, the entry as item; the agent does the copying and
 * the new file shows up in the binder's lists.
 */
public class XeAgentInteractorImpl implements XeAgentInteractor {
    private Me user;
    private OnXeAgentCallback callback;
    private final SdkCalls.ListSubscription<XeAgent> agents =
            new SdkCalls.ListSubscription<>("xe_agents", SdkCalls.of(XeAgent::new));

    @Override
    public void init(Me user, OnXeAgentCallback callback) {
        this.user = user;
        this.callback = callback;
    }

    @Override
    public void cleanup() {
        agents.stop();
        // With the listener cleared, any change still delivered after stop goes nowhere, because
        // onChanges returns early on null.
        callback = null;
    }

    @Override
    public void subscribeAgents(Interactor.Callback<List<XeAgent>> responseCallback) {
        // responseCallback gets the list itself; the change listener below splits later changes
        // into the three listener calls.
        agents.start(user.getUserId(), null, null, responseCallback, new SdkCalls.ChangeListener<XeAgent>() {
            @Override
            public void onChanges(SdkCalls.Changes<XeAgent> changes) {
                if (callback == null) {
                    return;
                }
                // Each kind is reported only when non-empty. One batch can therefore make zero to
                // three calls, always in the order created, updated, deleted.
                if (!changes.created.isEmpty()) {
                    callback.onXeAgentsCreated(changes.created);
                }
                if (!changes.updated.isEmpty()) {
                    callback.onXeAgentsUpdated(changes.updated);
                }
                if (!changes.deleted.isEmpty()) {
                    callback.onXeAgentsDeleted(changes.deleted);
                }
            }
        });
    }

    @Override
    public void listEntries(XeAgent agent, String parentId, Interactor.Callback<List<Entry>> responseCallback) {
        // The item addressed is the folder when parentId is given; otherwise it is the agent
        // itself, whose top-level entries are listed.
        JsonRequest req = SdkCalls.request("RETRIEVE_LIST", user.getUserId(), parentId != null ? parentId : agent.getId());
        req.addDataItem("property", "xe_entries");
        SdkCalls.send(req, responseCallback, SdkCalls.listOf("xe_entries", SdkCalls.of(Entry::new)));
    }

    @Override
    public void importEntryTo(XeAgent agent, Entry entry, String binderId, Interactor.Callback<Void> responseCallback) {
        // The entry id is the request's item; agent_id names the agent that holds it, and
        // to_board_id the target binder.
        JsonRequest req = SdkCalls.request("XE_AGENT_IMPORT_ENTRY", user.getUserId(), entry.getId());
        req.addDataItem("agent_id", agent.getId());
        req.addDataItem("to_board_id", binderId);
        SdkCalls.send(req, responseCallback);
    }
}
