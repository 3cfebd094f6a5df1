/*
 * Wraps the inflated call diversion screen and keeps typed references to its list, refresh
 * control, empty text and add button. inflate builds the view tree and hands it to bind. bind
 * finds each child by id and passes them all to the private constructor, so a binding exists only
 * when every view was found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import com.evrizo.mobile.android.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.viewbinding.ViewBindings;

/**
 * View binding of call_diversions_fragment: the list of call diversion rules with its pull-to-refresh,
 * the empty text and the add button.
 */
public final class CallDiversionsFragmentBinding implements ViewBinding {
    /**
     * Kept private, so callers reach the root only through getRoot, already typed as
     * RelativeLayout.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    @NonNull
    public final RecyclerView diversionList;

    @NonNull
    public final TextView emptyText;

    @NonNull
    public final FloatingActionButton add;

    private CallDiversionsFragmentBinding(@NonNull RelativeLayout rootView,
            @NonNull SwipeRefreshLayout swipeRefresh,
            @NonNull RecyclerView diversionList,
            @NonNull TextView emptyText,
            @NonNull FloatingActionButton add) {
        this.rootView = rootView;
        this.swipeRefresh = swipeRefresh;
        this.diversionList = diversionList;
        this.emptyText = emptyText;
        this.add = add;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CallDiversionsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflated root gets no layout params from a container and is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CallDiversionsFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is never asked to attach, even when attachToParent is true; the root is
        // added by hand below so that bind always receives the layout's own root rather than the
        // parent. Passing parent still lets its layout params apply. When attachToParent is true,
        // parent must not be null.
        View root = inflater.inflate(R.layout.call_diversions_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up every view by id; the first one missing is named in a NullPointerException.
     */
    @NonNull
    public static CallDiversionsFragmentBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block sends every failed lookup to one error path. id always holds the last
        // id tried, so the message names the first view that is missing. For example, if
        // empty_text is absent, its id is reported and add is never searched.
        missingId: {
            id = R.id.swipe_refresh;
            SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
            if (swipeRefresh == null) {
                break missingId;
            }
            id = R.id.diversion_list;
            RecyclerView diversionList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (diversionList == null) {
                break missingId;
            }
            id = R.id.empty_text;
            TextView emptyText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (emptyText == null) {
                break missingId;
            }
            id = R.id.add;
            FloatingActionButton add = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
            if (add == null) {
                break missingId;
            }
            // The cast requires the layout root to be a RelativeLayout; any other root type throws
            // ClassCastException here.
            return new CallDiversionsFragmentBinding((RelativeLayout) rootView, swipeRefresh, diversionList, emptyText, add);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
