package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.chip.ChipGroup;

/**
 * Binds meet_now_event_fragment, the "meet now" form of MeetNowDialogFragment2: the toolbar with
 * its start item, the meeting title, the participant chips, the text shown while there are none,
 * and the button that opens the participant picker. It has no variables; the fragment fills the
 * views itself.
 */
public class MeetNowEventFragmentBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    public final Toolbar toolbar;
    public final EditText eventTitle;
    public final ChipGroup participantsChips;
    public final TextView emptyParticipantsView;
    public final ImageButton addParticipantsButton;

    private long mDirtyFlags = -1L;

    public MeetNowEventFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // Slot 0 is the root; 1 to 5 the toolbar, title, chips, empty text and add button.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private MeetNowEventFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.toolbar = (Toolbar) bindings[1];
        this.eventTitle = (EditText) bindings[2];
        this.participantsChips = (ChipGroup) bindings[3];
        this.emptyParticipantsView = (TextView) bindings[4];
        this.addParticipantsButton = (ImageButton) bindings[5];
        for (int i = 0; i < 6; i++) {
            ((View) bindings[i]).setTag(null);
        }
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
            mDirtyFlags = 0x1L;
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
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
