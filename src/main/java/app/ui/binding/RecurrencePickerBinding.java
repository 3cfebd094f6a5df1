/*
 * Maps the recurrence picker layout's views into typed fields. At construction, the static table
 * of view ids and slot numbers drives ViewDataBinding.mapBindings, which walks the root view and
 * fills a 60-slot array. The private constructor then casts each slot into the fields of
 * BaseRecurrencePickerBinding and keeps slot 0 as the CoordinatorLayout root. No variables are
 * bound. A single dirty flag is set by invalidateAll and cleared by executeBindings, and
 * hasPendingBindings reports whether that clearing has happened yet.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.R;

public class RecurrencePickerBinding extends BaseRecurrencePickerBinding {

    /**
     * Null tells mapBindings that this layout has no included sub-layouts whose bindings need
     * their own slots.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Holds view resource id to slot index in the bindings array; slot 0 is absent here because
     * the constructor reads the root from it.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        // Indices run 1 to 59 with no repeats; a new view needs a fresh index below the array size
        // given to mapBindings, or that size must grow with it.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rp_toolbar_layout, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.rp_picker_scv, 3);
        sViewsWithIds.put(R.id.rp_picker_layout, 4);
        sViewsWithIds.put(R.id.rp_picker_period_label, 5);
        sViewsWithIds.put(R.id.rp_picker_freq_input_layout, 6);
        sViewsWithIds.put(R.id.rp_picker_freq_input, 7);
        sViewsWithIds.put(R.id.rp_picker_period_dropdown_layout, 8);
        sViewsWithIds.put(R.id.rp_picker_period_dropdown, 9);
        sViewsWithIds.put(R.id.rp_picker_period_div, 10);
        sViewsWithIds.put(R.id.rp_picker_setting_label, 11);
        sViewsWithIds.put(R.id.rp_picker_week_btn_mon, 12);
        sViewsWithIds.put(R.id.rp_picker_week_btn_tue, 13);
        sViewsWithIds.put(R.id.rp_picker_week_btn_wed, 14);
        sViewsWithIds.put(R.id.rp_picker_week_btn_thu, 15);
        sViewsWithIds.put(R.id.rp_picker_week_btn_fri, 16);
        sViewsWithIds.put(R.id.rp_picker_week_btn_sat, 17);
        sViewsWithIds.put(R.id.rp_picker_week_btn_sun, 18);
        sViewsWithIds.put(R.id.rp_picker_weekly_div, 19);
        sViewsWithIds.put(R.id.rp_picker_weekly_group, 20);
        sViewsWithIds.put(R.id.rp_monthly_setting_label, 21);
        sViewsWithIds.put(R.id.rp_monthly_week_number_dropdown_layout, 22);
        sViewsWithIds.put(R.id.rp_monthly_week_number_dropdown, 23);
        sViewsWithIds.put(R.id.rp_monthly_day_input_layout, 24);
        sViewsWithIds.put(R.id.rp_monthly_day_input, 25);
        sViewsWithIds.put(R.id.rp_monthly_weekday_dropdown_layout, 26);
        sViewsWithIds.put(R.id.rp_monthly_weekday_dropdown, 27);
        sViewsWithIds.put(R.id.rp_picker_monthly_div, 28);
        sViewsWithIds.put(R.id.rp_yearly_mode_dropdown_layout, 29);
        sViewsWithIds.put(R.id.rp_yearly_mode_dropdown, 30);
        sViewsWithIds.put(R.id.rp_yearly_month_dropdown_layout, 31);
        sViewsWithIds.put(R.id.rp_yearly_month_dropdown, 32);
        sViewsWithIds.put(R.id.rp_yearly_day_of_month_input_layout, 33);
        sViewsWithIds.put(R.id.rp_yearly_day_of_month_input, 34);
        sViewsWithIds.put(R.id.rp_yearly_week_number_dropdown_layout, 35);
        sViewsWithIds.put(R.id.rp_yearly_week_number_dropdown, 36);
        sViewsWithIds.put(R.id.rp_yearly_week_day_dropdown_layout, 37);
        sViewsWithIds.put(R.id.rp_yearly_week_day_dropdown, 38);
        sViewsWithIds.put(R.id.rp_yearly_of_month_dropdown_layout, 39);
        sViewsWithIds.put(R.id.rp_yearly_of_month_dropdown, 40);
        sViewsWithIds.put(R.id.rp_yearly_div, 41);
        sViewsWithIds.put(R.id.rp_picker_end_label, 42);
        sViewsWithIds.put(R.id.rp_end_guideline, 43);
        sViewsWithIds.put(R.id.rp_picker_end_never_label, 44);
        sViewsWithIds.put(R.id.rp_picker_end_never_view, 45);
        sViewsWithIds.put(R.id.rp_picker_end_never_radio, 46);
        sViewsWithIds.put(R.id.rp_picker_end_never_div, 47);
        sViewsWithIds.put(R.id.rp_picker_end_date_prefix_label, 48);
        sViewsWithIds.put(R.id.rp_picker_end_date_input_layout, 49);
        sViewsWithIds.put(R.id.rp_picker_end_date_input, 50);
        sViewsWithIds.put(R.id.rp_picker_end_date_view, 51);
        sViewsWithIds.put(R.id.rp_picker_end_date_radio, 52);
        sViewsWithIds.put(R.id.rp_picker_end_date_div, 53);
        sViewsWithIds.put(R.id.rp_picker_end_count_prefix_label, 54);
        sViewsWithIds.put(R.id.rp_picker_end_count_input_layout, 55);
        sViewsWithIds.put(R.id.rp_picker_end_count_input, 56);
        sViewsWithIds.put(R.id.rp_picker_end_count_suffix_label, 57);
        sViewsWithIds.put(R.id.rp_picker_end_count_view, 58);
        sViewsWithIds.put(R.id.rp_picker_end_count_radio, 59);
    }

    /**
     * Starts as -1, all bits set, so the binding already counts as pending before the
     * constructor's invalidateAll narrows it to the one bit this class uses.
     */
    private long mDirtyFlags = -1L;

    // views
    private final CoordinatorLayout mRootLayout;

    public RecurrencePickerBinding(DataBindingComponent bindingComponent, View root) {
        // 60 is the array size: slot 0 for the root plus 59 mapped views, so it must stay greater
        // than the largest index in sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 60, sIncludes, sViewsWithIds));
    }
    /**
     * Receives the filled array from mapBindings; each slot holds the view whose id mapped to that
     * index.
     */
    private RecurrencePickerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order, not slot order: the first view
        // passed is bindings[43], the guideline, then bindings[25]. Reordering or miscasting one
        // puts a view in the wrong field or throws ClassCastException here. The 0 is the number of
        // observed local fields, which agrees with onFieldChange never reacting.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Guideline) bindings[43]
            , (com.google.android.material.textfield.TextInputEditText) bindings[25]
            , (com.google.android.material.textfield.TextInputLayout) bindings[24]
            , (android.widget.TextView) bindings[21]
            , (android.widget.AutoCompleteTextView) bindings[23]
            , (com.google.android.material.textfield.TextInputLayout) bindings[22]
            , (android.widget.AutoCompleteTextView) bindings[27]
            , (com.google.android.material.textfield.TextInputLayout) bindings[26]
            , (com.google.android.material.textfield.TextInputEditText) bindings[56]
            , (com.google.android.material.textfield.TextInputLayout) bindings[55]
            , (android.widget.TextView) bindings[54]
            , (com.google.android.material.radiobutton.MaterialRadioButton) bindings[59]
            , (android.widget.TextView) bindings[57]
            , (android.view.View) bindings[58]
            , (android.view.View) bindings[53]
            , (com.google.android.material.textfield.TextInputEditText) bindings[50]
            , (com.google.android.material.textfield.TextInputLayout) bindings[49]
            , (android.widget.TextView) bindings[48]
            , (com.google.android.material.radiobutton.MaterialRadioButton) bindings[52]
            , (android.view.View) bindings[51]
            , (android.widget.TextView) bindings[42]
            , (android.view.View) bindings[47]
            , (android.widget.TextView) bindings[44]
            , (com.google.android.material.radiobutton.MaterialRadioButton) bindings[46]
            , (android.view.View) bindings[45]
            , (com.google.android.material.textfield.TextInputEditText) bindings[7]
            , (com.google.android.material.textfield.TextInputLayout) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (android.view.View) bindings[28]
            , (android.view.View) bindings[10]
            , (android.widget.AutoCompleteTextView) bindings[9]
            , (com.google.android.material.textfield.TextInputLayout) bindings[8]
            , (android.widget.TextView) bindings[5]
            , (androidx.core.widget.NestedScrollView) bindings[3]
            , (android.widget.TextView) bindings[11]
            , (android.widget.ToggleButton) bindings[16]
            , (android.widget.ToggleButton) bindings[12]
            , (android.widget.ToggleButton) bindings[17]
            , (android.widget.ToggleButton) bindings[18]
            , (android.widget.ToggleButton) bindings[15]
            , (android.widget.ToggleButton) bindings[13]
            , (android.widget.ToggleButton) bindings[14]
            , (android.view.View) bindings[19]
            , (androidx.constraintlayout.widget.Group) bindings[20]
            , (com.google.android.material.appbar.AppBarLayout) bindings[1]
            , (com.google.android.material.textfield.TextInputEditText) bindings[34]
            , (com.google.android.material.textfield.TextInputLayout) bindings[33]
            , (android.view.View) bindings[41]
            , (android.widget.AutoCompleteTextView) bindings[30]
            , (com.google.android.material.textfield.TextInputLayout) bindings[29]
            , (android.widget.AutoCompleteTextView) bindings[32]
            , (com.google.android.material.textfield.TextInputLayout) bindings[31]
            , (android.widget.AutoCompleteTextView) bindings[40]
            , (com.google.android.material.textfield.TextInputLayout) bindings[39]
            , (android.widget.AutoCompleteTextView) bindings[38]
            , (com.google.android.material.textfield.TextInputLayout) bindings[37]
            , (android.widget.AutoCompleteTextView) bindings[36]
            , (com.google.android.material.textfield.TextInputLayout) bindings[35]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[2]
            );
        // The root sits in slot 0 because sViewsWithIds assigns no index to it.
        this.mRootLayout = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        // Clears the tag left on the root layout, so the view does not keep that tag once mapping
        // is done.
        this.mRootLayout.setTag(null);
        // Attaches this binding to the root view, so code holding only the view can get the
        // binding back.
        setRootTag(root);
        // Sets the dirty flag and requests the first binding pass, so hasPendingBindings is true
        // until that pass runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The flag is read and written under this instance's lock in invalidateAll,
        // hasPendingBindings and executeBindings, because the rebind pass can run later, apart
        // from the call that requested it.
        synchronized(this) {
                // Sets exactly one bit, replacing the constructor-time -1; since no variables
                // exist, one bit is enough to mean everything needs a pass.
                mDirtyFlags = 0x1L;
        }
        // Called after the lock is released; it only schedules the pass and does not run
        // executeBindings inline.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value means executeBindings has not run since the last invalidation;
            // false is returned only after that pass has cleared the flag.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a field change never marks this binding dirty or
        // triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There are no expressions to apply to the views, so a pass only clears the flag.
            // Afterward hasPendingBindings returns false until invalidateAll is called again.
            mDirtyFlags = 0;
        }
    }
}
