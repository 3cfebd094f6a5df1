package com.belrazo.binder.ui.webnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.isdk.core.MxStore;
import com.belrazo.sdk.R;
import com.evrizo.mobile.android.AppJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Adding content to a conversation: the chat's add button shows the import entries, "Web Note"
 * opens the web note editor, and Done there (the editor page hands its HTML to the app through
 * its script bridge, HtmlEditor.saveHtml) uploads the note, named from its text, which shows in
 * the timeline.
 */
@RunWith(RobolectricTestRunner.class)
public class WebNoteJobTest {

    @Test
    public void writesAWebNoteIntoTheConversation() {
        ChatJobs chat = ChatJobs.openConversation();
        writeNote(chat, "<p>Meeting minutes</p>");
        assertTrue("note uploaded", ChatJobs.waitFor(() -> chat.lastFeed(200) != null));
        String file = ((java.util.List<?>) MxStore.getInstance().value(chat.binderId, chat.lastFeed(200), "file_ids"))
                .get(0).toString();
        assertTrue(String.valueOf(MxStore.getInstance().value(chat.binderId, file, "name")).startsWith("Meeting minutes"));
        chat.waitForFeedRow(chat.lastFeed(200));
    }

    /** Writes a web note with the HTML through the chat's add button and the editor's Done. */
    public static void writeNote(ChatJobs chat, String html) {
        AppJobs.tap(chat.host.findViewById(R.id.iv_addbutton));
        ChatJobs.clickEntry(chat.host, chat.host.getString(R.string.Web_Note));

        Intent editor = shadowOf(chat.host).getNextStartedActivity();
        assertNotNull("editor started", editor);
        assertEquals(WebNoteActivity.class.getName(), editor.getComponent().getClassName());
        WebNoteActivity note = Robolectric.buildActivity(WebNoteActivity.class, editor).setup().visible().get();
        WEditorFragment we = (WEditorFragment) note.getSupportFragmentManager().findFragmentByTag("WEditorFragment");
        assertNotNull("editor shown", we);
        WebView page = we.getView().findViewById(R.id.cw_wv_editor);

        AppJobs.tap(note.findViewById(R.id.btn_right_text)); // Done
        ((WEditorFragment.CWJavaScriptInterface) shadowOf(page).getJavascriptInterface("HtmlEditor"))
                .saveHtml(html);
    }
}
