/*
 * View binding for the diversion fragment layout. It either inflates that layout or wraps an
 * existing root, finds five required child views by id and keeps them in final public fields. bind
 * checks the views in a fixed order and throws on the first one that is missing, so a binding
 * exists only when all five were found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.evrizo.mobile.android.R;

import androidx.viewbinding.ViewBindings;

public final class DiversionFragmentBinding {

    private final CoordinatorLayout rootView;

    public final FrameLayout childFragmentContainer;
    public final AppBarLayout diversionTitleLayout;
    public final TabLayout tabs;
    public final Toolbar toolbar;
    public final ViewPager2 viewPager;

    private DiversionFragmentBinding(@NonNull CoordinatorLayout rootView, @NonNull FrameLayout childFragmentContainer,
                                     @NonNull AppBarLayout diversionTitleLayout, @NonNull TabLayout tabs,
                                     @NonNull Toolbar toolbar, @NonNull ViewPager2 viewPager) {
        this.rootView = rootView;
        this.childFragmentContainer = childFragmentContainer;
        this.diversionTitleLayout = diversionTitleLayout;
        this.tabs = tabs;
        this.toolbar = toolbar;
        this.viewPager = viewPager;
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * The layout is inflated with attachToRoot false, and the view is added by hand when
     * attachToParent is true, so parent must then be non-null. Passing parent still lets the
     * inflater build layout params for the root.
     */
    public static DiversionFragmentBinding inflate(LayoutInflater layoutInflater, ViewGroup parent, boolean attachToParent) {
        View view = layoutInflater.inflate(R.layout.diversion_fragment, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static DiversionFragmentBinding bind(@NonNull View rootView) {
        // id always holds the view about to be looked up, so the exception names whichever lookup
        // failed.
        int id = R.id.child_fragment_container;
        FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.child_fragment_container);
        if (frameLayout != null) {
            id = R.id.diversion_title_layout;
            AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, R.id.diversion_title_layout);
            if (appBarLayout != null) {
                id = R.id.tabs;
                TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(rootView, R.id.tabs);
                if (tabLayout != null) {
                    id = R.id.toolbar;
                    Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, R.id.toolbar);
                    if (toolbar != null) {
                        id = R.id.view_pager;
                        ViewPager2 viewPager2 = (ViewPager2) ViewBindings.findChildViewById(rootView, R.id.view_pager);
                        if (viewPager2 != null) {
                            // The cast requires the layout root to be a CoordinatorLayout; any
                            // other root type throws ClassCastException here.
                            return new DiversionFragmentBinding((CoordinatorLayout) rootView, frameLayout, appBarLayout,
                                    tabLayout, toolbar, viewPager2);
                        }
                    }
                }
            }
        }
        // Reached when any lookup returns null. getResourceName turns the numeric id into its
        // resource name, so a missing toolbar reports the name of R.id.toolbar.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

}
