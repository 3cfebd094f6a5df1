/*
 * Exercises a room's to-do tab, and the screens it opens, over a conversation opened by ChatJobs.
 * Robolectric does not launch started activities, so start() takes the next intent recorded on the
 * current screen and builds that screen, and back() finishes it and resumes the one below. One
 * test adds, ticks and re-syncs to-dos and then walks the detail, assignee and comment screens;
 * the other recreates the detail and checks it.
 */
package com.belrazo.binder.ui.todo;

import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.isdk.core.MxStore;
import com.belrazo.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * To-dos in a room: two to-dos typed into the room's to-do tab are listed there and one is ticked
 * off; tapping the other opens its detail, whose assignee list opens and whose comments take one.
 */
@RunWith(RobolectricTestRunner.class)
public class TodoJobsTest {

    @Test
    public void addsToDosInTheRoomsTabAndWorksOnOne() throws Exception {
        ChatJobs chat = ChatJobs.openConversation();
        tap(chat.host, R.id.btn_todo);
        // tab() is null until the fragment is added and its view created, hence the null check
        // before isShown.
        assertTrue("tab shown", waitFor(() -> tab(chat) != null && tab(chat).findViewById(R.id.et_input).isShown()));
        for (String name : new String[] {"Send the report", "Book the room"}) {
            ((TextView) tab(chat).findViewById(R.id.et_input)).setText(name);
            tap(tab(chat).findViewById(R.id.btn_send));
        }
        View room = chat.host.getWindow().getDecorView();
        assertTrue("both listed", waitFor(() -> shows(room, "Send the report") && shows(room, "Book the room")));
        // The store id is looked up while the to-do exists, so that its completed flag can be read
        // and it can be deleted by id later.
        String done = MxStore.getInstance().findItems(chat.binderId, "todo", "name", "Send the report").get(0);
        // From the title text, the grandparent is the row layout, and its first child is the
        // control that ticks the to-do off.
        tap(((ViewGroup) ChatJobs.find(room, "Send the report").getParent().getParent()).getChildAt(0));
        assertTrue("completed", waitFor(() -> Boolean.TRUE.equals(MxStore.getInstance().value(chat.binderId, done, "is_completed"))));
        ChatJobs.request(chat.binderId, done, "DELETE_TODO");
        ChatJobs.request(chat.binderId, null, "CREATE_TODO", "name", "Order lunch");
        // Both changes go through requests rather than the tab, so this checks that the list
        // follows the store by itself.
        assertTrue("the room's to-dos followed", waitFor(() -> !shows(room, "Send the report") && shows(room, "Order lunch")));

        tap(ChatJobs.find(room, "Book the room"));
        // Tapping only records the detail's intent on the host; start() builds the detail from
        // that intent.
        ActivityController<? extends Activity> shown = start(chat.host);
        Activity detail = shown.get();
        View root = detail.getWindow().getDecorView();
        assertTrue("its detail shown", waitFor(() -> shows(root, "Book the room")));

        tap(detail, R.id.tv_set_assignee);
        Activity assignees = start(detail).get();
        assertTrue("assignees listed", waitFor(() -> shows(assignees.getWindow().getDecorView(), "No one")));
        // Returns to the detail before the next tap, so that the comment screen's intent is
        // recorded on a resumed detail.
        back(assignees, shown);

        tap(detail, R.id.tv_add_comment);
        Activity comments = start(detail).get();
        ((TextView) comments.findViewById(R.id.edt_send_comment)).setText("Room 4 is free");
        tap(comments, R.id.btn_send);
        assertTrue("comment shown", waitFor(() -> shows(comments.getWindow().getDecorView(), "Room 4 is free")));
    }

    /** Recreated (as on turning), the detail keeps its title, and it still closes when the to-do is deleted. */
    @Test
    public void recreatedDetailKeepsItsTitleAndCloses() throws Exception {
        ChatJobs chat = ChatJobs.openConversation();
        tap(chat.host, R.id.btn_todo);
        assertTrue("tab shown", waitFor(() -> tab(chat) != null && tab(chat).findViewById(R.id.et_input).isShown()));
        ((TextView) tab(chat).findViewById(R.id.et_input)).setText("Book the room");
        tap(tab(chat).findViewById(R.id.btn_send));
        View room = chat.host.getWindow().getDecorView();
        assertTrue("listed", waitFor(() -> shows(room, "Book the room")));
        String todo = MxStore.getInstance().findItems(chat.binderId, "todo", "name", "Book the room").get(0);

        tap(ChatJobs.find(room, "Book the room"));
        ActivityController<? extends Activity> shown = start(chat.host);
        assertTrue("its detail shown", waitFor(() -> shows(shown.get().getWindow().getDecorView(), "Book the room")));
        // Destroys and rebuilds the detail as a configuration change would; shown.get() then
        // returns the new instance, so detail must be read after this.
        shown.recreate();
        Activity detail = shown.get();
        TextView title = detail.findViewById(R.id.action_bar).findViewById(R.id.tv_title);
        assertEquals(detail.getString(R.string.ToDo_Info), title.getText().toString());
        ChatJobs.request(chat.binderId, todo, "DELETE_TODO");
        // Deleting the to-do by request must make the recreated detail finish itself.
        assertTrue("closed", waitFor(detail::isFinishing));
    }

    private static View tab(ChatJobs chat) {
        Fragment tab = chat.shell.getChildFragmentManager().findFragmentByTag("TodoFragment");
        return tab == null ? null : tab.getView();
    }

    /** The screen the activity started next (skipping intents to no screen), shown. */
    private static ActivityController<? extends Activity> start(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        assertTrue("started", waitFor(() -> {
            // getNextStartedActivity removes each intent it returns, so intents without a
            // component are dropped and the polling moves on.
            next[0] = shadowOf(from).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null;
        }));
        Intent intent = next[0];
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) classOf(intent);
        // setup() runs create, start and resume, and visible() attaches the window so that views
        // are laid out and shows() can find them.
        return Robolectric.buildActivity(type, intent).setup().visible();
    }

    /** Back from the screen to the one under it, which resumes. */
    private static void back(Activity screen, ActivityController<? extends Activity> under) {
        screen.finish();
        // Pausing and then resuming the controller mimics the screen coming back to the front.
        under.pause().resume();
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A missing screen class fails the test as an assertion rather than as a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /** Whether the window, as laid out, shows the text. */
    private static boolean shows(View root, String text) {
        return ChatJobs.find(root, text) != null;
    }
}
