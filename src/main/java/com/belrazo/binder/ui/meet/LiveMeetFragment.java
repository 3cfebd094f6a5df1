package com.belrazo.binder.ui.meet;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.common.AbsMeetFragment;
import com.belrazo.binder.ui.meet.participant.ParticipantGridFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.sdk.R;

/**
 * Live Meet Fragment
 *
 *
 */
public class LiveMeetFragment extends AbsMeetFragment {

    private ParticipantGridFragment participantGridFragment;

    /**
     * Denies waiting room users only when the presenter allows it. It runs before
     * super.endOrLeaveMeet so it happens while still in the meet.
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

        // Without an initialised app, the activity finishes and mPresenter stays unset.
        // onViewCreated checks for that.
        if (!ApplicationDelegate.isInitialized() && !getActivity().isFinishing()) {
            getActivity().finish();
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

        // The grid fragment is looked up in the retained child manager first, so re-creation does
        // not add a second one.
        FragmentManager childMgr = super.getRetainedChildFragmentManager();
        participantGridFragment = (ParticipantGridFragment) FragmentUtil.findFragmentById(childMgr,
                R.id.meet_control_container);
        if (participantGridFragment == null) {
            participantGridFragment = new ParticipantGridFragment();
            FragmentUtil.addFragmentById(childMgr, participantGridFragment, null, R.id.meet_control_container);
        }
        // The tap listener is set on every view creation, whether the fragment is new or reused.
        participantGridFragment.setOnSingleTapListener(this);

        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }
}
