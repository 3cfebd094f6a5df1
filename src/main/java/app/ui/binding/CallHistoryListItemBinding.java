/*
 * Binds the call-history list row layout to the view fields declared by MediaPlayerBinding. The
 * static table gives each id'd view a slot number. The public constructor has
 * ViewDataBinding.mapBindings fill an array by those slots, and the private constructor casts each
 * slot to its view type and passes it up in the order the superclass expects. A long of dirty
 * flags, guarded by the instance lock, records whether a bind is pending: invalidateAll sets it
 * and requests a rebind, and executeBindings clears it without writing to any view.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.calllog.CallLogItem;

import com.evrizo.mobile.android.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * The type Call history list item binding.
 */
public class CallHistoryListItemBinding extends MediaPlayerBinding {

    /**
     * Null because the layout has no included layouts to resolve.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slot numbers 1 to 26 are the indices the private constructor reads, and slot 0 is the
        // root view, which mapBindings fills itself; changing a number here without changing the
        // matching cast puts the wrong view into a field.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.canhub.cropper.R.id.content, 1);
        sViewsWithIds.put(R.id.item_details_layout, 2);
        sViewsWithIds.put(R.id.unread_tag, 3);
        sViewsWithIds.put(R.id.presence_icon_text, 4);
        sViewsWithIds.put(R.id.image1, 5);
        sViewsWithIds.put(R.id.comhist_list_item_caller_name, 6);
        sViewsWithIds.put(R.id.comhist_list_item_layout, 7);
        sViewsWithIds.put(R.id.unread_badge, 8);
        sViewsWithIds.put(R.id.comhist_list_item_caller_type, 9);
        sViewsWithIds.put(R.id.comhist_list_item_call_time, 10);
        sViewsWithIds.put(R.id.iv_list_item_type, 11);
        sViewsWithIds.put(R.id.divider1, 12);
        sViewsWithIds.put(R.id.second_action_button, 13);
        sViewsWithIds.put(R.id.swipe_delete_layout, 14);
        sViewsWithIds.put(com.belrazo.sdk.R.id.delete, 15);
        sViewsWithIds.put(R.id.divider, 16);
        sViewsWithIds.put(R.id.undo, 17);
        sViewsWithIds.put(R.id.media_bar, 18);
        sViewsWithIds.put(R.id.elapsed_time, 19);
        sViewsWithIds.put(com.belrazo.sdk.R.id.seekbar, 20);
        sViewsWithIds.put(R.id.loading_progress, 21);
        sViewsWithIds.put(R.id.duration, 22);
        sViewsWithIds.put(R.id.media_bar_action_speaker, 23);
        sViewsWithIds.put(R.id.media_bar_action_callback, 24);
        sViewsWithIds.put(R.id.media_bar_action_user_detail, 25);
        sViewsWithIds.put(R.id.contact_divider, 26);
    }

    private final LinearLayout mboundView0;
    /**
     * Starts with every bit set, so hasPendingBindings reports true before the first
     * executeBindings runs.
     */
    private long mDirtyFlags = -1L;

    /**
     * Instantiates a new Call history list item binding.
     *
     * @param bindingComponent the binding component
     * @param root             the root
     */
    public CallHistoryListItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 27 is the array size: the root in slot 0 plus the 26 slots from sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
    }

    private CallHistoryListItemBinding(androidx.databinding.DataBindingComponent bindingComponent,
                                       View root,
                                       Object[] bindings) {
        // The 0 passed up is the number of observable fields this binding tracks; each cast throws
        // ClassCastException if the inflated layout holds a different view type at that id.
        super(bindingComponent, root, 0,
                (TextView) bindings[10] /* callTimeTextview */,
                (TextView) bindings[6] /* callerName */,
                (TextView) bindings[9] /* callerType */,
                (LinearLayout) bindings[7] /* comhistListItemLayout */,
                (View) bindings[26] /* contactDivider */,
                (LinearLayout) bindings[1] /* content */,
                (TextView) bindings[15] /* delete */,
                (View) bindings[16] /* divider */,
                (View) bindings[12] /* divider1 */,
                (TextView) bindings[22] /* duration */,
                (TextView) bindings[19] /* elapsedTime */,
                (CircleImageView) bindings[5] /* image1 */,
                (RelativeLayout) bindings[2] /* itemDetailsLayout */,
                (ImageView) bindings[11] /* ivListItemType */,
                (ProgressBar) bindings[21] /* loadingProgress */,
                (LinearLayout) bindings[18] /* mediaBar */,
                (ImageView) bindings[24] /* mediaBarActionCallback */,
                (ImageView) bindings[23] /* mediaBarActionSpeaker */,
                (ImageView) bindings[25] /* mediaBarActionUserDetail */,
                (LinearLayout) bindings[4] /* presenceIconText */,
                (ImageView) bindings[13] /* secondActionButton */,
                (DiscreteSeekBar) bindings[20] /* seekbar */,
                (LinearLayout) bindings[14] /* swipeDeleteLayout */,
                (TextView) bindings[17] /* undo */,
                (ImageView) bindings[8] /* unreadBadge */,
                (TextView) bindings[3] /* unreadTag */);

        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears any tag the layout put on the root view; the binding keeps the root in
        // mboundView0.
        this.mboundView0.setTag(null);

        // Ties this binding to the root view so it can be looked up from that view later.
        setRootTag(root);
        // Schedules the first bind; since no flag is tested, that bind only clears the flags.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero value, including the initial -1, counts as pending.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces rather than ORs the flags; this class only ever tests the value against
            // zero.
            mDirtyFlags = 2;
        }
        // Runs outside the synchronized block, after the flags are already set.
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so every change report returns false and triggers
        // no rebind.
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    public void setItem(@Nullable CallLogItem viewModel) {
        // Only stores the item in the inherited field; no dirty flag is set and no rebind is
        // requested.
        this.viewModel = viewModel;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clears the pending state; nothing is read from viewModel and no view is updated
            // here.
            mDirtyFlags = 0;
        }
    }

    /**
     * Nothing sets this binding's variables by id; each variable has its own setter.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returning false tells the caller the variable id was not consumed.
        return false;
    }
}
