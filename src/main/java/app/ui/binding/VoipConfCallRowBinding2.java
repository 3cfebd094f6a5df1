/*
 * Maps the conference row layout to its two typed views and records when a presenter is set.
 * setPresenter and invalidateAll set bits in mDirtyFlags under the instance lock and request a
 * rebind, but executeBindings only clears the bits and writes nothing to the views.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.voip.ui.CallControls;

/**
 * Binds voip_conf_call_row, the participant row of a conference call: the container (the root)
 * and the participant dropdown, which VoipDialogFragment fills with a CallPartyAdapter. The
 * presenter is only kept; no view reads it.
 */
public class VoipConfCallRowBinding2 extends VoipConfCallRowBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private long mDirtyFlags = -1L;

    public VoipConfCallRowBinding2(DataBindingComponent bindingComponent, View root) {
        // Slot 0 is the root container, slot 1 the participant dropdown.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private VoipConfCallRowBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // bindings[0] is the root itself, so participantContainer and the root are one view.
        super(bindingComponent, root, 0, (LinearLayout) bindings[0], (AppCompatSpinner) bindings[1]);
        this.participantContainer.setTag(null);
        this.participantList.setTag(null);
        // Must follow setTag(null) on the container, which is the root view; in the other order
        // the binding tag set here would be wiped.
        setRootTag(root);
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
            mDirtyFlags = 0x2L;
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
    public void setPresenter(CallControls presenter) {
        this.mPresenter = presenter;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Clearing is all a pass does, so hasPendingBindings returns false afterward until
        // setPresenter or invalidateAll sets a bit again.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
