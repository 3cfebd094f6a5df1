/*
 * Binds the not-configured screen through androidx view binding. inflate loads layout
 * not_configured, and bind looks up the app icon, activate button, version text and login button
 * under the root, returning a holder of final view references. Lookups run in a fixed order and
 * stop at the first miss, which is reported by resource name in a NullPointerException. The root
 * RelativeLayout is stored twice, as rootView and as container.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.evrizo.mobile.android.R;

public final class NotConfiguredBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView appIcon;

    @NonNull
    public final TextView activateButton;

    @NonNull
    public final TextView versionInfo;

    @NonNull
    public final RelativeLayout container;

    @NonNull
    public final TextView loginButton;

    @NonNull
    public static NotConfiguredBinding inflate(LayoutInflater inflater) {
        // With a null parent and no attaching, the layout attributes of the XML root are not
        // applied.
        return inflate(inflater, (ViewGroup)null, false);
    }

    @NonNull
    public static NotConfiguredBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attach false lets it supply layout params while the add stays
        // here; attachToParent true with a null parent fails at addView.
        View view = inflater.inflate(R.layout.not_configured, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }

        return bind(view);
    }

    @NonNull
    public static NotConfiguredBinding bind(@NonNull View view) {
        // id of the view being looked up, reported if it is missing
        int id = R.id.ImageView01;
        // Each step sets id before its lookup, so a miss leaves id naming the view not found; for
        // example, a missing version text leaves id at app_version_info.
        ImageView appIcon = (ImageView) ViewBindings.findChildViewById(view, R.id.ImageView01);
        if (appIcon != null) {
            id = R.id.activate_application;
            TextView activateButton = (TextView) ViewBindings.findChildViewById(view, R.id.activate_application);
            if (activateButton != null) {
                id = R.id.app_version_info;
                TextView versionInfo = (TextView) ViewBindings.findChildViewById(view, R.id.app_version_info);
                if (versionInfo != null) {
                    // The root itself is the container; a root that is not a RelativeLayout throws
                    // ClassCastException here, and only after the first three views were found.
                    RelativeLayout container = (RelativeLayout) view;
                    id = R.id.login_with_username_password_textview;
                    TextView loginButton = (TextView) ViewBindings.findChildViewById(view, R.id.login_with_username_password_textview);
                    if (loginButton != null) {
                        // container is passed for both rootView and container, so both fields
                        // refer to the same view.
                        return new NotConfiguredBinding(container, appIcon, activateButton, versionInfo, container, loginButton);
                    }
                }
            }
        }

        // Reached only when a lookup returned null; the message names the id recorded by the last
        // step.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    private NotConfiguredBinding(@NonNull RelativeLayout rootView, @NonNull ImageView appIcon, @NonNull TextView activateButton, @NonNull TextView versionInfo, @NonNull RelativeLayout container, @NonNull TextView loginButton) {
        this.rootView = rootView;
        this.appIcon = appIcon;
        this.activateButton = activateButton;
        this.versionInfo = versionInfo;
        this.container = container;
        this.loginButton = loginButton;
    }

    @NonNull
    public RelativeLayout getRootView() {
        return this.rootView;
    }
}
