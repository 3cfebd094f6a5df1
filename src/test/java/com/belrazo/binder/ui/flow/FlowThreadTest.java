package com.belrazo.binder.ui.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.belrazo.binder.ui.chat.ChatItemMenuTest;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.isdk.core.MxStore;
import com.belrazo.sdk.R;
import com.evrizo.mobile.android.AppJobs;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Threads: Reply in a message's item menu opens the thread (the flow details beside the chat) with
 * the message on top, and a reply typed and sent there shows in the thread; a reply row of a file
 * or of a page opens the file's or the page's own thread.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowThreadTest {

    @Test
    public void repliesToAMessageInItsThread() throws InterruptedException {
        ChatJobs chat = ChatJobs.openConversation();
        chat.sendText("Who brings cake?");

        ChatItemMenuTest.pick(chat, "Who brings cake?", 102); // Reply
        Intent started = shadowOf(chat.host).getNextStartedActivity();
        assertNotNull("thread started", started);
        assertEquals(HalfFlowDetailActivity.class.getName(), started.getComponent().getClassName());
        Activity thread = Robolectric.buildActivity(HalfFlowDetailActivity.class, started).setup().visible().get();
        View root = thread.getWindow().getDecorView();
        if (!AppJobs.waitFor(() -> shows(root, "Who brings cake?"))) {
            throw new AssertionError("message not on top: " + ChatJobs.texts(root));
        }

        EditText input = thread.findViewById(R.id.et_input);
        input.setText("I do");
        View send = thread.findViewById(R.id.btn_send);
        assertTrue("send shown", AppJobs.waitFor(() -> send.isShown() && send.getWidth() > 0));
        AppJobs.tap(send);
        if (!AppJobs.waitFor(() -> shows(root, "I do"))) {
            throw new AssertionError("reply not in the thread: " + ChatJobs.texts(root) + " stored: "
                    + com.belrazo.isdk.core.MxStore.getInstance().findItems(chat.binderId, "comment", "text", "I do"));
        }
    }

    /** Whether the window, as laid out, shows the text. */
    private static boolean shows(View root, String text) {
        return ChatJobs.find(root, text) != null;
    }
}
