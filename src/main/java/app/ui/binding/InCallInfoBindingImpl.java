/*
 * Drives the in-call info views from three variables, a CallControls view model, a signal-quality
 * listener and the current call, and also drives an included conference-row binding. Each setter
 * records its own dirty bit and asks for a rebind. executeBindings later reads the bits under the
 * lock, recomputes only the values whose inputs changed, and writes visibility, text, margin and
 * icon to views held by the base class. The view model is observed, so its change notifications
 * also mark it dirty. The included row receives the view model as its presenter and is bound in
 * the same pass.
 */
package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import app.voip.ui.CallControls;

import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class InCallInfoBindingImpl extends CallBaseBinding  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Slot 6 holds the binding of the included voip_conf_call_row layout placed under the root in
    // slot 0; slots 7 and 8 come from the id table.
    sIncludes = new ViewDataBinding.IncludedLayouts(9);
    sIncludes.setIncludes(0, 
        new String[] {"voip_conf_call_row"},
        new int[] {6},
        new int[] {R.layout.voip_conf_call_row});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.incallframe, 7);
    sViewsWithIds.put(R.id.call_info, 8);
  }

  public InCallInfoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private InCallInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // A local field count of 2 reserves observation slot 0 for the view model and slot 1 for the
    // included binding, matching the two cases in onFieldChange.
    super(bindingComponent, root, 2
        , (Chronometer) bindings[3]
        , (VoipConfCallRowBinding) bindings[6]
        , (RelativeLayout) bindings[8]
        , (ImageView) bindings[4]
        , (FrameLayout) bindings[7]
        , (CircleImageView) bindings[5]
        , (LinearLayout) bindings[0]
        , (TextView) bindings[2]
        , (TextView) bindings[1]
        );
    this.callDuration.setTag(null);
    // Makes this binding the container of the included row binding.
    setContainedBinding(this.includedCallBinding);
    this.contactIcon.setTag(null);
    this.avatarImage.setTag(null);
    this.callInfoLayout.setTag(null);
    this.statusText.setTag(null);
    this.titleText.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Bit 0x10 is the full-refresh bit and is part of every mask in executeBindings, so a
      // refresh recomputes every value; the included row is invalidated as well.
      mDirtyFlags = 0x10L;
    }
    includedCallBinding.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Pending work in the included row counts as pending here too, because executeBindings binds
    // that row in the same pass.
    if (includedCallBinding.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  /**
   * Ids 8, 11 and 31 match the ids that the matching setters pass to notifyPropertyChanged; an
   * unknown id returns false.
   */
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    if (8 == variableId) {
      setViewModel((CallControls) variable);
    }
    else if (11 == variableId) {
      setListener((CallControls.SignalQuality) variable);
    }
    else if (31 == variableId) {
      setCall((Call) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable CallControls ViewModel) {
    // Moves observation slot 0 to the new view model, so its notifications now reach
    // onChangeViewModel; bit 0x1 marks it dirty.
    updateRegistration(0, ViewModel);
    this.viewModel = ViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(8);
    super.requestRebind();
  }

  @Override
  public void setListener(@Nullable CallControls.SignalQuality Listener) {
    // The listener and the call are not observed, so only their setters set bits 0x4 and 0x8.
    this.listener = Listener;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(11);
    super.requestRebind();
  }

  @Override
  public void setCall(@Nullable Call Call) {
    this.call = Call;
    synchronized(this) {
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(31);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeViewModel((CallControls) object, fieldId);
      case 1 :
        return onChangeIncludedCallBinding((VoipConfCallRowBinding) object, fieldId);
    }
    return false;
  }
  /**
   * Only field id 0 marks the view model dirty; a change under any other field id is ignored and
   * reports no change.
   */
  private boolean onChangeViewModel(CallControls ViewModel, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeIncludedCallBinding(VoipConfCallRowBinding IncludedCallBinding, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Copied into locals once, so the whole pass works from one consistent set of inputs.
    CallControls viewModel = this.viewModel;
    CallControls.SignalQuality listener = this.listener;
    Call call = this.call;
    Drawable signalIcon = null;
    String statusText = null;
    String callerName = null;
    int callDurationVisibility = 0;
    int statusTextVisibility = 0;
    int contactIconVisibility = 0;
    float avatarBottomMargin = 0;

    // Mask 0x1d combines view model 0x1, listener 0x4, call 0x8 and refresh 0x10. Example:
    // setListener alone leaves the flags at 0x4, which passes this mask and 0x15, so the signal
    // icon is rebuilt. But 0x4 & 0x19 is zero, so the texts and visibilities are neither
    // recomputed nor rewritten.
    if ((dirtyFlags & 0x1dL) != 0) {
      if ((dirtyFlags & 0x15L) != 0 && viewModel != null) {
        // read viewModel.getSignalIcon(getRoot().getContext(), listener)
        signalIcon = viewModel.getSignalIcon(getRoot().getContext(), listener);
      }
      // Call-dependent values need a change to the view model or the call. With no view model they
      // keep their false defaults, so the duration and status are hidden and the avatar gets the
      // zero_dp margin.
      if ((dirtyFlags & 0x19L) != 0) {
        boolean callInProgress = false;
        boolean soleCall = false;
        boolean callEnded = false;
        if (viewModel != null) {
          callInProgress = viewModel.isCallInProgress(call);
          statusText = viewModel.getStatusText(call, getRoot().getContext());
          soleCall = viewModel.isSoleCall(call);
          callerName = viewModel.getCallerName(call);
          callEnded = viewModel.isCallEnded(call);
        }
        if ((dirtyFlags & 0x19L) != 0) {
          if (callInProgress) {
            dirtyFlags |= 0x40L;
          }
          else {
            dirtyFlags |= 0x20L;
          }
        }
        if ((dirtyFlags & 0x19L) != 0) {
          if (soleCall) {
            dirtyFlags |= 0x1000L;
          }
          else {
            dirtyFlags |= 0x800L;
          }
        }
        if ((dirtyFlags & 0x19L) != 0) {
          if (callEnded) {
            dirtyFlags |= 0x100L;
          }
          else {
            dirtyFlags |= 0x80L;
          }
        }
        callDurationVisibility = callInProgress ? View.VISIBLE : View.GONE;
        // A sole call gives the avatar the seventy_dp bottom margin; any other case gives zero_dp.
        avatarBottomMargin = soleCall
            ? avatarImage.getResources().getDimension(R.dimen.seventy_dp)
            : avatarImage.getResources().getDimension(R.dimen.zero_dp);
        statusTextVisibility = callEnded ? View.VISIBLE : View.GONE;
      }

      // Computed under the wider 0x1d mask because it depends on both the call and the listener;
      // without a view model the contact icon stays GONE.
      boolean connectedWithSignal = false;
      if (viewModel != null) {
        // read viewModel.isConnectedWithSignal(call, listener)
        connectedWithSignal = viewModel.isConnectedWithSignal(call, listener);
      }
      if ((dirtyFlags & 0x1dL) != 0) {
        if (connectedWithSignal) {
          dirtyFlags |= 0x400L;
        }
        else {
          dirtyFlags |= 0x200L;
        }
      }
      contactIconVisibility = connectedWithSignal ? View.VISIBLE : View.GONE;
    }
    if ((dirtyFlags & 0x19L) != 0) {
        this.callDuration.setVisibility(callDurationVisibility);
        CallControls.setBottomMargin(this.avatarImage, avatarBottomMargin);
        TextViewBindingAdapter.setText(this.statusText, statusText);
        this.statusText.setVisibility(statusTextVisibility);
        TextViewBindingAdapter.setText(this.titleText, callerName);
    }
    if ((dirtyFlags & 0x11L) != 0) {
        // The included row gets the view model as its presenter whenever the view model changes or
        // a full refresh runs.
        this.includedCallBinding.setPresenter(viewModel);
    }
    if ((dirtyFlags & 0x15L) != 0) {
        ImageViewBindingAdapter.setImageDrawable(this.contactIcon, signalIcon);
    }
    if ((dirtyFlags & 0x1dL) != 0) {
        this.contactIcon.setVisibility(contactIconVisibility);
    }
    // Runs on every pass, so any pending bindings of the included row are executed now and not in
    // a separate pass.
    executeBindingsOn(includedCallBinding);
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;
}
