/*
 * Shows the meeting's shared video screen view inside this fragment's frame and passes taps on it
 * to the container. The screen view from LiveMeetManager gets this fragment's frame as its owner
 * in one of two ways: on demand through attachVideoWindow, or in onViewCreated when
 * setNeedAttachVideoWindow(true) was called before the view existed. Ownership is released in
 * onDestroyView. Taps go from the frame to onSingleTapped, then to whichever of the activity or
 * parent fragment implements OnVideoFragmentActionListener.
 */
package com.belrazo.binder.ui.meet;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.meet.video.E_AVVideoWindowMode;
import com.belrazo.sdk.R;

public class VideoFragment extends MXFragment implements MXVideoFrame.OnVideoFrameEventsListener {

    /**
     * Assigned in onViewCreated and null before that, which is why attachVideoWindow checks it.
     */
    private MXVideoFrame videoFrame;

    /**
     * Read only in onViewCreated, so changing it after the view exists has no effect until the
     * view is created again.
     */
    private boolean needAttachVideoWindow = false;

    /**
     * Resolved in onAttach and cleared in onDetach; taps outside that span are dropped by the null
     * check in onSingleTapped.
     */
    private OnVideoFragmentActionListener actionListener;

    public interface OnVideoFragmentActionListener {
        /**
         *  single-tap event for video view
         */
        void onVideoSingleTapped();
    }

    /**
     *  try to attach the video window to renderer
     */
    public void attachVideoWindow() {
        // Nothing happens unless a video session has been joined and both the screen view and the
        // frame exist.
        if (LiveMeetManager.getInst().isVideoSessionJoined()) {
            if (LiveMeetManager.getInst().getVideoScreenView() != null && videoFrame != null) {
                LiveMeetManager.getInst().getVideoScreenView().setOwnerView(videoFrame);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity takes precedence; the parent fragment is checked only when the activity
        // does not implement the listener.
        if (activity instanceof OnVideoFragmentActionListener) {
            actionListener = (OnVideoFragmentActionListener) activity;
        } else if (getParentFragment() instanceof OnVideoFragmentActionListener) {
            actionListener = (OnVideoFragmentActionListener) getParentFragment();
        } else {
            // Failing at attach time makes a container without the callback show up at once rather
            // than on the first tap.
            throw new IllegalStateException("The container of video fragment must implement <OnVideoFragmentActionListener> interface!!");
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_mxvideo, container, false);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        // The owner is cleared only while the frame has child views, and this runs before
        // super.onDestroyView.
        if (videoFrame.getChildCount() != 0) {
            if(LiveMeetManager.getInst().getVideoScreenView() != null) {
                LiveMeetManager.getInst().getVideoScreenView().setOwnerView(null);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        actionListener = null;
    }

    @Override
    public void onSingleTapped(MXVideoFrame frame) {
        if (actionListener != null) {
            actionListener.onVideoSingleTapped();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        videoFrame = (MXVideoFrame) view.findViewById(R.id.fl_video_container);
        // Registers this fragment so taps on the frame reach onSingleTapped.
        videoFrame.setOnEventListener(this);

        // Unlike attachVideoWindow, this path also resets the window mode to normal after taking
        // ownership.
        if (needAttachVideoWindow && LiveMeetManager.getInst().isVideoSessionJoined()
                && LiveMeetManager.getInst().getVideoScreenView() != null) {
            LiveMeetManager.getInst().getVideoScreenView().setOwnerView(videoFrame);
            LiveMeetManager.getInst().getVideoScreenView().setVideoWindowMode(E_AVVideoWindowMode.kAVVideoWindowModeNormal);
        }

    }

    /**
     * Sets whether the video window should be attached when the view is created.
     * @param needAttach true to attach the video window in onViewCreated
     */
    public void setNeedAttachVideoWindow(boolean needAttach) {
        // Takes effect only when called before onViewCreated runs.
        needAttachVideoWindow = needAttach;
    }

}
