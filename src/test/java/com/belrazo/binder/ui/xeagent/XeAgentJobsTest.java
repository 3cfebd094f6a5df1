package com.belrazo.binder.ui.xeagent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.evrizo.mobile.android.AppJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The desktop agents of the user, as the conversation's add-file menu opens them: the agents
 * signed in for the user are listed, and tapping an online one shows the files it offers.
 */
@RunWith(RobolectricTestRunner.class)
public class XeAgentJobsTest {

    @Test
    public void listsTheAgentsAndBrowsesTheFilesOfOne() {
        ChatJobs chat = ChatJobs.openConversation();
        String me = SdkFactory.getBinderSdk().getUserId();
        String agent = ChatJobs.request(me, null, "XE_AGENT_REGISTER", "name", "Office PC", "is_online", true)
                .getDatas().stringValueWithKey("item_id");
        ChatJobs.request(me, agent, "XE_AGENT_ADD_ENTRY", "name", "report.txt", "entry_type", 2L, "mime_type", "text/plain",
                "size", 2048L, "modified", "2026-12-01");

        XeAgentManager.setEventId(145);
        UIDevice.showAdaptiveUI(chat.host, Navigator.getActivity(2), XeAgentLoginFragment.class.getName(), null);
        Intent intent = shadowOf(chat.host).getNextStartedActivity();
        Activity agents = Robolectric.buildActivity(Navigator.getActivity(2), intent).setup().visible().get();

        assertTrue("agent listed", ChatJobs.waitFor(() -> ChatJobs.shows(agents, "Office PC")));
        AppJobs.tap(ChatJobs.find(agents.getWindow().getDecorView(), "Office PC"));
        assertTrue("its files shown", ChatJobs.waitFor(() -> ChatJobs.shows(agents, "report.txt")));
    }
}
