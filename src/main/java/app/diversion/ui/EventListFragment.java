/*
 * Lists events in a pull-to-refresh RecyclerView, loading them through a fragment-scoped view
 * model, and opens a dialog to create an event or show an existing one. Each time the view model's
 * event list changes, the observer diffs it against the previous list, copies it into the events
 * field, stops the refresh spinner and toggles the empty message. With a binderId argument, loads
 * go through startWebMeeting for that binder instead of reloadEvents. The create dialog targets
 * this fragment with request code 1000, and a result code of 1001 or 1002 triggers a reload.
 */
package app.diversion.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.calllog.EventAdapter;
import app.event.ui.EventListViewModel;
import ui.diff.EventDiffCallback;
import util.EventConverter;

import com.evrizo.engine.sdk.async.AsyncTransaction;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.ui.adapter.EventView;

import java.util.ArrayList;
import java.util.List;

public class EventListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private ArrayList<EventView> events = new ArrayList<>();
    private List<AsyncTransaction<?>> transactions = new ArrayList<>();
    private EventAdapter eventAdapter;
    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyView;
    private EventListViewModel viewModel;
    private String binderId;
    private RecyclerView recyclerView;

    /**
     * An empty or null binderId selects the plain reload; any other value is passed to
     * startWebMeeting.
     */
    public void loadEvents() {
        if (TextUtils.isEmpty(binderId)) {
            viewModel.reloadEvents();
        } else {
            viewModel.startWebMeeting(binderId);
        }
    }

    /**
     * With a null event, at most binderId is passed, so the dialog starts blank. The isOnGoingMeet
     * flag is sent only together with an event.
     */
    public void showCreateEventDialog(Event event, boolean isOnGoingMeet) {
        CreateEventDialog createEventDialog = new CreateEventDialog();
        Bundle args = new Bundle();
        if (event != null) {
            args.putParcelable("event_object", (Event) EventConverter.convert(event));
            args.putBoolean("isOnGoingMeet", isOnGoingMeet);
        }
        if (!TextUtils.isEmpty(binderId)) {
            args.putString("binderId", binderId);
        }
        createEventDialog.setArguments(args);
        createEventDialog.show(getFragmentManager().beginTransaction(), "create_event");
        // Request code 1000 routes the dialog's result back to onActivityResult here.
        createEventDialog.setTargetFragment(this, 1000);
    }

    public void removeTransaction() {
        transactions.remove(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The event dialogs report their outcome through the result code
        if (resultCode == 1001 ||
                resultCode == 1002) {
            loadEvents();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so that onCreateOptionsMenu is called and the add item can appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.conferencing_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.event_view_fragment, container, false);
        // The view model is scoped to this fragment and is given the activity and this fragment
        // before any load starts.
        viewModel = new ViewModelProvider(this).get(EventListViewModel.class);
        viewModel.setContext(getActivity());
        viewModel.setView(this);

        // binderId is read before the first loadEvents, so the right load path is chosen.
        if (getArguments() != null) {
            binderId = getArguments().getString("binderId");
        }

        recyclerView = (RecyclerView) v.findViewById(R.id.event_view_recyclerview);
        emptyView = (TextView)v.findViewById(R.id.empty_view);
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);

        eventAdapter = new EventAdapter(viewModel, events);
        LinearLayoutManager linearLayoutMgr =  new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutMgr);
        // Change animations are turned off so that rows updated by a diff are redrawn in place
        // without the cross-fade.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator) recyclerView.getItemAnimator())
                .setSupportsChangeAnimations(false);

        // Shown until the first non-empty list arrives.
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(eventAdapter);

        viewModel.getEvents().observe(getViewLifecycleOwner(), new Observer<ArrayList<EventView>>() {

            @Override
            public void onChanged(ArrayList<EventView> eventViews) {

                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }

                // The diff compares the previous contents of events with the new list, so it must
                // run before events is cleared and refilled.
                EventDiffCallback eventUpdateList =
                        new EventDiffCallback(events, eventViews);
                DiffUtil.calculateDiff(eventUpdateList).dispatchUpdatesTo(eventAdapter);

                events.clear();

                if (eventViews != null) {
                    events.addAll(eventViews);
                } else {
                    eventAdapter.notifyDataSetChanged();
                }

                if (eventViews.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Starts the first load; the results arrive through the observer above.
        loadEvents();

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_add_conference) {
            showCreateEventDialog(null, false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {

        // Cancels each tracked transaction, allowing interruption, before the fragment pauses.
        for (AsyncTransaction<?> transaction : transactions) {
            transaction.cancel(true);
        }

        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

    }

    @Override
    public void onRefresh() {
        loadEvents();
        // The spinner is turned on here and turned off by the observer when the new list arrives.
        swipeRefresh.setRefreshing(true);
    }
}
