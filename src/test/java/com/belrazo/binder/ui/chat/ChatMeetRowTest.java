package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.sdk.R;
import com.evrizo.mobile.android.AppJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A meeting started from the conversation shows in its timeline as a meet row with the
 * meeting's topic; its Join joins the meeting.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMeetRowTest {

    @Test
    public void startedMeetingShowsItsTopicInTheTimelineAndItsJoinJoinsIt() {
        ChatJobs chat = ChatJobs.openConversation();
        ChatJobs.request(null, null, "MEET_START", "name", "Weekly sync", "original_board_id", chat.binderId);

        assertTrue("meet feed", ChatJobs.waitFor(() -> chat.lastFeed(802) != null));
        View row = chat.waitForFeedRow(chat.lastFeed(802));
        assertNotNull(ChatJobs.texts(row), ChatJobs.find(row, "Weekly sync"));

        AppJobs.tap(row.findViewById(R.id.btn_action));
        assertTrue("the meet screen opened", ChatJobs.waitFor(() -> {
            Intent next = shadowOf(chat.host).getNextStartedActivity();
            return next != null && next.getComponent() != null
                    && LiveMeetActivity.class.getName().equals(next.getComponent().getClassName());
        }));
    }
}
