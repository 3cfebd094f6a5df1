/*
 * Activates anna, waits for the chat SDK link, and seeds a room chat through comment, which sends
 * CREATE_COMMENT requests through the SDK and waits for each to finish. The UI is then driven in
 * order: Rooms list, room row, the chat fragment tagged "chat", the toolbar search item, and
 * SearchChatActivity built from the intent main started for a result. The search screen's result
 * is handed back to main by hand through receiveResult, and the chat view captured earlier is
 * checked for the picked message.
 */
package com.evrizo.mobile.android.belrazo;

import static com.evrizo.mobile.android.AppJobs.find;
import static com.evrizo.mobile.android.AppJobs.open;
import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.tapMenuItem;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.sdk.chat.model.Chat;
import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.squareup.picasso.PicassoProvider;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.chat.settings.BelrazoHelper;
import app.diversion.ui.RoomJobsTest;
import stubserver.Store;
import stubserver.StubServer;

/**
 * Searching a room's chat from the host: with the room's chat open, the chat menu's search opens
 * SearchChatActivity for that chat, typing a word lists the messages holding it, and tapping one shows
 * it in the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSearchHostTest {
    static StubServer server;
    static Store.User anna;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        anna = server.store().addUser("evrizo.test", "anna", "Anna", "Berg", "+46700000002");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void searchesTheOpenChatFromItsMenu() throws Exception {
        // Registers Picasso's provider so Picasso has a context before any screen loads an image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        MainFragmentActivity main = AppJobs.activatedMain(server, anna);
        assertTrue("linked", waitFor(() -> BelrazoHelper.getInstance(main.getApplication()).isLinked()));
        // The chat's id is the binder id that comment writes to.
        Chat team = RoomJobsTest.teamChat("Design team");
        comment(team.getId(), "Budget review at three");
        comment(team.getId(), "Lunch at noon");
        // Twenty later notes push the two early messages off screen, so the search must bring back
        // a message the chat is not showing.
        for (int i = 1; i <= 20; i++) {
            comment(team.getId(), "Later note " + i);
        }

        open(main, "Rooms");
        assertTrue("room listed", waitFor(() -> main.findViewById(R.id.rv_chat_list) != null
                && find(main.findViewById(R.id.rv_chat_list), "Design team") != null));
        RecyclerView rooms = main.findViewById(R.id.rv_chat_list);
        View row = find(rooms, "Design team");
        // find returns a view inside the row; the climb stops at the RecyclerView's direct child,
        // the item view that takes the tap.
        while (row.getParent() != rooms) {
            row = (View) row.getParent();
        }
        tap(row);
        assertTrue("chat opened", waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("chat") != null
                && main.getSupportFragmentManager().findFragmentByTag("chat").isVisible()));
        View chat = main.getSupportFragmentManager().findFragmentByTag("chat").getView();
        assertTrue("latest shown", waitFor(() -> find(chat, "Later note 20") != null));
        assertNull("older message scrolled off", find(chat, "Budget review at three"));

        // Rebuilds the menu so the open chat's items, including search, are on the toolbar.
        main.invalidateOptionsMenu();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue("chat menu", waitFor(() -> toolbar.getMenu().findItem(R.id.menu_chat_search) != null));
        tapMenuItem(toolbar, R.id.menu_chat_search);
        // Kept because receiveResult below needs the same intent to match the request.
        ShadowActivity.IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("search started", search);
        assertEquals(SearchChatActivity.class.getName(), search.intent.getComponent().getClassName());

        SearchChatActivity activity = Robolectric.buildActivity(SearchChatActivity.class, search.intent).setup().get();
        assertEquals("Design team", activity.getSupportActionBar().getTitle().toString());
        ViewGroup root = activity.findViewById(R.id.root);
        EditText query = find(root, EditText.class);
        assertNotNull("search field", query);
        // The lowercase query must find "Budget review at three", so the listing ignores case.
        query.setText("budget");
        assertTrue("message found", waitFor(() -> find(root, "Budget review at three") != null));
        assertNull(find(root, "Lunch at noon"));

        View result = find(root, "Budget review at three");
        // Climbs to the ListView's direct child, the list item that takes the tap.
        while (!(result.getParent() instanceof ListView)) {
            result = (View) result.getParent();
        }
        tap(result);
        assertTrue("search closed", waitFor(activity::isFinishing));
        // Delivers the search screen's result code and intent to main, which then shows the picked
        // message in the chat.
        shadowOf(main).receiveResult(search.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        assertTrue("picked message shown in the chat", waitFor(() -> find(chat, "Budget review at three") != null));
    }

    /** A message written into the chat from the user's other device. */
    private static void comment(String binderId, String text) throws InterruptedException {
        // Each request gets a random id, and its object id is the chat's binder id.
        JsonRequest request = new JsonRequest("CREATE_COMMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        request.addDataItem("text", text);
        AtomicBoolean done = new AtomicBoolean();
        SdkFactory.getBinderSdk().sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(com.belrazo.isdk.protocol.JsonResponse response, String requestId) {
                // Only a response marked done sets the flag. If none arrives, waitFor times out
                // and the assertion below fails.
                if (response.isRequestDone()) {
                    done.set(true);
                }
            }
        });
        assertTrue(waitFor(done::get));
    }
}
