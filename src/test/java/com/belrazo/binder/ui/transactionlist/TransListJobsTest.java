package com.belrazo.binder.ui.transactionlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The conversation's transaction list (as ChatFragment opens it): the open transactions waiting on
 * the user are listed, finished ones are not, and a tap opens the transaction in the page viewer at
 * its attached file.
 */
@RunWith(RobolectricTestRunner.class)
public class TransListJobsTest {

    @Test
    public void listsOpenTransactionsOfTheUserAndOpensOne() {
        ChatJobs chat = ChatJobs.openConversation();
        String me = SdkFactory.getBinderSdk().getUserId();
        String open = request(chat.binderId, null, "CREATE_TRANSACTION", "title", "Approve budget", "assignee_id", me)
                .getDatas().stringValueWithKey("item_id");
        String file = request(chat.binderId, null, "CREATE_FILE", "name", "budget.pdf")
                .getDatas().stringValueWithKey("file_id");
        request(chat.binderId, open, "FLOW_CREATE_REFERENCE", "files", Collections.singletonList(file));
        request(chat.binderId, null, "CREATE_TRANSACTION", "title", "Old request", "assignee_id", me, "status", 50L);

        Bundle args = new Bundle();
        args.putString("binderId", chat.binderId);
        UIDevice.showAdaptiveUI(chat.host, Navigator.getActivity(8), TransListFragment.class, args);
        Intent intent = shadowOf(chat.host).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(Navigator.getActivity(8), intent).setup().get();

        assertTrue("open transaction listed", ChatJobs.waitFor(() -> shows(list, "Approve budget")));
        assertFalse(shows(list, "Old request"));
        ListView rows = list.findViewById(android.R.id.list);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertTrue("steps opened", ChatJobs.waitFor(() -> {
            Intent next = shadowOf(list).getNextStartedActivity();
            return next != null && next.getComponent() != null
                    && PagerActivity.class.getName().equals(next.getComponent().getClassName());
        }));
    }

    private static boolean shows(Activity a, String text) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return ChatJobs.find(root, text) != null;
    }

    /** A request as the integration behind the conversation sends it (key, value, ...). */
    private static JsonResponse request(String objectId, String itemId, String type, Object... data) {
        JsonRequest request = new JsonRequest(type);
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(objectId);
        request.setItemId(itemId);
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
        return answer.get();
    }
}
