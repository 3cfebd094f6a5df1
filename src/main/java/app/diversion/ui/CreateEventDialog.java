/*
 * Creates or edits a calendar event in a dialog. onCreateView builds the event from the arguments,
 * resolves its time zone, binds the form, hands the binding and this listener to
 * CreateEventViewModel, and wires the toolbar and name field. The recurrence editor returns
 * through onActivityResult. Saving serializes the event with Gson and sends it through
 * EventsManager on an IO thread, with the result handled on the main thread. Success reports to
 * the target fragment and dismisses, while failure keeps the dialog open with a toast. Pending
 * requests are disposed in onDestroyView.
 */
package app.diversion.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.rx.services.events.model.Event;

import java.util.Date;
import java.util.TimeZone;

import app.event.ui.CreateEventViewModel;
import app.events.EventsManager;
import app.ui.binding.EventDetailBinding;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import logging.Logger2;
import v4.TimeZoneInfo;
import v4.TimeZoneLookup;

/**
 * Creates an event, or edits the one passed under "event_object". With "binderId" the new event
 * belongs to that stream. With "isOnGoingMeet" the event has already begun, so its start may lie
 * in the past. The form (name, start, end, note, reminder) is bound through
 * EventDetailBinding; CreateEventViewModel keeps the times. Saving reports to the target fragment
 * with result code 1001 (created) or 1002 (updated, with the server's copy under "event_object").
 */
public class CreateEventDialog extends ActionBarDialogFragment implements CreateEventViewModel.EventFormListener {
    private static final String TAG = "CreateEventDialog";
    /**
     * Request code for RecurrenceDialog, checked in onActivityResult; it is separate from the
     * result codes 1001 and 1002 this dialog reports.
     */
    private static final int RECURRENCE_REQUEST_CODE = 1003;

    private EventDetailBinding binding;
    private CreateEventViewModel viewModel;
    private Event event;
    /**
     * Holds the save requests so onDestroyView can dispose them, so their callbacks do not reach
     * the binding once the view is gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.create_event_fragment, container, false);
        viewModel = new ViewModelProvider(this).get(CreateEventViewModel.class);

        Bundle args = getArguments();
        if (args != null && args.containsKey("event_object")) {
            event = args.getParcelable("event_object");
        } else {
            // A new event starts in the device's default time zone; an edited event keeps its own.
            event = new Event();
            event.setTimeZone(TimeZone.getDefault().getID());
        }
        // The stream id is applied to edited events as well as new ones.
        if (args != null && !TextUtils.isEmpty(args.getString("binderId"))) {
            event.setBelrazoBinderId(args.getString("binderId"));
        }
        // A meeting that is already running keeps its start, so no lower bound applies to it.
        if (args != null && args.getBoolean("isOnGoingMeet", false)) {
            viewModel.setMaxDate(new Date(0));
        }

        // The zone info is looked up for the event's time zone id at the current time and given to
        // the view model together with that id.
        TimeZoneLookup lookup = new TimeZoneLookup(getActivity(), event.getTimeZone(), System.currentTimeMillis());
        TimeZoneInfo zone = lookup.infoAt(lookup.indexOfZone(event.getTimeZone()));

        binding.setEvent(event);
        binding.setPerson(this);
        binding.setAccount(viewModel);
        viewModel.setBinding(binding);
        viewModel.init(getActivity(), this);
        viewModel.setZone(zone, event.getTimeZone());
        viewModel.loadFields();

        // The toolbar menu is inflated here, before the watcher and the updateDoneItem call below,
        // which look up the Done item in that menu; without it they find no item and change
        // nothing.
        setupToolbar();
        // Only afterTextChanged acts: each edit writes the full text into the event's name and
        // re-checks Done.
        binding.inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                event.setName(s.toString());
                updateDoneItem();
            }
        });
        // Sets the starting state of Done, enabled at once for an edited event that already has a
        // name and valid times.
        updateDoneItem();
        binding.colorLabel.setOnClickListener(v -> showRecurrenceDialog());
        return binding.getRoot();
    }

    /**
     * The recurrence row opens RecurrenceDialog on the event; its Done returns the event with the
     * rule (result code 1) to onActivityResult.
     */
    private void showRecurrenceDialog() {
        RecurrenceDialog dialog = new RecurrenceDialog();
        Bundle args = new Bundle();
        args.putParcelable("event_object", event);
        dialog.setArguments(args);
        dialog.show(getParentFragmentManager().beginTransaction(), "recurrence");
        // The target is set after show; the recurrence result comes back to this fragment under
        // request code 1003.
        dialog.setTargetFragment(this, RECURRENCE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 with data counts, so closing the recurrence dialog any other way
        // leaves the event untouched.
        if (requestCode == RECURRENCE_REQUEST_CODE && resultCode == 1 && data != null) {
            // The returned copy replaces the event, and the binding is pointed at it so the form
            // shows the new rule.
            event = data.getParcelableExtra("event_object");
            binding.setEvent(event);
            onEventChanged();
        }
    }

    private void setupToolbar() {
        // Only a saved event has an id, so a null id selects the create title.
        binding.toolbar.setTitle(event.getId() == null ? R.string.create_event : R.string.edit_event);
        binding.toolbar.inflateMenu(R.menu.create_event_menu);
        binding.toolbar.setNavigationOnClickListener(v -> dismiss());
        binding.toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.rp_picker_done_item) {
                saveEvent();
            }
            // Returning false does not report the click as handled.
            return false;
        });
    }

    /**
     * Done is enabled for a named event whose times the view model accepts, and dimmed otherwise.
     */
    private void updateDoneItem() {
        Menu menu = binding.toolbar.getMenu();
        MenuItem item = menu != null ? menu.findItem(R.id.rp_picker_done_item) : null;
        if (item != null) {
            boolean enabled = !TextUtils.isEmpty(event.getName()) && viewModel.isSaveEnabled();
            item.setEnabled(enabled);
            if (item.getIcon() != null) {
                // Alpha 128 out of 255 shows a disabled Done at about half opacity.
                item.getIcon().setAlpha(enabled ? 255 : 128);
            }
        }
    }

    private void saveEvent() {
        binding.progressBar.setVisibility(View.VISIBLE);
        // Recurrence times are adjusted before serializing, so the JSON carries the adjusted
        // values.
        viewModel.fixRecurrenceTimes(event);
        String json = new Gson().toJson(event);
        EventsManager manager = EventsManager.getInstance(requireContext());
        // A null id means create. Emitted responses are ignored, and only completion reports 1001,
        // with no event attached.
        if (event.getId() == null) {
            disposables.add(manager.createEvent(json)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                    }, this::onSaveFailed, () -> onSaved(1001, null)));
        } else {
            // For an update, each emitted event replaces the field, and on completion the last one
            // is returned under 1002. If nothing was emitted, the local event is sent.
            disposables.add(manager.updateEvent(String.valueOf(event.getId()), json)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(saved -> event = saved, this::onSaveFailed, () -> onSaved(1002, event)));
        }
    }

    private void onSaved(int resultCode, Event saved) {
        binding.progressBar.setVisibility(View.GONE);
        // Without a target fragment nothing is reported, but the dialog still closes.
        if (getTargetFragment() != null) {
            Intent intent = new Intent();
            if (saved != null) {
                intent.putExtra("event_object", saved);
            }
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
        }
        dismiss();
    }

    private void onSaveFailed(Throwable error) {
        // On failure the dialog stays open with its form intact, so the user can press Done again;
        // the toast names create or update by whether the event has an id.
        binding.progressBar.setVisibility(View.GONE);
        Logger2.error(TAG, "saving the event failed: " + error.getMessage());
        EvrizoAlertsManager.getInstance().toastResource(event.getId() == null ? R.string.could_not_create : R.string.could_not_update, Toast.LENGTH_SHORT);
    }

    /**
     * Shows or hides the participants of the event.
     */
    public void setSearchExpanded(boolean expanded) {
        binding.layoutAttendees.setVisibility(expanded ? View.VISIBLE : View.GONE);
        binding.chipGroup.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }

    /**
     * Lets the user pick how long before the start the reminder comes, from the reminder options.
     */
    public void showVisibilityDialog() {
        // The chosen option's position picks the minutes, so getReminderOptions must list these
        // seven choices in this order; for example, the third option sets 10 minutes.
        final int[] minutes = {0, 5, 10, 15, 20, 25, 30};
        new AlertDialog.Builder(requireContext())
                .setItems(viewModel.getReminderOptions(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        event.setMinutesBeforeMeetingReminder(minutes[which]);
                        // Rebinding shows the new reminder on the form.
                        binding.setEvent(event);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onEventChanged() {
        // Called back by the view model when the times or the rule change; it refreshes the
        // recurrence text and rechecks whether Done can be used.
        binding.colorLabel.setText(viewModel.getRecurrenceText());
        updateDoneItem();
    }

    @Override
    public void onNoteSaved() {
        // Rebinding makes the form show the note the view model just stored.
        binding.setEvent(event);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear disposes any save still running but keeps the container usable if the view is
        // created again.
        disposables.clear();
    }
}
