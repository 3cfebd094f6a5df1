package app.voip.ui;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.VoipSearchRowBinding;

import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;

public class ContactViewHolder extends RecyclerView.ViewHolder {
    private final VoipSearchRowBinding binding;

    public ContactViewHolder(VoipSearchRowBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    /**
     * Passes the contact to the row's data binding; the layout decides which fields are shown.
     */
    public void bind(ContactDTO contactDTO) {
        binding.setContact(contactDTO);
    }
}
