/*
 * Holds the binding for the voip_incall layout. It keeps the icon, title and divider views, plus
 * nested bindings for the header, footer, controls, dialpad and status sub-layouts. It also
 * declares four variables whose setters a concrete subclass implements. bind attaches a binding to
 * a view that is already inflated instead of inflating a new one.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.R;
import app.voip.ui.AudioRouteMenu;
import app.voip.ui.CallControls;
import app.voip.ui.CallControlsViewModel;

public abstract class InCallBinding extends ViewDataBinding {
	// views
	public final ImageView iconView;
	/**
	 * Each included layout has its own binding object, so its views are reached through these
	 * fields rather than directly.
	 */
	public final CallBaseBinding headerBinding;
	public final CallItemBinding footerBinding;
	public final CallControlsBindingBase controlsBinding;
	public final DialpadBinding2 dialpadBinding;
	public final TextView titleView;
	public final View dividerView;
	public final CallControlsBaseBinding statusBinding;
	// variables
	protected CallControls mCallActions;
	protected CallControlsViewModel mCallState;
	protected AudioRouteMenu mAudioRouteMenu;
	protected Call mCall;

	protected InCallBinding(Object _bindingComponent, View _root, int _localFieldCount
			, ImageView iconView
			, CallBaseBinding headerBinding
			, CallItemBinding footerBinding
			, CallControlsBindingBase controlsBinding
			, DialpadBinding2 dialpadBinding
			, TextView titleView
			, View dividerView
			, CallControlsBaseBinding statusBinding
	) {
		super(_bindingComponent, _root, _localFieldCount);
		this.iconView = iconView;
		this.headerBinding = headerBinding;
		this.footerBinding = footerBinding;
		this.controlsBinding = controlsBinding;
		this.dialpadBinding = dialpadBinding;
		this.titleView = titleView;
		this.dividerView = dividerView;
		this.statusBinding = statusBinding;
	}

	public abstract void setCallActions(CallControls CallActions);

	public abstract void setCallState(CallControlsViewModel CallState);

	public abstract void setCallInfo(AudioRouteMenu AudioRouteMenu);

	public abstract void setCall(Call Call);

	public static InCallBinding bind(android.view.View view) {
        // Uses the default data binding component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
	@Deprecated
	public static InCallBinding bind(android.view.View view, Object component) {
        // The cast assumes the voip_incall layout resolves to an InCallBinding.
        return (InCallBinding)ViewDataBinding.bind(component, view, R.layout.voip_incall);
    }
}
