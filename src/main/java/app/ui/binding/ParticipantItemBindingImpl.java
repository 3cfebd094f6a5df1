/*
 * Binds one participant picker row. setParticipant stores the participant, sets bit 0x2 and
 * requests a rebind; executeBindings then puts the display name in the left view and the contact
 * address in the right view, hiding the right view when the address is empty. Bit 0x4 marks a full
 * rebind, and both bits fall inside the 0x6 mask that gates every view update.
 */
package app.ui.binding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.TextViewBindingAdapter;
import com.evrizo.mobile.android.conference.Participant;
import app.participants.ParticipantPickerFragment;

public class ParticipantItemBindingImpl extends ParticipantItemBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // No view has an id without an expression, so mapBindings fills only the three tagged
        // slots: root in 0, left text in 1, right text in 2.
        sViewsWithIds = null;
    }
    private long mDirtyFlags = -1L;
    // views
    private final android.widget.LinearLayout rootLayout;

    public ParticipantItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ParticipantItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.CheckedTextView) bindings[1]
            , (android.widget.CheckedTextView) bindings[2]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.leftCheckedText.setTag(null);
        this.rightCheckedText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 falls inside the 0x6 mask, so the first pass sets both views even with no
                // participant: null texts and a GONE right view.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void setListener(ParticipantPickerFragment Listener) {
        this.mListener = Listener;
    }
    @Override
    public void setParticipant(Participant Participant) {
        this.mParticipant = Participant;
        synchronized(this) {
            // Bit 0x2 covers the participant; notifyPropertyChanged(26) tells observers and
            // requestRebind schedules the pass.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // The mask is copied and cleared under the lock so a setter running during the pass
            // schedules another one.
            mDirtyFlags = 0L;
        }
        Participant participant = this.mParticipant;
        // 0x6 combines the participant bit and the full-rebind bit; either one refreshes all three
        // view updates.
        long participantDirty = dirtyFlags & 0x6L;
        int participantE164NumberEmptyViewGONEViewVISIBLE = 0;
        java.lang.String participantE164Number = null;
        java.lang.String participantGetDisplayName;

        if (participantDirty != 0) {
            java.lang.String displayName;
            if (participant != null) {
                // read participant.e164Number
                participantE164Number = participant.getContactAddress();
                // read participant.getDisplayName()
                displayName = participant.getDisplayName();
            } else {
                displayName = null;
            }
            // A null participant leaves the address null, and TextUtils.isEmpty treats null like
            // an empty string, so the right view is hidden.
            boolean participantE164NumberEmpty = TextUtils.isEmpty(participantE164Number);
            if (participantDirty != 0) {
                if (participantE164NumberEmpty) {
                        // 0x10 and 0x8 record whether the address was empty during this pass.
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
            // read TextUtils.isEmpty(participant.e164Number) ? View.GONE : View.VISIBLE
            if (participantE164NumberEmpty) {
                // Otherwise the value stays 0, which equals View.VISIBLE, so a non-empty address
                // shows the right view.
                participantE164NumberEmptyViewGONEViewVISIBLE = android.view.View.GONE;
            }
            participantGetDisplayName = displayName;
        } else {
            participantGetDisplayName = null;
        }
        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.leftCheckedText, participantGetDisplayName);
            // Visibility is set before the text, and a hidden view still receives the empty or
            // null address.
            this.rightCheckedText.setVisibility(participantE164NumberEmptyViewGONEViewVISIBLE);
            TextViewBindingAdapter.setText(this.rightCheckedText, participantE164Number);
        }
    }

    /**
     * Nothing sets this binding's variables by id; each variable has its own setter.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
