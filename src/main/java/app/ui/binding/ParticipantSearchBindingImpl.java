/*
 * Fills the participant search fields from the inflated layout and runs binding passes that write
 * nothing, because the layout binds no variables. The root arrives in slot 0 through its binding
 * tag and the other seven views through the id table. The constructor then clears the root's tag
 * and starts a full refresh, which executeBindings only clears.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;
import com.evrizo.mobile.android.R;

public class ParticipantSearchBindingImpl extends ParticipantSearchBinding  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // The ids map to slots 1 to 7; mapBindings is asked for 8 slots, so slot 0 is left for the
    // root.
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.rp_toolbar_layout, 1);
    sViewsWithIds.put(R.id.toolbar, 2);
    sViewsWithIds.put(R.id.scroll_chip_group_frame, 3);
    sViewsWithIds.put(R.id.chipGroup, 4);
    sViewsWithIds.put(R.id.textInputLayout, 5);
    sViewsWithIds.put(R.id.edittext_search, 6);
    sViewsWithIds.put(R.id.total_participant, 7);
  }
  @NonNull
  private final ConstraintLayout mboundView0;

  public ParticipantSearchBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private ParticipantSearchBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (ChipGroup) bindings[4]
        , (AutoCompleteTextView) bindings[6]
        , (AppBarLayout) bindings[1]
        , (ScrollView) bindings[3]
        , (TextInputLayout) bindings[5]
        , (MaterialToolbar) bindings[2]
        , (TextView) bindings[7]
        );
    // The root is kept only so its tag can be cleared; callers reach it through getRoot in the
    // base class.
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Nothing is observed, so there is no change to react to.
    return false;
  }

  @Override
  protected void executeBindings() {
    // Because there is nothing to write to the views, a pass only resets the flags, and
    // hasPendingBindings returns false until invalidateAll is called again.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
