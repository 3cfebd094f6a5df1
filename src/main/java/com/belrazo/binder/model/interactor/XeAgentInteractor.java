package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.XeAgent;

import java.util.List;

/**
 * The signed-in user's desktop agents: what they offer can be brought into a binder. init binds it
 * to the user; the callback, when given, hears the agents' changes.
 */
public interface XeAgentInteractor extends Interactor {
    void init(Me user, OnXeAgentCallback callback);

    /**
     * The user's agents; afterwards the callback given to init hears which were added, changed
     * or removed.
     */
    void subscribeAgents(Interactor.Callback<List<XeAgent>> callback);

    /** What the agent offers under the parent: its drives (parentId null) or a folder's entries. */
    void listEntries(XeAgent agent, String parentId, Interactor.Callback<List<Entry>> callback);

    /** Copies the entry the agent offers into the binder as a new file. */
    void importEntryTo(XeAgent agent, Entry entry, String binderId, Interactor.Callback<Void> callback);

    interface OnXeAgentCallback {
        void onXeAgentsCreated(List<XeAgent> agents);

        void onXeAgentsUpdated(List<XeAgent> agents);

        void onXeAgentsDeleted(List<XeAgent> agents);
    }
}
