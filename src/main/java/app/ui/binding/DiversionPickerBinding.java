/*
 * Wraps the inflated diversion editor and keeps typed references to its toolbar, activity views,
 * number field, contact button and delete row. inflate builds the view tree and passes it to bind,
 * which looks up each child by id in a fixed order. The binding is built only when all of them are
 * found. The toolbar is an included layout, so it is exposed as its own ProgressToolbarBinding
 * rather than as a plain view. Both the activity name text and the spinner are held; this binding
 * does not choose which one shows.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.evrizo.mobile.android.R;
import androidx.viewbinding.ViewBindings;

/**
 * View binding of diversion_picker, where an activity's diversion number is added or edited: the toolbar,
 * the activity (a fixed name or a dropdown), the number with its contact button, and the delete row.
 */
public final class DiversionPickerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Nested binding for the included toolbar layout; the toolbar's inner views are reached
     * through its fields.
     */
    @NonNull
    public final ProgressToolbarBinding toolbarLayout;

    @NonNull
    public final LinearLayout activityNameLayout;

    @NonNull
    public final ImageView activityPresenceIcon;

    @NonNull
    public final TextView activityName;

    @NonNull
    public final Spinner activitySpinner;

    @NonNull
    public final EditText numberEdit;

    @NonNull
    public final ImageButton contactButton;

    /**
     * Held as a plain View, and bind does not cast it, so any view type with this id is accepted.
     */
    @NonNull
    public final View deleteDivider;

    @NonNull
    public final TextView deleteButton;

    private DiversionPickerBinding(@NonNull LinearLayout rootView,
            @NonNull ProgressToolbarBinding toolbarLayout,
            @NonNull LinearLayout activityNameLayout,
            @NonNull ImageView activityPresenceIcon,
            @NonNull TextView activityName,
            @NonNull Spinner activitySpinner,
            @NonNull EditText numberEdit,
            @NonNull ImageButton contactButton,
            @NonNull View deleteDivider,
            @NonNull TextView deleteButton) {
        this.rootView = rootView;
        this.toolbarLayout = toolbarLayout;
        this.activityNameLayout = activityNameLayout;
        this.activityPresenceIcon = activityPresenceIcon;
        this.activityName = activityName;
        this.activitySpinner = activitySpinner;
        this.numberEdit = numberEdit;
        this.contactButton = contactButton;
        this.deleteDivider = deleteDivider;
        this.deleteButton = deleteButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DiversionPickerBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root is inflated with no container layout params and stays
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DiversionPickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is done by hand below rather than by the inflater, so the returned view is
        // always the layout's own root and bind can cast it. parent must not be null when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.diversion_picker, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up every view by id; the first one missing is named in a NullPointerException.
     */
    @NonNull
    public static DiversionPickerBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup sets id before searching. On a miss, the break leaves id naming the first
        // view not found, and later views are never searched. For example, if number_edit is
        // absent, the message names it even when contact_button is also missing.
        missingId: {
            id = R.id.toolbar_layout;
            View toolbarLayoutView = ViewBindings.findChildViewById(rootView, id);
            if (toolbarLayoutView == null) {
                break missingId;
            }
            // The found toolbar view is handed to the nested binding's own bind, which resolves
            // the toolbar's inner views from it. This happens before any of the later views below
            // are looked up.
            ProgressToolbarBinding toolbarLayout = ProgressToolbarBinding.bind(toolbarLayoutView);
            id = R.id.activity_name_layout;
            LinearLayout activityNameLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (activityNameLayout == null) {
                break missingId;
            }
            id = R.id.activity_presence_icon;
            ImageView activityPresenceIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (activityPresenceIcon == null) {
                break missingId;
            }
            id = R.id.activity_name;
            TextView activityName = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (activityName == null) {
                break missingId;
            }
            id = R.id.activity_spinner;
            Spinner activitySpinner = (Spinner) ViewBindings.findChildViewById(rootView, id);
            if (activitySpinner == null) {
                break missingId;
            }
            id = R.id.number_edit;
            EditText numberEdit = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (numberEdit == null) {
                break missingId;
            }
            id = R.id.contact_button;
            ImageButton contactButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (contactButton == null) {
                break missingId;
            }
            id = R.id.delete_divider;
            View deleteDivider = ViewBindings.findChildViewById(rootView, id);
            if (deleteDivider == null) {
                break missingId;
            }
            id = R.id.delete_button;
            TextView deleteButton = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (deleteButton == null) {
                break missingId;
            }
            // The cast requires the layout root to be a LinearLayout; any other root type throws
            // ClassCastException.
            return new DiversionPickerBinding((LinearLayout) rootView, toolbarLayout, activityNameLayout, activityPresenceIcon, activityName, activitySpinner, numberEdit, contactButton, deleteDivider, deleteButton);
        }
        // getResourceName turns the numeric id into its resource name so the message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
