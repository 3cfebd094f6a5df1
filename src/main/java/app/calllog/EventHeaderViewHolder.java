/*
 * Binds a header row: a full bind sets the EventView on the binding, while a partial bind reads
 * the first payload as a Bundle and copies a title key into both the text view and the bound view
 * model, so it needs an earlier full bind.
 */
package app.calllog;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.EventHeaderBinding;

import com.evrizo.mobile.android.ui.adapter.EventView;

import java.util.List;

public class EventHeaderViewHolder extends RecyclerView.ViewHolder {

	private EventHeaderBinding binding;

	public EventHeaderViewHolder(EventHeaderBinding headerBinding) {
		super(headerBinding.getRoot());
		binding = headerBinding;
	}

	public void bind(EventView viewModel, List<Object> payloads) {
		if (payloads != null && !payloads.isEmpty()) {
			Bundle payLoad = (Bundle) payloads.get(0);
			for (String key : payLoad.keySet()) {
				if (key.equals("title")) {
					binding.titleText.setText(payLoad.getString("title"));
					binding.getViewModel().setTitle(payLoad.getString("title"));
				}
			}

		} else {
			binding.setViewModel(viewModel);
			binding.executePendingBindings();
		}
	}
}
