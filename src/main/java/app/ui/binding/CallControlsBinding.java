/*
 * Binds the in-call control grid to a CallControlsViewModel, a CallControls helper, an
 * AudioRouteMenu and the current Call, and sends taps on its nine control layouts back to them.
 * Setters and change notifications from the three observed objects set bits in mDirtyFlags and
 * request a rebind. executeBindings then takes and clears those bits under the lock and refreshes
 * only the view groups whose mask they touch. Each click listener carries a numeric id, and
 * handleClick switches on that id to pick the action. Themed icons and click listeners are applied
 * only on a full rebind.
 */
package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.R;

import adapters.ImageBindingAdapter;
import adapters.TintedImageBinding;
import app.call.ui.UiUtils;
import app.voip.ui.AudioRouteMenu;
import app.voip.ui.CallControls;
import app.voip.ui.CallControlsViewModel;
import callback.BindingClickListener;
import androidx.appcompat.content.res.AppCompatResources;

public class CallControlsBinding extends CallControlsBindingBase implements BindingClickListener.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views found by resource id rather than by binding tag: speaker_text lands in slot 19 of the
     * 20-slot array that mapBindings fills.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.speaker_text, 19);
    }

    /**
     * Pending-work bits are 0x1 view model, 0x2 controls, 0x4 audio route menu, 0x8 call and 0x10
     * full rebind. The field starts at -1 (all bits set), but the constructor's invalidateAll
     * replaces that with 0x10. It is only read or written while holding this object's lock.
     */
    private long mDirtyFlags = -1L;

    private final ConstraintLayout mRootLayout;

    private final ImageView mMergeButton;

    private final ImageView mHoldButton;

    private final ImageView mSwapButton;

    private final ImageView mTransferButton;

    private final ImageView mKeypadButton;

    private final ImageView mAddButton;

    private final View.OnClickListener mHoldListener;
    private final View.OnClickListener mMuteListener;
    private final View.OnClickListener mDialpadListener;
    private final View.OnClickListener mRecordListener;
    private final View.OnClickListener mSpeakerListener;
    private final View.OnClickListener mTransferListener;
    private final View.OnClickListener mSwapListener;
    private final View.OnClickListener mHangupListener;
    private final View.OnClickListener mAddCallListener;

    public CallControlsBinding(
            DataBindingComponent bindingComponent,
            View root
    ) {
        // mapBindings walks the root and fills a 20-slot view array by tag and by sViewsWithIds.
        // The private constructor then casts each slot to a fixed view type, so the layout must
        // keep these indices.
        this(bindingComponent, root, ViewDataBinding
                .mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }

    private CallControlsBinding(
            DataBindingComponent bindingComponent,
            View root,
            Object[] bindings
    ) {
        // The 3 is the number of observed local fields: slot 0 is the view model, slot 1 the
        // controls and slot 2 the audio route menu, matching updateRegistration and onFieldChange.
        super(
                bindingComponent,
                root,
                3,
                (LinearLayout) bindings[7],
                (LinearLayout) bindings[17],
                (LinearLayout) bindings[11],
                (ImageView) bindings[18],
                (LinearLayout) bindings[3],
                (LinearLayout) bindings[9],
                (LinearLayout) bindings[1],
                (ImageView) bindings[2],
                (LinearLayout) bindings[5],
                (ImageView) bindings[6],
                (TextView) bindings[19],
                (LinearLayout) bindings[13],
                (LinearLayout) bindings[15]
        );
        // Clears the tags that mapBindings used to locate each view. setRootTag then links the
        // root view to this binding.
        this.mSwapLayout.setTag(null);
        this.mHangupLayout.setTag(null);
        this.mHoldLayout.setTag(null);
        this.mRecordButton.setTag(null);
        this.mSpeakerLayout.setTag(null);
        this.mRootLayout = (ConstraintLayout) bindings[0];
        this.mRootLayout.setTag(null);
        this.mMergeButton = (ImageView) bindings[10];
        this.mMergeButton.setTag(null);
        this.mHoldButton = (ImageView) bindings[12];
        this.mHoldButton.setTag(null);
        this.mSwapButton = (ImageView) bindings[14];
        this.mSwapButton.setTag(null);
        this.mTransferButton = (ImageView) bindings[16];
        this.mTransferButton.setTag(null);
        this.mKeypadButton = (ImageView) bindings[4];
        this.mKeypadButton.setTag(null);
        this.mAddButton = (ImageView) bindings[8];
        this.mAddButton.setTag(null);
        this.mAddCallLayout.setTag(null);
        this.mMuteLayout.setTag(null);
        this.mMuteButton.setTag(null);
        this.mRecordLayout.setTag(null);
        this.mAudioRouteButton.setTag(null);
        this.mDialpadLayout.setTag(null);
        this.mTransferLayout.setTag(null);
        setRootTag(root);
        // listeners
        mHoldListener = new BindingClickListener(this, 6);
        // Each listener passes its id to handleClick: 1 mute, 2 speaker, 3 record, 4 swap, 5 add
        // call, 6 hold, 7 dialpad, 8 transfer and 9 hangup. These ids must stay in step with the
        // cases there.
        mMuteListener = new BindingClickListener(this, 1);
        mDialpadListener = new BindingClickListener(this, 7);
        mRecordListener = new BindingClickListener(this, 3);
        mSpeakerListener = new BindingClickListener(this, 2);
        mTransferListener = new BindingClickListener(this, 8);
        mSwapListener = new BindingClickListener(this, 4);
        mHangupListener = new BindingClickListener(this, 9);
        mAddCallListener = new BindingClickListener(this, 5);
        // Sets the full-rebind bit so that the first pass resolves icons and attaches listeners.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including the full-rebind bit, counts as pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning rather than ORing is enough, because every update mask in executeBindings
            // (0x11, 0x1a, 0x18, 0x14, 0x10) includes bit 0x10.
            mDirtyFlags = 16L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration. The return value tells the
        // framework whether a rebind is needed, and an unknown slot returns false.
        switch (localFieldId) {
            case 0:
                return onStateChanged((CallControlsViewModel) object, fieldId);
            case 1:
                return onControlsChanged((CallControls) object, fieldId);
            case 2:
                return onRecordingChanged((AudioRouteMenu) object, fieldId);
        }
        return false;
    }

    private boolean onStateChanged(CallControlsViewModel state, int fieldId) {
        // Only field id 0 marks the view model dirty; any other property id returns false and
        // causes no rebind.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    private boolean onControlsChanged(CallControls controls, int fieldId) {
        // Same rule as for the view model: only field id 0 sets bit 0x2.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }

    private boolean onRecordingChanged(AudioRouteMenu recording, int fieldId) {
        // Only field id 0 sets bit 0x4, which refreshes just the audio route icon.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 4L;
            }
            return true;
        }
        return false;
    }


    @Override
    public final void handleClick(int id, View view) {
        switch (id) {
            case 1: {
                // The bound objects are copied to locals so each null check and the call after it
                // see the same reference even if a setter runs meanwhile.
                final CallControls controls = mControls;
                final Call call = mCall;

                // A call is required. Mute state is read from the Call and changed through
                // controls, so nothing happens when controls is null.
                if (call != null) {
                    if (call.isMuted()) {
                        if (controls != null) {
                            controls.unmuteCall(call);
                        }
                    } else {
                        if (controls != null) {
                            controls.muteCall(call);
                        }
                    }
                }
                break;
            }
            case 2: {
                final CallControls controls = mControls;

                if (controls != null) {
                    // Passes true on every tap; no current speaker state is read here.
                    controls.setSpeakerOn(true);
                }
                break;
            }
            case 3: {
                final AudioRouteMenu recording = mRecording;

                if (recording != null) {
                    // The record listener opens the audio route menu, anchored on
                    // mAudioRouteButton and using the root view's context.
                    recording.onAudioClick(getRoot().getContext(), mAudioRouteButton);
                }
                break;
            }
            case 4: {
                final CallControls controls = mControls;

                if (controls != null) {
                    // The swap listener passes true to setHold.
                    controls.setHold(true);
                }
                break;
            }
            case 5: {
                final CallControls controls = mControls;
                final Call call = mCall;

                if (controls != null) {
                    // Only controls is checked, so mergeCalls can receive a null call.
                    controls.mergeCalls(call);
                }
                break;
            }
            case 6: {
                final CallControls controls = mControls;
                final CallControlsViewModel state = mState;
                final Call call = mCall;

                // Without a view model nothing happens. If the view model reports being in a call,
                // it resumes the active call. Otherwise controls.isOnHold(call) chooses between
                // resume and hold, and either one needs a non-null call.
                if (state != null) {
                    if (state.isInCall()) {
                        state.resumeActiveCall();
                    } else if (controls != null) {
                        if (controls.isOnHold(call)) {
                            if (call != null) {
                                call.resume();
                            }
                        } else {
                            if (call != null) {
                                call.hold();
                            }
                        }
                    }
                }
                break;
            }
            case 7: {
                final CallControlsViewModel state = mState;

                if (state != null) {
                    // The dialpad listener resumes the held call through the view model.
                    state.resumeHeldCall();
                }
                break;
            }
            case 8: {
                final CallControls controls = mControls;

                if (controls != null) {
                    // The transfer listener opens contact search using the root view's context.
                    controls.openContactSearch(getRoot().getContext());
                }
                break;
            }
            case 9: {
                final CallControls controls = mControls;
                final Call call = mCall;

                if (controls != null) {
                    // The hangup listener passes the call, possibly null, to toggleRecording.
                    controls.toggleRecording(call);
                }
                break;
            }

        }
    }

    @Override
    public void setCall(Call call) {
        // The Call is stored without updateRegistration, so only this setter reports a new call.
        // Bit 0x8 makes the controls-derived states and the mute button recompute, since all of
        // them take the call as input.
        this.mCall = call;
        synchronized (this) {
            mDirtyFlags |= 8L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setCallInfo(AudioRouteMenu recording) {
        // updateRegistration moves the slot 2 observer to the new menu, so its later changes
        // arrive through onFieldChange. Bit 0x4 refreshes only the audio route icon.
        updateRegistration(2, recording);
        this.mRecording = recording;
        synchronized (this) {
            mDirtyFlags |= 4L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public void setCallActions(CallControls controls) {
        // Slot 1. Bit 0x2 recomputes every controls-derived visibility and enabled state, but not
        // the mute button, whose mask is 0x18.
        updateRegistration(1, controls);
        this.mControls = controls;
        synchronized (this) {
            mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    public void setCallState(CallControlsViewModel state) {
        // Slot 0. Bit 0x1 refreshes only hold and dialpad visibility and the dialpad's enabled
        // state.
        updateRegistration(0, state);
        this.mState = state;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The pending bits are taken and cleared under the lock. A setter that runs during the
            // rest of this pass sets fresh bits and schedules another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        // Each field is read once, so every group below works from one snapshot.
        final CallControlsViewModel state = mState;
        final CallControls controls = mControls;
        final Call call = mCall;
        final AudioRouteMenu recording = mRecording;

        // bit 0x10 marks a full rebind, where the themed icons are resolved
        long themeFlags = dirtyFlags & 0x10L;
        if (themeFlags != 0L) {
            if (themeFlags != 0L) {
                // For each button, the background colour decides a dark or light bit, which is
                // ORed into the local copy only. These bits never reach mDirtyFlags, and the icon
                // block further down tests the colour again on its own.
                dirtyFlags |= UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(mKeypadButton, R.color.voip_background)) ? 0x40000L : 0x20000L;
            }
            if ((dirtyFlags & 0x10L) != 0L) {
                dirtyFlags |= UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(mMuteButton, R.color.voip_background)) ? 0x40L : 0x20L;
            }
            if ((dirtyFlags & 0x10L) != 0L) {
                dirtyFlags |= UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(mMergeButton, R.color.voip_background)) ? 0x400000000L : 0x200000000L;
            }
            if ((dirtyFlags & 0x10L) != 0L) {
                dirtyFlags |= UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(mRecordButton, R.color.voip_background)) ? 0x1000L : 0x800L;
            }
            if ((dirtyFlags & 0x10L) != 0L) {
                dirtyFlags |= UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(mHoldButton, R.color.voip_background)) ? 0x4000L : 0x2000L;
            }
            if ((dirtyFlags & 0x10L) != 0L) {
                dirtyFlags |= UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(mSwapButton, R.color.voip_background)) ? 0x100L : 0x80L;
            }
            if ((dirtyFlags & 0x10L) != 0L) {
                dirtyFlags |= UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(mAddButton, R.color.voip_background)) ? 0x400L : 0x200L;
            }
            if ((dirtyFlags & 0x10L) != 0L) {
                dirtyFlags |= UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(mTransferButton, R.color.voip_background)) ? 0x100000L : 0x80000L;
            }
        }

        // Mask 0x11 means the view model changed or a full rebind. Example: with
        // hasConnectedOrResumingCall true, the hold layout becomes GONE and the dialpad VISIBLE. A
        // null view model reads both checks as false, so hold shows and the dialpad is hidden and
        // disabled.
        long stateFlags = dirtyFlags & 0x11L;
        boolean callMute = false;
        int holdLayoutVisibility;
        int dialpadLayoutVisibility;
        boolean hasConnectedCall;
        if (stateFlags != 0L) {
            boolean hasConnectedOrResumingCall;
            if (state != null) {
                hasConnectedCall = state.hasConnectedCall();
                hasConnectedOrResumingCall = state.hasConnectedOrResumingCall();
            } else {
                hasConnectedOrResumingCall = false;
                hasConnectedCall = false;
            }
            if (stateFlags != 0L) {
                if (hasConnectedOrResumingCall) {
                    dirtyFlags |= 0x400000L;
                    dirtyFlags |= 0x4000000L;
                } else {
                    dirtyFlags |= 0x200000L;
                    dirtyFlags |= 0x2000000L;
                }
            }

            holdLayoutVisibility = hasConnectedOrResumingCall ? View.GONE : View.VISIBLE;
            dialpadLayoutVisibility = hasConnectedOrResumingCall ? View.VISIBLE : View.GONE;
        } else {
            // These placeholders are applied only under the same 0x11 mask, so they never reach
            // the views.
            dialpadLayoutVisibility = 0;
            holdLayoutVisibility = 0;
            hasConnectedCall = false;
        }

        // Mask 0x1a means controls changed, the call changed, or a full rebind, because every
        // predicate below takes the call as its argument.
        long controlsFlags = dirtyFlags & 0x1aL;
        boolean canRecordCall;
        int swapLayoutVisibility;
        int hangupLayoutVisibility;
        boolean isSelectedCall;
        boolean isCallActive;
        boolean canSendDTMF;
        boolean isOnHold;
        boolean isRecording;
        int addCallLayoutVisibility;
        boolean isConnectedCall;
        boolean canToggleHold;
        boolean isManagedCall;
        if (controlsFlags != 0L) {
            boolean canRecord;
            boolean canAddParticipant;
            if (controls != null) {
                isSelectedCall = controls.isSelectedCall(call);
                isCallActive = controls.isCallInProgress(call);
                canSendDTMF = controls.canSendDtmf(call);
                isOnHold = controls.isOnHold(call);
                isRecording = controls.isRecording(call);
                canRecord = controls.canRecord(call);
                isConnectedCall = controls.isConnectedCall(call);
                canAddParticipant = controls.canAddParticipant(call);
                canToggleHold = controls.canToggleHold(call);
                isManagedCall = controls.isManagedCall(call);
                canRecordCall = controls.canRecordCall(call);
            } else {
                canRecordCall = false;
                isSelectedCall = false;
                isCallActive = false;
                canSendDTMF = false;
                isOnHold = false;
                isRecording = false;
                canRecord = false;
                isConnectedCall = false;
                canAddParticipant = false;
                canToggleHold = false;
                isManagedCall = false;
            }
            if (controlsFlags != 0L) {
                dirtyFlags |= canSendDTMF ? 0x1000000L : 0x800000L;
            }
            if ((dirtyFlags & 0x1aL) != 0L) {
                dirtyFlags |= canRecord ? 0x40000000L : 0x20000000L;
            }
            if ((dirtyFlags & 0x1aL) != 0L) {
                dirtyFlags |= canAddParticipant ? 0x100000000L : 0x80000000L;
            }
            if ((dirtyFlags & 0x1aL) != 0L) {
                dirtyFlags |= isManagedCall ? 0x10000000L : 0x8000000L;
            }

            // canRecord shows the hangup layout, canAddParticipant shows the add call layout, and
            // isManagedCall shows the swap layout.
            hangupLayoutVisibility = canRecord ? View.VISIBLE : View.GONE;
            addCallLayoutVisibility = canAddParticipant ? View.VISIBLE : View.GONE;
            swapLayoutVisibility = isManagedCall ? View.VISIBLE : View.GONE;

            // Mask 0x18 (call changed or full rebind) lies inside 0x1a, so mute state is read only
            // within this block. A null call leaves it false.
            long callFlags = dirtyFlags & 0x18L;
            if (callFlags != 0L) {
                if (call != null) {
                    callMute = call.isMuted();
                }
                if (callFlags != 0L) {
                    dirtyFlags |= callMute ? 0x10000L : 0x8000L;
                }
            }
        } else {
            isSelectedCall = false;
            isCallActive = false;
            isOnHold = false;
            callMute = false;
            isRecording = false;
            canSendDTMF = false;
            swapLayoutVisibility = 0;
            isConnectedCall = false;
            canToggleHold = false;
            hangupLayoutVisibility = 0;
            isManagedCall = false;
            addCallLayoutVisibility = 0;
            canRecordCall = false;
        }

        // Mask 0x14 means the audio route menu changed or a full rebind. The icon is fetched only
        // then and only from a non-null menu; otherwise null is passed to the button.
        long recordingFlags = dirtyFlags & 0x14L;
        Drawable currentIcon = recordingFlags != 0L && recording != null ? recording.getCurrentIcon(getRoot().getContext()) : null;

        // On a full rebind only, this attaches the nine listeners and picks each button's icon by
        // testing voip_background on that button. The first drawable is used when the colour is
        // dark, the second otherwise.
        if ((dirtyFlags & 0x10L) != 0L) {
            this.mSwapLayout.setOnClickListener(mSwapListener);
            this.mHangupLayout.setOnClickListener(mHangupListener);
            this.mHoldLayout.setOnClickListener(mHoldListener);
            TintedImageBinding.setTintedImage(this.mRecordButton, UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.mRecordButton, R.color.voip_background)) ? AppCompatResources.getDrawable(this.mRecordButton.getContext(), R.drawable.voip_control_rec) : AppCompatResources.getDrawable(this.mRecordButton.getContext(), R.drawable.voip_control_rec_b));
            this.mSpeakerLayout.setOnClickListener(mSpeakerListener);
            TintedImageBinding.setTintedImage(this.mMergeButton, UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.mMergeButton, R.color.voip_background)) ? AppCompatResources.getDrawable(this.mMergeButton.getContext(), R.drawable.voip_control_merge) : AppCompatResources.getDrawable(this.mMergeButton.getContext(), R.drawable.ic_content_voip_control_call_merge));
            ImageBindingAdapter.setImage(this.mHoldButton, UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.mHoldButton, R.color.voip_background)) ? AppCompatResources.getDrawable(this.mHoldButton.getContext(), R.drawable.voip_control_hold_w) : AppCompatResources.getDrawable(this.mHoldButton.getContext(), R.drawable.voip_control_hold_b));
            TintedImageBinding.setTintedImage(this.mSwapButton, UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.mSwapButton, R.color.voip_background)) ? AppCompatResources.getDrawable(this.mSwapButton.getContext(), R.drawable.voip_control_swap_w) : AppCompatResources.getDrawable(this.mSwapButton.getContext(), R.drawable.voip_control_swap_b));
            ImageBindingAdapter.setImage(this.mTransferButton, UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.mTransferButton, R.color.voip_background)) ? AppCompatResources.getDrawable(this.mTransferButton.getContext(), R.drawable.voip_control_transfer_w) : AppCompatResources.getDrawable(this.mTransferButton.getContext(), R.drawable.voip_control_transfer_b));
            TintedImageBinding.setTintedImage(this.mKeypadButton, UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.mKeypadButton, R.color.voip_background)) ? AppCompatResources.getDrawable(this.mKeypadButton.getContext(), R.drawable.voip_control_keypad_w) : AppCompatResources.getDrawable(this.mKeypadButton.getContext(), R.drawable.voip_control_keypad_b));
            ImageBindingAdapter.setImage(this.mAddButton, UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.mAddButton, R.color.voip_background)) ? AppCompatResources.getDrawable(this.mAddButton.getContext(), R.drawable.voip_control_add_w) : AppCompatResources.getDrawable(this.mAddButton.getContext(), R.drawable.voip_control_add_b));
            this.mAddCallLayout.setOnClickListener(mAddCallListener);
            this.mMuteLayout.setOnClickListener(mMuteListener);
            TintedImageBinding.setTintedImage(this.mMuteButton, UiUtils.isDarkColor(ViewDataBinding.getColorFromResource(this.mMuteButton, R.color.voip_background)) ? AppCompatResources.getDrawable(this.mMuteButton.getContext(), R.drawable.voip_control_mute_w) : AppCompatResources.getDrawable(this.mMuteButton.getContext(), R.drawable.voip_control_mute_b));
            this.mRecordLayout.setOnClickListener(mRecordListener);
            this.mDialpadLayout.setOnClickListener(mDialpadListener);
            this.mTransferLayout.setOnClickListener(mTransferListener);
        }
        // Each layout follows its own predicate for enabled-with-alpha, for example hold follows
        // canToggleHold and mute follows isSelectedCall. The record and hold buttons show as
        // selected while recording or on hold.
        if ((dirtyFlags & 0x1aL) != 0L) {
            CallControls.setEnabledWithAlpha(this.mSwapLayout, isManagedCall);
            this.mSwapLayout.setVisibility(swapLayoutVisibility);
            this.mHangupLayout.setVisibility(hangupLayoutVisibility);
            CallControls.setEnabledWithAlpha(this.mHangupLayout, canRecordCall);
            CallControls.setEnabledWithAlpha(this.mHoldLayout, canToggleHold);
            this.mRecordButton.setSelected(isRecording);
            CallControls.setEnabledWithAlpha(this.mSpeakerLayout, canSendDTMF);
            this.mHoldButton.setSelected(isOnHold);
            this.mAddCallLayout.setVisibility(addCallLayoutVisibility);
            CallControls.setEnabledWithAlpha(this.mAddCallLayout, isConnectedCall);
            CallControls.setEnabledWithAlpha(this.mMuteLayout, isSelectedCall);
            CallControls.setEnabledWithAlpha(this.mRecordLayout, isCallActive);
        }
        if ((dirtyFlags & 0x11L) != 0L) {
            this.mHoldLayout.setVisibility(holdLayoutVisibility);
            this.mDialpadLayout.setVisibility(dialpadLayoutVisibility);
            CallControls.setEnabledWithAlpha(this.mDialpadLayout, hasConnectedCall);
        }
        if ((dirtyFlags & 0x18L) != 0L) {
            // Mute selection follows Call.isMuted and is refreshed on a call change or a full
            // rebind.
            this.mMuteButton.setSelected(callMute);
        }
        if (recordingFlags != 0L) {
            TintedImageBinding.setTintedImage(this.mAudioRouteButton, currentIcon);
        }
    }

}
