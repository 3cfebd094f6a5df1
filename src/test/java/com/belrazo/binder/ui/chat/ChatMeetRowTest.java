package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.R;
import com.evrizo.mobile.android.AppJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A meeting started from the conversation shows in its timeline as a meet row with the
 * meeting's topic; its Join joins the meeting. Once a meeting has ended its row reads as started,
 * with no Join; a Join still shown as the meeting ends starts it again.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMeetRowTest {

    @Test
    public void startedMeetingShowsItsTopicInTheTimelineAndItsJoinJoinsIt() throws Exception {
        ChatJobs chat = ChatJobs.openConversation();
        String retro = ChatJobs.request(null, null, "MEET_START", "name", "Retro", "original_board_id", chat.binderId)
                .getDatas().stringValueWithKey("board_id");
        assertTrue("meet feed", ChatJobs.waitFor(() -> chat.lastFeed(802) != null));
        String retroFeed = chat.lastFeed(802);
        ChatJobs.request(retro, null, "MEET_END");
        ChatJobs again = chat.reopen();
        View ended = again.waitForFeedRow(retroFeed);
        assertNotNull(ChatJobs.texts(ended), ChatJobs.find(ended, again.host.getString(R.string.Stared_x, "")));
        assertNull(ChatJobs.texts(ended), ChatJobs.find(ended, again.host.getString(R.string.Join)));

        String weekly = ChatJobs.request(null, null, "MEET_START", "name", "Weekly sync", "original_board_id", again.binderId)
                .getDatas().stringValueWithKey("board_id");
        assertTrue("meet feed", ChatJobs.waitFor(() -> !retroFeed.equals(again.lastFeed(802))));
        View row = again.waitForFeedRow(again.lastFeed(802));
        assertNotNull(ChatJobs.texts(row), ChatJobs.find(row, "Weekly sync"));
        assertEquals(again.host.getString(R.string.Join), ((TextView) row.findViewById(R.id.btn_action)).getText().toString());

        AppJobs.tap(row.findViewById(R.id.btn_action));
        assertTrue("the meet screen opened", meetScreenOpened(again));

        // The meeting ends as the row still offers Join: the tap starts it again.
        ChatJobs.request(weekly, null, "MEET_END");
        assertTrue("meeting left", ChatJobs.waitFor(() -> !LiveMeetManager.isMeetInProgress()));
        AppJobs.tap(row.findViewById(R.id.btn_action));
        assertTrue("the meet screen opened again", meetScreenOpened(again));
    }

    private static boolean meetScreenOpened(ChatJobs chat) {
        return ChatJobs.waitFor(() -> {
            Intent next = shadowOf(chat.host).getNextStartedActivity();
            return next != null && next.getComponent() != null
                    && LiveMeetActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }
}
