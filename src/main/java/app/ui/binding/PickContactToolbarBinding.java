/*
 * Binds a layout with a toolbar, list and progress bar that has no variables or expressions. The
 * constructor maps the root and three views by id, hands the views to PickContactBaseBinding and
 * marks the binding dirty; executeBindings only clears that mark.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.evrizo.mobile.android.R;

public class PickContactToolbarBinding
extends PickContactBaseBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray SPARSE_VIEW_IDS;
    @NonNull
    private final LinearLayout mRoot;
    private long mDirtyFlags;

    public PickContactToolbarBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        // mapBindings fills four slots: slot 0 is the LinearLayout root, and slots 1 to 3 come
        // from SPARSE_VIEW_IDS.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 4, INCLUDES, SPARSE_VIEW_IDS));
    }

    private PickContactToolbarBinding(DataBindingComponent bindingComponent, View view, Object[] objects) {
        // Slots are passed in reverse: slot 3 (edit_progress_bar) becomes progressBar, slot 2
        // becomes recyclerView, and slot 1 (tool_bar) becomes toolbar.
        super(bindingComponent, view, 0, (ProgressBar)objects[3], (RecyclerView)objects[2], (Toolbar)objects[1]);
        this.mDirtyFlags = -1;
        this.mRoot = (LinearLayout)objects[0];
        this.mRoot.setTag(null);
        this.setRootTag(view);
        // Sets the dirty flag to 1, replacing the -1 above, and requests the first pass.
        this.invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        Object object = this;
        synchronized(object) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        Object object = this;
        synchronized(object) {
            this.mDirtyFlags = 1;
        }
        this.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no field change dirties this binding.
        return false;
    }

    @Override
    protected void executeBindings() {
        Object object = this;
        synchronized(object) {
            // With no expressions to evaluate, clearing the flag is the whole pass, and it makes
            // hasPendingBindings return false.
            this.mDirtyFlags = 0;
        }
    }

    static {
        INCLUDES = null;
        SPARSE_VIEW_IDS = new SparseIntArray();
        SPARSE_VIEW_IDS.put(R.id.tool_bar, 1);
        SPARSE_VIEW_IDS.put(R.id.recycler_view, 2);
        SPARSE_VIEW_IDS.put(R.id.edit_progress_bar, 3);
    }

    /**
     * Nothing sets this binding's variables by id; each variable has its own setter.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
