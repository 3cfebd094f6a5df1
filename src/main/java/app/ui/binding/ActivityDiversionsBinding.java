/*
 * Builds typed references to the views of the diversions screen layout, so callers reach them
 * without repeated lookups. inflate creates the layout and passes its root to bind. bind looks up
 * each required child by ID and either returns a fully filled binding or throws, naming the first
 * ID it could not find. The root must itself be a RelativeLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evrizo.mobile.android.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityDiversionsBinding {
  private final RelativeLayout rootView;

  /**
   * Holds the same RelativeLayout object as the root, not a separate child, because bind passes
   * the root for both.
   */
  public final RelativeLayout emptyLabel;

  public final TextView emptyText;

  public final FloatingActionButton addButton;

  public final RecyclerView recyclerView;

  public final SwipeRefreshLayout swipeContainer;

  private ActivityDiversionsBinding(RelativeLayout rootView, TextView emptyText,
      RecyclerView recyclerView, FloatingActionButton addButton, RelativeLayout emptyLabel,
      SwipeRefreshLayout swipeContainer) {
    this.rootView = rootView;
    this.emptyLabel = emptyLabel;
    this.emptyText = emptyText;
    this.addButton = addButton;
    this.recyclerView = recyclerView;
    this.swipeContainer = swipeContainer;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ActivityDiversionsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so that the returned view is the layout's own root and not
    // the parent. The root is added to the parent by hand only when asked, so bind always receives
    // the inflated root.
    View root = inflater.inflate(R.layout.activtiy_diversions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Children are checked in a fixed order: the empty text, the RecyclerView, the add button, then
   * the swipe container. For example, if the first two are present but add_button is absent, id
   * becomes R.id.add_button and the swipe container is never looked up.
   */
  public static ActivityDiversionsBinding bind(View rootView) {
    int id;
    // activity_diversion_empty
    TextView activityDiversionEmptyView = (TextView) ViewBindings.findChildViewById(rootView, R.id.activity_diversion_empty);
    if (activityDiversionEmptyView != null) {
      // activity_diversions_recyclerview
      RecyclerView activityDiversionsRecyclerview = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.activity_diversions_recyclerview);
      if (activityDiversionsRecyclerview != null) {
        // add_button
        FloatingActionButton addButton = (FloatingActionButton) ViewBindings.findChildViewById(rootView, R.id.add_button);
        if (addButton != null) {
          // The cast is direct, so a root that is not a RelativeLayout fails with
          // ClassCastException here.
          RelativeLayout activityDiversionsEmptyView = (RelativeLayout) rootView;
          // swipe_container
          SwipeRefreshLayout swipContainer = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, R.id.swipe_container);
          if (swipContainer != null) {
            return new ActivityDiversionsBinding(activityDiversionsEmptyView, activityDiversionEmptyView,
                activityDiversionsRecyclerview, addButton, activityDiversionsEmptyView, swipContainer);
          }
          id = R.id.swipe_container;
        } else {
          id = R.id.add_button;
        }
      } else {
        id = R.id.activity_diversions_recyclerview;
      }
    } else {
      id = R.id.activity_diversion_empty;
    }
    // getResourceName gives the full "package:type/entry" form, so the message names the entry
    // instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
