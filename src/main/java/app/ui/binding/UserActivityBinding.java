/*
 * Abstract data-binding base for a user activity row. It keeps the row's name, avatar, status,
 * time and icon views, and declares setters for a presence view holder and the user shown. The
 * static inflate methods build a binding from the user activity layout; the three-argument form
 * uses the default binding component.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.UserActivity;

import presence.PresenceViewHolder;

public abstract class UserActivityBinding extends ViewDataBinding {

    public final TextView nameView;
    public final ImageView avatarView;
    public final TextView statusView;
    public final TextView timeView;
    public final ImageView iconView;

    /**
     * viewModel has no getter in this class, while user can be read back through getUser.
     */
    protected PresenceViewHolder viewModel;
    protected UserActivity user;

    protected UserActivityBinding(Object bindingComponent, View root,
                                  int localFieldCount, TextView nameView,
                                  ImageView avatarView, TextView statusView,
                                  TextView timeView, ImageView iconView) {
        super(bindingComponent, root, localFieldCount);
        this.nameView = nameView;
        this.avatarView = avatarView;
        this.statusView = statusView;
        this.timeView = timeView;
        this.iconView = iconView;
    }


    @NonNull
    public static UserActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                              boolean attachToRoot) {
        // getDefaultComponent returns whatever component was set as the default, which can be
        // null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static UserActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                              boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates this layout and returns its binding. The cast assumes that
        // binding's class extends this one; otherwise it throws ClassCastException.
        return (UserActivityBinding) ViewDataBinding.inflateInternal(inflater, R.layout.user_activity_data_binding,
                root, attachToRoot, component);
    }


    /**
     * Accepts null, so an implementation has to bind a row that has no presence holder.
     */
    public abstract void setViewModel(@Nullable PresenceViewHolder viewModel);


    public UserActivity getUser() {
        return this.user;
    }

    /**
     * Accepts null as well, so an implementation has to bind a row that has no user.
     */
    public abstract void setUser(@Nullable UserActivity user);

}
