package app.diversion.ui;

import static com.evrizo.mobile.android.AppJobs.clickable;
import static com.evrizo.mobile.android.AppJobs.find;
import static com.evrizo.mobile.android.AppJobs.findInWindows;
import static com.evrizo.mobile.android.AppJobs.open;
import static com.evrizo.mobile.android.AppJobs.shown;
import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.tapOverflowItem;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.ChatClient;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.common.ApiCallback;
import com.evrizo.engine.sdk.conference.impl.ConferenceImpl;
import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.conference.DelayAutoCompleteTextView;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.chat.settings.BelrazoHelper;
import app.chat.settings.ChatSettingsFragment;
import stubserver.Store;
import stubserver.StubServer;

/**
 * Rooms: the user's team chats are listed, a room's details (its conferences) open from its row and a conference's
 * details from its row there, a new room is created on the server through the invite dialog, a pull on the list
 * brings in a conference planned meanwhile (its Join meet joins the meet the server starts for it), a row opens its
 * chat, the chat's settings (from its menu) take in a new name with a pull, invite a participant found on the server
 * to the conversation and mute it (reopened, they show it muted, and one tap unmutes), and a picture posted there
 * shows its thumbnail.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MeetNowJobsTest.WorkerThreadFilter.class)
public class RoomJobsTest {
    static StubServer server;
    static Store.User anna;
    static Store.User bob;

    @BeforeClass
    public static void startServer() {
        // Windows draw their frames and views run their animations in them, as on a device: a pull's spinner tells
        // the screen to refresh only once its animation has ended in a drawn frame.
        AppJobs.drawFrames();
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
        Intent start = AppJobs.activate(server, anna);
        // Bob has signed in to the collaboration service (on his own device) before.
        ChatClient.initialize(RuntimeEnvironment.getApplication());
        String bobId = ChatJobs.request(null, null, "USER_LOGIN", "unique_id", bob.address(), "org_id", "org-evrizo.test",
                "first_name", "Bob", "last_name", "Lind").getDatas().stringValueWithKey("user_id");
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, start).setup().visible().get();
        assertTrue("linked", waitFor(() -> BelrazoHelper.getInstance(main.getApplication()).isLinked()));
        // A team chat the user is in on the collaboration service, with a conference planned for the room.
        Chat team = teamChat("Design team");
        ConferenceImpl review = new ConferenceImpl();
        review.setName("Design review");
        review.setBinderId(team.getId());
        review.setStartTime(new Date(System.currentTimeMillis() + 3_600_000));
        review.setEndTime(new Date(System.currentTimeMillis() + 7_200_000));
        EvrizoApplication.getInstance().getMainController().getEngine().getConferenceService().createConference(review, null);

        openRooms(main);
        RecyclerView rooms = shown(main).getView().findViewById(R.id.rv_chat_list);
        assertTrue("room listed", waitFor(() -> row(rooms, "Design team") != null));
        // The list's footer has no meeting to join: it offers no Join meet.
        assertTrue("no Join meet in the footer", find(rooms.findViewHolderForAdapterPosition(rooms.getAdapter().getItemCount() - 1).itemView, "Join meet") == null);

        // The row's more button opens the room's details: its conferences; a conference's row opens its details.
        tap(row(rooms, "Design team").findViewById(R.id.room_more));
        assertTrue("room details", waitFor(() -> shown(main) instanceof RoomsDetailsFragment
                && find(shown(main).getView(), "Design review") != null));
        tap(find(shown(main).getView(), "Design review"));
        assertTrue("conference details", waitFor(() -> shown(main) instanceof ConferenceDetailsFragment
                && shown(main).isResumed() && find(shown(main).getView(), "Design review") != null));
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(waitFor(() -> shown(main) instanceof RoomsDetailsFragment && shown(main).isResumed()));
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(waitFor(() -> shown(main) instanceof RoomsFragment && shown(main).isResumed()));

        // A new room is made on the server with the name typed in.
        AppJobs.tapMenuItem(main.findViewById(R.id.toolbar), R.id.menu_create_room);
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("add_room") != null));
        // The close on its bar shows there and closes it: the rooms show again. Then it is opened again.
        AppJobs.tapBarClose(main.getSupportFragmentManager().findFragmentByTag("add_room").getView().findViewById(R.id.toolbar));
        assertTrue("closed", waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("add_room") == null && shown(main).isVisible()));
        AppJobs.tapMenuItem(main.findViewById(R.id.toolbar), R.id.menu_create_room);
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("add_room") != null));
        InviteDialogFragment invite = (InviteDialogFragment) main.getSupportFragmentManager().findFragmentByTag("add_room");
        ((TextView) invite.getView().findViewById(R.id.editText)).setText("Launch");
        Toolbar toolbar = invite.getView().findViewById(R.id.toolbar);
        AppJobs.tap(toolbar.findViewById(R.id.rp_picker_done_item));
        assertTrue("room on the server", waitFor(() -> binder("Launch") != null));
        assertTrue("dialog closed", waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("add_room") == null));
        // The server's room is the collaboration service's: Rooms lists it.
        assertTrue("new room listed", waitFor(() -> row(rooms, "Launch") != null));

        // A conference starting now, planned meanwhile on another device, comes in with a drag down on the list.
        ConferenceImpl standUp = new ConferenceImpl();
        standUp.setName("Stand-up");
        standUp.setStartTime(new Date());
        standUp.setEndTime(new Date(System.currentTimeMillis() + 900_000));
        EvrizoApplication.getInstance().getMainController().getEngine().getConferenceService().createConference(standUp, null);
        AppJobs.pullsIn(rooms, "Stand-up");
        // It has no meet yet: its Join meet has the server start one, held by the collaboration service, which is joined.
        tap(row(rooms, "Stand-up").findViewById(R.id.btn_join_meet));
        ConferenceWebMeetJobsTest.meetJoined(main);
        assertTrue("the server's meet", server.store().conferenceMeets.containsValue(LiveMeetManager.getInst().getMeetId()));

        // Tapping a room opens its chat.
        tap(row(rooms, "Design team"));
        assertTrue("chat opened", waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("chat") != null
                && main.getSupportFragmentManager().findFragmentByTag("chat").isVisible()));

        // The chat's settings, from the chat's menu.
        tapOverflowItem(main.findViewById(R.id.toolbar), main.getString(R.string.Settings));
        assertTrue("settings shown", waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("chat_settings") != null));
        ChatSettingsFragment settings = (ChatSettingsFragment) main.getSupportFragmentManager().findFragmentByTag("chat_settings");
        assertTrue("topic shown", waitFor(() -> settings.getView() != null && find(settings.getView(), "Design team") != null));
        // A new name given to the room meanwhile on another device comes in with a drag down on the settings.
        ChatJobs.request(team.getId(), null, "BOARD_UPDATE", "name", "Design studio");
        AppJobs.pullsIn(AppJobs.find(settings.getView(), NestedScrollView.class), "Design studio");

        // Invite from the settings: Bob, found on the server, becomes a member of the conversation.
        String inviteText = main.getString(R.string.Invite);
        assertTrue("invite offered", waitFor(() -> find(settings.getView(), inviteText) != null));
        tap(clickable(find(settings.getView(), inviteText)));
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("add_room") instanceof InviteToCollaborationDialog
                && main.getSupportFragmentManager().findFragmentByTag("add_room").getView() != null));
        View inviteView = main.getSupportFragmentManager().findFragmentByTag("add_room").getView();
        DelayAutoCompleteTextView people = inviteView.findViewById(R.id.participants_edit_text);
        tap(people);
        people.setText("Lind");
        // The suggestions' drop-down, which the field opens as text comes in (its window has no focus in the test).
        assertTrue("Bob suggested", waitFor(() -> people.getAdapter().getCount() > 0));
        people.showDropDown();
        assertTrue("drop-down shown", waitFor(() -> findInWindows("Bob Lind") != null));
        tap(findInWindows("Bob Lind"));
        assertTrue("chip made", waitFor(() -> people.getParticipants().size() == 1));
        tap(inviteView.findViewById(R.id.rp_picker_done_item));
        // Bob stays invited until he accepts, on his device.
        assertTrue("Bob invited", waitFor(() -> BinderMember.of(team.getId(), bobId) != null
                && BinderMember.of(team.getId(), bobId).getStatus() == BinderMember.STATUS_INVITED));
        ChatJobs.request(null, null, "USER_LOGIN", "unique_id", bob.address(), "org_id", "org-evrizo.test");
        ChatJobs.request(team.getId(), null, "BOARD_ACCEPT");
        ChatJobs.request(null, null, "USER_LOGIN", "unique_id", anna.address(), "org_id", "org-evrizo.test");
        assertTrue("Bob in the conversation", waitFor(() -> members(team).contains(bob.address())));
        assertTrue("invite closed", waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("add_room") == null));
        // The settings reload their members 900 ms after the invite; then they are closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(settings.getView().findViewById(R.id.btn_switch)); // Mute
        assertTrue("muted in the store", waitFor(() -> muted(team)));
        // The close on the settings' bar shows there and closes them: the room shows again.
        AppJobs.tapBarClose(settings.getView().findViewById(R.id.toolbar));
        assertTrue("settings closed", waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("chat_settings") == null
                && main.getSupportFragmentManager().findFragmentByTag("chat").isVisible()));

        // Reopened, the settings rename the room from the topic row, and Bob's row makes him a viewer, then removes him.
        tapOverflowItem(main.findViewById(R.id.toolbar), main.getString(R.string.Settings));
        assertTrue("settings again", waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("chat_settings") != settings
                && main.getSupportFragmentManager().findFragmentByTag("chat_settings") != null
                && main.getSupportFragmentManager().findFragmentByTag("chat_settings").getView() != null));
        View again = main.getSupportFragmentManager().findFragmentByTag("chat_settings").getView();
        assertTrue("labelled", waitFor(() -> find(again, main.getString(R.string.mute_notifications)) != null
                && find(again, main.getString(R.string.Delete)) != null && find(again, "Bob Lind") != null));
        assertTrue("shown muted", ((android.widget.Checkable) again.findViewById(R.id.btn_switch)).isChecked());
        tap(again.findViewById(R.id.btn_switch)); // one tap unmutes
        assertTrue("unmuted in the store", waitFor(() -> !muted(team)));
        tap(again.findViewById(R.id.topic_layout));
        assertTrue("topic asked", waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        android.app.Dialog topic = ShadowDialog.getLatestDialog();
        AppJobs.find(topic.getWindow().getDecorView(), android.widget.EditText.class).setText("Design crew");
        tap(topic.findViewById(android.R.id.button1));
        assertTrue("renamed", waitFor(() -> "Design crew".equals(com.belrazo.isdk.core.MxStore.getInstance().value(team.getId(), null, "name"))));
        memberMenu(again, "Bob Lind", com.belrazo.sdk.R.string.Make_Viewer);
        assertTrue("Bob a viewer", waitFor(() -> BinderMember.of(team.getId(), bobId).getAccessType() == BinderMember.ACCESS_VIEWER));
        memberMenu(again, "Bob Lind", R.string.Remove);
        assertTrue("Bob removed", waitFor(() -> !members(team).contains(bob.address())));
        ((androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("chat_settings")).dismiss();

        // A picture posted in the room shows its thumbnail among the room's files, loaded through the app's Glide module.
        File picture = new File(main.getCacheDir(), "sketch.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ChatJobs.request(team.getId(), null, "CREATE_FILE", "name", "sketch.png", "path", picture.getPath(),
                "width", 40L, "height", 30L);
        tap(main, com.belrazo.sdk.R.id.btn_files);
        // The core keeps its own copy of the upload, named <resource id>_<name>.
        assertTrue("thumbnail shown", waitFor(() -> thumbnail(main.getWindow().getDecorView(), "_" + picture.getName())));
    }

    /** A conference planned from a room's details and saved after the phone turned (the details close) is listed in the room. */
    @Test
    public void aConferencePlannedAcrossATurnIsListedInTheRoom() throws Exception {
        ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class,
                AppJobs.activate(server, anna)).setup().visible();
        MainFragmentActivity main = controller.get();
        assertTrue("linked", waitFor(() -> BelrazoHelper.getInstance(main.getApplication()).isLinked()));
        teamChat("Sales team");
        openRooms(main);
        RecyclerView rooms = shown(main).getView().findViewById(R.id.rv_chat_list);
        assertTrue("room listed", waitFor(() -> row(rooms, "Sales team") != null));
        tap(row(rooms, "Sales team").findViewById(R.id.room_more));
        assertTrue("room details", waitFor(() -> shown(main) instanceof RoomsDetailsFragment && shown(main).isResumed()));
        AppJobs.tapMenuItem(main.findViewById(R.id.toolbar), R.id.menu_create_conference);
        ConferenceJobsTest.dialog(main);

        MainFragmentActivity turned = controller.recreate().get(); // the phone turns
        View add = ConferenceJobsTest.dialog(turned).getView();
        ((TextView) add.findViewById(R.id.conference_name_value_textview)).setText("Sales sync");
        ConferenceJobsTest.addParticipant(add, "Lind", "Bob Lind");
        tap(add.findViewById(R.id.ok_button));
        openRooms(turned);
        RecyclerView roomsAgain = shown(turned).getView().findViewById(R.id.rv_chat_list);
        assertTrue("room listed again", waitFor(() -> row(roomsAgain, "Sales team") != null));
        tap(row(roomsAgain, "Sales team").findViewById(R.id.room_more));
        assertTrue("the room lists it", waitFor(() -> shown(turned) instanceof RoomsDetailsFragment
                && find(shown(turned).getView(), "Sales sync") != null));
    }

    /** Taps the member's row in the settings (once listed) and the entry of its menu. */
    private static void memberMenu(View settings, String name, int entry) throws InterruptedException {
        String label = settings.getContext().getString(entry);
        assertTrue(name + " listed", waitFor(() -> find(settings, name) != null));
        tap(clickable(find(settings, name)));
        assertTrue(label + " offered", waitFor(() -> findInWindows(label) != null));
        tap(findInWindows(label));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the menu's pressed state, then its click
    }

    /** Whether an image view showing the picture at a path with that ending holds a decoded bitmap. */
    static boolean thumbnail(View view, String path) {
        if (view instanceof ImageView && String.valueOf(view.getTag(com.belrazo.sdk.R.id.glide_image_view_tag)).endsWith(path)) {
            return ((ImageView) view).getDrawable() instanceof BitmapDrawable;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (thumbnail(((ViewGroup) view).getChildAt(i), path)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the signed-in member has the conversation's notifications off. */
    static boolean muted(Chat chat) {
        String me = com.belrazo.isdk.core.MxStore.getInstance().getCurrentUserId();
        return Boolean.TRUE.equals(com.belrazo.isdk.core.MxStore.getInstance().value(chat.getId(),
                BinderMember.of(chat.getId(), me).getId(), "is_notification_off"));
    }

    /** The unique ids of the conversation's members. */
    static List<String> members(Chat chat) {
        List<String> ids = new ArrayList<>();
        chat.getChatDetail().getMembers(new ApiCallback<List<ChatMember>>() {
            @Override
            public void onCompleted(List<ChatMember> members) {
                members.forEach(m -> ids.add(m.getUniqueId()));
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        return ids;
    }

    /** Opens Rooms from the left menu, once shown. */
    static void openRooms(MainFragmentActivity main) throws InterruptedException {
        open(main, "Rooms");
        assertTrue(waitFor(() -> shown(main) instanceof RoomsFragment && !main.getSlidingMenu().isMenuShowing()));
    }

    static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), title) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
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
