/*
 * Binds a call-recording row to a CallRecordingViewHolder. Setting the holder marks the row dirty
 * and requests a rebind; executeBindings later copies the holder's labels, icons and visibility
 * flags onto the views. Three click listeners with source ids 1 to 3 are created once and attached
 * only on a full bind. Taps arrive in onClick, which forwards each id to the matching holder
 * action. mDirtyFlags is the shared state: bit 2 means the holder changed and bit 4 means
 * everything must be bound. executeBindings reads and clears it under the object lock.
 */
package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.rx.services.cti.model.CTICallStateDTO;

import adapters.ImageBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import callback.BindingClickListener;
import de.hdodenhof.circleimageview.CircleImageView;
import app.cti.recording.CallRecordingViewHolder;

public class CallStateBinding extends CtiCallRecordingItemBinding implements BindingClickListener.Listener {

    /**
     * This layout has no included layouts, so mapBindings gets null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps layout view ids to slots in the array that mapBindings fills. Slots 7 to 13 hold views
     * found through this table; slots 0 to 6 are filled by mapBindings without it.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.photoFrame, 7);
        sViewsWithIds.put(R.id.caller_info_start_guideline, 8);
        sViewsWithIds.put(R.id.guideline_vertical_start, 9);
        sViewsWithIds.put(R.id.divider1, 10);
        sViewsWithIds.put(R.id.guideline_action_buttons, 11);
        sViewsWithIds.put(R.id.call_timer_tv, 12);
        sViewsWithIds.put(R.id.view2, 13);
    }

    /**
     * Each listener sends a click to onClick with a fixed source id. The number in each field name
     * matches that id, not the order in which the fields are declared.
     */
    private final View.OnClickListener clickListener2;
    private final View.OnClickListener clickListener3;
    private final View.OnClickListener clickListener1;
    /**
     * Pending-change bits, guarded by synchronized(this): 2 is the recording holder and 4 is a
     * full rebind. The bits 8 to 1024 are only ever set inside executeBindings, on a local copy.
     */
    private long mDirtyFlags;
    private final ConstraintLayout rootLayout;

    public CallStateBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 slots, one for each index from 0 to 13 used by the constructor below.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, sIncludes,
                sViewsWithIds));
    }

    private CallStateBinding(DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
        // Array slots are passed to the parent in its parameter order. For example, slot 12 is the
        // call timer and slot 7 the photo frame, matching the ids registered in the static block.
        super(bindingComponent, root, 0, (Chronometer) bindings[12], (Guideline) bindings[8],
                (TextView) bindings[1], (TextView) bindings[2], (View) bindings[10], (Guideline) bindings[11],
                (Guideline) bindings[9], (ImageView) bindings[5], (CircleImageView) bindings[7],
                (TextView) bindings[3], (ImageView) bindings[6], (ImageView) bindings[4], (View) bindings[13]);
        // -1 sets every bit for now; invalidateAll at the end of the constructor replaces it with
        // 4.
        mDirtyFlags = -1;
        // Clears the tag each bound view carried in the layout now that mapBindings has found the
        // view.
        mNameText.setTag(null);
        mStatusText.setTag(null);
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        mIconImage.setTag(null);
        mLabelText.setTag(null);
        mActionIconOne.setTag(null);
        mActionIconTwo.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        clickListener2 = new BindingClickListener(this, 2);
        clickListener3 = new BindingClickListener(this, 3);
        clickListener1 = new BindingClickListener(this, 1);
        // Schedules the first bind. That bind also attaches the click listeners because bit 4 is
        // set.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any bit is set, that is, while a recorded change has not yet been cleared by
        // executeBindings.
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns the value rather than ORing it in. Bit 4 alone is enough: the mask 6
            // includes 4, so every holder value is rebound, and the listeners are reattached.
            mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (localFieldCount is 0), so there is no change to
        // report.
        return false;
    }

    // Source ids match the ones given to the click listeners in the constructor.
    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        // Each case reads mRecordingInfo at click time, so a tap does nothing while no holder is
        // set. Id 1 is start/stop on mActionIconTwo, id 2 is pause/resume on mIconImage and id 3
        // is save/delete on mActionIconOne.
        CallRecordingViewHolder recordingViewHolder;
        switch (sourceId) {
            case 1:
                recordingViewHolder = mRecordingInfo;
                boolean recordingViewHolderJavaLangObjectNull;
                recordingViewHolderJavaLangObjectNull = recordingViewHolder != null;
                if (recordingViewHolderJavaLangObjectNull) {
                    recordingViewHolder.onStartStopClick();
                    return;
                }
                return;
            case 2:
                recordingViewHolder = mRecordingInfo;
                recordingViewHolderJavaLangObjectNull = recordingViewHolder != null;
                if (recordingViewHolderJavaLangObjectNull) {
                    recordingViewHolder.onPauseResumeClick();
                    return;
                }
                return;
            case 3:
                recordingViewHolder = mRecordingInfo;
                recordingViewHolderJavaLangObjectNull = recordingViewHolder != null;
                if (recordingViewHolderJavaLangObjectNull) {
                    recordingViewHolder.onSaveDeleteClick();
                    return;
                }
                return;
        }
    }

    @Override
    public void setCallState(CTICallStateDTO callState) {
        this.mCallState = callState;
    }

    @Override
    public void setRecordingInfo(CallRecordingViewHolder recordingInfo) {
        // The holder is stored before bit 2 is set, so the rebind requested below reads the new
        // holder. notifyPropertyChanged(19) reports property id 19 to this binding's property
        // callbacks.
        this.mRecordingInfo = recordingInfo;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The flags are copied and cleared under the lock. A setter that runs during the bind
            // therefore sets fresh bits and requests another pass, and its change is not lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        String recordingInfoGetPartyLabel = null;
        String recordingInfoGetDisplayPartyName = null;
        boolean recordingViewHolderHasDisplayPartyName = false;
        boolean recordingInfoCanRecord = false;
        boolean recordingInfoHasPauseResumeAction = false;
        boolean recordingViewHolderHasSaveOrDiscardAction = false;
        Drawable recordingInfoGetStartStopIcon = null;
        CharSequence recordingViewHolderGetStatusText = null;
        Drawable recordingViewHolderGetSaveButtonIcon = null;
        Drawable recordingInfoGetPauseResumeIcon = null;
        int recordingViewHolderHasDisplayPartyNameViewStubMStatusTextAndroidVisibility = 0;
        int recordingInfoCanRecordViewStubMActionIconTwoAndroidVisibility = 0;
        int recordingViewHolderHasSaveOrDiscardActionViewStubMActionIconOneAndroidVisibility = 0;
        int recordingInfoHasPauseResumeActionViewStubMIconImageAndroidVisibility = 0;
        // If the holder is null, every local keeps its default. Texts and icons are set to null,
        // mStatusText becomes INVISIBLE and the three action icons become GONE.
        CallRecordingViewHolder recordingInfo = this.mRecordingInfo;
        if ((6 & dirtyFlags) != 0) {
            if (recordingInfo != null) {
                recordingInfoGetStartStopIcon = recordingInfo.getStartStopIcon();
                recordingInfoGetPauseResumeIcon = recordingInfo.getPauseResumeIcon();
                recordingViewHolderHasSaveOrDiscardAction = recordingInfo.hasSaveOrDiscardAction();
                recordingInfoGetPartyLabel = recordingInfo.getPartyLabel();
                recordingInfoCanRecord = recordingInfo.canRecord();
                recordingViewHolderHasDisplayPartyName = recordingInfo.hasDisplayPartyName();
                recordingInfoHasPauseResumeAction = recordingInfo.hasPauseResumeAction();
                recordingInfoGetDisplayPartyName = recordingInfo.getDisplayPartyName();
                recordingViewHolderGetStatusText = recordingInfo.getStatusText();
                recordingViewHolderGetSaveButtonIcon = recordingInfo.getSaveButtonIcon();
            }
            // Each branch records which side of a condition was taken in bits 8 to 1024 of the
            // local copy. That copy is discarded when the method returns.
            if ((6 & dirtyFlags) != 0) {
                if (recordingViewHolderHasSaveOrDiscardAction) {
                    dirtyFlags |= 1024;
                } else {
                    dirtyFlags |= 512;
                }
            }
            if ((6 & dirtyFlags) != 0) {
                if (recordingInfoCanRecord) {
                    dirtyFlags |= 256;
                } else {
                    dirtyFlags |= 128;
                }
            }
            if ((6 & dirtyFlags) != 0) {
                if (recordingViewHolderHasDisplayPartyName) {
                    dirtyFlags |= 16;
                } else {
                    dirtyFlags |= 8;
                }
            }
            if ((6 & dirtyFlags) != 0) {
                if (recordingInfoHasPauseResumeAction) {
                    dirtyFlags |= 64;
                } else {
                    dirtyFlags |= 32;
                }
            }
            // When there is no display name, the status text uses INVISIBLE so it keeps its space
            // in the layout; the icons use GONE and give up theirs. Example: a holder with a
            // display name and no pause action shows mStatusText and hides mIconImage.
            recordingViewHolderHasDisplayPartyNameViewStubMStatusTextAndroidVisibility = recordingViewHolderHasDisplayPartyName ? View.VISIBLE : View.INVISIBLE;
            recordingInfoCanRecordViewStubMActionIconTwoAndroidVisibility = recordingInfoCanRecord ? View.VISIBLE : View.GONE;
            recordingViewHolderHasSaveOrDiscardActionViewStubMActionIconOneAndroidVisibility = recordingViewHolderHasSaveOrDiscardAction ? View.VISIBLE : View.GONE;
            recordingInfoHasPauseResumeActionViewStubMIconImageAndroidVisibility = recordingInfoHasPauseResumeAction ? View.VISIBLE : View.GONE;
        }
        if ((6 & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.mNameText, recordingInfoGetPartyLabel);
            TextViewBindingAdapter.setText(this.mStatusText, recordingInfoGetDisplayPartyName);
            this.mStatusText.setVisibility(recordingViewHolderHasDisplayPartyNameViewStubMStatusTextAndroidVisibility);
            ImageBindingAdapter.setImage(this.mIconImage, recordingInfoGetPauseResumeIcon);
            this.mIconImage.setVisibility(recordingInfoHasPauseResumeActionViewStubMIconImageAndroidVisibility);
            TextViewBindingAdapter.setText(this.mLabelText, recordingViewHolderGetStatusText);
            ImageBindingAdapter.setImage(this.mActionIconOne, recordingViewHolderGetSaveButtonIcon);
            this.mActionIconOne.setVisibility(recordingViewHolderHasSaveOrDiscardActionViewStubMActionIconOneAndroidVisibility);
            ImageBindingAdapter.setImage(this.mActionIconTwo, recordingInfoGetStartStopIcon);
            this.mActionIconTwo.setVisibility(recordingInfoCanRecordViewStubMActionIconTwoAndroidVisibility);
        }
        // Listeners are attached only on a full rebind (bit 4). A holder change alone (bit 2)
        // leaves them in place, since each click reads the current holder.
        if ((dirtyFlags & 4) != 0) {
            this.mIconImage.setOnClickListener(this.clickListener2);
            this.mActionIconOne.setOnClickListener(this.clickListener3);
            this.mActionIconTwo.setOnClickListener(this.clickListener1);
        }
    }

    /**
     * Nothing sets this binding's variables by id; each variable has its own setter.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returning false tells the caller the variable id was not handled.
        return false;
    }
}
