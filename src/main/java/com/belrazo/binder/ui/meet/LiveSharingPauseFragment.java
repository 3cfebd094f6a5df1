package com.belrazo.binder.ui.meet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.sdk.R;

import org.greenrobot.eventbus.Subscribe;

/**
 * Covers the shared screen while its presenter has paused the share, for everyone but the
 * presenter.
 */
public class LiveSharingPauseFragment extends MXFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_live_sharing_pause, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MxMeetBusProvider.register(this);
        refresh();
    }

    @Override
    public void onDestroyView() {
        MxMeetBusProvider.unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetShareEvent event) {
        refresh();
    }

    private void refresh() {
        if (mRootView == null) {
            return;
        }
        MxScreenShareProvider provider = LiveMeetManager.getInst().getScreenShareProvider();
        // Example: with no screen shared the provider is null, so the cover is hidden.
        boolean paused = provider != null && provider.isPaused() && !LiveMeetManager.getInst().isPresenter();
        mRootView.setVisibility(paused ? View.VISIBLE : View.GONE);
    }
}
