/*
 * Binds the main call control buttons to a Call, a CallControls view model and an AudioRouteMenu.
 * Setters and observable change callbacks set bits in mDirtyFlags and request a rebind: 0x1 for
 * the view model, 0x2 for the route menu, 0x4 for the call and 0x8 for a full pass.
 * executeBindings takes and clears those bits under the instance lock and recomputes visibilities.
 * On a full pass it also attaches the listeners and picks the chevron image. The view model is
 * observed in slot 0, so its whole-object change notifications trigger a new pass.
 */
package app.ui.binding;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.R;

import androidx.databinding.adapters.ImageViewBindingAdapter;
import callback.BindingClickListener;
import androidx.appcompat.content.res.AppCompatResources;
import app.call.ui.UiUtils;
import app.voip.ui.AudioRouteMenu;
import app.voip.ui.CallControls;

/**
 * Привязка разметки с основными кнопками управления звонком.
 */
public class VoipControlsBinding extends CallControlsBaseBinding implements BindingClickListener.ClickHandler {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private final android.widget.LinearLayout actionContainer;
    private final android.view.View.OnClickListener holdListener;
    private final android.view.View.OnClickListener acceptListener;
    private final android.view.View.OnClickListener endListener;
    private final android.view.View.OnClickListener transferListener;
    private long mDirtyFlags = -1L;

    static {
        // Puts the actionframe view, which has an ID but no binding expression, at slot 6 of the
        // seven-slot array that mapBindings builds.
        sViewsWithIds.put(R.id.actionframe, 6);
    }

    public VoipControlsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private VoipControlsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 2 as the local field count, which gives observable slots 0 and 1 for
        // onFieldChange to dispatch on. Slot 0 of the array is the root LinearLayout, which the
        // base constructor does not take, so it is kept in actionContainer.
        super(bindingComponent, root, 2, (android.widget.FrameLayout) bindings[6], (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[1], (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[2], (android.widget.RelativeLayout) bindings[3], (android.widget.TextView) bindings[4], (android.widget.ImageView) bindings[5]);
        this.acceptButton.setTag(null);
        this.transferButton.setTag(null);
        this.statusTextFrame.setTag(null);
        this.statusIconFrame.setTag(null);
        this.dialpadToggle.setTag(null);
        this.actionContainer = (android.widget.LinearLayout) bindings[0];
        this.actionContainer.setTag(null);
        setRootTag(root);
        // Source 1, on acceptButton, answers the call. Source 2, on transferButton, ends it.
        // Source 3, on statusIconFrame, takes the call off hold. Source 4, on dialpadToggle, shows
        // the dialpad. executeBindings pairs the listeners with these views.
        this.holdListener = new BindingClickListener(this, 3);
        this.acceptListener = new BindingClickListener(this, 1);
        this.endListener = new BindingClickListener(this, 4);
        this.transferListener = new BindingClickListener(this, 2);
        invalidateAll();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 8 alone triggers every group below, since each of the masks 0x8, 0x9 and 0xd
            // contains it.
            mDirtyFlags = 8L;
        }
        requestRebind();
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 holds the CallControls registered by setCallActions and slot 1 the
        // AudioRouteMenu. Changes from any other slot are ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeCallState((CallControls) object, fieldId);
            case 1 :
                return onChangeDetails((AudioRouteMenu) object, fieldId);
        }
        return false;
    }
    private boolean onChangeCallState(CallControls CallState, int fieldId) {
        // Field ID 0 is the one data binding uses for a change to the whole object. Returning true
        // asks the framework to rebind, and any other field ID is ignored.
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDetails(AudioRouteMenu Details, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    @Override
    public final void handleClick(int sourceId, View callbackArg_0) {
        // Each case copies the fields into locals before using them, so a setter running in
        // between cannot remove the view model after the check. With no view model the click does
        // nothing, and the call is passed on even when it is null.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // presenter
                CallControls presenter = callViewModel;
                // presenter != null
                boolean presenterJavaLangObjectNull = false;
                // call
                com.evrizo.engine.sdk.Call call = this.call;

                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {

                    presenter.answerCall(call);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // presenter != null
                boolean presenterJavaLangObjectNull = false;
                // presenter
                CallControls presenter = callViewModel;
                // call
                com.evrizo.engine.sdk.Call call = this.call;

                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {

                    presenter.endCall(getRoot().getContext(), call);
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // presenter
                CallControls presenter = callViewModel;
                // presenter != null
                boolean presenterJavaLangObjectNull = false;

                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {

                    presenter.setHold(false);
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // presenter != null
                boolean presenterJavaLangObjectNull = false;
                // presenter
                CallControls presenter = callViewModel;

                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {

                    presenter.setDialpadVisible(true);
                }
                break;
            }
        }
    }
    @Override
    public void setCall(Call call) {
        this.call = call;
        synchronized (this) {
            // Bit 0x4 makes the next pass recompute the current-call check and the visibility of
            // the accept button's parent. It does not recompute the hold label, whose mask 0x9
            // lacks this bit.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setCallInfo(AudioRouteMenu details) {
        // Stores the menu only, with no registration, no flag and no rebind, so calling this alone
        // refreshes no view.
        this.details = details;
    }
    @Override
    public void setCallActions(CallControls CallViewModel) {
        // Registering before assigning lets the framework stop observing the previous view model
        // and start observing the new one in slot 0.
        updateRegistration(0, CallViewModel);
        this.callViewModel = CallViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The snapshot and the clear happen in one locked block, so bits that a setter sets during
        // the pass survive and cause another pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // callViewModel
        CallControls callViewModel = this.callViewModel;
        // call
        com.evrizo.engine.sdk.Call call = this.call;
        // callViewModel.getHold() ? View.VISIBLE : View.GONE
        int androidHoldLabelVisibility = 0;
        // callViewModel == null ? false : callViewModel.isCurrentCall(call) ? View.VISIBLE : View.INVISIBLE
        int callViewModelNullFalseCallViewModelIsCurrentCallCallViewVISIBLEViewINVISIBLE = 0;

        // Example: after setCall alone the flags are 0x4. This check, the hold block and the
        // listener block are all skipped, while the current-call check and the 0xd writes run.
        if ((dirtyFlags & 0x8L) != 0) {
            // dark background colour selects the light chevron
            if (UiUtils.isDarkColor(getColorFromResource(dialpadToggle, R.color.voip_background))) {
                    dirtyFlags |= 0x80L;
            }
            else {
                    dirtyFlags |= 0x40L;
            }
        }

        if ((dirtyFlags & 0xdL) != 0) {

            if ((dirtyFlags & 0x9L) != 0) {
                // callViewModel.getHold()
                boolean callViewModelHold = false;

                // A null view model counts as not on hold, which hides statusTextFrame.
                if(callViewModel != null) {
                    // read callViewModel.getHold()
                    callViewModelHold = callViewModel.getHold();
                }
                if((dirtyFlags & 0x9L) != 0) {
                    if(callViewModelHold) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }

                // read callViewModel.getHold() ? View.VISIBLE : View.GONE
                androidHoldLabelVisibility = ((callViewModelHold) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }

            // read callViewModel == null ? false : callViewModel.isCurrentCall(call)
            boolean callViewModelNullFalseCallViewModelIsCurrentCallCall = ((callViewModel == null) ? false : callViewModel.isCurrentCall(call));
            // A null view model, or a call that is not the current one, gives INVISIBLE, so
            // dialpadToggle keeps its space instead of collapsing.
            if((dirtyFlags & 0xdL) != 0) {
                if(callViewModelNullFalseCallViewModelIsCurrentCallCall) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }

            // read callViewModel == null ? false : callViewModel.isCurrentCall(call) ? View.VISIBLE : View.INVISIBLE
            callViewModelNullFalseCallViewModelIsCurrentCallCallViewVISIBLEViewINVISIBLE = ((callViewModelNullFalseCallViewModelIsCurrentCallCall) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
        }

        // Listeners and the chevron are set only on full passes. handleClick reads the view model
        // and the call at click time, so later setter calls need no reattachment.
        if ((dirtyFlags & 0x8L) != 0) {
            this.acceptButton.setOnClickListener(this.acceptListener);
            this.transferButton.setOnClickListener(this.transferListener);
            this.statusIconFrame.setOnClickListener(this.holdListener);
            this.dialpadToggle.setOnClickListener(this.endListener);
            ImageView toggleView = this.dialpadToggle;
            Context context;
            int chevronDrawable;
            if (UiUtils.isDarkColor(getColorFromResource(toggleView, R.color.voip_background))) {
                context = this.dialpadToggle.getContext();
                chevronDrawable = R.drawable.ic_voip_chevron_up_w;
            } else {
                context = this.dialpadToggle.getContext();
                chevronDrawable = R.drawable.ic_voip_chevron_up_b;
            }
            ImageViewBindingAdapter.setImageDrawable(toggleView, AppCompatResources.getDrawable(context, chevronDrawable));
        }

        if ((dirtyFlags & 0x9L) != 0) {
            this.statusTextFrame.setVisibility(androidHoldLabelVisibility);
        }

        // Runs on view model, call and full passes. The controller's pre-connect state is read
        // only during these passes, so a change in that state alone does not update the accept
        // button's parent.
        if ((dirtyFlags & 0xdL) != 0) {
            this.dialpadToggle.setVisibility(callViewModelNullFalseCallViewModelIsCurrentCallCallViewVISIBLEViewINVISIBLE);
            // The answer button, with its word, shows only while an incoming call waits to be answered.
            ((View) this.acceptButton.getParent()).setVisibility(call != null && call.isIncoming()
                    && com.evrizo.mobile.android.VoipCallsController.getInstance().isPreConnectState(call) ? View.VISIBLE : View.GONE);
        }
    }
}
