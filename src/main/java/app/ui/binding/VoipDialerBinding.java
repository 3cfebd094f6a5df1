/*
 * Declares typed references to the views of the voip_dialer layout and to the
 * DialerDialogFragment.DialerActions object the layout is bound to. A subclass constructor hands
 * each view to the protected constructor by position, and each view is stored in a final field.
 * The static bind methods attach a binding to a view already inflated from that layout; the
 * one-argument form uses DataBindingUtil's default component. Setting the actions object is left
 * to the abstract setViewModel.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.KeyboardlessEditText;

import app.voip.ui.DialerDialogFragment;

public abstract class VoipDialerBinding extends ViewDataBinding {

    public final FloatingActionButton callButton;

    public final ImageView avatarImage;

    public final RelativeLayout headerLayout;

    /**
     * Fields are declared in text order (1, 10, 11, 12, 2, ...), but the constructor takes the
     * rows in numeric order 1 through 12 and assigns each row to the field with the same number.
     */
    public final LinearLayout keyRow1;

    public final LinearLayout keyRow10;

    public final LinearLayout keyRow11;

    public final LinearLayout keyRow12;

    public final LinearLayout keyRow2;

    public final LinearLayout keyRow3;

    public final LinearLayout keyRow4;

    public final LinearLayout keyRow5;

    public final LinearLayout keyRow6;

    public final LinearLayout keyRow7;

    public final LinearLayout keyRow8;

    public final LinearLayout keyRow9;

    public final RelativeLayout actionLayout;

    public final KeyboardlessEditText numberInput;

    public final TextView emergencyLabel;

    public final ImageButton deleteButton;

    public final TextView contactLabel;

    public final LinearLayout optionsLayout;

    public final ImageButton backButton;

    public final LinearLayout footerLayout;

    public final TextView statusText;

    /**
     * Only subclasses can reach this field, and nothing in this class assigns it, so it stays null
     * unless a subclass sets it.
     */
    protected DialerDialogFragment.DialerActions mViewModel;

    /**
     * The arguments follow the constructor's own order rather than field declaration order; the
     * argument named hintText is stored in emergencyLabel.
     */
    protected VoipDialerBinding(Object _bindingComponent, View _root, int _localFieldCount,
          FloatingActionButton callButton, ImageView avatarImage, RelativeLayout headerLayout,
          LinearLayout keyRow1, LinearLayout keyRow2, LinearLayout keyRow3, LinearLayout keyRow4,
          LinearLayout keyRow5, LinearLayout keyRow6, LinearLayout keyRow7, LinearLayout keyRow8,
          LinearLayout keyRow9, LinearLayout keyRow10, LinearLayout keyRow11, LinearLayout keyRow12,
          RelativeLayout actionLayout, KeyboardlessEditText numberInput, TextView hintText,
          ImageButton deleteButton, TextView contactLabel, LinearLayout optionsLayout,
          ImageButton backButton, LinearLayout footerLayout, TextView statusText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.callButton = callButton;
        this.avatarImage = avatarImage;
        this.headerLayout = headerLayout;
        this.keyRow1 = keyRow1;
        this.keyRow2 = keyRow2;
        this.keyRow3 = keyRow3;
        this.keyRow4 = keyRow4;
        this.keyRow5 = keyRow5;
        this.keyRow6 = keyRow6;
        this.keyRow7 = keyRow7;
        this.keyRow8 = keyRow8;
        this.keyRow9 = keyRow9;
        this.keyRow10 = keyRow10;
        this.keyRow11 = keyRow11;
        this.keyRow12 = keyRow12;
        this.actionLayout = actionLayout;
        this.numberInput = numberInput;
        this.emergencyLabel = hintText;
        this.deleteButton = deleteButton;
        this.contactLabel = contactLabel;
        this.optionsLayout = optionsLayout;
        this.backButton = backButton;
        this.footerLayout = footerLayout;
        this.statusText = statusText;
    }

    public abstract void setViewModel(
            DialerDialogFragment.DialerActions viewModel);

    public static VoipDialerBinding bind(View view) {
        // Uses whatever component DataBindingUtil currently holds as its default and delegates to
        // the two-argument form.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead
     * of type DataBindingComponent.
     */
    @Deprecated
    public static VoipDialerBinding bind(View view, Object component) {
        // ViewDataBinding.bind resolves the binding from the layout id, so the view must belong to
        // voip_dialer for the result to be this type.
        return (VoipDialerBinding)ViewDataBinding.bind(component, view, R.layout.voip_dialer);
    }
}
