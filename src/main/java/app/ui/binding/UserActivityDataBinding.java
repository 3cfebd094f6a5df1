package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.UserActivity;

import adapters.ImageBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import callback.BindingClickListener;
import presence.PresenceViewHolder;

/**
 * Binds user_activity_data_binding, one activity of the presence picker: its name, its text
 * (shown only when there is one) and the presence icon from the view holder. Tapping the row sets
 * the activity; tapping the clock sets it until a picked date and time. Dirty bits: 0x1 view
 * model, 0x2 user, 0x4 full rebind.
 */
public class UserActivityDataBinding extends UserActivityBinding implements BindingClickListener.ClickHandler {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final View rootView;
    private final View.OnClickListener rowListener;
    private final View.OnClickListener timeListener;
    private long mDirtyFlags = -1L;

    public UserActivityDataBinding(DataBindingComponent bindingComponent, View root) {
        // Slot 0 is the row, 1 to 5 the avatar, name, activity text, time text and clock icon.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private UserActivityDataBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (TextView) bindings[2], (ImageView) bindings[1],
                (TextView) bindings[3], (TextView) bindings[4], (ImageView) bindings[5]);
        this.rootView = (View) bindings[0];
        this.rootView.setTag(null);
        this.avatarView.setTag(null);
        this.nameView.setTag(null);
        this.statusView.setTag(null);
        this.timeView.setTag(null);
        this.iconView.setTag(null);
        setRootTag(root);
        this.rowListener = new BindingClickListener(this, 1);
        this.timeListener = new BindingClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setViewModel(PresenceViewHolder viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    @Override
    public void setUser(UserActivity user) {
        this.user = user;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        requestRebind();
    }

    @Override
    public final void handleClick(int sourceId, View view) {
        PresenceViewHolder viewModel = this.viewModel;
        if (viewModel == null) {
            return;
        }
        if (sourceId == 1) {
            viewModel.sendAvailability();
        } else {
            viewModel.showTimePicker();
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        PresenceViewHolder viewModel = this.viewModel;
        UserActivity user = this.user;
        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.nameView, user != null ? user.getName() : null);
            TextViewBindingAdapter.setText(this.statusView, user != null ? user.getActivityText() : null);
        }
        // The holder reads the user back from this binding, so both must be set before the icon
        // and the description can be resolved.
        if ((dirtyFlags & 0x7L) != 0) {
            boolean hasDescription = viewModel != null && user != null && viewModel.hasDescription();
            Drawable presenceIcon = viewModel != null && user != null ? viewModel.getPresenceIcon() : null;
            this.statusView.setVisibility(hasDescription ? View.VISIBLE : View.GONE);
            ImageBindingAdapter.setImage(this.avatarView, presenceIcon);
            TextViewBindingAdapter.setText(this.timeView, viewModel != null ? viewModel.getSubtitle() : null);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            this.rootView.setOnClickListener(this.rowListener);
            this.iconView.setOnClickListener(this.timeListener);
        }
    }
}
