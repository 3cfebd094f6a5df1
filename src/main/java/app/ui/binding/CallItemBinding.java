/*
 * Abstract data-binding base for a call row. It holds the row's view references, which a subclass
 * constructor passes in, and three bound variables: a signal-quality listener, a call and a
 * call-controls view model. Subclasses implement the setters. InCallBinding2, for example, stores
 * the value, marks it dirty and requests a rebind. The getters here only read the stored fields.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.evrizo.engine.sdk.Call;

import de.hdodenhof.circleimageview.CircleImageView;
import app.voip.ui.CallControls;

public abstract class CallItemBinding extends ViewDataBinding {

    public final Chronometer callTimer;
    public final VoipConfCallRowBinding confCallRow;
    public final RelativeLayout incallFrame;
    public final ImageView photoView;
    public final LinearLayout callInfoLayout;
    public final CircleImageView avatarView;
    public final LinearLayout actionsLayout;
    public final TextView nameView;
    public final TextView numberView;
    /**
     * These fields are protected so a subclass setter can store them and its executeBindings can
     * read them; this class never writes them itself.
     */
    protected CallControls.SignalQuality listener;
    protected Call call;
    protected CallControls viewModel;

    /**
     * localFieldCount is the number of observable slots the subclass tracks (InCallBinding2 passes
     * 2). Several parameter names differ from their fields: includedRow goes to confCallRow,
     * callInfo to callInfoLayout, photo to avatarView, actions to actionsLayout, name to nameView
     * and title to numberView.
     */
    protected CallItemBinding(Object bindingComponent, View root, int localFieldCount, Chronometer callTimer,
                              VoipConfCallRowBinding includedRow, RelativeLayout incallFrame,
                              ImageView photoView, LinearLayout callInfo, CircleImageView photo,
                              LinearLayout actions, TextView name, TextView title) {
        super(bindingComponent, root, localFieldCount);
        this.callTimer = callTimer;
        this.confCallRow = includedRow;
        this.incallFrame = incallFrame;
        this.photoView = photoView;
        this.callInfoLayout = callInfo;
        this.avatarView = photo;
        this.actionsLayout = actions;
        this.nameView = name;
        this.numberView = title;
    }

    public CallControls.SignalQuality getListener() {
        return this.listener;
    }

    public abstract void setListener(@Nullable CallControls.SignalQuality listener);

    public Call getCall() {
        return this.call;
    }

    public abstract void setCall(@Nullable Call call);

    public abstract void setViewModel(@Nullable CallControls viewModel);

}
