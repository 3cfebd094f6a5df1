/*
 * Binds a contact row layout that has no variables or expressions. The constructor finds the root
 * and six views by id, passes the six views to the superclass and marks the binding dirty. Because
 * nothing is bound, the dirty flag only records whether a pass is pending, and executeBindings
 * just clears it.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.R;

public class ContactRowBinding extends ContactsPermissionItemBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray SPARSE_VIEW_IDS;
    @NonNull
    private final ConstraintLayout mRoot;
    private long mDirtyFlags;

    public ContactRowBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        // mapBindings fills a seven-slot array: slot 0 is the root, and slots 1 to 6 are the views
        // whose ids appear in SPARSE_VIEW_IDS.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 7, INCLUDES, SPARSE_VIEW_IDS));
    }

    private ContactRowBinding(DataBindingComponent bindingComponent, View view, Object[] objects) {
        // Slots go to the superclass in its parameter order, not in slot order; for example, slot
        // 3 (horizontal_Left_guideline) comes first. The 0 means no observable fields are
        // registered.
        super(bindingComponent, view, 0, (Guideline)objects[3], (Guideline)objects[2], (ImageView)objects[6], (TextView)objects[5], (TextView)objects[4], (ImageView)objects[1]);
        // The -1 is replaced by 1 when invalidateAll runs at the end of the constructor.
        this.mDirtyFlags = -1;
        this.mRoot = (ConstraintLayout)objects[0];
        this.mRoot.setTag(null);
        // Tags the view with this binding once the root's own tag has been cleared.
        this.setRootTag(view);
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
        // No fields are observed, so a field change never marks this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        Object object = this;
        synchronized(object) {
            this.mDirtyFlags = 0;
        }
    }

    static {
        INCLUDES = null;
        SPARSE_VIEW_IDS = new SparseIntArray();
        SPARSE_VIEW_IDS.put(R.id.photoFrame, 1);
        SPARSE_VIEW_IDS.put(R.id.horizontal_Right_guideline, 2);
        SPARSE_VIEW_IDS.put(R.id.horizontal_Left_guideline, 3);
        SPARSE_VIEW_IDS.put(R.id.item_name, 4);
        SPARSE_VIEW_IDS.put(R.id.item_description, 5);
        SPARSE_VIEW_IDS.put(com.belrazo.sdk.R.id.imageView4, 6);
    }

    /**
     * Nothing sets this binding's variables by id; each variable has its own setter.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
