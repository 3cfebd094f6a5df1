/*
 * Sends a chat message from the host's meet screen and checks two things: that it reached the
 * meet's chat provider and that it appears in the chat panel's views.
 */
package com.belrazo.binder.ui.meet.chat;

import static com.evrizo.mobile.android.AppJobs.find;
import static com.evrizo.mobile.android.AppJobs.type;
import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetScreen;
import com.belrazo.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The meet chat: a message typed on the meet screen is sent to the meet and shown in its chat. */
@RunWith(RobolectricTestRunner.class)
public class LiveChatJobsTest {

    @Test
    public void chatsInTheMeet() throws Exception {
        LiveMeetActivity screen = MeetScreen.fromHost().get();

        tap(screen.findViewById(R.id.btn_livechat));
        type(screen, R.id.et_comments, "Agenda first");
        tap(screen.findViewById(R.id.btn_send));
        // Exactly one message is expected because the meet is new, so any other count means a lost
        // or doubled send.
        assertTrue("sent", waitFor(() -> LiveMeetManager.getInst().getChatProvider().getMessages().size() == 1));
        // The message is searched by its text under the chat container, so the check passes only
        // once the list has drawn its row.
        assertTrue("shown", waitFor(() -> find(screen.findViewById(R.id.livechat_container), "Agenda first") != null));
    }
}
