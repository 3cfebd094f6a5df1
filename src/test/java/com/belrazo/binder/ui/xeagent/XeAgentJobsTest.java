package com.belrazo.binder.ui.xeagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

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
        String agent = request(me, null, "XE_AGENT_REGISTER", "name", "Office PC", "is_online", true);
        request(me, agent, "XE_AGENT_ADD_ENTRY", "name", "report.txt", "entry_type", 2L, "mime_type", "text/plain",
                "size", 2048L, "modified", "2026-12-01");

        XeAgentManager.setEventId(145);
        UIDevice.showAdaptiveUI(chat.host, Navigator.getActivity(2), XeAgentLoginFragment.class.getName(), null);
        Intent intent = shadowOf(chat.host).getNextStartedActivity();
        Activity agents = Robolectric.buildActivity(Navigator.getActivity(2), intent).setup().get();

        assertTrue("agent listed", ChatJobs.waitFor(() -> shows(agents, "Office PC")));
        click(ChatJobs.find(agents.getWindow().getDecorView(), "Office PC"));
        assertTrue("its files shown", ChatJobs.waitFor(() -> shows(agents, "report.txt")));
    }

    private static boolean shows(Activity a, String text) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return ChatJobs.find(root, text) != null;
    }

    private static void click(View v) {
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** A request as the desktop agent sends it for the user (key, value, ...); the new item's id. */
    private static String request(String objectId, String itemId, String type, Object... data) {
        JsonRequest request = new JsonRequest(type);
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(objectId);
        if (itemId != null) {
            request.setItemId(itemId);
        }
        for (int i = 0; i < data.length; i += 2) {
            request.addDataItem((String) data[i], data[i + 1]);
        }
        AtomicReference<JsonResponse> answer = new AtomicReference<>();
        SdkFactory.getBinderSdk().sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestDone()) {
                    answer.set(response);
                }
            }
        });
        assertTrue(type, ChatJobs.waitFor(() -> answer.get() != null));
        assertEquals(type, JsonResponse.ResponseCodeType.SUCCESS, answer.get().getCodeType());
        return answer.get().getDatas().stringValueWithKey("item_id");
    }
}
