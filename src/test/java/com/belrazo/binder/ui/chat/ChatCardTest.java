package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.github.mikephil.charting.charts.PieChart;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A transaction an integration posts to the conversation shows in the timeline as its card: the
 * transaction's title and the card's chart component drawn as a pie chart.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatCardTest {

    @Test
    public void showsAPostedTransactionAsItsCard() {
        ChatJobs chat = ChatJobs.openConversation();
        String card = "{\"data\":[{\"id\":\"BD1\",\"model\":\"pie\",\"title\":\"Sales by region\","
                + "\"graph\":{\"title\":\"Sales\",\"data\":[{\"label\":\"North\",\"value\":\"30\"},"
                + "{\"label\":\"South\",\"value\":\"10\"}]}}]}";
        request(chat.binderId, "CREATE_TRANSACTION", "title", "Quarterly numbers", "card", card,
                "assignee_id", SdkFactory.getBinderSdk().getUserId());

        assertTrue("transaction feed", ChatJobs.waitFor(() -> chat.lastFeed(1221) != null));
        View row = chat.waitForFeedRow(chat.lastFeed(1221));
        assertNotNull(ChatJobs.texts(row), ChatJobs.find(row, "Quarterly numbers"));
        assertNotNull(ChatJobs.texts(row), ChatJobs.find(row, "Sales by region"));
        assertNotNull("chart of the card", find(row, PieChart.class));
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A request as the integration behind the conversation sends it (key, value, ...). */
    private static void request(String binderId, String type, Object... data) {
        JsonRequest request = new JsonRequest(type);
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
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
    }
}
