/*
 * Shows one event's details through data binding and lets the organiser edit or delete it from the
 * options menu. The event comes in as the "eventViewObj" argument. Edit opens CreateEventDialog
 * with this fragment as target under request 1000; a result of 1002 carrying "event_object"
 * replaces the shown event with its next occurrence. Delete asks for confirmation, runs the
 * deletion on the io scheduler and navigates back on success. Both items are visible only when the
 * stored user address equals the event's organiser id.
 */
package app.diversion.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.event.ui.EventActionsViewModel;
import app.events.EventsManager;
import app.ui.binding.EventItemBinding2;
import io.reactivex.schedulers.Schedulers;
import calendar.events.EventUtils;
import util.EventConverter;
import io.reactivex.disposables.Disposable;
import logging.Logger2;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observer;

import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.rx.services.events.model.RecurringType;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.adapter.EventView;

/**
 * A simple {@link Fragment} subclass.
 */
public class EventDetailsFragment extends Fragment {
    /**
     * Set in onCreateView and reused by onActivityResult to rebind an updated event.
     */
    private EventItemBinding2 binding;
    private EventActionsViewModel viewModel;
    /**
     * Stays null when the argument is missing; the view is then left unbound and
     * onPrepareOptionsMenu hides both items.
     */
    private EventView eventView;

    /**
     * Recurring events get the "delete all" string as a question in place of the plain
     * confirmation. Only OK proceeds to deleteEvent.
     */
    private void showDeleteDialog() {
        String message = getString(R.string.delete_confirmation);
        if (eventView.getRecurringType() != RecurringType.NONE) {
            message = getString(R.string.schedule_item_menu_delete_all) + "?";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteEvent();
            }
        });

        builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Does nothing unless hosted by MainFragmentActivity. The activity is captured so the
     * callbacks can still navigate or read strings after the subscription completes.
     */
    private void deleteEvent() {
        MainFragmentActivity mainActivity = null;
        if (getActivity() != null && getActivity() instanceof MainFragmentActivity) {
            mainActivity = (MainFragmentActivity) getActivity();
        }
        if (mainActivity != null) {
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(com.belrazo.sdk.R.string.please_wait));
            // The progress dialog closes only in onComplete or onError, so outside touches must
            // not close it early.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            final MainFragmentActivity theActivity = mainActivity;
            // The Disposable from onSubscribe is not kept, so leaving the screen does not cancel
            // the deletion.
            EventsManager.getInstance(EvrizoApplication.getInstance()).deleteEvent(eventView.getEventId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Object result) {

                }

                @Override
                public void onComplete() {
                    progressDialog.dismiss();
                    theActivity.navigateBack();
                }

                @Override
                public void onError(Throwable e) {
                    progressDialog.dismiss();
                    // On failure the screen stays open and an error is queued under the "conf"
                    // key.
                    EvrizoAlertsManager.getInstance().addError("conf", theActivity.getString(R.string.could_not_delete), true);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Matches request 1000 set in onOptionsItemSelected and result 1002 from the edit dialog.
        if (resultCode == 1002 && requestCode == 1000) {
            if(intent != null) {
                Event event = intent.getParcelableExtra("event_object");
                EventView eventView1 = EventUtils.getNextOccurrence(event);
                // A null next occurrence keeps the current event shown.
                if(eventView1 != null) {
                    eventView = eventView1;
                    binding.setEvent(eventView);
                    binding.executePendingBindings();
                    // executePendingBindings applies the new event immediately, and invalidateAll
                    // forces every binding expression to be evaluated again.
                    binding.invalidateAll();
                }

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, neither onCreateOptionsMenu nor onPrepareOptionsMenu is called for this
        // fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.event_details_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(inflater, R.layout.event_details_fragment,
                container, false);
        // Scoped to this fragment; the model gets the activity as its context.
        viewModel = new ViewModelProvider(this).get(EventActionsViewModel.class);
        viewModel.setContext(getActivity());
        if(getArguments() != null && getArguments().containsKey("eventViewObj")) {
            eventView = getArguments().getParcelable("eventViewObj");
        }
        if(eventView != null) {
            // The presenter and event are bound only when an event was supplied.
            binding.setPresenter(viewModel);
            Logger2.log("EventDetailsFragment : ", eventView.getTitle());
            binding.setEvent(eventView);
            binding.executePendingBindings();
        }
        return binding.getRoot();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The dialog gets the converted Event plus an "isOnGoingMeet" flag from isStartingSoon on
        // the start date. The target fragment with code 1000 routes its result back to
        // onActivityResult.
        if(item.getItemId() == R.id.edit) {
            CreateEventDialog createEventDialog = new CreateEventDialog();
            Bundle bundle = new Bundle();
            EventView item1 = eventView;
            Event event = (Event) EventConverter.convert(item1.getEvent());
            bundle.putBoolean("isOnGoingMeet", viewModel.isStartingSoon(item1.getStartDate()));
            bundle.putParcelable("event_object", event);
            createEventDialog.setArguments(bundle);
            createEventDialog.show(getActivity().getSupportFragmentManager(), "edit_event");
            createEventDialog.setTargetFragment(this, 1000);
            return true;
        } else if(item.getItemId() == com.belrazo.sdk.R.id.delete) {
            showDeleteDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        boolean organizer = false;
        if (eventView != null) {
            // Example: the stored address equals the organiser id, so edit and delete show; any
            // other value hides both.
            if (AppSettings.getInstance().getUserAddress().equals(eventView.getOrganiserId())) {
                organizer = true;
            }
        }
        MenuItem editMenu = menu.findItem(R.id.edit);
        editMenu.setVisible(organizer);
        MenuItem deleteMenu = menu.findItem(com.belrazo.sdk.R.id.delete);
        deleteMenu.setVisible(organizer);
        super.onPrepareOptionsMenu(menu);
    }
}
