/*
 * Binds a layout of three LinearLayouts that has no variables or observed fields: the root, plus
 * the views with ids cancel_button and ok_button. The public constructor maps the root's views
 * into a three-slot array and passes them by position to CallLayoutBinding. Dirty flags are read
 * and written only while synchronized on the instance, and executeBindings only clears them.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.R;

public class DialogButtonsBinding extends CallLayoutBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    /**
     * Starts at -1 so the binding counts as pending from the start; invalidateAll sets it to 1 and
     * executeBindings sets it back to 0.
     */
    private  long mDirtyFlags = -1L;


    public DialogButtonsBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }

            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
            return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
                mDirtyFlags = 0L;
        }
    }


    private  DialogButtonsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[0]
            , (LinearLayout) bindings[1]
            , (LinearLayout) bindings[2]
            );

        this.mFirstActionLayout.setTag(null);

        setRootTag(root);
        // rebind
        invalidateAll();
    }

    static {
        sIncludes = null;
        sViewsWithIds =  new SparseIntArray();
        // Values are slots in the mapped array: cancel_button becomes bindings[1] and ok_button
        // becomes bindings[2], the order in which the private constructor passes them to the
        // superclass.
        sViewsWithIds.put(R.id.cancel_button, 1);
        sViewsWithIds.put(R.id.ok_button, 2);
    }

    /**
     * Nothing sets this binding's variables by id; each variable has its own setter.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
