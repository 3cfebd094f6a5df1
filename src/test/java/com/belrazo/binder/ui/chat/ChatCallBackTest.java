package com.belrazo.binder.ui.chat;

import static com.belrazo.binder.ui.chat.ChatJobs.request;
import static com.belrazo.binder.ui.chat.ChatJobs.waitFor;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * A missed call in the conversation is called back: the member who called is called in a
 * one-to-one audio call, whose screen names them, and the call is hung up.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatCallBackTest {

    @Test
    public void callBackPlacesTheAudioCallToTheCaller() {
        Application app = RuntimeEnvironment.getApplication();
        // The ring tones play (as one-second sounds).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ChatJobs chat = ChatJobs.openUnshown();

        // Ben calls from his device, announced in the conversation, and hangs up unanswered.
        request(null, null, "USER_LOGIN", "unique_id", "ben@evrizo.test", "first_name", "Ben", "last_name", "Baker");
        String meetId = request(null, null, "MEET_START", "name", "Ben's call", "is_uc_meet", "true",
                "original_board_id", chat.binderId).getDatas().stringValueWithKey("board_id");
        request(meetId, null, "MEET_END");
        request(null, null, "USER_LOGIN", "unique_id", "anna@evrizo.test", "org_id", "org1");

        // No feed is drawn as a missed call (row kind 30) by DecoratedFeed yet, so the feed of the
        // call is marked as one here, as the timeline would show it.
        String feedId = chat.lastFeed(802);
        assertTrue("call feed", waitFor(() -> feedId != null && missed(chat.timeline(), feedId)));
        chat.waitForFeedRow(feedId).findViewById(R.id.layout_missed_call).performClick();

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue("call back asked", waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue("call placed", waitFor(() -> MXAudioCallManager.getInstance().getCallSession() != null
                && shadowOf(app).peekNextStartedActivity() != null));
        assertTrue("audio joined", LiveMeetManager.getInst().isAudioStarted());
        LiveMeetActivity screen = Robolectric.buildActivity(LiveMeetActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().visible().get();
        assertTrue("caller named", waitFor(() ->
                "Ben Baker".contentEquals(((TextView) screen.findViewById(R.id.tv_callee_name)).getText())));

        screen.findViewById(R.id.btn_end_meet).performClick();
        assertTrue("hung up", waitFor(() -> !LiveMeetManager.isMeetInProgress() && screen.isFinishing()));
        assertNull(MXAudioCallManager.getInstance().getCallSession());
    }

    /** Marks the timeline's item of the feed as a missed call and redraws; false until it is listed. */
    private static boolean missed(ListView list, String feedId) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof DecoratedFeed && feedId.equals(((DecoratedFeed) item).getOriginalFeed().getId())) {
                ((DecoratedFeed) item).mType = 30;
                if (adapter instanceof HeaderViewListAdapter) {
                    adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
                }
                ((BaseAdapter) adapter).notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }
}
