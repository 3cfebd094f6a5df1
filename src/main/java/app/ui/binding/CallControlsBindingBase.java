/*
 * Declares the views of the in-call control bar and the variables a concrete binding reads when it
 * fills them. The constructor only stores view references that the subclass has already looked up
 * in the inflated layout. The four protected variables start null and change only through the
 * abstract setters, which the subclass implements.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.evrizo.engine.sdk.Call;

import app.voip.ui.AudioRouteMenu;
import app.voip.ui.CallControls;
import app.voip.ui.CallControlsViewModel;

/**
 * Holds the views of voip_control (the in-call control buttons) and its four variables: the
 * call, the call actions (CallControls), the call state (CallControlsViewModel) and the audio
 * route menu. CallControlsBinding binds them.
 */
public abstract class CallControlsBindingBase extends ViewDataBinding {
    /**
     * Each public view is final and set once in the constructor, so callers may keep a reference
     * to it for the life of the binding.
     */
    public final LinearLayout mAddCallLayout;
    public final LinearLayout mRecordLayout;
    public final LinearLayout mHoldLayout;
    public final ImageView mAudioRouteButton;
    public final LinearLayout mDialpadLayout;
    public final LinearLayout mSpeakerLayout;
    public final LinearLayout mMuteLayout;
    public final ImageView mMuteButton;
    public final LinearLayout mHangupLayout;
    public final ImageView mRecordButton;
    public final TextView audioRouteLabel;
    public final LinearLayout mSwapLayout;
    public final LinearLayout mTransferLayout;

    /**
     * All four are null until their setters run, so subclass binding code has to allow for a
     * missing call, action handler, state or menu.
     */
    protected Call mCall;
    protected CallControls mControls;
    protected CallControlsViewModel mState;
    protected AudioRouteMenu mRecording;

    protected CallControlsBindingBase(Object bindingComponent, View root, int localFieldCount,
                                      LinearLayout addCallLayout, LinearLayout recordLayout,
                                      LinearLayout holdLayout, ImageView audioRouteButton,
                                      LinearLayout dialpadLayout, LinearLayout speakerLayout,
                                      LinearLayout muteLayout, ImageView muteButton,
                                      LinearLayout hangupLayout, ImageView recordButton,
                                      TextView audioRouteLabel, LinearLayout swapLayout,
                                      LinearLayout transferLayout) {
        // localFieldCount goes to ViewDataBinding, which sizes its table of observed fields from
        // it.
        super(bindingComponent, root, localFieldCount);
        this.mAddCallLayout = addCallLayout;
        this.mRecordLayout = recordLayout;
        this.mHoldLayout = holdLayout;
        this.mAudioRouteButton = audioRouteButton;
        this.mDialpadLayout = dialpadLayout;
        this.mSpeakerLayout = speakerLayout;
        this.mMuteLayout = muteLayout;
        this.mMuteButton = muteButton;
        this.mHangupLayout = hangupLayout;
        this.mRecordButton = recordButton;
        this.audioRouteLabel = audioRouteLabel;
        this.mSwapLayout = swapLayout;
        this.mTransferLayout = transferLayout;
    }

    /**
     * Each typed setter is the only route to its variable here, because setVariable below does not
     * map ids onto them.
     */
    public abstract void setCall(Call call);

    public abstract void setCallActions(CallControls callActions);

    public abstract void setCallState(CallControlsViewModel callState);

    public abstract void setCallInfo(AudioRouteMenu callInfo);

    /** Nothing sets these variables by id; each has its own setter. */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returning false tells a caller that sets variables by id that the id was not accepted.
        return false;
    }
}
