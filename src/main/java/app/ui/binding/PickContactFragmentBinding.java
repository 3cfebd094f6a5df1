/*
 * Binds the pick-contact fragment layout without data-binding expressions. bind looks up five
 * child views by id in a fixed order and stops at the first one that is missing; inflate creates
 * the layout and then calls bind. The resulting object only holds the found views and the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.evrizo.mobile.android.R;

public final class PickContactFragmentBinding {
    @NonNull
    public final AppBarLayout appBar;
    @NonNull
    public final LinearLayout emptyView;
    @NonNull
    public final RecyclerView recyclerView;
    /**
     * The view passed to bind, cast to RelativeLayout and exposed through getRoot.
     */
    @NonNull
    private final RelativeLayout mRoot;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final Toolbar toolbar;

    private PickContactFragmentBinding(@NonNull RelativeLayout mRoot, @NonNull AppBarLayout appBar, @NonNull LinearLayout emptyView, @NonNull RecyclerView recyclerView, @NonNull ProgressBar progressBar, @NonNull Toolbar toolbar) {
        this.mRoot = mRoot;
        this.appBar = appBar;
        this.emptyView = emptyView;
        this.recyclerView = recyclerView;
        this.progressBar = progressBar;
        this.toolbar = toolbar;
    }

    @NonNull
    public static PickContactFragmentBinding bind(@NonNull View view) {
        // id always holds the id looked up last, so when a lookup fails the exception below names
        // that view. For example, if empty_view is absent, id is R.id.empty_view when the chain
        // falls through.
        int id = R.id.dialog_header_layout;
        // The appBar field comes from the dialog_header_layout id, and recyclerView comes from
        // pick_contact_recyclerview.
        AppBarLayout appBarLayout = (AppBarLayout)ViewBindings.findChildViewById(view, R.id.dialog_header_layout);
        if (appBarLayout != null) {
            id = R.id.empty_view;
            LinearLayout linearLayout = (LinearLayout)ViewBindings.findChildViewById(view, R.id.empty_view);
            if (linearLayout != null) {
                id = R.id.pick_contact_recyclerview;
                RecyclerView recyclerView = (RecyclerView)ViewBindings.findChildViewById(view, R.id.pick_contact_recyclerview);
                if (recyclerView != null) {
                    id = R.id.progress_bar;
                    ProgressBar progressBar = (ProgressBar)ViewBindings.findChildViewById(view, R.id.progress_bar);
                    if (progressBar != null) {
                        id = R.id.toolbar;
                        Toolbar toolbar = (Toolbar)ViewBindings.findChildViewById(view, R.id.toolbar);
                        if (toolbar != null) {
                            // The root cast throws ClassCastException if the layout's root is not
                            // a RelativeLayout.
                            return new PickContactFragmentBinding((RelativeLayout)view, appBarLayout, linearLayout, recyclerView, progressBar, toolbar);
                        }
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    public static PickContactFragmentBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflates with attachToParent false so the parent can supply layout parameters, then adds
        // the view by hand. viewGroup must not be null when attachToParent is true, or addView
        // throws NullPointerException.
        View view = layoutInflater.inflate(R.layout.pick_contact_fragment, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(view);
        }
        return PickContactFragmentBinding.bind(view);
    }

    @NonNull
    public RelativeLayout getRoot() {
        return this.mRoot;
    }
}
