package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.evrizo.engine.sdk.Call;

import app.voip.ui.CallControls;

/**
 * Holds the views of voip_dialpad, the dialpad shown during a call: the twelve keys and the line
 * that shows the DTMF digits sent so far. Its variables are the call and the call actions that
 * send the tones. InCallDialpadBindingImpl binds them.
 */
public abstract class DialpadBinding2 extends ViewDataBinding {
    public final LinearLayout key0Button;
    public final LinearLayout key1Button;
    public final LinearLayout key2Button;
    public final LinearLayout key3Button;
    public final LinearLayout key4Button;
    public final LinearLayout key5Button;
    public final LinearLayout key6Button;
    public final LinearLayout key7Button;
    public final LinearLayout key8Button;
    public final LinearLayout key9Button;
    public final LinearLayout keyHashButton;
    public final LinearLayout keyStarButton;
    public final TextView dialpadInput;

    protected CallControls callActions;
    protected Call call;

    protected DialpadBinding2(Object bindingComponent, View root, int localFieldCount,
                              LinearLayout key0Button, LinearLayout key1Button, LinearLayout key2Button,
                              LinearLayout key3Button, LinearLayout key4Button, LinearLayout key5Button,
                              LinearLayout key6Button, LinearLayout key7Button, LinearLayout key8Button,
                              LinearLayout key9Button, LinearLayout keyHashButton, LinearLayout keyStarButton,
                              TextView dialpadInput) {
        super(bindingComponent, root, localFieldCount);
        this.key0Button = key0Button;
        this.key1Button = key1Button;
        this.key2Button = key2Button;
        this.key3Button = key3Button;
        this.key4Button = key4Button;
        this.key5Button = key5Button;
        this.key6Button = key6Button;
        this.key7Button = key7Button;
        this.key8Button = key8Button;
        this.key9Button = key9Button;
        this.keyHashButton = keyHashButton;
        this.keyStarButton = keyStarButton;
        this.dialpadInput = dialpadInput;
    }

    public abstract void setCallActions(CallControls callActions);

    public abstract void setCall(Call call);

    /** Nothing sets these variables by id; each has its own setter. */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
