/*
 * Registers a desktop agent for the signed-in user and gives it two file entries, both through
 * ChatJobs requests. It then walks the conversation's add-file row to its Desktop entry and opens
 * the agents screen from the intent that entry started. It opens the agent and taps one of its
 * files. The test passes once MxStore holds a conversation file of that name.
 */
package com.belrazo.binder.ui.xeagent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.sdk.R;
import com.evrizo.mobile.android.AppJobs;

import java.time.Duration;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The desktop agents of the user, as the conversation's add-file menu opens them (its Desktop entry,
 * further along the row): the agents signed in for the user are listed, and tapping an online one
 * shows the files it offers.
 */
@RunWith(RobolectricTestRunner.class)
public class XeAgentJobsTest {

    @Test
    public void listsTheAgentsAndBrowsesTheFilesOfOne() throws InterruptedException {
        ChatJobs chat = ChatJobs.openConversation();
        String me = SdkFactory.getBinderSdk().getUserId();
        // The agent requests go to the user's id, not the conversation. The returned item_id is
        // then the target of both entry requests.
        String agent = ChatJobs.request(me, null, "XE_AGENT_REGISTER", "name", "Office PC", "is_online", true)
                .getDatas().stringValueWithKey("item_id");
        ChatJobs.request(me, agent, "XE_AGENT_ADD_ENTRY", "name", "report.txt", "entry_type", 2L, "mime_type", "text/plain",
                "size", 2048L, "modified", "2026-12-01");
        ChatJobs.request(me, agent, "XE_AGENT_ADD_ENTRY", "name", "plan.dwg", "entry_type", 2L, "mime_type", "image/vnd.dwg",
                "path", "C:\\Plans\\plan.dwg", "size", 4096L, "modified", "2026-12-02");

        AppJobs.tap(chat.host.findViewById(R.id.iv_addbutton));
        String desktop = chat.host.getString(R.string.Desktop);
        // The row's RecyclerView is looked up again on each call, so a list created after the menu
        // opens is still found.
        Supplier<RecyclerView> entries = () -> AppJobs.find(chat.host.findViewById(R.id.layout_chat_buttons), RecyclerView.class);
        assertTrue("Desktop offered", AppJobs.waitFor(() -> {
            // Each step of the wait swipes the row one width further while Desktop is not found.
            // The wait allows up to a hundred steps, one every 100 ms.
            if (ChatJobs.find(entries.get(), desktop) == null) {
                entries.get().scrollBy(entries.get().getWidth(), 0); // the row swiped along to its later entries
            }
            return ChatJobs.find(entries.get(), desktop) != null;
        }));
        // The found label may not take clicks itself. AppJobs.clickable climbs to the nearest
        // ancestor with a click listener, and that view is tapped.
        AppJobs.tap(AppJobs.clickable(ChatJobs.find(entries.get(), desktop)));
        Intent intent = shadowOf(chat.host).getNextStartedActivity();
        // The activity class comes from Navigator.getActivity(2), built with the intent the
        // Desktop entry started.
        Activity agents = Robolectric.buildActivity(Navigator.getActivity(2), intent).setup().visible().get();

        assertTrue("agent listed", ChatJobs.waitFor(() -> ChatJobs.shows(agents, "Office PC")));
        // The tap lands at the label's middle, so the agent's row under it gets the touch.
        AppJobs.tap(ChatJobs.find(agents.getWindow().getDecorView(), "Office PC"));
        assertTrue("its files shown", ChatJobs.waitFor(() -> ChatJobs.shows(agents, "report.txt")));

        // Tapping a file imports it into the conversation.
        assertTrue("the drawing shown", ChatJobs.waitFor(() -> ChatJobs.shows(agents, "plan.dwg")));
        AppJobs.tap(ChatJobs.find(agents.getWindow().getDecorView(), "plan.dwg"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the list's pressed state, then its click
        // An empty result from MxStore means the file is not in the conversation yet, so the wait
        // keeps polling.
        assertTrue("imported", ChatJobs.waitFor(() -> !com.belrazo.isdk.core.MxStore.getInstance()
                .findItems(chat.binderId, "file", "name", "plan.dwg").isEmpty()));
    }
}
