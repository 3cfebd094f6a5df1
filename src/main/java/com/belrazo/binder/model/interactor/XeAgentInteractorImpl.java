package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.isdk.protocol.JsonRequest;

/**
 * XE_AGENT_IMPORT_ENTRY on the user's object, the entry as item; the agent does the copying and
 * the new file shows up in the binder's lists.
 */
public class XeAgentInteractorImpl implements XeAgentInteractor {
    private Me user;
    private OnXeAgentCallback callback;

    @Override
    public void init(Me user, OnXeAgentCallback callback) {
        this.user = user;
        this.callback = callback;
    }

    @Override
    public void cleanup() {
        callback = null;
    }

    @Override
    public void importEntryTo(XeAgent agent, Entry entry, String binderId, Interactor.Callback<Void> responseCallback) {
        JsonRequest req = SdkCalls.request("XE_AGENT_IMPORT_ENTRY", user.getUserId(), entry.getId());
        req.addDataItem("agent_id", agent.getId());
        req.addDataItem("to_board_id", binderId);
        SdkCalls.send(req, responseCallback);
    }
}
