package app.voip.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.VoipSearchRowBinding;

import com.evrizo.mobile.android.CallTransferManager;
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
        // The search is opened from the in-call transfer button: a tap offers the ongoing VoIP
        // call's transfer to the contact, as the dialer and the contact details do.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallTransferManager.showVoipBlindTransferDialog(v.getContext(), contactDTO.getPreferredNumber(), contactDTO.getDisplayName());
            }
        });
    }
}
