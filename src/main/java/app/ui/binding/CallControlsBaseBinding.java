package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.evrizo.engine.sdk.Call;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.voip.ui.AudioRouteMenu;
import app.voip.ui.CallControls;

/**
 * Holds the views of voip_actionbar (answer and end buttons, the hold status with its label, and
 * the dialpad toggle) and its variables: the call, the call actions (CallControls) and the audio
 * route menu. VoipControlsBinding binds them.
 */
public abstract class CallControlsBaseBinding extends ViewDataBinding {
    /** The frame that holds the hold status icon and label. */
    public final FrameLayout statusRoot;
    public final FloatingActionButton acceptButton;
    public final FloatingActionButton transferButton;
    /** The hold status icon; its gravity moves when the second call row hides. */
    public final RelativeLayout statusIconFrame;
    /** The "on hold" label beside it. */
    public final TextView statusTextFrame;
    public final ImageView dialpadToggle;

    protected CallControls callViewModel;
    protected Call call;
    protected AudioRouteMenu details;

    protected CallControlsBaseBinding(Object bindingComponent, View root, int localFieldCount,
                                      FrameLayout statusRoot, FloatingActionButton acceptButton,
                                      FloatingActionButton transferButton, RelativeLayout statusIconFrame,
                                      TextView statusTextFrame, ImageView dialpadToggle) {
        super(bindingComponent, root, localFieldCount);
        this.statusRoot = statusRoot;
        this.acceptButton = acceptButton;
        this.transferButton = transferButton;
        this.statusIconFrame = statusIconFrame;
        this.statusTextFrame = statusTextFrame;
        this.dialpadToggle = dialpadToggle;
    }

    public abstract void setCall(Call call);

    public abstract void setCallActions(CallControls callActions);

    public abstract void setCallInfo(AudioRouteMenu callInfo);

    /** Nothing sets these variables by id; each has its own setter. */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
