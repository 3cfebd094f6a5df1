package com.belrazo.binder.ui.chat;

import static com.belrazo.binder.ui.chat.ChatJobs.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Conversation jobs as the host runs them once activation has linked the chat client (BelrazoHelper.linkAccount,
 * then openChat): the host's user is linked, a conversation is made, its chat fragment is shown, and a text
 * typed and sent appears in the timeline.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationJobsTest {

    @Test
    public void opensAConversationAndSendsATextThatShowsInTheTimeline() {
        ChatJobs chat = ChatJobs.openConversation();
        ListView timeline = chat.timeline();
        EditText input = chat.host.findViewById(R.id.et_input);
        input.setText("Hello team");
        assertFalse(showsText(timeline, "Hello team"));
        chat.host.findViewById(R.id.btn_send).performClick();
        assertTrue("sent text in the timeline", waitFor(() -> showsText(timeline, "Hello team")));
    }

    private static boolean showsText(ListView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (containsText(list.getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsText(View v, String text) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (containsText(((android.view.ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
