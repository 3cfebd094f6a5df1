package com.belrazo.binder.ui.call.uc;

import call.CallSession;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.widget.RoundedImageView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Full-screen ringing screen for one incoming call. It finishes itself on any state past ringing,
 * and the presenter relays those state updates to it.
 */
public class IncomingCallActivity extends AppCompatActivity implements View.OnClickListener, IncomingCallView {
    private final static String TAG = IncomingCallActivity.class.getSimpleName();

    private Call call;
    private IncomingCallPresenter presenter;
    private TextView callerNameView;
    private FancyButton declineButton;
    private FancyButton acceptButton;
    private RoundedImageView avatarView;
    private MediaPlayer ringtonePlayer;

    private void declineCall() {
        if (presenter != null)
            presenter.declineCall();
    }

    private void clearKeepScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context, such as the application
     * context. A null call leaves out the extra, so the activity then reads a null call.
     */
    public static Intent getStartIntent(Context context, Call callee) {
        Intent intent = new Intent(context, Navigator.getActivity(Navigator.ACTIVITY_INCOMING_CALL));
        if (callee != null) {
            intent.putExtra("call_item", callee);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void dismiss() {
        super.finish();
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void onCallStateChanged(CallState status) {
        Log.i(TAG, "onCallStateChanged: status={}", status);
        // Answered states close this screen just like terminal ones. Only states not listed here,
        // such as ringing, keep it open.
        if (status == CallState.ENDED || status == CallState.FAILED
                || status == CallState.CONNECTED
                || status == CallState.CONNECTING
                || status == CallState.DECLINED
                || status == CallState.NO_ANSWER
                || status == CallState.CANCELED) {
            super.finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialpad_floating_action_button2) {
            acceptCall();
        } else if (id == R.id.dialpad_floating_action_button) {
            declineCall();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the ringing screen appear over the lock screen and wake the display.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        //cancel non terminate
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_call_ringing);

        // Null when the intent carries no extra. The display, avatar and notification steps are
        // then skipped.
        call = getIntent().getParcelableExtra("call_item");

        // Records the ringing call for other code. onDestroy clears it again.
        PBXCallManager.getInstance().setLastRingCall(call);
        cancelIncomingNotification();

        // The ringtone loops until the screen leaves the foreground. It starts in onResume, pauses
        // in onPause and is released in onDestroy.
        ringtonePlayer = MediaPlayer.create(this, R.raw.meetcalling);
        ringtonePlayer.setLooping(true);
        callerNameView = (TextView) findViewById(R.id.tv_caller_name);
        TextView statusView = (TextView) findViewById(R.id.tv_status);
        declineButton = (FancyButton) super.findViewById(R.id.dialpad_floating_action_button);
        declineButton.setOnClickListener(this);
        acceptButton = (FancyButton) super.findViewById(R.id.dialpad_floating_action_button2);
        acceptButton.setOnClickListener(this);
        avatarView = (RoundedImageView) findViewById(R.id.iv_avatar);
        TextView callTypeView = (TextView) findViewById(R.id.tv_decline);

        if (call != null) {
            String caller = call.getDisplayName();
            if (!TextUtils.isEmpty(caller)) {
                callerNameView.setText(caller);
            } else {
                callerNameView.setText(R.string.Unknown);
            }
            // The default avatar stays in place if the fetch fails.
            avatarView.setImageResource(R.drawable.user_default_avatar);
            call.fetchPeerAvatar(new ApiCallback<String>() {
                @Override
                public void onCompleted(String avatar) {
                    Log.i(TAG, "fetchPeerAvatar: completed");
                    MXImageLoader.loadAvatar2x(avatarView, avatar);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.w(TAG, "fetchPeerAvatar: errorCode={}, errorMsg={}", errorCode, errorMsg);
                }
            });
        }
        // initialize registers the presenter on the event bus. cleanup in onDestroy must balance
        // it, or the presenter stays subscribed.
        presenter = new IncomingCallPresenterImpl();
        presenter.initialize(call);
        presenter.onViewCreate(this);
    }

    @Override
    protected void onDestroy() {
        // Cleared first, so nothing reads a ringing call once this screen is gone.
        PBXCallManager.getInstance().setLastRingCall(null);

        if (presenter != null) {
            presenter.onViewDestroy();
            presenter.cleanup();
        }

        if (ringtonePlayer != null) {
            // Nulling it makes the onPause and onResume guards skip a released player.
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The screen-on flag and the ringtone apply only while in the foreground. onResume
        // restores both.
        clearKeepScreenOn();
        if (ringtonePlayer != null && ringtonePlayer.isPlaying()) {
            ringtonePlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        keepScreenOn();
        if (ringtonePlayer != null && !ringtonePlayer.isPlaying()) {
            ringtonePlayer.start();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (call != null) {
            CallState status = call.getState();
            Log.i(TAG, "onStart: state={}", status);
            // Finishes at once if the call is already in a terminal state when the screen starts
            // or returns.
            if ((status != null) && status.isTerminal()) {
                super.finish();
            }
        }
    }

    @Override
    public void showError(String error) {
    }

    @Override
    public void showProgress() {
    }

    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The notification id is the call id cast to int, so the posting side must use the same cast.
     * Ids above the int range keep only their low 32 bits, e.g. 4294967297 becomes 1.
     */
    private void cancelIncomingNotification() {
        if (call != null) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel((int) call.getId());
        }
    }

    private void acceptCall() {
        // Any non-null result aborts the accept. The screen stays open and the call keeps ringing.
        if (LiveMeetManager.getInst().checkMeetPreconditions(null) != null) {
            return;
        }
        LiveMeetManager.getInst().joinPBXCall(call, new ApiCallback<CallSession>() {
            @Override
            public void onCompleted(CallSession result) {
                // Stored before navigating, because PBXCallFragment.onCreate reads the session
                // from PBXCallManager.
                PBXCallManager.getInstance().setCallSession(result);
                Navigator.navigateToPBXCall(IncomingCallActivity.this, call, null);
                IncomingCallActivity.super.finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // A failed join closes the screen without declining the call.
                IncomingCallActivity.super.finish();
            }
        });
    }
}
