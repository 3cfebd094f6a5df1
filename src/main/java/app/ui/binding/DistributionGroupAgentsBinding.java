/*
 * Declares the fields for a layout's app bar, toolbar, title, list and extra view, together with
 * one bound agent value that a subclass turns into view updates.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.evrizo.mobile.android.groups.DistributionGroup;

public abstract class DistributionGroupAgentsBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appBar;

  /**
   * Written only by the subclass's setAgent and null until an agent is set; getAgent reads it
   * back.
   */
  protected DistributionGroup.AgentDTO mAgent;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView title;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final View view;

  protected DistributionGroupAgentsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppBarLayout appBar, RecyclerView recyclerView, TextView title,
      Toolbar toolbar, View view) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBar = appBar;
    this.recyclerView = recyclerView;
    this.title = title;
    this.toolbar = toolbar;
    this.view = view;
  }

  /**
   * Implementations store the agent and mark bindings dirty, so the title is refreshed on the next
   * binding pass.
   */
  public abstract void setAgent(@Nullable DistributionGroup.AgentDTO agent);

  @Nullable
  public DistributionGroup.AgentDTO getAgent() {
    return mAgent;
  }
}
