/*
 * Turns the diversion-item layout into one object that holds the row's root and its three child
 * views, so callers can reach them without repeated lookups. Both inflate overloads end in bind.
 * bind resolves each id in turn and either builds the binding through the private constructor or
 * throws with the name of the absent view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.evrizo.mobile.android.R;
import androidx.viewbinding.ViewBindings;

/**
 * View binding of activity_diversion_item, one presence activity in the diversion list: its name, presence
 * icon and the number calls are diverted to.
 */
public final class ActivityDiversionItemBinding implements ViewBinding {
    /**
     * Root of the inflated row. bind casts the passed view to RelativeLayout only after all three
     * children are found, so a root of another type fails there with ClassCastException.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView activityName;

    @NonNull
    public final ImageView presenceIcon;

    @NonNull
    public final TextView diversionNumber;

    private ActivityDiversionItemBinding(@NonNull RelativeLayout rootView,
            @NonNull TextView activityName,
            @NonNull ImageView presenceIcon,
            @NonNull TextView diversionNumber) {
        this.rootView = rootView;
        this.activityName = activityName;
        this.presenceIcon = presenceIcon;
        this.diversionNumber = diversionNumber;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDiversionItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container and is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDiversionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates unattached and then adds the root by hand when asked. Passing
        // attachToParent true with a null parent throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.activity_diversion_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up every view by id; the first one missing is named in a NullPointerException.
     */
    @NonNull
    public static ActivityDiversionItemBinding bind(@NonNull View rootView) {
        // Holds the id currently being looked up, so after a break it still names the view that
        // was not found.
        int id;
        // Any failed lookup jumps out of this labelled block to the error path below. Only the
        // return at its end skips that path.
        missingId: {
            id = R.id.activity_name;
            TextView activityName = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (activityName == null) {
                break missingId;
            }
            id = R.id.presence_icon;
            ImageView presenceIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (presenceIcon == null) {
                break missingId;
            }
            id = R.id.diversion_number;
            TextView diversionNumber = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (diversionNumber == null) {
                break missingId;
            }
            // Reached only when all three lookups returned non-null. For example, if presence_icon
            // is absent, the block breaks with id set to it and diversion_number is never
            // searched.
            return new ActivityDiversionItemBinding((RelativeLayout) rootView, activityName, presenceIcon, diversionNumber);
        }
        // getResourceName turns the numeric id into its package:type/entry name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
