package com.belrazo.binder.ui.call.mxaudio;

import static com.belrazo.binder.ui.chat.ChatJobs.request;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;

import java.util.concurrent.atomic.AtomicReference;

import call.CallSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * A one-to-one audio call as AudioCallModel places it: its meet starts with audio, the call
 * session is the one the audio call screen shows (with the peer's name), and hanging up ends the
 * meet and the session.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCallJobsTest {

    @Test
    public void callsAUserShowsTheCallAndHangsUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The ring tones play (as one-second sounds).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ChatClient.initialize(app);
        String ben = request(null, null, "USER_LOGIN", "unique_id", "ben@evrizo.test", "first_name", "Ben", "last_name", "Baker")
                .getDatas().stringValueWithKey("user_id");
        ChatJobs.link("anna@evrizo.test");

        AtomicReference<CallSession> session = new AtomicReference<>();
        new AudioCallModel().startCall(null, new UserImpl(UserObject.of(ben)), null, new CallModel.CallConfig(),
                new ApiCallback<CallSession>() {
                    @Override
                    public void onCompleted(CallSession value) {
                        session.set(value);
                    }

                    @Override
                    public void onError(int code, String message) {
                        throw new AssertionError(code + " " + message);
                    }
                });
        assertTrue("call placed", waitFor(() -> session.get() != null));
        assertTrue("audio joined", LiveMeetManager.getInst().isAudioStarted());
        assertSame(session.get(), MXAudioCallManager.getInstance().getCallSession());

        Navigator.navigateToAudioCall(app, null, new Bundle());
        LiveMeetActivity screen = Robolectric.buildActivity(LiveMeetActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().visible().get();
        assertTrue("peer named", waitFor(() ->
                "Ben Baker".contentEquals(((TextView) screen.findViewById(R.id.tv_callee_name)).getText())));

        com.evrizo.mobile.android.AppJobs.tap(screen.findViewById(R.id.btn_end_meet));
        assertTrue("hung up", waitFor(() -> !LiveMeetManager.isMeetInProgress() && screen.isFinishing()));
        assertNull(MXAudioCallManager.getInstance().getCallSession());
    }
}
