/*
 * Keeps the header row's title TextView in step with the EventView it is given. setViewModel and
 * invalidateAll each record a dirty bit under the instance lock and ask for a rebind.
 * executeBindings later takes and clears the bits in one locked step, and writes the title if any
 * bit was set. The constructor ends with invalidateAll, so the first pass always writes the title,
 * even before a view model arrives.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.ui.adapter.EventView;

import androidx.databinding.adapters.TextViewBindingAdapter;

/**
 * Binds the header row of the event list: the event's title. Dirty bits: 0x1 view model, 0x2
 * full rebind.
 */
public class EventItemHeaderBinding extends EventHeaderBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Starts with every bit set, but invalidateAll at the end of the constructor replaces it with
     * 0x2.
     */
    private long mDirtyFlags = -1L;

    public EventItemHeaderBinding(DataBindingComponent bindingComponent, View root) {
        // Slot 0 is the root, slot 1 the title.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private EventItemHeaderBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (TextView) bindings[1]);
        ((View) bindings[0]).setTag(null);
        this.titleText.setTag(null);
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
            // Assigned, not ORed: 0x2 alone already makes executeBindings rewrite the title, so
            // any pending bits can be dropped.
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
    public void setViewModel(EventView viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Reading and clearing in one locked step means a setViewModel that races this pass
            // sets its bit again and gets a later pass of its own.
            mDirtyFlags = 0;
        }
        EventView viewModel = this.viewModel;
        String title = null;
        if ((dirtyFlags & 0x3L) != 0 && viewModel != null) {
            title = viewModel.getTitle();
        }
        // With a null view model the title stays null, so setViewModel(null) sets 0x1 and the
        // title text is cleared.
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, title);
        }
    }
}
