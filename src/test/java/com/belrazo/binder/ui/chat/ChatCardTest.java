package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belrazo.binder.model.SdkFactory;
import com.evrizo.mobile.android.AppJobs;
import com.github.mikephil.charting.charts.PieChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A transaction an integration posts to the conversation shows in the timeline as its card: the
 * transaction's title and the card's chart component drawn as a pie chart. In native graphics, as the
 * timeline's scroll-bar fade ends there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatCardTest {

    @Test
    public void showsAPostedTransactionAsItsCard() {
        ChatJobs chat = ChatJobs.openConversation();
        String card = "{\"data\":[{\"id\":\"BD1\",\"model\":\"pie\",\"title\":\"Sales by region\","
                + "\"graph\":{\"title\":\"Sales\",\"data\":[{\"label\":\"North\",\"value\":\"30\"},"
                + "{\"label\":\"South\",\"value\":\"10\"}]}}]}";
        ChatJobs.request(chat.binderId, null, "CREATE_TRANSACTION", "title", "Quarterly numbers", "card", card,
                "assignee_id", SdkFactory.getBinderSdk().getUserId());

        assertTrue("transaction feed", ChatJobs.waitFor(() -> chat.lastFeed(1221) != null));
        View row = chat.waitForFeedRow(chat.lastFeed(1221));
        assertNotNull(ChatJobs.texts(row), ChatJobs.find(row, "Quarterly numbers"));
        assertNotNull(ChatJobs.texts(row), ChatJobs.find(row, "Sales by region"));
        assertNotNull("chart of the card", AppJobs.find(row, PieChart.class));
    }
}
