package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.sdk.R;
import com.evrizo.mobile.android.AppJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A meeting started from the conversation shows in its timeline as a meet row with the
 * meeting's topic, readable on an own row; its Join joins the meeting. When a meeting ends, its row
 * in the open conversation turns to read as started, with no Join.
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
        String join = chat.host.getString(R.string.Join);
        assertTrue(ChatJobs.texts(chat.timeline()), ChatJobs.waitFor(() -> ChatJobs.find(chat.waitForFeedRow(retroFeed), join) != null));
        TextView stamp = chat.waitForFeedRow(retroFeed).findViewById(R.id.tv_timer_stamp); // the own row opens the day
        assertTrue("day stamp shown", stamp.isShown());
        assertEquals("day stamp on the list's background", behind(chat.timeline()), behind(stamp));
        ChatJobs.request(retro, null, "MEET_END");
        View ended = chat.waitForFeedRow(retroFeed); // the room, left open, hears that the meet ended
        assertNotNull(ChatJobs.texts(ended), ChatJobs.find(ended, chat.host.getString(R.string.Stared_x, "")));
        assertNull(ChatJobs.texts(ended), ChatJobs.find(ended, join));

        ChatJobs.request(null, null, "MEET_START", "name", "Weekly sync", "original_board_id", chat.binderId);
        assertTrue("meet feed", ChatJobs.waitFor(() -> !retroFeed.equals(chat.lastFeed(802))));
        View row = chat.waitForFeedRow(chat.lastFeed(802));
        assertNotNull(ChatJobs.texts(row), ChatJobs.find(row, "Weekly sync"));
        assertEquals(join, ((TextView) row.findViewById(R.id.btn_action)).getText().toString());
        TextView topic = ChatJobs.find(row, "Weekly sync"); // the own row's topic, readable on the row
        assertTrue("own meet topic readable", ColorUtils.calculateContrast(topic.getCurrentTextColor(), behind(topic)) > 3);

        AppJobs.tap(row.findViewById(R.id.btn_action));
        assertTrue("the meet screen opened", meetScreenOpened(chat));
    }

    /** The colour drawn behind the view: the background colour of the view or of its nearest ancestor that has one. */
    private static int behind(View v) {
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getBackground() instanceof ColorDrawable) {
                return ((ColorDrawable) v.getBackground()).getColor();
            }
        }
        return Color.WHITE;
    }

    private static boolean meetScreenOpened(ChatJobs chat) {
        return ChatJobs.waitFor(() -> {
            Intent next = shadowOf(chat.host).getNextStartedActivity();
            return next != null && next.getComponent() != null
                    && LiveMeetActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }
}
