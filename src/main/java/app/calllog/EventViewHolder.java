/*
 * Shows one event row and handles its context menu. A full bind hands the EventView to data
 * binding, while a partial bind reads the first payload Bundle and updates only the views its keys
 * name. Each menu item carries the EventView in its Intent, and onMenuItemClick routes the item id
 * to the shared EventListViewModel.
 */
package app.calllog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.event.ui.EventListViewModel;
import app.ui.binding.EventItemBaseBinding;

import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.rx.services.events.model.RecurringType;
import com.evrizo.mobile.android.ui.adapter.EventView;

import java.util.List;

import logging.Logger2;

public class EventViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener,
		MenuItem.OnMenuItemClickListener {

	private EventItemBaseBinding binding;
	private EventListViewModel presenter;

	public EventViewHolder(EventItemBaseBinding eventItemBinding, EventListViewModel viewModel) {
		super(eventItemBinding.getRoot());
		binding = eventItemBinding;
		presenter = viewModel;
		// The presenter is set on the binding once, at creation, and bind never resets it; the
		// context menu is attached to contentView only.
		binding.setPresenter(presenter);
		binding.contentView.setOnCreateContextMenuListener(this);
	}

	/**
	 * joinLayout shows only while the start is judged soon, and inside it exactly one join button,
	 * chosen by the collaboration flag; invalidateAll makes data binding re-evaluate everything.
	 */
	private void updateButtons(EventView eventView) {
		if (presenter.isStartingSoon(eventView.getStartDate())) {
			binding.joinLayout.setVisibility(View.VISIBLE);
			if (presenter.isCollaborationEnabled()) {
				binding.collabJoinButton.setVisibility(View.VISIBLE);
				binding.joinButton.setVisibility(View.GONE);
			} else {
				binding.collabJoinButton.setVisibility(View.GONE);
				binding.joinButton.setVisibility(View.VISIBLE);
			}
		} else {
			binding.joinLayout.setVisibility(View.GONE);
		}
		binding.invalidateAll();
	}

	public void bind(EventView eventView, List<Object> payloads) {
		if (payloads != null && !payloads.isEmpty()) {
			Bundle payLoad = (Bundle) payloads.get(0);
			// The new EventView is set first, so title below is read from it rather than from the
			// Bundle.
			binding.setViewModel(eventView);
			Logger2.log("amk", "has payload");
			for (String key : payLoad.keySet()) {
				if (key.equals("title")) {
					Logger2.log("amk", "has payload SET TITLE");
					binding.titleText.setText(binding.getViewModel().getTitle());
				}
				if (key.equals("organiser")) {
					Logger2.log("amk", "has payload SET ORGANISER");
					String text = payLoad.getString("organiser");
					binding.organiserText.setText(text);
				}
				if (key.equals("startDate")) {
					Logger2.log("amk", "has payload SET STARTDATE");
					// The startDate key only triggers this step; the text itself comes from
					// formatedStartDate, and the join buttons are recomputed because they depend
					// on the start date.
					String text = payLoad.getString("formatedStartDate");
					binding.startDateText.setText(text);
					updateButtons(eventView);
				}
				if (key.equals("joinMeet")) {
					Logger2.log("amk", "has payload SET SHOW_JOIN_BUTTON");
					updateButtons(eventView);
				}
				if (key.equals("endDate")) {
					Logger2.log("amk", "has payload SET ENDDATE");
					String text = payLoad.getString("formatedEndDate");
					binding.endDateText.setText(text);
				}
				if (key.equals("isRecurrence")) {
					Logger2.log("amk", "has payload SET RECURRENCE");
					if (payLoad.getBoolean("isRecurrence")) {
						Logger2.log("amk", "has payload SET RECURRENCE VISIBLE");
						binding.recurrenceView.setVisibility(View.VISIBLE);
					} else {
						Logger2.log("amk", "has payload SET RECURRENCE GONE");
						binding.recurrenceView.setVisibility(View.GONE);
					}
				}
				if (key.equals("recurringType")) {
					RecurringType recurringType = RecurringType.stringToEnum(payLoad.getString("recurringType"));
					String recurrenceText = payLoad.getString("formattedRecurrenceType");
					// The label shows only when the text is non-empty and the type isn't NONE;
					// otherwise it turns INVISIBLE and keeps its space.
					if (!TextUtils.isEmpty(recurrenceText) && recurringType != RecurringType.NONE) {
						binding.recurringTypeText.setVisibility(View.VISIBLE);
						binding.recurringTypeText.setText(recurrenceText);
					} else {
						binding.recurringTypeText.setVisibility(View.INVISIBLE);
					}
				}
				if (key.equals("formattedRecurrenceText")) {
					binding.getViewModel().setFormattedRecurrenceText(payLoad.getString("formattedRecurrenceText"));
				}
			}
		} else {
			binding.setViewModel(eventView);
			binding.executePendingBindings();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Ids 101 to 104 map to the branches in onMenuItemClick; join gets order 0, so it is
		// listed first. All items share one Intent holding the current EventView.
		MenuItem openDetails = menu.add(Menu.NONE, 101, 1, R.string.details_title);
		Intent intent = new Intent();
		intent.putExtra("event_view", binding.getViewModel());
		openDetails.setActionView(v);
		openDetails.setIntent(intent);
		openDetails.setOnMenuItemClickListener(this);
		// Edit and delete are added only when the stored user address equals the event's organiser
		// id.
		if (AppSettings.getInstance().getUserAddress().equals(binding.getViewModel().getOrganiserId())) {
			MenuItem editItem = menu.add(Menu.NONE, 102, 2, R.string.schedule_item_menu_edit);
			editItem.setActionView(v);
			editItem.setIntent(intent);
			editItem.setOnMenuItemClickListener(this);
			MenuItem deleteItem = menu.add(Menu.NONE, 103, 3, R.string.delete_ok_button);
			deleteItem.setActionView(v);
			deleteItem.setIntent(intent);
			deleteItem.setOnMenuItemClickListener(this);
		}
		// The join entry is offered from ten minutes before the start.
		if ((binding.getViewModel().getStartDate().getTime() - 600000L <= System.currentTimeMillis())) {
			MenuItem joinItem = menu.add(Menu.NONE, 104, 0, R.string.join);
			joinItem.setIntent(intent);
			joinItem.setOnMenuItemClickListener(this);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		// The EventView is read back from the item's Intent, so it is the one captured when the
		// menu was built.
		EventView eventView = menuItem.getIntent().getParcelableExtra("event_view");
		switch (menuItem.getItemId()) {
			case 101: {
				presenter.openEventDetails(eventView);
				return true;
			}
			case 102: {
				presenter.notifyEventStatus(eventView);
				return true;
			}
			case 103: {
				presenter.confirmDelete(eventView);
				return true;
			}
			case 104: {
				presenter.joinEvent(true, eventView);
				return true;
			}
		}
		return false;
	}
}
