/*
 * Binds an in-call screen: a root with three directly bound views and five included layouts,
 * driven by four variables holding the call actions, call state, audio route menu and the call.
 * Each setter sets one bit in mDirtyFlags and requests a rebind. Three of the variables are also
 * registered as observables, so a whole-object change reaches onFieldChange and sets the same bit.
 * executeBindings takes and clears the flags, recomputes only the visibilities whose input bits
 * are set, passes the variables on to the included bindings and then runs them. mDirtyFlags is
 * only read or written while holding this binding's monitor.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import app.voip.ui.AudioRouteMenu;
import app.voip.ui.CallControls;
import app.voip.ui.CallControlsViewModel;
import callback.BindingClickListener;
import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.R;

public class VoipCallBinding extends InCallBinding implements BindingClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray SPARSE_VIEW_IDS;
    @NonNull
    private final RelativeLayout mRoot;
    /**
     * Click listener for the action icon's parent; it is created with id 1, which comes back to
     * onClick as sourceId.
     */
    @NonNull
    private final android.view.View.OnClickListener mCallback;
    /**
     * Bit meanings: 1 is callActions; 2, 4, 16, 32 and 64 are the included bindings; 8 is
     * callState; 128 is the audio route menu; 256 is call; 512 is a full rebind.
     */
    private long mDirtyFlags;

    public VoipCallBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        // Nine slots: 0 is the root, 1 to 3 are the directly bound views, and 4 to 8 are the
        // included layouts listed in INCLUDES.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 9, INCLUDES, SPARSE_VIEW_IDS));
    }

    private VoipCallBinding(DataBindingComponent bindingComponent, View view, Object[] objects) {
        // 8 observed fields, matching onFieldChange's cases 0 to 7. Slot 4 is passed last and slot
        // 1 next to last, so the argument order does not follow the slots.
        super(bindingComponent, view, 8, (ImageView)objects[2], (CallBaseBinding)objects[5], (CallItemBinding)objects[6], (CallControlsBindingBase)objects[7], (DialpadBinding2)objects[8], (TextView)objects[3], (View)objects[1], (CallControlsBaseBinding)objects[4]);
        this.mDirtyFlags = -1;
        // Tags on the directly bound views are cleared once they have been mapped.
        this.iconView.setTag(null);
        this.setContainedBinding(this.headerBinding);
        this.setContainedBinding(this.footerBinding);
        this.setContainedBinding(this.controlsBinding);
        this.setContainedBinding(this.dialpadBinding);
        this.mRoot = (RelativeLayout)objects[0];
        this.mRoot.setTag(null);
        this.titleView.setTag(null);
        this.dividerView.setTag(null);
        this.setContainedBinding(this.statusBinding);
        this.setRootTag(view);
        // Created before invalidateAll, so it exists whenever the first pass attaches it.
        this.mCallback = new BindingClickListener(this, 1);
        this.invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        Object object = this;
        synchronized(object) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        // Checked only once this binding's own flags are clear; any included binding with pending
        // work also counts.
        return this.statusBinding.hasPendingBindings() || this.headerBinding.hasPendingBindings() || this.footerBinding.hasPendingBindings() || this.controlsBinding.hasPendingBindings() || this.dialpadBinding.hasPendingBindings();
    }

    @Override
    public void invalidateAll() {
        Object object = this;
        synchronized(object) {
            // 512 is part of every mask tested in executeBindings, so the next pass recomputes and
            // applies every view. This also replaces the -1 set by the constructor.
            this.mDirtyFlags = 512;
        }
        this.statusBinding.invalidateAll();
        this.headerBinding.invalidateAll();
        this.footerBinding.invalidateAll();
        this.controlsBinding.invalidateAll();
        this.dialpadBinding.invalidateAll();
        this.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id of a registration: 0 is callActions, 3 is callState, 7 is the
        // audio route menu, and 1, 2, 4, 5 and 6 are the included bindings. Any other id returns
        // false.
        switch (localFieldId) {
            default: {
                return false;
            }
            case 7: {
                return this.onChangeActionbarModel((AudioRouteMenu)object, fieldId);
            }
            case 6: {
                return this.onChangeSecondCallRow((CallBaseBinding)object, fieldId);
            }
            case 5: {
                return this.onChangeControl((CallControlsBindingBase)object, fieldId);
            }
            case 4: {
                return this.onChangeDialpadInput((CallControlsBaseBinding)object, fieldId);
            }
            case 3: {
                return this.onChangeCallInfo((CallControlsViewModel)object, fieldId);
            }
            case 2: {
                return this.onChangeDialpad((DialpadBinding2)object, fieldId);
            }
            case 1: {
                return this.onChangeCallRow((CallItemBinding)object, fieldId);
            }
            // Case 0 falls out of the switch to the call-actions handler below.
            case 0: 
        }
        return this.onChangeCall((CallControls)object, fieldId);
    }

    @Override
    public final void onClick(int sourceId, View callbackArg) {
        // Reads the current callState at click time; while it is null, a click does nothing.
        CallControlsViewModel callState = this.mCallState;
        boolean callStateAvailable = callState != null;
        if (callStateAvailable) {
            callState.onActionClick(this.getRoot().getContext());
        }
    }

    @Override
    public void setCall(@Nullable Call call) {
        // call is not registered as an observable, so only calling this setter (not a change
        // inside the call) marks bit 256.
        this.mCall = call;
        Object object = this;
        synchronized(object) {
            this.mDirtyFlags |= 256;
        }
        this.notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setCallInfo(@Nullable AudioRouteMenu callInfo) {
        // Registering under id 7 replaces any earlier observable at that id, so only the newest
        // menu's changes reach onChangeActionbarModel.
        this.updateRegistration(7, callInfo);
        // Stored in mAudioRouteMenu and marked with bit 128.
        this.mAudioRouteMenu = callInfo;
        Object object = this;
        synchronized(object) {
            this.mDirtyFlags |= 128;
        }
        this.notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public void setCallActions(@Nullable CallControls callActions) {
        // Registered under id 0; its whole-object changes come back as bit 1 through onChangeCall.
        this.updateRegistration(0, callActions);
        this.mCallActions = callActions;
        Object object = this;
        synchronized(object) {
            this.mDirtyFlags |= 1;
        }
        this.notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    public void setCallState(@Nullable CallControlsViewModel callState) {
        // Registered under id 3; its whole-object changes come back as bit 8 through
        // onChangeCallInfo.
        this.updateRegistration(3, callState);
        this.mCallState = callState;
        Object object = this;
        synchronized(object) {
            this.mDirtyFlags |= 8;
        }
        this.notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        Object object = this;
        synchronized(object) {
            // Takes a local copy and clears the shared flags under the lock, so changes made
            // during this pass set fresh bits for the next one.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        CallControls callActions = this.mCallActions;
        CallControlsViewModel callState = this.mCallState;
        Call call = this.mCall;
        AudioRouteMenu callInfo = this.mAudioRouteMenu;
        int dialpadVisibility;
        int dividerVisibility;
        int controlsVisibility;
        // 0x301 covers callActions, call and a full rebind, because the divider depends on both
        // callActions and call.
        if ((dirtyFlags & 0x301L) != 0L) {
            // 0x201 covers callActions or a full rebind; only then are dialpad and controls
            // visibility read.
            long callActionsFlags = dirtyFlags & 0x201L;
            if (callActionsFlags != 0L) {
                boolean dialpadVisible;
                boolean controlsVisible;
                if (callActions != null) {
                    dialpadVisible = callActions.isDialpadVisible();
                    controlsVisible = callActions.isControlsVisible();
                } else {
                    dialpadVisible = false;
                    controlsVisible = false;
                }
                if (callActionsFlags != 0L) {
                    // Bits above 512 are set only in the local copy, after mDirtyFlags was
                    // cleared, to record which branch was taken.
                    dirtyFlags |= dialpadVisible ? 524288L : 262144L;
                }
                if ((dirtyFlags & 0x201L) != 0L) {
                    dirtyFlags |= controlsVisible ? 2048L : 1024L;
                }
                dialpadVisibility = dialpadVisible ? View.VISIBLE : View.GONE;
                if (!controlsVisible) {
                    controlsVisibility = View.GONE;
                } else {
                    controlsVisibility = View.VISIBLE;
                }
            } else {
                // Reached when only call changed. These zeros are never applied, because the block
                // that sets dialpad and controls visibility needs the same 0x201 bits.
                dialpadVisibility = 0;
                controlsVisibility = 0;
            }
            boolean dividerVisible;
            if (callActions != null) {
                // A null callActions hides the divider; otherwise callActions decides from the
                // current call, which setCall allows to be null.
                dividerVisible = callActions.isDividerVisible(call);
            } else {
                dividerVisible = false;
            }
            if ((dirtyFlags & 0x301L) != 0L) {
                dirtyFlags |= dividerVisible ? 32768L : 16384L;
            }
            dividerVisibility = dividerVisible ? View.VISIBLE : View.GONE;
        } else {
            dividerVisibility = 0;
            dialpadVisibility = 0;
            controlsVisibility = 0;
        }
        int actionVisibility;
        boolean actionClickable;
        boolean stateInfoVisible;
        // 0x209 adds callState (8) to callActions and a full rebind, because title visibility
        // depends on both.
        if ((dirtyFlags & 0x209L) != 0L) {
            long callStateFlags = dirtyFlags & 0x208L;
            if (callStateFlags != 0L) {
                boolean actionVisible;
                if (callState != null) {
                    actionClickable = callState.isActionClickable();
                    actionVisible = callState.isActionVisible();
                } else {
                    actionClickable = false;
                    actionVisible = false;
                }
                if (callStateFlags != 0L) {
                    dirtyFlags |= actionVisible ? 131072L : 65536L;
                }
                actionVisibility = actionVisible ? View.VISIBLE : View.GONE;
            } else {
                // Reached when only callActions changed. The icon block needs 0x208, so these
                // values are not applied.
                actionVisibility = 0;
                actionClickable = false;
            }
            if (callState != null) {
                stateInfoVisible = callState.isInfoTextVisible();
            } else {
                stateInfoVisible = false;
            }
            if ((dirtyFlags & 0x209L) != 0L) {
                if (stateInfoVisible) {
                    // 0x2000 records that the state already shows info text; 0x1000 records that
                    // callActions must be asked below.
                    dirtyFlags |= 0x2000L;
                } else {
                    dirtyFlags |= 0x1000L;
                }
            }
        } else {
            actionClickable = false;
            stateInfoVisible = false;
            actionVisibility = 0;
        }
        boolean infoVisible;
        // callActions is asked only when the state reported no info text. For example, with
        // callState null and callActions reporting true, titleView is still shown.
        if ((dirtyFlags & 0x1000L) != 0L && callActions != null) {
            infoVisible = callActions.isInfoTextVisible();
        } else {
            infoVisible = false;
        }
        long infoFlags = dirtyFlags & 0x209L;
        int infoVisibility;
        if (infoFlags != 0L) {
            // titleView is visible if either callState or callActions reports info text as
            // visible.
            if (stateInfoVisible) {
                infoVisible = true;
            }
            if (infoFlags != 0L) {
                dirtyFlags |= infoVisible ? 2097152L : 1048576L;
            }
            infoVisibility = infoVisible ? View.VISIBLE : View.GONE;
        } else {
            infoVisibility = 0;
        }
        if ((dirtyFlags & 0x208L) != 0L) {
            // The icon and its parent follow callState.isActionVisible; with callState null, both
            // become GONE and the parent is not clickable.
            this.iconView.setVisibility(actionVisibility);
            ((View) this.iconView.getParent()).setVisibility(actionVisibility); // with its word
            // Attaches the callback to the icon with its word and applies actionClickable as the clickable state.
            ViewBindingAdapter.setOnClick((View) this.iconView.getParent(), this.mCallback, actionClickable);
            // The controls include also receives callState, but only when a 0x208 bit is set.
            this.controlsBinding.setCallState(callState);
        }
        // callActions goes to all five includes, and the controls and dialpad roots get the
        // visibility computed above.
        if ((dirtyFlags & 0x201L) != 0L) {
            this.headerBinding.setViewModel(callActions);
            this.footerBinding.setViewModel(callActions);
            this.controlsBinding.setCallActions(callActions);
            this.controlsBinding.getRoot().setVisibility(controlsVisibility);
            this.dialpadBinding.setCallActions(callActions);
            this.dialpadBinding.getRoot().setVisibility(dialpadVisibility);
            this.statusBinding.setCallActions(callActions);
        }
        // 0x280 covers the audio route menu or a full rebind; only the controls and status
        // includes take it.
        if ((0x280L & dirtyFlags) != 0L) {
            this.controlsBinding.setCallInfo(callInfo);
            this.statusBinding.setCallInfo(callInfo);
        }
        if ((dirtyFlags & 0x209L) != 0L) {
            this.titleView.setVisibility(infoVisibility);
        }
        if ((dirtyFlags & 0x301L) != 0L) {
            this.dividerView.setVisibility(dividerVisibility);
        }
        // Runs each include's pending bindings now, after its variables were set above, so all
        // views update in this same pass.
        ViewDataBinding.executeBindingsOn(this.statusBinding);
        ViewDataBinding.executeBindingsOn(this.headerBinding);
        ViewDataBinding.executeBindingsOn(this.footerBinding);
        ViewDataBinding.executeBindingsOn(this.controlsBinding);
        ViewDataBinding.executeBindingsOn(this.dialpadBinding);
    }

    private boolean onChangeActionbarModel(AudioRouteMenu audioRouteMenu, int fieldId) {
        // Only fieldId 0, a change of the whole object, marks this binding dirty;
        // property-specific notifications return false.
        if (fieldId != 0) return false;
        Object object = this;
        synchronized(object) {
            this.mDirtyFlags |= 128;
            return true;
        }
    }

    private boolean onChangeCall(CallControls callControls, int fieldId) {
        if (fieldId != 0) return false;
        Object object = this;
        synchronized(object) {
            this.mDirtyFlags |= 1;
            return true;
        }
    }

    private boolean onChangeCallInfo(CallControlsViewModel callControlsViewModel, int fieldId) {
        if (fieldId != 0) return false;
        Object object = this;
        synchronized(object) {
            this.mDirtyFlags |= 8;
            return true;
        }
    }

    /**
     * Bits 2, 4, 16, 32 and 64 from the includes are tested by no mask in executeBindings; they
     * keep hasPendingBindings true until the next pass.
     */
    private boolean onChangeCallRow(CallItemBinding callItemBinding, int fieldId) {
        if (fieldId != 0) return false;
        Object object = this;
        synchronized(object) {
            this.mDirtyFlags |= 2;
            return true;
        }
    }

    private boolean onChangeControl(CallControlsBindingBase callControlsBindingBase, int fieldId) {
        if (fieldId != 0) return false;
        Object object = this;
        synchronized(object) {
            this.mDirtyFlags |= 32;
            return true;
        }
    }

    private boolean onChangeDialpad(DialpadBinding2 dialpadBinding2, int fieldId) {
        if (fieldId != 0) return false;
        Object object = this;
        synchronized(object) {
            this.mDirtyFlags |= 4;
            return true;
        }
    }

    private boolean onChangeDialpadInput(CallControlsBaseBinding callControlsBaseBinding, int fieldId) {
        if (fieldId != 0) return false;
        Object object = this;
        synchronized(object) {
            this.mDirtyFlags |= 16;
            return true;
        }
    }

    private boolean onChangeSecondCallRow(CallBaseBinding callBaseBinding, int fieldId) {
        if (fieldId != 0) return false;
        Object object = this;
        synchronized(object) {
            this.mDirtyFlags |= 64;
            return true;
        }
    }

    static {
        // Nine entries, matching the slot count given to mapBindings.
        INCLUDES = new ViewDataBinding.IncludedLayouts(9);
        // The five layouts are included under the root (index 0) and fill slots 4 to 8 in this
        // order; for example, voip_control goes to slot 7.
        VoipCallBinding.INCLUDES.setIncludes(0, new String[]{"voip_actionbar", "voip_call_row", "voip_second_call_row", "voip_control", "voip_dialpad"}, new int[]{4, 5, 6, 7, 8}, new int[]{R.layout.voip_actionbar, R.layout.voip_call_row, R.layout.voip_second_call_row, R.layout.voip_control, R.layout.voip_dialpad});
        // No view is looked up by id; slots 1 to 3 come from the views' binding tags.
        SPARSE_VIEW_IDS = null;
    }

    /**
     * Nothing sets this binding's variables by id; each variable has its own setter.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
