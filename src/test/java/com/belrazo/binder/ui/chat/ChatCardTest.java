package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.cards.views.BC1CardView;
import com.evrizo.mobile.android.AppJobs;
import com.github.mikephil.charting.charts.PieChart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * A transaction an integration posts to the conversation shows in the timeline as its card: the
 * transaction's title and the card's chart component drawn as a pie chart, a picture component's
 * picture with its title as caption, and a link component's title, which opens its address. In
 * native graphics, as the timeline's scroll-bar fade ends there.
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
        post(chat, "Quarterly numbers", card);

        assertTrue("transaction feed", ChatJobs.waitFor(() -> chat.lastFeed(1221) != null));
        View row = chat.waitForFeedRow(chat.lastFeed(1221));
        assertNotNull(ChatJobs.texts(row), ChatJobs.find(row, "Quarterly numbers"));
        assertNotNull(ChatJobs.texts(row), ChatJobs.find(row, "Sales by region"));
        assertNotNull("chart of the card", AppJobs.find(row, PieChart.class));
    }

    @Test
    public void showsAPictureCardsPictureAndItsTitle() throws IOException {
        ChatJobs chat = ChatJobs.openConversation();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "harbour.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String card = "{\"data\":[{\"id\":\"BC1\",\"title\":\"The harbour at dawn\",\"image\":\""
                + Uri.fromFile(picture) + "\"}]}";
        post(chat, "Trip photos", card);

        assertTrue("transaction feed", ChatJobs.waitFor(() -> chat.lastFeed(1221) != null));
        View row = chat.waitForFeedRow(chat.lastFeed(1221));
        assertNotNull(ChatJobs.texts(row), ChatJobs.find(row, "The harbour at dawn"));
        assertTrue("picture shown", ChatJobs.waitFor(() -> {
            ImageView image = AppJobs.find(AppJobs.find(chat.waitForFeedRow(chat.lastFeed(1221)), BC1CardView.class),
                    ImageView.class);
            return image != null && image.getDrawable() instanceof BitmapDrawable;
        }));
    }

    @Test
    public void tappingALinkCardOpensItsAddress() {
        ChatJobs chat = ChatJobs.openConversation();
        String card = "{\"data\":[{\"id\":\"BH1\",\"title\":\"Spring price list\","
                + "\"url\":\"https://example.com/prices\"}]}";
        post(chat, "Prices", card);

        assertTrue("transaction feed", ChatJobs.waitFor(() -> chat.lastFeed(1221) != null));
        View row = chat.waitForFeedRow(chat.lastFeed(1221));
        View link = ChatJobs.find(row, "Spring price list");
        assertNotNull(ChatJobs.texts(row), link);
        while (nextStarted(link.getContext()) != null) {
            // the screens started before the tap
        }
        AppJobs.tap(link);
        Intent opened = nextStarted(link.getContext());
        assertNotNull("address opened", opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/prices", opened.getDataString());
    }

    /**
     * The next activity the context started, recorded by its application's instrumentation (the embedded UI
     * keeps the application it started with, which is an earlier test's in this JVM), or null.
     */
    private static Intent nextStarted(Context context) {
        Context base = ((ContextWrapper) context.getApplicationContext()).getBaseContext();
        ActivityThread thread = ReflectionHelpers.getField(base, "mMainThread");
        return ReflectionHelpers.callInstanceMethod(shadowOf(thread.getInstrumentation()), "getNextStartedActivity");
    }

    /** A transaction with the card, posted to the conversation and assigned to its user. */
    private static void post(ChatJobs chat, String title, String card) {
        ChatJobs.request(chat.binderId, null, "CREATE_TRANSACTION", "title", title, "card", card,
                "assignee_id", SdkFactory.getBinderSdk().getUserId());
    }
}
