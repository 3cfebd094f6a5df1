/*
 * Holds one participant row in a RecyclerView and attaches the participant and the picker
 * fragment, as click listener, to the row's data binding.
 */
package app.participants;

import androidx.recyclerview.widget.RecyclerView;

import com.evrizo.mobile.android.conference.Participant;

import app.ui.binding.ParticipantItemBinding;

public class ParticipantViewHolder extends RecyclerView.ViewHolder {

    private final ParticipantItemBinding binding;
    private ParticipantPickerFragment listener;

    public ParticipantViewHolder(ParticipantItemBinding binding, ParticipantPickerFragment listener) {
        super(binding.getRoot());
        this.binding = binding;
        this.listener = listener;
    }

    public void bind(Participant participant) {
        binding.setParticipant(participant);
        binding.setListener(listener);
        // Applies the bindings immediately, so a recycled row shows the new participant before it
        // is drawn.
        binding.executePendingBindings();
    }
}
