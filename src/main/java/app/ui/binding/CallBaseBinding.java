/*
 * Serves as an abstract data binding base for a call layout. It keeps typed references to the
 * shared call views and three bound values: a Call, a CallControls view model and a
 * CallControls.SignalQuality listener. Subclasses decide how setting each value updates the views.
 * The getters here only return what the fields currently hold, which is null until a subclass
 * stores something.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.evrizo.engine.sdk.Call;

import de.hdodenhof.circleimageview.CircleImageView;

import app.voip.ui.CallControls;

/**
 * Базовая привязка разметки звонка: общие представления, звонок,
 * модель управления звонком и слушатель.
 **/
public abstract class CallBaseBinding extends ViewDataBinding {
  public final FrameLayout actionsLayout;

  public final CircleImageView avatarImage;

  public final Chronometer callDuration;

  public final RelativeLayout callContainer;

  public final VoipConfCallRowBinding includedCallBinding;

  public final LinearLayout callInfoLayout;

  public final ImageView contactIcon;

  public final TextView statusText;

  public final TextView titleText;

  protected Call call;

  protected CallControls viewModel;

  protected CallControls.SignalQuality listener;

  /**
   * localFieldCount goes to ViewDataBinding and sets how many observable objects a subclass can
   * register for change callbacks. actionFrame and infoLayout are kept under the public names
   * actionsLayout and callInfoLayout.
   */
  protected CallBaseBinding(Object bindingComponent, View root, int localFieldCount,
      Chronometer callDuration, VoipConfCallRowBinding includedCallBinding,
      RelativeLayout callContainer, ImageView contactIcon, FrameLayout actionFrame,
      CircleImageView avatarImage, LinearLayout infoLayout, TextView statusText, TextView titleText) {
    super(bindingComponent, root, localFieldCount);
    this.callDuration = callDuration;
    this.includedCallBinding = includedCallBinding;
    this.callContainer = callContainer;
    this.contactIcon = contactIcon;
    this.actionsLayout = actionFrame;
    this.avatarImage = avatarImage;
    this.callInfoLayout = infoLayout;
    this.statusText = statusText;
    this.titleText = titleText;
  }

  public abstract void setViewModel(CallControls viewModel);

  public abstract void setListener(CallControls.SignalQuality listener);

  public CallControls.SignalQuality getListener() {
    return listener;
  }

  public abstract void setCall(Call call);

  public Call getCall() {
    return call;
  }
}
