package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.belrazo.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Share on a whiteboard made in the conversation: a whiteboard has no original file to link to,
 * so Share tells the user the item is not ready for sharing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatShareWhiteboardTest {

    @Test
    public void sharingAWhiteboardSaysItIsNotReady() throws InterruptedException {
        ChatJobs chat = ChatJobs.openConversation();
        View row = chat.addWhiteboard();

        ChatItemMenuTest.pick(chat, row, 113); // Share
        assertEquals(chat.host.getString(R.string.Resource_are_not_ready_for_sharing_Please_try_again),
                ShadowToast.getTextOfLatestToast());
    }
}
