/*
 * Main live meeting screen. It creates the presenter, places a participant grid in the control
 * container and, for the host, opens a knock-in dialog for each user waiting to enter. Roster
 * events arrive on the meet event bus between onViewCreated and onDestroyView. Ending or leaving
 * the meeting first turns away all waiting users when the presenter allows it.
 */
package com.belrazo.binder.ui.meet;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.common.AbsMeetFragment;
import com.belrazo.binder.ui.meet.participant.ParticipantGridFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.sdk.R;

import org.greenrobot.eventbus.Subscribe;

/**
 * Live Meet Fragment
 *
 *
 */
public class LiveMeetFragment extends AbsMeetFragment {

    private ParticipantGridFragment participantGridFragment;

    /**
     * Acts only when a presenter exists and reports isAllowDeny; the grid carries out the denial.
     */
    private void denyAllUsers() {
        LiveMeetPresenter mPresenter = this.mPresenter;
        if (mPresenter != null && mPresenter.isAllowDeny()) {
            if (participantGridFragment != null) {
                participantGridFragment.denyAllRoomUsers();
            }
        }
    }

    @Override
    protected void endOrLeaveMeet() {
        denyAllUsers();
        super.endOrLeaveMeet();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the application is not initialized, the activity is finished and no presenter is
        // created, so later steps must handle a null mPresenter.
        if (!ApplicationDelegate.isInitialized()) {
            if (!getActivity().isFinishing()) {
                getActivity().finish();
            }
            return;
        }
        mPresenter = new LiveMeetPresenterImpl();
        mPresenter.initialize(null);
    }

    @Override
    protected void onPostQuitMeet() {
        super.finishAtOnce();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The grid from the retained child manager is reused when found, so only one grid exists.
        // The tap listener is set each time to point at this fragment.
        FragmentManager childMgr = super.getRetainedChildFragmentManager();
        participantGridFragment = (ParticipantGridFragment) FragmentUtil.findFragmentById(childMgr,
                R.id.meet_control_container);
        if (participantGridFragment == null) {
            participantGridFragment = new ParticipantGridFragment();
            FragmentUtil.addFragmentById(childMgr, participantGridFragment, null, R.id.meet_control_container);
        }
        participantGridFragment.setOnSingleTapListener(this);
        // Paired with the unregister in onDestroyView.
        MxMeetBusProvider.register(this);

        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        MxMeetBusProvider.unregister(this);
        super.onDestroyView();
    }

    /** Someone knocks: the host lets the waiting user in or turns them away. */
    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetRosterEvent event) {
        final SessionRoster roster = event.roster;
        // A knocker no longer waiting (answered here or elsewhere) has their dialog closed.
        if (roster != null && roster.getWaitingStatus() != Constants.WaitingStatus.pending
                && getChildFragmentManager().findFragmentByTag("knock_in" + roster.getId()) != null) {
            ((DialogFragment) getChildFragmentManager().findFragmentByTag("knock_in" + roster.getId())).dismissAllowingStateLoss();
        }
        // Only event id 1025 with a pending roster opens a dialog, and only for the host. The tag
        // holds the roster id, so each waiting user gets their own dialog, which can be found
        // again by that tag.
        if (event.getId() != 1025 || roster == null || roster.getWaitingStatus() != Constants.WaitingStatus.pending
                || !LiveMeetManager.getInst().isHost()) {
            return;
        }
        // The click sends approve or deny for this roster, then dismisses the dialog by its tag.
        // No cancel listener is passed, so cancelling the dialog leaves the user waiting.
        new KnockInMeetDlg.Builder().showApprove(true).message(roster.getName()).build(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_approve) {
                    LiveMeetManager.getInst().approveRoster(roster, null);
                } else if (v.getId() == R.id.btn_deny) {
                    LiveMeetManager.getInst().denyRoster(roster, null);
                }
                ((DialogFragment) getChildFragmentManager().findFragmentByTag("knock_in" + roster.getId())).dismiss();
            }
        }, null).showDialog(getChildFragmentManager(), "knock_in" + roster.getId());
    }
}
