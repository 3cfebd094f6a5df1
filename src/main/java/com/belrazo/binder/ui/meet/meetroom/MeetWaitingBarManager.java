/*
 * Process-wide singleton that owns the guest waiting timer and the minimized waiting overlay.
 * handlerTimeOut posts one delayed task that leaves or ends the meet through LiveMeetManager and
 * then notifies the registered listener; removeWaitingTimer cancels it. showWaitingBar adds a
 * small overlay at the top right. Tapping the overlay removes it and reopens
 * AnonymousWaitingRoomFragment with the saved arguments. All of this state lives in mutable
 * fields, so callers remove the bar and the timer once the guest joins or gives up.
 */
package com.belrazo.binder.ui.meet.meetroom;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.sdk.R;

public class MeetWaitingBarManager {
    private View waitingBarView;
    private WindowManager windowManager;
    private ImageView statusImage;
    private static MeetWaitingBarManager instance;
    private Bundle arguments;
    private WaitingJoinTimeOutListener timeOutListener;
    private Handler timeOutHandler;
    /**
     * 10 × 60 × 1000 = 600000 ms, which is also the threshold the fragment's onResume compares
     * against.
     */
    public static final int TIMEOUT = 10 * 60 * 1000;   // 等待超时：10分钟

    private MeetWaitingBarManager() {
    }

    /**
     * Creates the single instance lazily on first call.
     */
    public static MeetWaitingBarManager getInstance() {
        if (instance == null) {
            synchronized (MeetWaitingBarManager.class) {
                if (instance == null) {
                    instance = new MeetWaitingBarManager();
                }
            }
        }
        return instance;
    }

    public interface WaitingJoinTimeOutListener {
        void waitingJoinTimeOut();
    }

    /**
     * Posts only when no handler exists, so repeated calls don't restart the countdown. new
     * Handler() binds to the calling thread's Looper, so this must be called from a thread that
     * has one.
     */
    public void handlerTimeOut() {
        if (timeOutHandler == null) {
            timeOutHandler = new Handler();
            timeOutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The outcome of leaving is ignored, and the listener is notified whether the
                    // call succeeds or fails.
                    LiveMeetManager.getInst().leaveOrEndMeet(new ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {

                        }

                        @Override
                        public void onFailed(SessionError error) {

                        }
                    });
                    if (timeOutListener != null) {
                        timeOutListener.waitingJoinTimeOut();
                    }
                }
            }, TIMEOUT);
        }
    }

    public void removeWaitingBar() {
        // Exceptions from removeView are swallowed, and waitingBarView is cleared only when
        // removal succeeds.
        try {
            if (windowManager != null && waitingBarView != null) {
                windowManager.removeView(waitingBarView);
                waitingBarView = null;
            }
        } catch (Exception e) {
        }
    }

    public void removeWaitingTimer() {
        if (timeOutHandler != null) {
            // Cancels every pending task on the handler. Nulling the field lets the next
            // handlerTimeOut start a fresh timer.
            timeOutHandler.removeCallbacksAndMessages(null);
            timeOutHandler = null;
        }
    }


    public void setWaitingJoinTimeOutListener(WaitingJoinTimeOutListener listener) {
        this.timeOutListener = listener;
    }

    public void setWaitingMessage(int resId) {
        if (statusImage != null) {
            // The message string is stored as the image's tag; only the image itself changes
            // visibly.
            statusImage.setTag(ApplicationDelegate.getString(resId));
            statusImage.setImageResource(R.drawable.host_not_available);
        }
    }

    public void showWaitingBar(Bundle arguments) {
        this.arguments = arguments;
        // Creates a 60 dp square window that does not take focus. TYPE_APPLICATION_OVERLAY needs
        // the system-alert permission, which the fragment requests in onActivityCreated.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                UIDevice.dip2px(ApplicationDelegate.getContext(), 60), UIDevice.dip2px(ApplicationDelegate.getContext(), 60),
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;

        waitingBarView = LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.layout_waiting_room_minimize,
                null);
        statusImage = waitingBarView.findViewById(R.id.waiting_room_minimize_status);
        statusImage.setImageResource(R.drawable.waiting);
        waitingBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the overlay and reopens the waiting fragment with the arguments saved by
                // the last showWaitingBar call.
                removeWaitingBar();
                UIDevice.showAdaptiveUI(ApplicationDelegate.getContext(), Navigator.getActivity(Navigator.ACTIVITY_CONTAINER),
                        AnonymousWaitingRoomFragment.class
                                .getName(), MeetWaitingBarManager.this.arguments);
            }
        });
        // The WindowManager is fetched once and cached for later add and remove calls.
        if (windowManager == null) {
            windowManager = (WindowManager) ApplicationDelegate.getContext().getSystemService(Context.WINDOW_SERVICE);
        }
        windowManager.addView(waitingBarView, layoutParams);
    }
}
