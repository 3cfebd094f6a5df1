/*
 * Binds the collaboration onboarding page. inflate loads layout onboarding_4_collaboration, and
 * bind collects seven child views beneath the root ScrollView into final fields. bind walks the
 * ids in a fixed order, recording the current id before each lookup; at the first null it stops
 * and throws a NullPointerException naming that id's resource. No view is created or changed here:
 * the holder only keeps references, and getRootView returns the ScrollView that inflate produced
 * or bind received.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.evrizo.mobile.android.R;

public final class OnboardingCollaborationBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final ImageView cameraIcon;

    @NonNull
    public final LinearLayout iconsLayout;

    @NonNull
    public final ImageView micIcon;

    @NonNull
    public final ImageView plusIcon;

    @NonNull
    public final ImageView plusIconSecondary;

    @NonNull
    public final ImageView storageIcon;

    @NonNull
    public final TextView textView;

    @NonNull
    public static OnboardingCollaborationBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is passed so its layout params apply, while attach stays false; the view is
        // added by hand only when attachToParent is true, which then needs a non-null parent.
        View view = inflater.inflate(R.layout.onboarding_4_collaboration, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }

        return bind(view);
    }

    @NonNull
    public static OnboardingCollaborationBinding bind(@NonNull View view) {
        // id of the view being looked up, reported if it is missing
        int id = R.id.camera_icon;
        // Order decides the error: if both mic_icon and storage_icon are missing, the walk stops
        // at mic_icon and only that name is reported.
        ImageView cameraIcon = (ImageView) ViewBindings.findChildViewById(view, R.id.camera_icon);
        if (cameraIcon != null) {
            id = R.id.icons_layout;
            LinearLayout iconsLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.icons_layout);
            if (iconsLayout != null) {
                id = R.id.mic_icon;
                ImageView micIcon = (ImageView) ViewBindings.findChildViewById(view, R.id.mic_icon);
                if (micIcon != null) {
                    id = R.id.plus_icon;
                    ImageView plusIcon = (ImageView) ViewBindings.findChildViewById(view, R.id.plus_icon);
                    if (plusIcon != null) {
                        id = R.id.plus_icon_1;
                        // The view with id plus_icon_1 fills the field plusIconSecondary.
                        ImageView plusIconSecondary = (ImageView) ViewBindings.findChildViewById(view, R.id.plus_icon_1);
                        if (plusIconSecondary != null) {
                            id = R.id.storage_icon;
                            ImageView storageIcon = (ImageView) ViewBindings.findChildViewById(view, R.id.storage_icon);
                            if (storageIcon != null) {
                                // The text view's id comes from androidx.core's R class, not the
                                // app's.
                                id = androidx.core.R.id.text;
                                TextView textView = (TextView) ViewBindings.findChildViewById(view, androidx.core.R.id.text);
                                if (textView != null) {
                                    // The root is cast to ScrollView only after all seven views
                                    // are found, so a different root type throws
                                    // ClassCastException rather than the missing-view exception.
                                    return new OnboardingCollaborationBinding((ScrollView) view, cameraIcon, iconsLayout, micIcon, plusIcon, plusIconSecondary, storageIcon, textView);
                                }
                            }
                        }
                    }
                }
            }
        }

        // getResourceName turns the recorded id back into its package:type/name string for the
        // message.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    private OnboardingCollaborationBinding(@NonNull ScrollView rootView, @NonNull ImageView cameraIcon, @NonNull LinearLayout iconsLayout, @NonNull ImageView micIcon, @NonNull ImageView plusIcon, @NonNull ImageView plusIconSecondary, @NonNull ImageView storageIcon, @NonNull TextView textView) {
        this.rootView = rootView;
        this.cameraIcon = cameraIcon;
        this.iconsLayout = iconsLayout;
        this.micIcon = micIcon;
        this.plusIcon = plusIcon;
        this.plusIconSecondary = plusIconSecondary;
        this.storageIcon = storageIcon;
        this.textView = textView;
    }

    @NonNull
    public ScrollView getRootView() {
        return this.rootView;
    }
}
