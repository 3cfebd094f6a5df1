package com.belrazo.binder.ui.conversation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.isdk.core.MxStore;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.sdk.R;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The conversation shell (BinderFragment): its tab buttons switch between the chat, the files and
 * the to-dos, and the invitees the host's picker hands back become members of the conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationShellTest {

    @Test
    public void switchesTabsAndInvitesAMember() {
        AtomicReference<String> bob = new AtomicReference<>();
        JsonRequest login = new JsonRequest("USER_LOGIN");
        login.addDataItem("unique_id", "bob@evrizo.test");
        login.addDataItem("org_id", "org1");
        login.addDataItem("first_name", "Bob");
        login.addDataItem("last_name", "Stone");
        SdkFactory.getBinderSdk().sendRequest(login,
                (response, id) -> bob.set(response.getDatas().stringValueWithKey("user_id")));
        shadowOf(Looper.getMainLooper()).idle();

        ChatJobs chat = ChatJobs.openConversation();
        BinderFragment shell = (BinderFragment) chat.shell;
        FragmentManager tabs = shell.getChildFragmentManager();

        chat.host.findViewById(R.id.btn_files).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("files shown", shown(tabs.findFragmentByTag("FilesFragment")));
        assertFalse("chat hidden", shown(tabs.findFragmentByTag(ChatFragment.class.getSimpleName())));
        chat.host.findViewById(R.id.btn_todo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("to-dos shown", shown(tabs.findFragmentByTag("TodoFragment")));
        chat.host.findViewById(R.id.btn_chat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("chat shown again", shown(tabs.findFragmentByTag(ChatFragment.class.getSimpleName())));

        ListView timeline = chat.host.findViewById(R.id.lv_chat_content_list);
        int rows = timeline.getAdapter().getCount();
        InviteesVO invitees = new InviteesVO();
        invitees.setUserIds(Collections.singletonList(bob.get()));
        shell.onActivityResult(124, Activity.RESULT_OK, new Intent().putExtra(InviteesVO.KEY, invitees));
        assertTrue("Bob a member", ChatJobs.waitFor(() -> !MxStore.getInstance()
                .findItems(chat.binderId, "member", "user_id", bob.get()).isEmpty()));
        assertTrue("invite in the timeline", ChatJobs.waitFor(() -> timeline.getAdapter().getCount() > rows));
    }

    private static boolean shown(Fragment f) {
        return f != null && f.isAdded() && !f.isHidden();
    }
}
