package com.belrazo.binder.ui.chat;

import static com.belrazo.binder.ui.chat.ChatJobs.request;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.isdk.core.MxRequestDispatcher;
import com.belrazo.isdk.core.MxStore;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.sdk.R;
import com.evrizo.mobile.android.AppJobs;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * A missed call in a room's conversation (Rooms › Team) is called back: the member who called is
 * called in a one-to-one audio call, whose screen names them (its header the meet's number), that
 * connects when they answer, and is hung up. This is the one way into the one-to-one audio call; it
 * starts the private one-to-one conversation with them.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatCallBackTest {

    @Test
    public void callBackPlacesTheAudioCallToTheCaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The ring tones play (as one-second sounds).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ChatJobs chat = ChatJobs.openConversation();

        // Ben calls from his device, announced in the conversation, and hangs up unanswered.
        String ben = request(null, null, "USER_LOGIN", "unique_id", "ben@evrizo.test", "first_name", "Ben", "last_name", "Baker")
                .getDatas().stringValueWithKey("user_id");
        String meetId = request(null, null, "MEET_START", "name", "Ben's call", "is_uc_meet", "true",
                "original_board_id", chat.binderId).getDatas().stringValueWithKey("board_id");
        request(meetId, null, "MEET_END");
        request(null, null, "USER_LOGIN", "unique_id", "anna@evrizo.test", "org_id", "org-evrizo.test");

        // Back in Rooms, Team again: the call's row is a missed call, with its Call back.
        ChatJobs again = chat.reopen();
        AppJobs.tap(ChatJobs.find(again.waitForFeedRow(again.lastFeed(802)), "Call back"));

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue("call back asked", waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        AppJobs.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        assertTrue("call placed", waitFor(() -> MXAudioCallManager.getInstance().getCallSession() != null
                && shadowOf(app).peekNextStartedActivity() != null));
        assertTrue("audio joined", LiveMeetManager.getInst().isAudioStarted());
        // The call started a one-to-one conversation with Ben, marked private.
        MxStore store = MxStore.getInstance();
        assertTrue("private chat with Ben", store.objectIds("binder").stream().anyMatch(b ->
                Boolean.TRUE.equals(store.value(b, null, "is_private"))
                        && !store.findItems(b, "member", "user_id", ben).isEmpty()));
        // The ringing screen's ripple animates until the call is answered or hung up: frames run as the waits move the clock.
        ShadowChoreographer.setPaused(true);
        LiveMeetActivity screen = Robolectric.buildActivity(LiveMeetActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().visible().get();
        assertTrue("caller named", waitFor(() ->
                "Ben Baker".contentEquals(((TextView) screen.findViewById(R.id.tv_callee_name)).getText())));
        TextView status = screen.findViewById(R.id.tv_status);
        assertEquals(app.getString(R.string.Calling_), status.getText().toString());

        // Ben answers on his device: the call connects, its time shown in place of Calling….
        JsonRequest answer = new JsonRequest("MEET_JOIN");
        answer.setRequestId(UUID.randomUUID().toString());
        answer.addDataItem("session_key", LiveMeetManager.getInst().getMeetId());
        MxRequestDispatcher.serve(ben, answer);
        assertTrue("connected", waitFor(() -> !status.isShown() && screen.findViewById(R.id.tv_duration).isShown()));
        // The header still names the meet by its number.
        String number = BinderUtil.formatSessionNumber(LiveMeetManager.getInst().getMeetId());
        assertEquals(number, ((TextView) screen.findViewById(R.id.tv_call_id)).getText().toString());
        assertTrue(screen.findViewById(R.id.tv_call_id).isShown());

        AppJobs.tap(screen.findViewById(R.id.btn_end_meet));
        assertTrue("hung up", waitFor(() -> !LiveMeetManager.isMeetInProgress() && screen.isFinishing()));
        assertNull(MXAudioCallManager.getInstance().getCallSession());
    }
}
