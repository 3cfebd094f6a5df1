/*
 * Compares two agent lists for RecyclerView's DiffUtil, matching rows by id and returning a Bundle
 * of changed fields as the change payload. A null list counts as empty, and each per-position
 * method checks its own indexes, so a position past a list's end counts as an absent agent.
 * areItemsTheSame decides identity by getId, and areContentsTheSame relies on AgentDTO.equals.
 * DiffUtil asks getChangePayload only for rows matched by id whose contents differ; it returns
 * just the fields that changed, or null when none of the tracked fields did.
 */
package app.call.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import com.evrizo.mobile.android.groups.DistributionGroup.AgentDTO;

import java.util.List;

/**
 * Diff callback for DistributionGroup.AgentDTO list comparisons
 */
public class AgentDiffCallback extends DiffUtil.Callback {

	private List<AgentDTO> oldAgents;
	private List<AgentDTO> newAgents;

	public AgentDiffCallback(List<AgentDTO> oldAgents, List<AgentDTO> newAgents) {
		this.oldAgents = oldAgents;
		this.newAgents = newAgents;
	}

	@Override
	public int getOldListSize() {
		return oldAgents != null ? oldAgents.size() : 0;
	}

	@Override
	public int getNewListSize() {
		return newAgents != null ? newAgents.size() : 0;
	}

	@Override
	public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
		// A null list or an out-of-range position gives null, and a null on either side never
		// matches, so a missing agent is never treated as the same row.
		AgentDTO newAgent = (newAgents != null && newItemPosition < newAgents.size()) ? newAgents.get(newItemPosition) : null;
		AgentDTO oldAgent = (oldAgents != null && oldItemPosition < oldAgents.size()) ? oldAgents.get(oldItemPosition) : null;
		return newAgent != null && oldAgent != null && TextUtils.equals(newAgent.getId(), oldAgent.getId());
	}

	@Override
	public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
		AgentDTO newAgent = (newAgents != null && newItemPosition < newAgents.size()) ? newAgents.get(newItemPosition) : null;
		AgentDTO oldAgent = (oldAgents != null && oldItemPosition < oldAgents.size()) ? oldAgents.get(oldItemPosition) : null;
		// Only a non-null old agent can compare equal; everything else rests on AgentDTO.equals,
		// so a field that equals ignores never causes a rebind.
		return areAgentsEqual(oldAgent, newAgent);
	}

	@Override
	public Object getChangePayload(int oldItemPosition, int newItemPosition) {
		AgentDTO newAgent = (newAgents != null && newItemPosition < newAgents.size()) ? newAgents.get(newItemPosition) : null;
		AgentDTO oldAgent = (oldAgents != null && oldItemPosition < oldAgents.size()) ? oldAgents.get(oldItemPosition) : null;
		
		// A missing agent on either side gives an empty bundle, which the next line turns into
		// null, so the adapter does a full rebind instead of a partial one.
		Bundle changes = (newAgent == null || oldAgent == null) ? new Bundle() : buildChangeBundle(oldAgent, newAgent);

		// Example: if only isLoggedIn went from false to true, the payload holds just
		// isLoggedIn=true and the adapter can update that one view.
		return changes.size() == 0 ? null : changes;
	}

	/**
	 * Each key is the field name and appears only when old and new differ, carrying the new value.
	 * TextUtils.equals treats two nulls as equal. For rows DiffUtil matched by id, the id check
	 * normally adds nothing.
	 */
	private Bundle buildChangeBundle(AgentDTO oldAgent, AgentDTO newAgent) {
		Bundle bundle = new Bundle();
		
		if (!TextUtils.equals(oldAgent.getId(), newAgent.getId())) {
			bundle.putString("id", newAgent.getId());
		}
		if (!TextUtils.equals(oldAgent.getFirstName(), newAgent.getFirstName())) {
			bundle.putString("firstName", newAgent.getFirstName());
		}
		if (!TextUtils.equals(oldAgent.getLastName(), newAgent.getLastName())) {
			bundle.putString("lastName", newAgent.getLastName());
		}
		if (oldAgent.getSkillSet() != newAgent.getSkillSet()) {
			bundle.putInt("skillSet", newAgent.getSkillSet());
		}
		if (oldAgent.isLoggedIn() != newAgent.isLoggedIn()) {
			bundle.putBoolean("isLoggedIn", newAgent.isLoggedIn());
		}
		
		return bundle;
	}

	private boolean areAgentsEqual(AgentDTO oldAgent, AgentDTO newAgent) {
		return oldAgent != null && oldAgent.equals(newAgent);
	}
}
