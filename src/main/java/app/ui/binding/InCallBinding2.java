/*
 * Binds the in-call row to a CallControls view model, a Call and a signal-quality listener, and
 * nests an included conference-call row binding. Each setter stores its variable, sets its own
 * dirty bit (1 view model, 4 listener, 8 call) and requests a rebind. invalidateAll sets bit 16
 * and also invalidates the nested binding. executeBindings copies the bits and recomputes only the
 * values whose inputs changed, asking the view model for texts, the signal icon and visibility
 * flags. It then gives the view model to the nested row and runs that row's bindings in the same
 * pass.
 */
package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.R;

import adapters.ImageBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import de.hdodenhof.circleimageview.CircleImageView;
import app.voip.ui.CallControls;

public class InCallBinding2 extends CallItemBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // One include, the conference-call row, goes into slot 5 of the root's bindings. The size
        // 9 matches the 9-slot array built below.
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        sIncludes.setIncludes(0, new String[]{"voip_conf_call_row"}, new int[]{5}, new int[]{R.layout.voip_conf_call_row});
        // Slots 6 to 8 are filled from these view ids.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.incallframe, 6);
        sViewsWithIds.put(R.id.photo, 7);
        sViewsWithIds.put(R.id.call_info, 8);
    }

    private long mDirtyFlags;

    public InCallBinding2(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 slots: 0 is the root, 1 to 4 are tagged views, 5 is the included binding and 6 to 8
        // are views found by id.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes,
                sViewsWithIds));
    }

    private InCallBinding2(DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
        // localFieldCount 2 matches onFieldChange: slot 0 is the view model and slot 1 is the
        // included row. The root view in slot 0 is the LinearLayout exposed as actionsLayout.
        super(bindingComponent, root, 2, (Chronometer) bindings[3], (VoipConfCallRowBinding) bindings[5],
                (RelativeLayout) bindings[8], (ImageView) bindings[4], (LinearLayout) bindings[6],
                (CircleImageView) bindings[7], (LinearLayout) bindings[0], (TextView) bindings[2],
                (TextView) bindings[1]);

        mDirtyFlags = -1;
        this.callTimer.setTag(null);
        // Registers the included row as a child binding of this one.
        setContainedBinding(this.confCallRow);
        this.photoView.setTag(null);
        this.actionsLayout.setTag(null);
        this.nameView.setTag(null);
        this.numberView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * A change reported with field id 0 on the included row sets bit 2 and is treated as handled;
     * other field ids are ignored.
     */
    private boolean onChangeIncludedRow(VoipConfCallRowBinding includedRow, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
        }
        return false;
    }

    /**
     * Field id 0 counts as a change to the whole view model. It sets bit 1, which is in every
     * mask, so every value that depends on the view model is recomputed.
     */
    private boolean onChangeViewModel(CallControls viewModel, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
        }
        // Pending work in the nested row also counts, because executeBindings runs that row's
        // bindings.
        if (this.confCallRow.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The value is assigned, not ORed in. Bit 16 is in every mask used (17, 21, 25, 29),
            // so the next pass recomputes everything.
            mDirtyFlags = 0x10L;
        }
        this.confCallRow.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration: 0 for the view model and 1 for
        // the included row.
        switch (localFieldId) {
            case 0:
                return this.onChangeViewModel((CallControls) object, fieldId);
            case 1:
                return this.onChangeIncludedRow((VoipConfCallRowBinding) object, fieldId);
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable CallControls viewModel) {
        // Moves observation in slot 0 from the old view model to the new one before the field is
        // stored; passing null just stops observing.
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            this.mDirtyFlags |= 0x1;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }


    @Override
    public void setListener(@Nullable CallControls.SignalQuality listener) {
        this.listener = listener;
        synchronized (this) {
            this.mDirtyFlags |= 0x4;
        }
        // Reports property id 11 for the listener, just as setViewModel reports 8 and setCall
        // reports 31.
        notifyPropertyChanged(11);
        super.requestRebind();
    }


    @Override
    public void setCall(@Nullable Call call) {
        this.call = call;
        synchronized (this) {
            this.mDirtyFlags |= 0x8;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The bits are copied and cleared under the lock, so a setter that runs during the
            // bind schedules another pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        String callControlsGetCallerName = null;
        String callControlsGetStatusText = null;
        boolean callControlsIsConnectedWithSignal = false;
        boolean callControlsIsCallEnded = false;
        CallControls.SignalQuality listener = this.listener;
        Drawable callControlsGetSignalIcon = null;
        boolean callControlsIsCallInProgress = false;
        CallControls viewModel = this.viewModel;
        int callControlsIsCallEndedViewStubNameViewAndroidVisibility = 0;
        int callControlsIsCallInProgressViewStubCallTimerAndroidVisibility = 0;
        int callControlsIsConnectedWithSignalViewStubPhotoAndroidVisibilityInt = 0;
        Call call;
        // 29 matches a change to any input. The inner masks narrow it: 21 for the signal icon
        // (view model, listener or full rebind) and 25 for the call-derived values (view model,
        // call or full rebind).
        if ((29 & dirtyFlags) != 0) {
            if ((21 & dirtyFlags) != 0) {
                // If the view model is null, every local keeps its default. The texts are cleared,
                // and the timer, nameView and photoView become GONE.
                if (viewModel != null) {
                    callControlsGetSignalIcon = viewModel.getSignalIcon(this.getRoot().getContext(), listener);
                }
            }
            // The call is read here, outside the 25 branch, because the connected-with-signal
            // check below also needs it.
            call = this.call;
            if ((25 & dirtyFlags) != 0) {
                if (viewModel != null) {
                    callControlsIsCallInProgress = viewModel.isCallInProgress(call);
                    callControlsGetStatusText = viewModel.getStatusText(call, this.getRoot().getContext());
                    callControlsGetCallerName = viewModel.getCallerName(call);
                    callControlsIsCallEnded = viewModel.isCallEnded(call);
                }
                if ((25 & dirtyFlags) != 0) {
                    if (callControlsIsCallInProgress) {
                        dirtyFlags |= 64;
                    } else {
                        dirtyFlags |= 32;
                    }
                }
                if ((25 & dirtyFlags) != 0) {
                    if (callControlsIsCallEnded) {
                        dirtyFlags |= 256;
                    } else {
                        dirtyFlags |= 128;
                    }
                }
                callControlsIsCallInProgressViewStubCallTimerAndroidVisibility = callControlsIsCallInProgress ? View.VISIBLE : View.GONE;
                callControlsIsCallEndedViewStubNameViewAndroidVisibility = callControlsIsCallEnded ? View.VISIBLE : View.GONE;
            }
            // This value depends on the call and the listener, so it is recomputed on any of bits
            // 1, 4, 8 or 16. Example: setListener alone sets bit 4, so 21 and 29 match but 25 does
            // not. The icon and the photo visibility update, while the timer, name and status text
            // keep their last values.
            if (viewModel != null) {
                callControlsIsConnectedWithSignal = viewModel.isConnectedWithSignal(call, listener);
            }
            if ((29 & dirtyFlags) != 0) {
                dirtyFlags |= callControlsIsConnectedWithSignal ? 1024 : 512;
            }
            callControlsIsConnectedWithSignalViewStubPhotoAndroidVisibilityInt = callControlsIsConnectedWithSignal ? View.VISIBLE : View.GONE;
        }
        if ((25 & dirtyFlags) != 0) {
            this.callTimer.setVisibility(callControlsIsCallInProgressViewStubCallTimerAndroidVisibility);
            // nameView is bound twice: it is shown only once the call has ended, and its text is
            // the status text. numberView shows the caller name.
            this.nameView.setVisibility(callControlsIsCallEndedViewStubNameViewAndroidVisibility);
            TextViewBindingAdapter.setText(this.nameView, callControlsGetStatusText);
            TextViewBindingAdapter.setText(this.numberView, callControlsGetCallerName);
        }
        if ((17 & dirtyFlags) != 0) {
            // The nested row gets the view model as its presenter whenever the view model changes
            // or on a full rebind.
            this.confCallRow.setPresenter(viewModel);
        }
        if ((21 & dirtyFlags) != 0) {
            ImageBindingAdapter.setImage(this.photoView, callControlsGetSignalIcon);
        }
        if ((29 & dirtyFlags) != 0) {
            this.photoView.setVisibility(callControlsIsConnectedWithSignalViewStubPhotoAndroidVisibilityInt);
        }
        // Runs the nested row's pending bindings in this pass, so it updates together with this
        // row.
        ViewDataBinding.executeBindingsOn(this.confCallRow);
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
