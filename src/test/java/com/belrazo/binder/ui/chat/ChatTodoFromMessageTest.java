package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertTrue;

import com.belrazo.isdk.core.MxStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** "Add a to-do" in a message's item menu makes a to-do of its text, which shows in the timeline. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTodoFromMessageTest {

    @Test
    public void makesAToDoOfAMessage() throws InterruptedException {
        ChatJobs chat = ChatJobs.openConversation();
        chat.sendText("Book the room");
        int rows = chat.timeline().getAdapter().getCount();

        ChatItemMenuTest.pick(chat, "Book the room", 104); // Add a to-do
        assertTrue("to-do made", ChatJobs.waitFor(() -> !MxStore.getInstance()
                .findItems(chat.binderId, "todo", "name", "Book the room").isEmpty()));
        assertTrue("to-do in the timeline", ChatJobs.waitFor(() -> chat.timeline().getAdapter().getCount() > rows));
    }
}
