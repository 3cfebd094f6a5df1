/*
 * Backs the participant search box with a list adapter whose rows are data-bound participant
 * items. Typing runs its Filter, which asks the owning fragment's view model for server matches.
 * When contacts permission is granted and the model is not collaboration-only, it also appends
 * device contact matches. Published results go into the view model's LiveData, and the fragment's
 * observer passes them back through updateParticipants and refreshes the list.
 */
package app.participants;

import app.permission.PermissionsHandler;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.databinding.DataBindingUtil;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.conference.Participant;

import app.ui.binding.ParticipantItemBinding;

import java.util.ArrayList;
import java.util.List;

public class ParticipantAdapter extends ArrayAdapter<Participant> implements Filterable {
	private List<Participant> participants = new ArrayList<Participant>();
	private ParticipantItemBinding itemBinding;
	private final ParticipantPickerFragment fragment;
	private LayoutInflater inflater;

	/**
	 * getItem, getCount and getView read this field rather than the list held by ArrayAdapter, so
	 * updateParticipants swaps the shown data without touching the superclass.
	 */
	public ParticipantAdapter(ParticipantPickerFragment activity, List<Participant> participants) {
		super(activity.getContext(), R.layout.participant_list_item, participants);

		inflater = LayoutInflater.from(activity.getContext());
		this.participants = participants;
		this.fragment = activity;
	}

	@Override
	public Participant getItem(int position) {
   	return participants.get(position);
   }

	/**
	 * Replaces the list of participants shown by the adapter
	 */
	public void updateParticipants(List<Participant> allParticipants) {
		participants = allParticipants;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return participants != null ? participants.size() : 0;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults results = new FilterResults();
				// An empty constraint leaves the results with no values and a count of 0.
				if (!TextUtils.isEmpty(constraint)) {
					List<Participant> participantsFilter = fragment.getViewModel()
							.searchServer(constraint.toString());

					if (PermissionsHandler.getInstance().hasContactsPermissionGranted() &&
							!fragment.getViewModel()
							.isCollaborationOnly()) {
						participantsFilter.addAll(fragment.getViewModel()
								.searchContacts(constraint.toString()));
					}

					results.values = participantsFilter;
					results.count = participantsFilter.size();
				}

				return results;
			}

			// Runs on the UI thread. The list is stored here and also pushed into the view model,
			// whose observer in the fragment hands the same list back through updateParticipants.
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				participants = (List<Participant>)results.values;
				fragment.getViewModel().setParticipants(participants);
			}
		};
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new row inflates a binding and keeps its ViewHolder in the view tag; a recycled row
		// takes that holder from the tag and only rebinds it.
		if (convertView == null)
		{
			itemBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
					R.layout.participant_list_item,
					parent,
					false);

			ParticipantViewHolder holder = new ParticipantViewHolder(itemBinding, fragment);
			holder.bind(participants.get(position));
			View view = itemBinding.getRoot();
			view.setTag(holder);
			convertView = view;
		}
		else
		{
			ParticipantViewHolder parameterViewHolder = (ParticipantViewHolder) convertView.getTag();
			parameterViewHolder.bind(participants.get(position));
		}

		return convertView;
	}
}
