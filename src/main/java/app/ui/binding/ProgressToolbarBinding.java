/*
 * Wraps an app bar layout that contains a progress bar and a toolbar. It finds both children by id
 * and throws as soon as either one is missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.evrizo.mobile.android.R;

import androidx.viewbinding.ViewBindings;

public final class ProgressToolbarBinding {

    @NonNull
    private final AppBarLayout rootView;

    public final AppBarLayout appBar;
    public final ProgressBar progressBar;
    public final Toolbar toolbar;

    private ProgressToolbarBinding(@NonNull AppBarLayout rootView, @NonNull AppBarLayout appBar, @NonNull ProgressBar progressBar,
                                   @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.progressBar = progressBar;
        this.toolbar = toolbar;
    }

    public static ProgressToolbarBinding bind(@NonNull View view) {
        // The cast comes first, so a root that is not an AppBarLayout fails before any lookup. The
        // same object serves as both rootView and appBar.
        AppBarLayout appBarLayout = (AppBarLayout) view;
        int id = R.id.progress_bar;
        ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, R.id.progress_bar);
        if (progressBar != null) {
            id = R.id.toolbar;
            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, R.id.toolbar);
            if (toolbar != null) {
                return new ProgressToolbarBinding(appBarLayout, appBarLayout, progressBar, toolbar);
            }
        }
        // id still holds the lookup that failed, so the message names the missing view, for
        // example the progress bar's resource name if that lookup returned null.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

}
