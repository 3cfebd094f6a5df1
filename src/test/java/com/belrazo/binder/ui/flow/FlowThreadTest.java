package com.belrazo.binder.ui.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.chat.ChatItemMenuTest;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.file.FileFlowDetailsFragment;
import com.belrazo.binder.ui.flow.page.PageFlowDetailsFragment;
import com.belrazo.binder.ui.flow.todo.TodoAttachmentsFragment;
import com.belrazo.binder.ui.pageview.PageViewJobTest;
import com.belrazo.binder.ui.util.AndroidUtils;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Threads: Reply in a message's item menu opens the thread (the flow details beside the chat) with
 * the message on top, and a reply typed and sent there shows in the thread; its switch makes the
 * message a to-do, whose fields then show under it, and its title renames it; a reply row of a
 * file or of a page opens the file's or the page's own thread, where the file's switch makes it a to-do.
 * Native graphics: in the legacy mode Interpolator's native core is empty, so the scroll bars of a
 * timeline that scrolled fade without end in its shown window, and idling never ends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlowThreadTest {

    @Test
    public void repliesToAMessageInItsThread() throws InterruptedException {
        ChatJobs chat = ChatJobs.openConversation();
        chat.sendText("Who brings cake?");
        ChatJobs.request(chat.binderId, String.valueOf(MxStore.getInstance().value(chat.binderId, chat.lastFeed(102), "comment_id")),
                "UPDATE_COMMENT", "text", "Who brings the cake?"); // edited on the user's other device
        Activity thread = messageThread(chat, "Who brings the cake?");
        assertNotNull("edited, on top of its thread: " + ChatJobs.texts(top(thread)), ChatJobs.find(top(thread), "Who brings the cake? (edited)"));
        View root = thread.getWindow().getDecorView();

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
    public void makesAMessageAToDoInItsThread() throws InterruptedException {
        ChatJobs chat = ChatJobs.openConversation();
        chat.sendText("Book the room");
        Activity thread = messageThread(chat, "Book the room");
        View header = ((ViewGroup) thread.findViewById(R.id.recycler_view)).getChildAt(0);

        AppJobs.tap(header.findViewById(R.id.btn_todo_switch));
        assertTrue("a to-do in the store", AppJobs.waitFor(() ->
                !MxStore.getInstance().findItems(chat.binderId, "flow", "is_todo", true).isEmpty()));
        EditText title = header.findViewById(R.id.tv_todo_title);
        assertTrue("its title in the header", AppJobs.waitFor(() -> title.isShown() && "Book the room".equals(title.getText().toString())));
        PageViewJobTest.assertDrawnApart(header.findViewById(R.id.layout_flow_todo)); // its rows' icons, all in the one unset tint

        ((RecyclerView) thread.findViewById(R.id.recycler_view)).scrollToPosition(0); // up to the title, as a user scrolls
        AppJobs.tap(title);
        title.setText("Book room 4");
        AppJobs.tap(thread.findViewById(R.id.et_input)); // the title loses the focus: the to-do is renamed
        assertTrue("renamed in the store", AppJobs.waitFor(() ->
                !MxStore.getInstance().findItems(chat.binderId, "flow", "name", "Book room 4").isEmpty()));
        RecyclerView list = thread.findViewById(R.id.recycler_view);
        assertTrue("the thread's row for making it a to-do", AppJobs.waitFor(() -> { // scrolled down to it, as a user does
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return shows(thread.getWindow().getDecorView(), "Made this a to-do");
        }));
    }

    /** Reply in the message's item menu opens its thread (the flow details), with the message on top. */
    private static Activity messageThread(ChatJobs chat, String text) throws InterruptedException {
        ChatItemMenuTest.pick(chat, text, 102); // Reply
        return startedThread(chat, text);
    }

    /** The thread Reply started, with the message on top. */
    static Activity startedThread(ChatJobs chat, String text) throws InterruptedException {
        Intent started = shadowOf(chat.host).getNextStartedActivity();
        assertNotNull("thread started", started);
        assertEquals(HalfFlowDetailActivity.class.getName(), started.getComponent().getClassName());
        Activity thread = Robolectric.buildActivity(HalfFlowDetailActivity.class, started).setup().visible().get();
        View root = thread.getWindow().getDecorView();
        if (!AppJobs.waitFor(() -> shows(root, text))) {
            throw new AssertionError("message not on top: " + ChatJobs.texts(root));
        }
        return thread;
    }

    @Test
    public void opensAFilesAndAPagesThreadOnTheirOwnScreens() throws InterruptedException {
        ChatJobs chat = ChatJobs.openConversation();
        JsonResponseData file = ChatJobs.request(chat.binderId, null, "CREATE_FILE", "name", "minutes.pdf").getDatas();
        TextView name = ChatJobs.find(chat.waitForFeedRow(chat.lastFeed(200)), "minutes.pdf"); // the file's row names it, readably
        assertTrue("file name readable in its row", ColorUtils.calculateContrast(name.getCurrentTextColor(),
                name.getBackground() instanceof ColorDrawable ? ((ColorDrawable) name.getBackground()).getColor() : Color.WHITE) > 3);
        comment(chat, file.stringValueWithKey("file_id"), "Looks good");
        comment(chat, file.stringValueWithKey("page_id"), "Page two is wrong");

        Activity fileThread = openThread(chat, 0, "Looks good");
        assertEquals(FileFlowDetailsFragment.class.getName(), fileThread.getIntent().getStringExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS));
        MxStore store = MxStore.getInstance();
        TextView byline = top(fileThread).findViewById(R.id.tv_name_and_time);
        assertTrue("creator and date apart: " + byline.getText(), byline.getText().toString().startsWith("Anna Berg "));
        AppJobs.tap(top(fileThread).findViewById(R.id.btn_todo_switch)); // the file's own to-do switch
        assertTrue("the file's thread a to-do in the store", AppJobs.waitFor(() ->
                !MxStore.getInstance().findItems(chat.binderId, "flow", "is_todo", true).isEmpty()));
        Activity todoThread = openThread(chat, 0, "Looks good");
        Checkable reopened = top(todoThread).findViewById(R.id.btn_todo_switch);
        assertTrue("reopened, its switch shows the to-do", AppJobs.waitFor(reopened::isChecked));

        String flow = store.findItems(chat.binderId, "flow", "is_todo", true).get(0);
        ChatJobs.request(null, null, "USER_UPDATE_PROFILE", "email", null); // the user's e-mail cleared on another device: no title, no e-mail
        AppJobs.tap(top(todoThread).findViewById(R.id.layout_assign)); // the assignee row: the members to pick from
        ShadowActivity.IntentForResult pick = shadowOf(todoThread).getNextStartedActivityForResult();
        Activity assignees = Robolectric.buildActivity(MXStackActivity.class, pick.intent).setup().visible().get();
        ListView people = AppJobs.find(assignees.getWindow().getDecorView(), ListView.class);
        assertTrue("members listed", AppJobs.waitFor(() -> people.getChildCount() > 1));
        assertNull("no \"null\" under a member: " + ChatJobs.texts(people), ChatJobs.find(people, "null"));
        UserObject chosen = (UserObject) people.getItemAtPosition(people.getFirstVisiblePosition() + 1);
        AppJobs.tap(people.getChildAt(1));
        assertTrue("picked", AppJobs.waitFor(assignees::isFinishing));
        shadowOf(todoThread).callOnActivityResult(pick.requestCode, shadowOf(assignees).getResultCode(), shadowOf(assignees).getResultIntent());
        assertTrue("the chosen user assigned", AppJobs.waitFor(() ->
                chosen.getUserId().equals(MxStore.getInstance().value(chat.binderId, flow, "assignee_id"))));
        View header = top(todoThread); // scrolled up to, as a user scrolls
        assertTrue("the header names " + chosen.getName(), AppJobs.waitFor(() ->
                ChatJobs.find(header.findViewById(R.id.tv_assign_name), chosen.getName()) != null));
        AppJobs.tap(header.findViewById(R.id.layout_due_date)); // today, the picker's first day, and OK
        Dialog picker = ShadowDialog.getLatestDialog();
        AppJobs.tap(picker.findViewById(todoThread.getResources().getIdentifier("mdtp_ok", "id", todoThread.getPackageName())));
        assertTrue("due date in the store", AppJobs.waitFor(() -> store.value(chat.binderId, flow, "due_date") != null));
        AppJobs.tap(top(todoThread).findViewById(R.id.chk_task_completed));
        assertTrue("assigned, due and completed rows", activity(todoThread, todoThread.getString(R.string.Assigned_to_, chosen.getName()))
                && activity(todoThread, todoThread.getString(R.string.due_x, AndroidUtils.formatDueDate(((Number) store.value(chat.binderId, flow, "due_date")).longValue())))
                && activity(todoThread, todoThread.getString(R.string.Completed_x, "minutes.pdf")));

        ChatJobs.request(chat.binderId, flow, "FLOW_CREATE_REFERENCE", "files", List.of(file.stringValueWithKey("file_id")));
        Activity attached = openThread(chat, 0, "Looks good"); // reopened, with its attachment
        AppJobs.tap(top(attached).findViewById(R.id.layout_attachment));
        Intent list = shadowOf(attached).getNextStartedActivity();
        assertEquals(TodoAttachmentsFragment.class.getName(), list.getStringExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS));
        Activity listed = Robolectric.buildActivity(MXStackActivity.class, list).setup().visible().get();
        assertTrue("the attachment listed", AppJobs.waitFor(() -> shows(listed.getWindow().getDecorView(), "minutes.pdf")));
        assertEquals("the file's reply in its thread", flow, reply(attached, chat.binderId, "Signed off"));

        Activity pageThread = openThread(chat, 1, "Page two is wrong");
        assertEquals(PageFlowDetailsFragment.class.getName(), pageThread.getIntent().getStringExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS));
        assertEquals("the page's reply in its thread", store.findItems(chat.binderId, "flow", "base_object_id",
                file.stringValueWithKey("page_id")).get(0), reply(pageThread, chat.binderId, "Fixed it"));
    }

    /** The reply typed in the thread and sent by touch, once the thread shows it: the thread its stored feed is in. */
    private static Object reply(Activity thread, String binderId, String text) throws InterruptedException {
        EditText input = thread.findViewById(R.id.et_input);
        AppJobs.tap(input);
        input.setText(text);
        View send = thread.findViewById(R.id.btn_send);
        assertTrue("send shown", AppJobs.waitFor(() -> send.isShown() && send.getWidth() > 0));
        AppJobs.tap(send);
        RecyclerView list = thread.findViewById(R.id.recycler_view);
        assertTrue(text + " in the thread", AppJobs.waitFor(() -> { // scrolled down to it, as a user does
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return shows(list, text);
        }));
        MxStore store = MxStore.getInstance();
        String comment = store.findItems(binderId, "comment", "text", text).get(0);
        return store.value(binderId, store.findItems(binderId, "feed", "comment_id", comment).get(0), "flow_id");
    }

    /** Whether the thread, scrolled down to its last rows as a user scrolls, has an activity row that reads the text. */
    private static boolean activity(Activity thread, String text) throws InterruptedException {
        RecyclerView list = thread.findViewById(R.id.recycler_view);
        return AppJobs.waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView info = list.getChildAt(i).findViewById(R.id.tv_info);
                if (info != null && info.isShown() && text.equals(info.getText().toString())) {
                    return true;
                }
            }
            return false;
        });
    }

    /** The thread's top row, its item, scrolled up to as a user scrolls. */
    private static View top(Activity thread) throws InterruptedException {
        RecyclerView list = thread.findViewById(R.id.recycler_view);
        list.scrollToPosition(0);
        View[] header = new View[1];
        assertTrue("item on top", AppJobs.waitFor(() -> (header[0] = list.getLayoutManager().findViewByPosition(0)) != null));
        return header[0];
    }

    /** A reply in the thread of the item, as another member writes it. */
    private static void comment(ChatJobs chat, String itemId, String text) {
        String flow = ChatJobs.request(chat.binderId, null, "GET_FLOW_FROM_ITEMOBJECT", "item_id", itemId)
                .getDatas().stringValueWithKey("flow_id");
        ChatJobs.request(chat.binderId, flow, "CREATE_FLOW_COMMENT", "text", text);
    }

    /** Tapping the timeline row of the n-th reply (feed 630) opens its thread, which shows the reply. The thread. */
    private static Activity openThread(ChatJobs chat, int n, String text) throws InterruptedException {
        View[] row = new View[1];
        assertTrue("reply shown in the timeline (" + chat.timeline().getHeight() + " px high)",
                AppJobs.waitFor(() -> (row[0] = replyRow(chat, n)) != null));
        assertNotNull("the reply's text in its row: " + ChatJobs.texts(row[0]), ChatJobs.find(row[0], text));
        AppJobs.tap(row[0].findViewById(R.id.tv_reply_title));
        Intent[] started = new Intent[1];
        assertTrue("thread started", AppJobs.waitFor(() -> (started[0] = shadowOf(chat.host).getNextStartedActivity()) != null
                && started[0].hasExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS)));
        Activity thread = Robolectric.buildActivity(HalfFlowDetailActivity.class, started[0]).setup().visible().get();
        View root = thread.getWindow().getDecorView();
        RecyclerView list = thread.findViewById(R.id.recycler_view);
        int[] at = {-1};
        assertTrue(text + " in its thread", AppJobs.waitFor(() -> { // scrolled up from its last row, a row at a time, as a user does
            if (list.getAdapter() == null || shows(root, text)) {
                return list.getAdapter() != null;
            }
            at[0] = at[0] < 0 ? list.getAdapter().getItemCount() - 1 : Math.max(0, at[0] - 1);
            list.scrollToPosition(at[0]);
            return false;
        }));
        return thread;
    }

    /** The timeline row of the n-th reply, scrolled to first (as a user does) when it is not wholly in view. */
    private static View replyRow(ChatJobs chat, int n) {
        List<String> replies = MxStore.getInstance().findItems(chat.binderId, "feed", "feed_type", 630L);
        ListView list = chat.timeline();
        for (int p = 0; p < list.getCount() && replies.size() > n; p++) {
            Object item = list.getItemAtPosition(p);
            if (item instanceof DecoratedFeed && replies.get(n).equals(((DecoratedFeed) item).getOriginalFeed().getId())) {
                View row = list.getChildAt(p - list.getFirstVisiblePosition());
                if (row == null || row.getTop() < 0 || row.getBottom() > list.getHeight()) {
                    list.setSelection(p);
                    return null;
                }
                return row;
            }
        }
        return null;
    }

    /** Whether the window, as laid out, shows the text. */
    private static boolean shows(View root, String text) {
        return ChatJobs.find(root, text) != null;
    }

    @Test
    public void addsAChecklistItemToAToDoInItsThread() throws InterruptedException {
        ChatJobs chat = ChatJobs.openConversation();
        chat.sendText("Pack the van");
        Activity thread = messageThread(chat, "Pack the van");
        View root = thread.getWindow().getDecorView();
        AppJobs.tap(((ViewGroup) thread.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.btn_todo_switch));
        View[] row = new View[1];
        assertTrue("checklist row in the header", AppJobs.waitFor(() ->
                (row[0] = thread.findViewById(R.id.layout_add_checklist)) != null && row[0].isShown() && row[0].isEnabled()));

        AppJobs.tap(row[0]);
        assertTrue("checklist screen", AppJobs.waitFor(() -> shows(root, "New checklist")));
        EditText name = thread.findViewById(R.id.ed_checklist_name);
        AppJobs.tap(name);
        name.setText("Camping");
        EditText item = thread.findViewById(R.id.ed_add_task);
        AppJobs.tap(item);
        item.setText("Tent");
        item.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE); // the keyboard's Done
        assertTrue("item in the list", AppJobs.waitFor(() -> shows(root, "Tent")));
        AppJobs.tap(thread.findViewById(R.id.btn_right_text)); // Create
        assertTrue("item in the store", AppJobs.waitFor(() ->
                !MxStore.getInstance().findItems(chat.binderId, "checklist_task", "name", "Tent").isEmpty()));
        TextView task = ChatJobs.find(thread.findViewById(R.id.recyclerView), "Tent"); // outside Edit: readable, not editable
        assertTrue("item readable", ColorUtils.calculateContrast(task.getCurrentTextColor(), ((ColorDrawable) root.getBackground()).getColor()) >= 4.5);
        AppJobs.tap(task);
        assertFalse("not editable outside Edit", task.isFocused());

        thread.onBackPressed();
        assertTrue("count in the header", AppJobs.waitFor(() -> thread.findViewById(R.id.tv_checklist_count) != null
                && ChatJobs.find(thread.findViewById(R.id.tv_checklist_count), "0/1") != null));
        assertTrue("the checklist's and its item's rows read", activity(thread, thread.getString(R.string.Added_a_checklist, "Pack the van"))
                && activity(thread, thread.getString(R.string.Updated_x, "Pack the van")));
    }
}
