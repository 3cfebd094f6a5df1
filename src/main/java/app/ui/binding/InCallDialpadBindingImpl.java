/*
 * Binds the in-call DTMF keypad. Each of the twelve key layouts gets a click listener with its own
 * source id, and handleClick maps that id to a character and passes it, with the current call, to
 * the CallControls variable's sendDtmf. The first full pass also tints eleven separator lines
 * depending on whether the voip background color is dark. The dirty mask uses 0x1 for the controls
 * object, 0x2 for the call and 0x4 for a full rebind. Only 0x4 updates views, because call and
 * controls are read again on each press. The controls object is observed, so its own change
 * notifications also mark the binding dirty.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import adapters.ColorDrawableResolver;
import adapters.TintedImageBinding;
import callback.BindingClickListener;
import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.R;
import app.call.ui.UiUtils;
import app.voip.ui.CallControls;

public class InCallDialpadBindingImpl extends DialpadBinding2 implements BindingClickListener.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The DTMF input text view has an id but no expression, so it takes fixed slot 24, the
        // last of the 25 slots mapBindings fills.
        sViewsWithIds.put(R.id.incall_dtmf_input, 24);
    }
    /**
     * Every bit is set until the constructor's invalidateAll narrows the mask to 0x4.
     */
    private long mDirtyFlags = -1L;
    // views
    private final android.widget.LinearLayout rootLayout;
    /**
     * The separators are not passed to the superclass, so this class keeps them in order to tint
     * them during binding.
     */
    private final android.view.View separator1;
    private final android.view.View separator10;
    private final android.view.View separator11;
    private final android.view.View separator2;
    private final android.view.View separator3;
    private final android.view.View separator4;
    private final android.view.View separator5;
    private final android.view.View separator6;
    private final android.view.View separator7;
    private final android.view.View separator8;
    private final android.view.View separator9;
    // listeners
    private final android.view.View.OnClickListener key0Listener;
    private final android.view.View.OnClickListener key6Listener;
    private final android.view.View.OnClickListener key2Listener;
    private final android.view.View.OnClickListener keyHashListener;
    private final android.view.View.OnClickListener key9Listener;
    private final android.view.View.OnClickListener key5Listener;
    private final android.view.View.OnClickListener key1Listener;
    private final android.view.View.OnClickListener key8Listener;
    private final android.view.View.OnClickListener key4Listener;
    private final android.view.View.OnClickListener keyStarListener;
    private final android.view.View.OnClickListener key7Listener;
    private final android.view.View.OnClickListener key3Listener;

    public InCallDialpadBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills 25 slots: the root in 0, key layouts in the odd slots 1 to 23,
        // separators in the even slots 2 to 22, and the input view in 24.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    private InCallDialpadBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 1 reserves one observed slot, which setCallActions fills
        // through updateRegistration(0, ...). The twelve key layouts and the slot 24 text view go
        // to the superclass in its parameter order.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[21]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.LinearLayout) bindings[23]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.TextView) bindings[24]
            );
        // Clearing the tags removes the markers mapBindings used to locate each view.
        this.key0Button.setTag(null);
        this.key1Button.setTag(null);
        this.key2Button.setTag(null);
        this.key3Button.setTag(null);
        this.key4Button.setTag(null);
        this.key5Button.setTag(null);
        this.key6Button.setTag(null);
        this.key7Button.setTag(null);
        this.key8Button.setTag(null);
        this.key9Button.setTag(null);
        this.keyHashButton.setTag(null);
        this.keyStarButton.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.separator1 = (android.view.View) bindings[10];
        this.separator1.setTag(null);
        this.separator10 = (android.view.View) bindings[12];
        this.separator10.setTag(null);
        this.separator11 = (android.view.View) bindings[14];
        this.separator11.setTag(null);
        this.separator2 = (android.view.View) bindings[16];
        this.separator2.setTag(null);
        this.separator3 = (android.view.View) bindings[18];
        this.separator3.setTag(null);
        this.separator4 = (android.view.View) bindings[2];
        this.separator4.setTag(null);
        this.separator5 = (android.view.View) bindings[20];
        this.separator5.setTag(null);
        this.separator6 = (android.view.View) bindings[22];
        this.separator6.setTag(null);
        this.separator7 = (android.view.View) bindings[4];
        this.separator7.setTag(null);
        this.separator8 = (android.view.View) bindings[6];
        this.separator8.setTag(null);
        this.separator9 = (android.view.View) bindings[8];
        this.separator9.setTag(null);
        // Tags the root with this binding so it can be looked up from the view later.
        setRootTag(root);
        // listeners
        this.key0Listener = new BindingClickListener(this, 11);
        this.key6Listener = new BindingClickListener(this, 6);
        this.key2Listener = new BindingClickListener(this, 2);
        this.keyHashListener = new BindingClickListener(this, 12);
        this.key9Listener = new BindingClickListener(this, 9);
        this.key5Listener = new BindingClickListener(this, 5);
        this.key1Listener = new BindingClickListener(this, 1);
        this.key8Listener = new BindingClickListener(this, 8);
        this.key4Listener = new BindingClickListener(this, 4);
        this.keyStarListener = new BindingClickListener(this, 10);
        this.key7Listener = new BindingClickListener(this, 7);
        this.key3Listener = new BindingClickListener(this, 3);
        // Queues the first full pass, which attaches the listeners and tints the separators.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x4 over any pending bits; that is enough because executeBindings acts
                // only on 0x4.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true while any bit is set, including 0x1 or 0x2 alone, even though those bits
            // change no view.
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void setCallActions(CallControls callActions) {
        // updateRegistration stops observing the previous controls object and starts observing the
        // new one in slot 0, so later property changes on it arrive in onFieldChange.
        updateRegistration(0, callActions);
        this.callActions = callActions;
        synchronized(this) {
            // Bit 0x1 changes no view here; the new controls object is used from the next key
            // press on.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }
    @Override
    public void setCall(Call call) {
        // The call is not registered for observation; it is a plain value read in handleClick at
        // the moment a key is pressed.
        this.call = call;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Notifies observers of property id 1, then schedules a pass that, without 0x4, touches no
        // view.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0, the registered CallControls, is the only observed slot; any other id
        // reports no change.
        switch (localFieldId) {
            case 0 :
                return onCallChanged((CallControls) object, fieldId);
        }
        return false;
    }
    /**
     * Handles notifications from the observed CallControls: field id 0 sets bit 0x1 and returns
     * true so a rebind is requested, and any other property id returns false.
     */
    private boolean onCallChanged(CallControls Call, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
                    return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // The mask is copied and cleared under the lock, so bits set by a setter during the
            // pass schedule another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        // Nonzero only on the constructor's pass or after invalidateAll. After setCall alone the
        // mask is 0x2, and 0x2 & 0x4 is 0, so no listener or tint is touched.
        long initialBinding = dirtyFlags & 0x4L;
        // each separator records whether the call background behind it is dark
        if (initialBinding != 0L) {
            if (initialBinding != 0L) {
                // For example, separator7 ORs in 64 when voip_background counts as dark and 32
                // otherwise. Each of the eleven separators uses its own pair of bits, from 8/16
                // for separator1 up to 8388608/16777216 for separator10, so the pairs never
                // overlap.
                dirtyFlags |= UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.separator7, R.color.voip_background)) ? 64L : 32L;
            }
            if ((dirtyFlags & 0x4L) != 0L) {
                // Separator3 records its result in the 65536/32768 pair.
                dirtyFlags |= UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.separator3, R.color.voip_background)) ? 65536L
                        : 32768L;
            }
            if ((dirtyFlags & 0x4L) != 0L) {
                dirtyFlags |= UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.separator1, R.color.voip_background)) ? 16L : 8L;
            }
            if ((dirtyFlags & 0x4L) != 0L) {
                dirtyFlags |= UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.separator8, R.color.voip_background)) ? 262144L
                        : 131072L;
            }
            if ((dirtyFlags & 0x4L) != 0L) {
                dirtyFlags |= UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.separator10, R.color.voip_background)) ? 16777216L
                        : 8388608L;
            }
            if ((dirtyFlags & 0x4L) != 0L) {
                dirtyFlags |= UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.separator11, R.color.voip_background)) ? 4194304L
                        : 2097152L;
            }
            if ((dirtyFlags & 0x4L) != 0L) {
                dirtyFlags |= UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.separator9, R.color.voip_background)) ? 1048576L
                        : 524288L;
            }
            if ((dirtyFlags & 0x4L) != 0L) {
                // Separator5 uses 16384/8192 and separator6, next, uses 4096/2048.
                dirtyFlags |= UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.separator5, R.color.voip_background)) ? 16384L : 8192L;
            }
            if ((dirtyFlags & 0x4L) != 0L) {
                dirtyFlags |= UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.separator6, R.color.voip_background)) ? 4096L : 2048L;
            }
            if ((dirtyFlags & 0x4L) != 0L) {
                dirtyFlags |= UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.separator2, R.color.voip_background)) ? 1024L : 512L;
            }
            if ((dirtyFlags & 0x4L) != 0L) {
                dirtyFlags |= UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.separator4, R.color.voip_background)) ? 256L : 128L;
            }
        }
        // The same 0x4 test gates listeners and tints; the listener objects are final, so
        // attaching them once per full pass is enough.
        if ((dirtyFlags & 0x4L) != 0) {
            this.key0Button.setOnClickListener(this.key0Listener);
            this.key1Button.setOnClickListener(this.key1Listener);
            this.key2Button.setOnClickListener(this.key2Listener);
            this.key3Button.setOnClickListener(this.key3Listener);
            this.key4Button.setOnClickListener(this.key4Listener);
            this.key5Button.setOnClickListener(this.key5Listener);
            this.key6Button.setOnClickListener(this.key6Listener);
            this.key7Button.setOnClickListener(this.key7Listener);
            this.key8Button.setOnClickListener(this.key8Listener);
            this.key9Button.setOnClickListener(this.key9Listener);
            this.keyHashButton.setOnClickListener(this.keyHashListener);
            this.keyStarButton.setOnClickListener(this.keyStarListener);
            // a light line on a dark call background, a dark line otherwise
            TintedImageBinding.setTint(this.separator1, ColorDrawableResolver.resolve(UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.separator1, R.color.voip_background))
            ? ViewDataBinding.getColorFromResource(this.separator1, R.color.line_separator_w)
            : ViewDataBinding.getColorFromResource(this.separator1, R.color.line_separator_b)));
            // The same rule applies to each separator, with the background and both line colors
            // looked up through that separator's own view before the chosen color is applied as
            // its tint.
            TintedImageBinding.setTint(this.separator10, ColorDrawableResolver.resolve(UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.separator10, R.color.voip_background))
            ? ViewDataBinding.getColorFromResource(this.separator10, R.color.line_separator_w)
            : ViewDataBinding.getColorFromResource(this.separator10, R.color.line_separator_b)));
            TintedImageBinding.setTint(this.separator11, ColorDrawableResolver.resolve(UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.separator11, R.color.voip_background))
            ? ViewDataBinding.getColorFromResource(this.separator11, R.color.line_separator_w)
            : ViewDataBinding.getColorFromResource(this.separator11, R.color.line_separator_b)));
            TintedImageBinding.setTint(this.separator2, ColorDrawableResolver.resolve(UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.separator2, R.color.voip_background))
            ? ViewDataBinding.getColorFromResource(this.separator2, R.color.line_separator_w)
            : ViewDataBinding.getColorFromResource(this.separator2, R.color.line_separator_b)));
            TintedImageBinding.setTint(this.separator3, ColorDrawableResolver.resolve(UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.separator3, R.color.voip_background))
            ? ViewDataBinding.getColorFromResource(this.separator3, R.color.line_separator_w)
            : ViewDataBinding.getColorFromResource(this.separator3, R.color.line_separator_b)));
            TintedImageBinding.setTint(this.separator4, ColorDrawableResolver.resolve(UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.separator4, R.color.voip_background))
            ? ViewDataBinding.getColorFromResource(this.separator4, R.color.line_separator_w)
            : ViewDataBinding.getColorFromResource(this.separator4, R.color.line_separator_b)));
            TintedImageBinding.setTint(this.separator5, ColorDrawableResolver.resolve(UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.separator5, R.color.voip_background))
            ? ViewDataBinding.getColorFromResource(this.separator5, R.color.line_separator_w)
            : ViewDataBinding.getColorFromResource(this.separator5, R.color.line_separator_b)));
            TintedImageBinding.setTint(this.separator6, ColorDrawableResolver.resolve(UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.separator6, R.color.voip_background))
            ? ViewDataBinding.getColorFromResource(this.separator6, R.color.line_separator_w)
            : ViewDataBinding.getColorFromResource(this.separator6, R.color.line_separator_b)));
            TintedImageBinding.setTint(this.separator7, ColorDrawableResolver.resolve(UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.separator7, R.color.voip_background))
            ? ViewDataBinding.getColorFromResource(this.separator7, R.color.line_separator_w)
            : ViewDataBinding.getColorFromResource(this.separator7, R.color.line_separator_b)));
            TintedImageBinding.setTint(this.separator8, ColorDrawableResolver.resolve(UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.separator8, R.color.voip_background))
            ? ViewDataBinding.getColorFromResource(this.separator8, R.color.line_separator_w)
            : ViewDataBinding.getColorFromResource(this.separator8, R.color.line_separator_b)));
            // Separator9 is the last of the eleven; it is tinted on the same full pass as the
            // listeners.
            TintedImageBinding.setTint(this.separator9, ColorDrawableResolver.resolve(UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.separator9, R.color.voip_background))
            ? ViewDataBinding.getColorFromResource(this.separator9, R.color.line_separator_w)
            : ViewDataBinding.getColorFromResource(this.separator9, R.color.line_separator_b)));
        }
    }
    // callbacks
    @Override
    public final void handleClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the id each BindingClickListener was built with; the clicked view argument
        // is not used.
        switch(sourceId)
        {
            case 1: {
                // callActions.sendDtmf(call, '1')
                Call call = this.call;
                // Both fields are read at press time, so the latest setCall and setCallActions
                // values apply without a rebind. With no controls object the press is dropped; the
                // call is passed through even when null.
                CallControls callActions = this.callActions;
                boolean callActionsNonNull = callActions != null;
                if (callActionsNonNull) {
                    callActions.sendDtmf(call, '1');
                }
                break;
            }
            case 2: {
                // callActions.sendDtmf(call, '2')
                Call call = this.call;
                CallControls callActions = this.callActions;
                boolean callActionsNonNull = callActions != null;
                if (callActionsNonNull) {
                    callActions.sendDtmf(call, '2');
                }
                break;
            }
            case 3: {
                // callActions.sendDtmf(call, '3')
                Call call = this.call;
                CallControls callActions = this.callActions;
                boolean callActionsNonNull = callActions != null;
                if (callActionsNonNull) {
                    callActions.sendDtmf(call, '3');
                }
                break;
            }
            // Keys 2 to 9 follow the same pattern as key 1, with an id equal to their digit.
            case 4: {
                // callActions.sendDtmf(call, '4')
                Call call = this.call;
                CallControls callActions = this.callActions;
                boolean callActionsNonNull = callActions != null;
                if (callActionsNonNull) {
                    callActions.sendDtmf(call, '4');
                }
                break;
            }
            case 5: {
                // callActions.sendDtmf(call, '5')
                Call call = this.call;
                CallControls callActions = this.callActions;
                boolean callActionsNonNull = callActions != null;
                if (callActionsNonNull) {
                    callActions.sendDtmf(call, '5');
                }
                break;
            }
            case 6: {
                // callActions.sendDtmf(call, '6')
                Call call = this.call;
                CallControls callActions = this.callActions;
                boolean callActionsNonNull = callActions != null;
                if (callActionsNonNull) {
                    callActions.sendDtmf(call, '6');
                }
                break;
            }
            case 7: {
                // callActions.sendDtmf(call, '7')
                Call call = this.call;
                CallControls callActions = this.callActions;
                boolean callActionsNonNull = callActions != null;
                if (callActionsNonNull) {
                    callActions.sendDtmf(call, '7');
                }
                break;
            }
            case 8: {
                // callActions.sendDtmf(call, '8')
                Call call = this.call;
                CallControls callActions = this.callActions;
                boolean callActionsNonNull = callActions != null;
                if (callActionsNonNull) {
                    callActions.sendDtmf(call, '8');
                }
                break;
            }
            case 9: {
                // callActions.sendDtmf(call, '9')
                Call call = this.call;
                CallControls callActions = this.callActions;
                boolean callActionsNonNull = callActions != null;
                if (callActionsNonNull) {
                    callActions.sendDtmf(call, '9');
                }
                break;
            }
            // Id 10 comes from keyStarListener and sends '*'.
            case 10: {
                // callActions.sendDtmf(call, '*')
                Call call = this.call;
                CallControls callActions = this.callActions;
                boolean callActionsNonNull = callActions != null;
                if (callActionsNonNull) {
                    callActions.sendDtmf(call, '*');
                }
                break;
            }
            // Id 11 sends '0'; zero is the only digit whose id differs from its value.
            case 11: {
                // callActions.sendDtmf(call, '0')
                Call call = this.call;
                CallControls callActions = this.callActions;
                boolean callActionsNonNull = callActions != null;
                if (callActionsNonNull) {
                    callActions.sendDtmf(call, '0');
                }
                break;
            }
            // Id 12 comes from keyHashListener and sends '#'.
            case 12: {
                // callActions.sendDtmf(call, '#')
                Call call = this.call;
                CallControls callActions = this.callActions;
                boolean callActionsNonNull = callActions != null;
                if (callActionsNonNull) {
                    callActions.sendDtmf(call, '#');
                }
                break;
            }
            // None of the twelve ids set in the constructor reach this branch; any other id does
            // nothing.
            default:
                break;
        }
    }
}
