/*
 * Data-binding class for one agent row. setAgent stores the agent and marks it dirty,
 * requestRebind schedules a binding pass, and executeBindings then writes the agent's name into
 * nameText. Dirty state lives in mDirtyFlags. Every access to it is synchronized on this binding,
 * and executeBindings reads and clears it in one step.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.groups.DistributionGroup;

import androidx.databinding.adapters.TextViewBindingAdapter;

/**
 * Binds agent_select_item, one agent in the agent picker (AgentSelectDialog): the agent's name.
 * The dialog reads the agent back when the row is tapped. Dirty bits: 0x1 agent, 0x2 full
 * rebind.
 */
public class AgentSelectItemBinding extends ViewDataBinding {
    /**
     * Both null because the row has no included layouts and no views tracked only by id.
     * mapBindings receives them as such.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    public final TextView nameText;

    private DistributionGroup.AgentDTO mAgent;
    /**
     * Starts with every bit set, so hasPendingBindings is true before the constructor's
     * invalidateAll resets it to the full-rebind bit.
     */
    private long mDirtyFlags = -1L;

    public AgentSelectItemBinding(DataBindingComponent bindingComponent, View root) {
        // Slot 0 is the row, slot 1 the agent's name.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private AgentSelectItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // The name view is read from the mapped array, and the tags on both mapped views are then
        // cleared. setRootTag links the root back to this binding.
        this.nameText = (TextView) bindings[1];
        ((View) bindings[0]).setTag(null);
        this.nameText.setTag(null);
        setRootTag(root);
        // Schedules a first pass. With no agent set yet, that pass sets the name text to null.
        invalidateAll();
    }

    public static AgentSelectItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return (AgentSelectItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.agent_select_item,
                root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public DistributionGroup.AgentDTO getAgent() {
        return mAgent;
    }

    public void setAgent(DistributionGroup.AgentDTO agent) {
        // The field is written outside the lock; only the dirty bit is set under it. A pass that
        // already copied the flags picks the new agent up on the next request.
        this.mAgent = agent;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every variable id, so the agent can be set only through setAgent.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The row observes no fields (local field count 0), so no change callbacks arrive.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and zeroing the flags under the lock means a setAgent call made during this
            // pass sets a fresh bit and triggers another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        DistributionGroup.AgentDTO agent = this.mAgent;
        // 0x3 matches either a changed agent (0x1) or a full rebind (0x2). For example, flags 0x2
        // after invalidateAll still refresh the text.
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.nameText, agent != null ? agent.getName() : null);
        }
    }
}
