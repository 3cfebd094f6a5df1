/*
 * Declares the conference row's container and participant spinner, plus a presenter that
 * subclasses set through setPresenter; the in-call info binding passes its view model here
 * whenever that view model changes.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.ViewDataBinding;

import app.voip.ui.CallControls;

public abstract class VoipConfCallRowBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout participantContainer;

  protected CallControls mPresenter;

  @NonNull
  public final AppCompatSpinner participantList;

  protected VoipConfCallRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout container, AppCompatSpinner spinner) {
    super(_bindingComponent, _root, _localFieldCount);
    this.participantContainer = container;
    this.participantList = spinner;
  }

  public abstract void setPresenter(@Nullable CallControls presenter);
}
