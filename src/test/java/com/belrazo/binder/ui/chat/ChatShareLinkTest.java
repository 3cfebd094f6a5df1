package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.belrazo.isdk.core.MxStore;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sharing a file of the conversation by link: a web note written into the conversation, then Share
 * in its item menu and Copy Link, which puts the file's public view link (made by the server for
 * the file) on the clipboard.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatShareLinkTest {

    @Test
    public void copiesThePublicLinkOfAFile() throws InterruptedException {
        ChatJobs chat = ChatJobs.openConversation();
        com.belrazo.binder.ui.webnote.WebNoteJobTest.writeNote(chat, "<p>Price list</p>");
        assertTrue("note uploaded", ChatJobs.waitFor(() -> chat.lastFeed(200) != null));
        View row = chat.waitForFeedRow(chat.lastFeed(200));

        ChatItemMenuTest.pick(chat, row, 113); // Share
        assertTrue("share options", com.evrizo.mobile.android.AppJobs.waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog));
        com.belrazo.binder.ui.meet.MeetScreen.tapItem((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog(),
                chat.host.getString(com.belrazo.sdk.R.string.Copy_Link));

        List<String> views = MxStore.getInstance().itemIds(chat.binderId, "public_view");
        assertEquals(1, views.size());
        String token = String.valueOf(MxStore.getInstance().value(chat.binderId, views.get(0), "token"));
        ClipboardManager clipboard = (ClipboardManager) chat.host.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link, link.startsWith("https://") && link.contains(token));
    }
}
