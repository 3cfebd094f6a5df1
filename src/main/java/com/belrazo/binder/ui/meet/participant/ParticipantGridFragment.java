/*
 * Shows the meet's participants in a three-column grid. It fills its adapter from the live meet's
 * current rosters and then keeps it in step with roster events from the meet bus. A touch listener
 * watches the grid's touches without taking them, so the grid still scrolls and its rows still get
 * their taps. A confirmed single tap is passed to whoever set the listener.
 */
package com.belrazo.binder.ui.meet.participant;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;

import org.greenrobot.eventbus.Subscribe;

/**
 * The participants on the meet screen, in a grid. A single tap on it is passed to the screen,
 * which shows or hides its bars.
 */
public class ParticipantGridFragment extends MXFragment {
    /** Hears single taps on the grid. */
    public interface OnSingleTapListener {
        void onSingleTapConfirmed();
    }

    /**
     * The number of grid columns; the span lookup below also uses it, so a full-width row spans
     * exactly this many cells.
     */
    private static final int COLUMNS = 3;

    private ParticipantListAdapter adapter;
    private OnSingleTapListener singleTapListener;

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        singleTapListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is the whole view.
        mRootView = new RecyclerView(inflater.getContext());
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView grid = (RecyclerView) view;
        adapter = new ParticipantListAdapter(getContext());
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), COLUMNS);
        // A child takes one cell, so three children share a row. Headers and footers return
        // COLUMNS, which is 3, so each fills a row of its own.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Group headers take a whole row.
                return adapter.judgeType(position) == GroupedRecyclerViewAdapter.TYPE_CHILD ? 1 : COLUMNS;
            }
        });
        grid.setLayoutManager(layoutManager);
        grid.setAdapter(adapter);
        // onSingleTapConfirmed fires only after the double-tap interval passes with no second tap,
        // so a double tap never counts as a single one.
        final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleTapListener != null) {
                    singleTapListener.onSingleTapConfirmed();
                }
                return true;
            }
        });
        // Returning false leaves every event to the grid and its rows; the detector only watches
        // them.
        grid.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                detector.onTouchEvent(e);
                return false;
            }
        });
        // The grid starts from the rosters the meet has now, and registers for events only once
        // the adapter is filled.
        adapter.addAll(ParticipantListFragment.currentRosters());
        MxMeetBusProvider.register(this);
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the view goes stops roster events from reaching an adapter whose
        // view is gone.
        MxMeetBusProvider.unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetRosterEvent event) {
        // The null check covers events that arrive before the view is set up.
        if (adapter == null || event.roster == null) {
            return;
        }
        // The roster is removed before it is added, so the add starts from a list without it. The
        // second id only removes the roster, and every other id redraws the whole list.
        if (event.getId() == 1025) {
            adapter.remove(event.roster);
            adapter.add(event.roster);
        } else if (event.getId() == 1027) {
            adapter.remove(event.roster);
        } else {
            adapter.update();
        }
    }

    /** Turns away everyone waiting to enter the meet, e.g. when the host leaves it. */
    public void denyAllRoomUsers() {
        // This reads a fresh roster list from the meet manager, not the adapter. No callback is
        // given, so the outcome of each deny is not heard here.
        for (SessionRoster roster : ParticipantListFragment.currentRosters()) {
            if (roster.getWaitingStatus() == Constants.WaitingStatus.pending) {
                LiveMeetManager.getInst().denyRoster(roster, null);
            }
        }
    }
}
