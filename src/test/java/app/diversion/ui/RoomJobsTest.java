package app.diversion.ui;

import static com.evrizo.mobile.android.AppJobs.find;
import static com.evrizo.mobile.android.AppJobs.open;
import static com.evrizo.mobile.android.AppJobs.shown;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.conference.DelayAutoCompleteTextView;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.chat.settings.BelrazoHelper;
import app.chat.settings.ChatSettingsFragment;
import stubserver.Store;
import stubserver.StubServer;

/**
 * Rooms: the user's team chats are listed, a room's settings open from its row and invite a participant found
 * on the server, a new room is created on the server through the invite dialog, and a row opens its chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MeetNowJobsTest.WorkerThreadFilter.class)
public class RoomJobsTest {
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
    public void roomsAreListedCreatedAndOpened() throws Exception {
        // The device starts Picasso's provider with the app (Robolectric only makes providers when asked).
        Robolectric.setupContentProvider(PicassoProvider.class);
        MainFragmentActivity main = AppJobs.activatedMain(server, anna);
        assertTrue("linked", waitFor(() -> BelrazoHelper.getInstance(main.getApplication()).isLinked()));
        // A team chat the user is in on the collaboration service.
        Chat team = teamChat("Design team");

        openRooms(main);
        RecyclerView rooms = shown(main).getView().findViewById(R.id.rv_chat_list);
        assertTrue("room listed", waitFor(() -> row(rooms, "Design team") != null));

        // The row's more button opens the room's chat settings.
        row(rooms, "Design team").findViewById(R.id.room_more).performClick();
        assertTrue("settings shown", waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("chat_settings") != null));
        ChatSettingsFragment settings = (ChatSettingsFragment) main.getSupportFragmentManager().findFragmentByTag("chat_settings");
        assertTrue("topic shown", waitFor(() -> settings.getView() != null && find(settings.getView(), "Design team") != null));

        // Invite from the settings: Bob, found on the server, is added to the room there (where the room is
        // the collaboration service's binder of the same id).
        synchronized (server.store()) {
            server.store().binders.put(team.getId(), room(team.getId(), "Design team", anna.address()));
        }
        String inviteText = main.getString(R.string.Invite);
        assertTrue("invite offered", waitFor(() -> find(settings.getView(), inviteText) != null));
        ((View) find(settings.getView(), inviteText).getParent()).performClick();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("add_room") instanceof InviteToCollaborationDialog
                && main.getSupportFragmentManager().findFragmentByTag("add_room").getView() != null));
        View inviteView = main.getSupportFragmentManager().findFragmentByTag("add_room").getView();
        DelayAutoCompleteTextView people = inviteView.findViewById(R.id.participants_edit_text);
        people.setText("Lind");
        assertTrue("Bob suggested", waitFor(() -> people.getAdapter().getCount() > 0));
        people.showDropDown();
        assertTrue(waitFor(people::isPopupShowing));
        people.setListSelection(0);
        people.performCompletion();
        assertTrue("chip made", waitFor(() -> people.getParticipants().size() == 1));
        ((Toolbar) inviteView.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.rp_picker_done_item, 0);
        assertTrue("Bob in the room on the server", waitFor(() -> room(team.getId()).contains(bob.address())));
        assertTrue("invite closed", waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("add_room") == null));
        // The settings reload their members 900 ms after the invite; then they are closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settings.dismiss();

        // A new room is made on the server with the name typed in.
        shadowOf(main).clickMenuItem(R.id.menu_create_room);
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("add_room") != null));
        InviteDialogFragment invite = (InviteDialogFragment) main.getSupportFragmentManager().findFragmentByTag("add_room");
        ((TextView) invite.getView().findViewById(R.id.editText)).setText("Launch");
        Toolbar toolbar = invite.getView().findViewById(R.id.toolbar);
        AppJobs.tap(toolbar.findViewById(R.id.rp_picker_done_item));
        assertTrue("room on the server", waitFor(() -> binder("Launch") != null));
        assertTrue("dialog closed", waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("add_room") == null));
        // The server's room is the collaboration service's: Rooms lists it.
        assertTrue("new room listed", waitFor(() -> row(rooms, "Launch") != null));

        // Tapping a room opens its chat.
        row(rooms, "Design team").performClick();
        assertTrue("chat opened", waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("chat") != null
                && main.getSupportFragmentManager().findFragmentByTag("chat").isVisible()));
    }

    /** Opens Rooms from the left menu, once shown. */
    static void openRooms(MainFragmentActivity main) throws InterruptedException {
        open(main, "Rooms");
        assertTrue(waitFor(() -> shown(main) instanceof RoomsFragment));
    }

    static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), title) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static JsonObject room(String id, String name, String member) {
        JsonObject room = new JsonObject();
        room.addProperty("id", id);
        room.addProperty("name", name);
        room.addProperty("revision", 1);
        JsonArray users = new JsonArray();
        users.add(member);
        room.add("users", users);
        return room;
    }

    static String room(String id) {
        synchronized (server.store()) {
            return server.store().binders.get(id).get("users").toString();
        }
    }

    static JsonObject binder(String name) {
        synchronized (server.store()) {
            return server.store().binders.values().stream()
                    .filter(b -> b.has("name") && name.equals(b.get("name").getAsString())).findFirst().orElse(null);
        }
    }

    /** A team chat the signed-in user makes on the collaboration service. */
    public static Chat teamChat(String name) throws InterruptedException {
        AtomicReference<Chat> team = new AtomicReference<>();
        ChatClient.getClientDelegate().createChatRepo().createGroupChat(name, new ApiCallback<Chat>() {
            @Override
            public void onCompleted(Chat chat) {
                team.set(chat);
            }

            @Override
            public void onError(int code, String message) {
                throw new AssertionError(code + " " + message);
            }
        });
        assertTrue(waitFor(() -> team.get() != null));
        return team.get();
    }
}
