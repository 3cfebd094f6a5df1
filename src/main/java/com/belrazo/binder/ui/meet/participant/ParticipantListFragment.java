/*
 * Lists everyone in the live meet through a grouped adapter and lets the host approve or deny the
 * people who are waiting. The adapter calls back onApproved and onDenied, and these pass the
 * request to the meet manager with a callback that logs failures. Roster events from the meet bus
 * add, remove or redraw rows, and one self event closes the screen.
 */
package com.belrazo.binder.ui.meet.participant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.meetsdk.Participant;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * All participants of the live meet, grouped as waiting, joined and invited. The host lets the
 * waiting ones in or turns them away. The list follows the meet's roster events.
 */
public class ParticipantListFragment extends MXFragment implements ParticipantListAdapter.WaitingUserUpdateListener {
    private static final String TAG = "ParticipantListFragment";

    private ParticipantListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is the whole view.
        mRootView = new RecyclerView(inflater.getContext());
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = (RecyclerView) view;
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ParticipantListAdapter(getContext());
        // The adapter calls onApproved and onDenied through this listener when the host acts on a
        // waiting row.
        adapter.setWaitingUserUpdateListener(this);
        list.setAdapter(adapter);
        // The list is filled before registering for events, and onSubscribeEvent also ignores
        // events while the adapter is null.
        adapter.addAll(currentRosters());
        MxMeetBusProvider.register(this);
    }

    @Override
    public void onDestroyView() {
        MxMeetBusProvider.unregister(this);
        super.onDestroyView();
    }

    /**
     * Builds a new list holding only the participants that are SessionRosters, and returns it
     * empty when the manager has none. The grid fragment uses it too.
     */
    static List<SessionRoster> currentRosters() {
        List<SessionRoster> rosters = new ArrayList<>();
        List<Participant> participants = LiveMeetManager.getInst().getAllParticipants();
        if (participants != null) {
            for (Participant p : participants) {
                if (p instanceof SessionRoster) {
                    rosters.add((SessionRoster) p);
                }
            }
        }
        return rosters;
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetRosterEvent event) {
        if (adapter == null || event.roster == null) {
            return;
        }
        switch (event.getId()) {
            case 1025:
                // Removing the roster first means the add starts from a list without that roster.
                adapter.remove(event.roster);
                adapter.add(event.roster);
                break;
            // These three ids change no membership, so the whole list is redrawn. Ids not named
            // here are ignored.
            case 1026:
            case 1028:
            case 1034:
                adapter.update();
                break;
            case 1027:
                adapter.remove(event.roster);
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetSelfEvent event) {
        // The activity can be null once the fragment is detached, so finish is called only while
        // it is attached.
        if (event.getId() == 257 && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onApproved(SessionRoster sessionRoster) {
        LiveMeetManager.getInst().approveRoster(sessionRoster, logged("approve"));
    }

    @Override
    public void onDenied(SessionRoster sessionRoster) {
        LiveMeetManager.getInst().denyRoster(sessionRoster, logged("deny"));
    }

    /**
     * On success the callback does nothing. On error it logs the action's name with the code and
     * message, for example "deny failed, code=…, message=…".
     */
    private Interactor.Callback<Void> logged(final String what) {
        return new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, what + " failed, code={}, message={}", errorCode, message);
            }
        };
    }
}
