package com.belrazo.binder.ui.chat;

import static com.belrazo.binder.ui.chat.ChatJobs.request;
import static com.belrazo.binder.ui.chat.ChatJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.LightingColorFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.sdk.R;
import com.evrizo.mobile.android.AppJobs;

import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


/**
 * Conversation jobs from the host's way in (activation, Rooms › the room): the input field takes focus when
 * tapped, an @ and a name's start open the list of members to mention, a text sent shows in the timeline, and its read mark
 * turns from grey once the other member reads the conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationJobsTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mentionsSendsATextAndShowsWhenItIsRead() {
        ChatJobs chat = ChatJobs.openConversation();
        String bob = request(null, null, "USER_LOGIN", "unique_id", "bob@evrizo.test", "first_name", "Bob",
                "last_name", "Stone").getDatas().stringValueWithKey("user_id");
        request(null, null, "USER_LOGIN", "unique_id", "anna@evrizo.test");
        request(chat.binderId, null, "BOARD_INVITE", "user_ids", Collections.singletonList(bob));
        // Bob stays invited until he accepts, on his device.
        assertEquals(BinderMember.STATUS_INVITED, BinderMember.of(chat.binderId, bob).getStatus());
        request(null, null, "USER_LOGIN", "unique_id", "bob@evrizo.test");
        request(chat.binderId, null, "BOARD_ACCEPT");
        request(null, null, "USER_LOGIN", "unique_id", "anna@evrizo.test");

        EditText input = chat.host.findViewById(R.id.et_input);
        AppJobs.tap(input);
        assertTrue("input focused", input.hasFocus());
        input.append("@Bo");
        assertTrue("mention list open", waitFor(() -> ((android.widget.AutoCompleteTextView) input).isPopupShowing()));

        chat.sendText("Hello team");
        ImageView read = chat.row("Hello team").findViewById(R.id.iv_read_status);
        assertEquals(View.VISIBLE, read.getVisibility());
        assertTrue("not read yet", read.getColorFilter() instanceof LightingColorFilter);
        assertTrue("dated today", AppJobs.find(chat.timeline(), DateFormatUtil.formatDate(System.currentTimeMillis())) != null);

        // Anna edits it on her other device: the row tags it as edited.
        request(chat.binderId, String.valueOf(com.belrazo.isdk.core.MxStore.getInstance().value(chat.binderId,
                chat.lastFeed(102), "comment_id")), "UPDATE_COMMENT", "text", "Hello all");
        assertTrue("shown as edited", waitFor(() -> chat.row("Hello all (edited)") != null));

        // The conversation's start offers to add members: the invite of the chat settings.
        AppJobs.tap(chat.host.findViewById(R.id.tv_add_members));
        assertTrue("invite shown", waitFor(() -> chat.host.getSupportFragmentManager().findFragmentByTag("add_room")
                instanceof app.diversion.ui.InviteToCollaborationDialog
                && chat.host.getSupportFragmentManager().findFragmentByTag("add_room").getView() != null));
        // The close on the invite's bar shows there and closes it: the conversation shows again.
        AppJobs.tapBarClose(AppJobs.find(chat.host.getSupportFragmentManager().findFragmentByTag("add_room").getView(), Toolbar.class));
        assertTrue("invite closed", waitFor(() -> chat.host.getSupportFragmentManager().findFragmentByTag("add_room") == null
                && chat.timeline().isShown()));

        // Bob reads the conversation on his device (the app hears of it once Anna is signed in again).
        onDevice(null, "USER_LOGIN", "unique_id", "bob@evrizo.test");
        onDevice(chat.binderId, "BOARD_SET_ACCESSED");
        onDevice(null, "USER_LOGIN", "unique_id", "anna@evrizo.test");
        assertTrue("read by Bob", waitFor(() -> {
            ImageView mark = chat.row("Hello all").findViewById(R.id.iv_read_status);
            return mark != null && mark.isShown() && !(mark.getColorFilter() instanceof LightingColorFilter);
        }));

        // The read mark opens who read it: Bob under "Read by".
        AppJobs.tap(chat.row("Hello all").findViewById(R.id.iv_read_status));
        android.app.Activity receipts = org.robolectric.Robolectric.buildActivity(com.belrazo.binder.ui.common.MXStackActivity.class,
                org.robolectric.Shadows.shadowOf(chat.host).getNextStartedActivity()).setup().visible().get();
        assertTrue("read by Bob", waitFor(() -> ChatJobs.shows(receipts, chat.host.getString(R.string.Read_by))
                && ChatJobs.shows(receipts, "Bob Stone")));
    }


    @Test
    public void aSentTextShowsInFullAfterTheTabsAreSwitched() throws InterruptedException {
        ChatJobs first = ChatJobs.openConversation();
        for (int i = 1; i <= 40; i++) {
            request(first.binderId, null, "CREATE_COMMENT", "text", "Row " + i);
        }
        ChatJobs chat = first.reopen();
        for (int tab : new int[] {R.id.btn_files, R.id.btn_todo, R.id.btn_chat}) {
            AppJobs.tap(chat.host.findViewById(tab));
            waitFor(() -> false);
        }
        chat.sendText("After the tabs");
        assertTrue("sent text in full view", waitFor(() -> chat.row("After the tabs").getBottom() <= chat.timeline().getHeight()));
    }

    private static void onDevice(String objectId, String type, String... data) {
        JsonRequest request = new JsonRequest(type);
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(objectId);
        for (int i = 0; i < data.length; i += 2) {
            request.addDataItem(data[i], data[i + 1]);
        }
        SdkFactory.getBinderSdk().sendRequest(request, null);
    }
}
