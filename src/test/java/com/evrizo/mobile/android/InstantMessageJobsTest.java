/*
 * Runs two end-to-end chat scenarios against a stub server. In the first, a message from one user
 * reaches the other's activated app and is checked in turn as a notification, a row in the
 * conversation list, and a message in its opened chat. The chat's layout is checked by window
 * positions, and a typed reply must reach the server and show on the right. In the second, a new
 * chat opened from a contact's details survives a pause and restart of the activity and still
 * sends. The sent helper reads the server's message list under the store's monitor.
 */
package com.evrizo.mobile.android;

import static com.evrizo.mobile.android.AppJobs.clickable;
import static com.evrizo.mobile.android.AppJobs.find;
import static com.evrizo.mobile.android.AppJobs.open;
import static com.evrizo.mobile.android.AppJobs.shown;
import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.evrizo.mobile.android.ui.MainFragmentActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import app.diversion.ui.ChatFragment2;
import app.diversion.ui.ChatListFragment;
import stubserver.Store;
import stubserver.StubServer;

/**
 * Instant messages over the event channel: once the config is read the app opens the channel, a message
 * another user sends is stored and notified, shows in Conversations, opens in its chat, and the reply
 * typed there reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class InstantMessageJobsTest {
    /**
     * Shared by both tests and created once in startServer; the second test adds a third user of
     * its own.
     */
    static StubServer server;
    static Store.User anna;
    static Store.User bob;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        anna = server.store().addUser("evrizo.test", "anna", "Anna", "Berg", "+46700000002");
        bob = server.store().addUser("evrizo.test", "bob", "Bob", "Lind", "+46700000003");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void receivedMessageIsNotifiedListedOpenedAndAnswered() throws Exception {
        MainFragmentActivity main = AppJobs.activatedMain(server, anna);
        // The channel is open once the server can deliver to anna's session.
        assertTrue("message delivered", waitFor(() -> server.store().sendIm(bob.address(), anna.address(), "Lunch at noon?")));
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Notifications are posted asynchronously, so waitFor polls until the notification manager
        // holds at least one.
        assertTrue("notified", waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty()));
        // Only the first notification is read; the assertion relies on the message's notification
        // being first.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Lunch at noon?", shadowOf(notification).getContentText().toString());

        open(main, "Conversations");
        assertTrue(waitFor(() -> shown(main) instanceof ChatListFragment));
        RecyclerView sessions = shown(main).getView().findViewById(R.id.rv_chat_list);
        // Rows are bound after the list appears, so this waits for both a child and the message
        // text within it.
        assertTrue("session listed", waitFor(() -> sessions.getChildCount() > 0 && find(sessions, "Lunch at noon?") != null));
        // The first row must name the sender by display name.
        assertNotNull(find(sessions.getChildAt(0), bob.displayName()));
        Toolbar bar = main.findViewById(R.id.toolbar);
        // contrastOn compares the icon with the view it is drawn on; a result of at least 3 counts
        // as visible.
        assertTrue("+ shows on the bar", AppJobs.contrastOn(bar.getMenu().findItem(R.id.menu_create_binder).getIcon(), bar) >= 3);
        assertTrue("the avatar shows on the list", AppJobs.contrastOn(
                ((ImageView) sessions.getChildAt(0).findViewById(R.id.contact_row_photo)).getDrawable(), main.getWindow().getDecorView()) >= 3);
        // Tapping the first row opens that conversation's chat fragment.
        tap(sessions.getChildAt(0));
        assertTrue("chat opened", waitFor(() -> shown(main) instanceof ChatFragment2));
        View chat = shown(main).getView();
        assertTrue("message in the chat", waitFor(() -> find(chat, "Lunch at noon?") != null));

        // The title above the messages, the field and Send on one row below them.
        int[] title = new int[2], list = new int[2], field = new int[2], send = new int[2];
        // getLocationInWindow fills [x, y] in window pixels.
        chat.findViewById(R.id.IMTitle).getLocationInWindow(title);
        chat.findViewById(R.id.list).getLocationInWindow(list);
        chat.findViewById(R.id.EditText01).getLocationInWindow(field);
        chat.findViewById(R.id.send_im_button).getLocationInWindow(send);
        // Only the y values are compared, and each strictly, so the title is above the list and
        // the list is above the field.
        assertTrue("title, messages, field from the top", title[1] < list[1] && list[1] < field[1]);
        // Send must lie to the right, and the two vertical spans must overlap. For example, a
        // field at y 800 with height 100 and a button at y 820 pass, since 820 < 900 and 800 < 820
        // plus the button's height.
        assertTrue("Send beside the field", send[0] > field[0]
                && send[1] < field[1] + chat.findViewById(R.id.EditText01).getHeight()
                && field[1] < send[1] + chat.findViewById(R.id.send_im_button).getHeight());
        // The field's hint must come from the app's string resource.
        assertEquals(main.getString(R.string.im_message_hint), ((EditText) chat.findViewById(R.id.EditText01)).getHint().toString());
        ((EditText) chat.findViewById(R.id.EditText01)).setText("Yes, see you");
        tap(chat.findViewById(R.id.send_im_button));
        // The server store is polled until it records the reply with these exact sender, recipient
        // and body values.
        assertTrue("reply reached the server", waitFor(() -> sent(anna.address(), bob.address(), "Yes, see you")));
        assertTrue("reply in the chat", waitFor(() -> find(chat, "Yes, see you") != null));
        assertNotNull("the message still shown above it", find(chat, "Lunch at noon?"));
        int[] received = new int[2];
        int[] sent = new int[2];
        find(chat, "Lunch at noon?").getLocationInWindow(received);
        find(chat, "Yes, see you").getLocationInWindow(sent);
        // The reply's x must exceed the received message's x by more than 100 pixels, so the two
        // sit on opposite sides.
        assertTrue("the reply on the right, the received message on the left", sent[0] > received[0] + 100);
    }

    /** A new chat from a contact's details, left open while the user is briefly in another app: what is typed on return is sent. */
    @Test
    public void aNewChatStillSendsAfterTheAppWasAway() throws Exception {
        // A fresh user with one feature disabled and the second user in her list, so that user
        // shows in her contacts.
        Store.User cara = server.store().addUser("evrizo.test", "cara", "Cara", "Holm", "+46700000004");
        cara.disabledFeatures.add("FeatureCollaboration");
        cara.list.add(bob.address());
        // The controller is kept, unlike activatedMain, so the test can drive the activity's
        // lifecycle later.
        ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class,
                AppJobs.activate(server, cara)).setup().visible();
        MainFragmentActivity main = controller.get();
        // The channel is open once the server can deliver to cara's session (from Anna: Bob's chat stays new).
        assertTrue("channel open", waitFor(() -> server.store().sendIm(anna.address(), cara.address(), "Hello")));
        View root = main.getWindow().getDecorView();
        assertTrue("Bob is listed", waitFor(() -> find(root, bob.displayName()) != null));
        // The tap goes to the clickable view that clickable returns for the found text.
        tap(clickable(find(root, bob.displayName())));
        String chatRow = main.getString(R.string.detail_start_chat_title);
        assertTrue("details offer a chat", waitFor(() -> find(root, chatRow) != null));
        tap(clickable(find(root, chatRow)));
        // The chat must also be resumed, not merely shown, before the app is sent away.
        assertTrue("chat opened", waitFor(() -> shown(main) instanceof ChatFragment2 && shown(main).isResumed()));

        // Pausing and stopping, then restarting and resuming, keeps the same activity instance,
        // which stands for a short visit to another app.
        controller.pause().stop();
        controller.restart().resume();
        // shown is asked again after the return, so the chat view below is read from the fragment
        // shown now.
        assertTrue("chat back", waitFor(() -> shown(main).isResumed()));
        View chat = shown(main).getView();
        ((EditText) chat.findViewById(R.id.EditText01)).setText("Are you in?");
        tap(chat.findViewById(R.id.send_im_button));
        // Success needs the message stored with the third user as sender and the second user as
        // recipient.
        assertTrue("sent to Bob", waitFor(() -> sent(cara.address(), bob.address(), "Are you in?")));
    }

    /**
     * Holds the store's monitor while the messages are streamed. A message matches only when its
     * from, to and body strings all equal the arguments.
     */
    static boolean sent(String from, String to, String body) {
        synchronized (server.store()) {
            return server.store().messages.stream().anyMatch(m -> m.get("from").getAsString().equals(from)
                    && m.get("to").getAsString().equals(to) && m.get("body").getAsString().equals(body));
        }
    }
}
