/*
 * Declares the binding for a participant picker row, with two checked text views and two protected
 * variables, a Participant and a ParticipantPickerFragment listener, set through abstract setters
 * that a subclass implements.
 */
package app.ui.binding;

import android.view.View;
import android.widget.CheckedTextView;

import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.conference.Participant;
import app.participants.ParticipantPickerFragment;

public abstract class ParticipantItemBinding extends ViewDataBinding {
	// variables
	protected Participant mParticipant;
	protected ParticipantPickerFragment mListener;

	public final CheckedTextView leftCheckedText;
	public final CheckedTextView rightCheckedText;

	protected ParticipantItemBinding(Object _bindingComponent, View _root, int _localFieldCount
			, CheckedTextView leftCheckedText
			, CheckedTextView rightCheckedText
	) {
		super(_bindingComponent, _root, _localFieldCount);
		this.leftCheckedText = leftCheckedText;
		this.rightCheckedText = rightCheckedText;
	}

	public abstract void setListener(ParticipantPickerFragment Listener);

	public abstract void setParticipant(Participant Participant);
}
