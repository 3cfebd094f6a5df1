package com.belrazo.binder.ui.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.belrazo.binder.ui.chat.ChatItemMenuTest;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A message's thread: Reply in its item menu opens the thread (the flow details beside the chat)
 * with the message on top, and a reply typed and sent there shows in the thread.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowThreadTest {

    @Test
    public void repliesToAMessageInItsThread() {
        ChatJobs chat = ChatJobs.openConversation();
        chat.sendText("Who brings cake?");

        ChatItemMenuTest.pick(chat, "Who brings cake?", 102); // Reply
        Intent started = shadowOf(chat.host).getNextStartedActivity();
        assertNotNull("thread started", started);
        assertEquals(HalfFlowDetailActivity.class.getName(), started.getComponent().getClassName());
        Activity thread = Robolectric.buildActivity(HalfFlowDetailActivity.class, started).setup().get();
        View root = thread.getWindow().getDecorView();
        if (!ChatJobs.waitFor(() -> shows(root, "Who brings cake?"))) {
            throw new AssertionError("message not on top: " + ChatJobs.texts(root));
        }

        EditText input = thread.findViewById(R.id.et_input);
        input.setText("I do");
        thread.findViewById(R.id.btn_send).performClick();
        if (!ChatJobs.waitFor(() -> shows(root, "I do"))) {
            throw new AssertionError("reply not in the thread: " + ChatJobs.texts(root) + " stored: "
                    + com.belrazo.isdk.core.MxStore.getInstance().findItems(chat.binderId, "comment", "text", "I do"));
        }
    }

    private static boolean shows(View root, String text) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return ChatJobs.find(root, text) != null;
    }
}
