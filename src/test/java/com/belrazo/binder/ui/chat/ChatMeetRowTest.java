package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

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
        JsonRequest request = new JsonRequest("MEET_START");
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("name", "Weekly sync");
        request.addDataItem("original_board_id", chat.binderId);
        AtomicBoolean done = new AtomicBoolean();
        SdkFactory.getBinderSdk().sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestDone()) {
                    assertEquals(JsonResponse.ResponseCodeType.SUCCESS, response.getCodeType());
                    done.set(true);
                }
            }
        });
        assertTrue(ChatJobs.waitFor(done::get));

        assertTrue("meet feed", ChatJobs.waitFor(() -> chat.lastFeed(802) != null));
        View row = chat.waitForFeedRow(chat.lastFeed(802));
        assertNotNull(ChatJobs.texts(row), ChatJobs.find(row, "Weekly sync"));
    }
}
