/*
 * Two Robolectric tests open the "Team" conversation through ChatJobs, have the SDK core create a
 * comment whose rich text carries a bot button, wait for that message's timeline row and tap the
 * button. The account-link case checks the started VIEW intent against the webapp_token item that
 * MxStore holds for that feed. The postback case runs a local HttpServer and checks the body it
 * receives. Each ChatJobs.waitFor polls the main looper up to 100 times, 50 ms apart, so a wait
 * gives up after about five seconds.
 */
package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.core.MxStore;

import com.evrizo.mobile.android.AppJobs;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A bot's button in a message: the account-link button asks the server for the user's sign-in
 * token to the bot's web app and opens the sign-in link it answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatBotButtonTest {

    @Test
    public void accountLinkButtonOpensTheBotSignInLink() {
        ChatJobs chat = ChatJobs.openConversation();
        comment(chat.binderId, "Connect your account [button=bot_account_link]Sign in[/button]");
        // lastFeed(102) is the newest message feed; waiting for it first keeps waitForFeedRow from
        // being handed null.
        assertTrue("message", ChatJobs.waitFor(() -> chat.lastFeed(102) != null));
        View row = chat.waitForFeedRow(chat.lastFeed(102));
        View button = ChatJobs.find(row, "Sign in");
        // The failure message is texts(row), which lists what the row shows when the label is not
        // on a Button.
        assertTrue(ChatJobs.texts(row), button instanceof Button);

        AppJobs.tap(button);
        // Peeking leaves the intent queued, so getNextStartedActivity below returns this same
        // intent.
        assertTrue("link opened", ChatJobs.waitFor(() -> shadowOf(chat.host).peekNextStartedActivity() != null));
        Intent opened = shadowOf(chat.host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // Exactly one token item must belong to this feed, and the link must end with its value: a
        // token "abc" needs a link ending in "t=abc".
        List<String> tokens = MxStore.getInstance().findItems(SdkFactory.getBinderSdk().getUserId(), "webapp_token",
                "feed_id", chat.lastFeed(102));
        assertEquals(1, tokens.size());
        Object token = MxStore.getInstance().value(SdkFactory.getBinderSdk().getUserId(), tokens.get(0), "token");
        assertNotNull(token);
        String link = opened.getData().toString();
        assertTrue(link, link.contains("/webapp/" + chat.binderId) && link.endsWith("t=" + token));
    }

    @Test
    public void postbackButtonPostsToTheButtonsUrl() throws IOException {
        // The bot's endpoint, on this machine.
        AtomicReference<String> posted = new AtomicReference<>();
        // Port 0 lets the system pick a free port, which getAddress().getPort() reads back for the
        // button's URL.
        HttpServer bot = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        bot.createContext("/hook", exchange -> {
            posted.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        bot.start();
        try {
            ChatJobs chat = ChatJobs.openConversation();
            // The fields after the button kind, split by '|', are the action id, the action value
            // and the hook URL; the last assertion expects the id and value in the posted JSON.
            comment(chat.binderId, "Lunch? [button=bot_postback|lunch|yes|http://localhost:" + bot.getAddress().getPort()
                    + "/hook]Yes[/button]");
            assertTrue("message", ChatJobs.waitFor(() -> chat.lastFeed(102) != null));
            View row = chat.waitForFeedRow(chat.lastFeed(102));
            AppJobs.tap(ChatJobs.find(row, "Yes"));
            assertTrue("posted to the button's URL", ChatJobs.waitFor(() -> posted.get() != null));
            assertTrue(posted.get(), posted.get().contains("\"action_id\":\"lunch\"") && posted.get().contains("\"action_value\":\"yes\""));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            bot.stop(0);
        }
    }

    /** A message the bot posts into the conversation (rich text with its button). */
    private static void comment(String binderId, String richText) {
        ChatJobs.request(binderId, null, "CREATE_COMMENT", "rich_text", richText);
    }
}
