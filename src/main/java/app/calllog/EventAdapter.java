/*
 * Feeds a RecyclerView from a list of EventView entries, showing a header row or an event row for
 * each. getItemViewType decides the kind, and onCreateViewHolder and both onBindViewHolder
 * overloads follow that same 0/1 split, so each cast matches the holder that was created. Full
 * binds hand the holder a null payload list, and partial binds hand it the payloads.
 */
package app.calllog;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.event.ui.EventListViewModel;
import app.ui.binding.EventHeaderBinding;
import app.ui.binding.EventItemBaseBinding;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.adapter.EventView;

import java.util.ArrayList;
import java.util.List;

public class EventAdapter extends RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> {

	private EventListViewModel presenter;
	private ArrayList<EventView> events = new ArrayList<>();

	/**
	 * The caller's list is kept by reference and replaces the empty initial list, so later changes
	 * to it must be followed by a notify call.
	 */
	public EventAdapter(EventListViewModel viewModel, ArrayList<EventView> eventViews) {
		presenter = viewModel;
		events = eventViews;
	}

	@Override
	public int getItemCount() {
		return events.size();
	}

	@Override
	public int getItemViewType(int position) {
		EventView eventView = events.get(position);
		// Rows with an event are type 1 and all others type 0; the create and bind methods rely on
		// exactly these two values.
		if (eventView.hasEvent()) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder, int position) {
		// A full bind passes null payloads, which both holders treat as a complete rebind through
		// data binding.
		if (getItemViewType(position) == 0) {
			((EventHeaderViewHolder) viewHolder).bind(events.get(position), null);
		} else {
			((EventViewHolder) viewHolder).bind(events.get(position), null);
		}
	}

	@Override
	public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder = null;
		if (viewType == 0) {
			EventHeaderBinding viewBinding = DataBindingUtil.inflate
					(
							LayoutInflater.from(viewGroup.getContext()),
							R.layout.event_item_header, viewGroup, false
					);
			viewHolder = new EventHeaderViewHolder(viewBinding);
		} else {
			EventItemBaseBinding eventViewBinding = DataBindingUtil.inflate
					(
							LayoutInflater.from(viewGroup.getContext()),
							R.layout.event_item_view, viewGroup, false
					);
			// Only event rows receive the presenter; header holders are built without it.
			viewHolder = new EventViewHolder(eventViewBinding, presenter);
		}

		return viewHolder;

	}

	@Override
	public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
		// An empty payload list goes to the superclass, which calls the two-argument
		// onBindViewHolder for a full bind. A non-empty list reaches the holder for a partial
		// update.
		if (payloads.isEmpty()) {
			super.onBindViewHolder(holder, position, payloads);
		} else {
			if (getItemViewType(position) == 0) {
				EventHeaderViewHolder.class.cast(holder).bind(events.get(position), payloads);
			} else {
				EventViewHolder.class.cast(holder).bind(events.get(position), payloads);
			}
		}
	}
}
