/*
 * Shows the current agent's name in the title, using dirty bits to decide when the title has to be
 * rewritten. setAgent sets the agent bit and asks for a rebind, and invalidateAll sets a separate
 * full-refresh bit. executeBindings, run later by the binding framework, takes and clears the bits
 * under the lock. If either bit is set, it writes the agent's name into the title, or null when
 * there is no agent.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import androidx.databinding.adapters.TextViewBindingAdapter;

import com.google.android.material.appbar.AppBarLayout;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.groups.DistributionGroup;

public class DistributionGroupAgentsBindingImpl extends DistributionGroupAgentsBinding  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // There are no included layouts; the table puts the four views found only by id into slots 2
    // to 5 of the array from mapBindings, while slots 0 and 1 hold the root and the title.
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.id_appbar, 2);
    sViewsWithIds.put(R.id.toolbar, 3);
    sViewsWithIds.put(R.id.recycler_view, 4);
    sViewsWithIds.put(R.id.view, 5);
  }
  @NonNull
  private final RelativeLayout mboundView0;

  public DistributionGroupAgentsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The view count of 6 covers slots 0 to 5, and the filled array goes to the private
    // constructor.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private DistributionGroupAgentsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (AppBarLayout) bindings[2]
        , (RecyclerView) bindings[4]
        , (TextView) bindings[1]
        , (Toolbar) bindings[3]
        , (View) bindings[5]
        );
    this.mboundView0 = (RelativeLayout) bindings[0];
    // The root and the title are the two views reached through binding tags rather than the id
    // table, so only their tags are cleared here.
    this.mboundView0.setTag(null);
    this.title.setTag(null);
    setRootTag(root);
    // Marks everything dirty, so the first binding pass writes the title even if setAgent is never
    // called.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Bit 0x2 is the full-refresh bit; executeBindings handles it like a changed agent because
      // its mask 0x3 covers both bits.
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * 27 is the same id that setAgent passes to notifyPropertyChanged; any other id is not handled
   * and returns false.
   */
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    if (27 == variableId) {
      setAgent((DistributionGroup.AgentDTO) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setAgent(@Nullable DistributionGroup.AgentDTO Agent) {
    this.mAgent = Agent;
    synchronized(this) {
      // Bit 0x1 is the agent bit; this call only schedules the rebind, and the title changes later
      // in executeBindings.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(27);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The agent is never registered for observation, so a new agent takes effect only through
    // setAgent.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copying and zeroing the flags under the lock means a setAgent call that arrives during
      // this pass sets a fresh bit and triggers another pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    DistributionGroup.AgentDTO agent = mAgent;
    String agentGetName = null;

    // Example: after setAgent the flags are 0x1, and 0x1 & 0x3 is non-zero, so the name is read; a
    // null agent leaves agentGetName null, and the title is then set to null.
    if ((dirtyFlags & 0x3L) != 0) {
                if (agent != null) {
                    // read agent.getName()
                    agentGetName = agent.getName();
                }
    }
    if ((dirtyFlags & 0x3L) != 0) {
        TextViewBindingAdapter.setText(this.title, agentGetName);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
