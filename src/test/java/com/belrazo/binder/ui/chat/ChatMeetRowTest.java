package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A meeting started from the conversation shows in its timeline as a meet row with the
 * meeting's topic.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMeetRowTest {

    @Test
    public void startedMeetingShowsItsTopicInTheTimeline() {
        ChatJobs chat = ChatJobs.openConversation();
        ChatJobs.request(null, null, "MEET_START", "name", "Weekly sync", "original_board_id", chat.binderId);

        assertTrue("meet feed", ChatJobs.waitFor(() -> chat.lastFeed(802) != null));
        View row = chat.waitForFeedRow(chat.lastFeed(802));
        assertNotNull(ChatJobs.texts(row), ChatJobs.find(row, "Weekly sync"));
    }
}
