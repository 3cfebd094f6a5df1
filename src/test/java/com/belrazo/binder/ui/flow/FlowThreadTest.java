package com.belrazo.binder.ui.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.ui.chat.ChatItemMenuTest;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.file.FileFlowDetailsFragment;
import com.belrazo.binder.ui.flow.page.PageFlowDetailsFragment;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.isdk.core.MxStore;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.sdk.R;
import com.evrizo.mobile.android.AppJobs;

import java.util.List;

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

    @Test
    public void opensAFilesAndAPagesThreadOnTheirOwnScreens() throws InterruptedException {
        ChatJobs chat = ChatJobs.openConversation();
        JsonResponseData file = ChatJobs.request(chat.binderId, null, "CREATE_FILE", "name", "minutes.pdf").getDatas();
        comment(chat, file.stringValueWithKey("file_id"), "Looks good");
        comment(chat, file.stringValueWithKey("page_id"), "Page two is wrong");

        assertEquals(FileFlowDetailsFragment.class.getName(), openThread(chat, 0, "Looks good"));
        assertEquals(PageFlowDetailsFragment.class.getName(), openThread(chat, 1, "Page two is wrong"));
    }

    /** A reply in the thread of the item, as another member writes it. */
    private static void comment(ChatJobs chat, String itemId, String text) {
        String flow = ChatJobs.request(chat.binderId, null, "GET_FLOW_FROM_ITEMOBJECT", "item_id", itemId)
                .getDatas().stringValueWithKey("flow_id");
        ChatJobs.request(chat.binderId, flow, "CREATE_FLOW_COMMENT", "text", text);
    }

    /** Tapping the timeline row of the n-th reply (feed 630) opens its thread, which shows the reply. The thread's screen. */
    private static String openThread(ChatJobs chat, int n, String text) throws InterruptedException {
        View[] row = new View[1];
        assertTrue("reply shown in the timeline (" + chat.timeline().getHeight() + " px high)",
                AppJobs.waitFor(() -> (row[0] = replyRow(chat, n)) != null));
        AppJobs.tap(row[0].findViewById(R.id.tv_reply_title));
        Intent[] started = new Intent[1];
        assertTrue("thread started", AppJobs.waitFor(() -> (started[0] = shadowOf(chat.host).getNextStartedActivity()) != null
                && started[0].hasExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS)));
        Activity thread = Robolectric.buildActivity(HalfFlowDetailActivity.class, started[0]).setup().visible().get();
        View root = thread.getWindow().getDecorView();
        assertTrue(text + " in its thread", AppJobs.waitFor(() -> shows(root, text)));
        return started[0].getStringExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS);
    }

    private static View replyRow(ChatJobs chat, int n) {
        List<String> replies = MxStore.getInstance().findItems(chat.binderId, "feed", "feed_type", 630L);
        ListView list = chat.timeline();
        for (int i = 0; i < list.getChildCount() && replies.size() > n; i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof DecoratedFeed && replies.get(n).equals(((DecoratedFeed) item).getOriginalFeed().getId())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Whether the window, as laid out, shows the text. */
    private static boolean shows(View root, String text) {
        return ChatJobs.find(root, text) != null;
    }
}
