/*
 * Opens the web note editor from a conversation's add button and taps its toolbar's link button.
 * It then recreates the activity as a rotation would. It checks that the fragment manager brings
 * the link dialog back, and that Insert still reaches the editor's WebView.
 */
package com.belrazo.binder.ui.webnote;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;

import androidx.fragment.app.DialogFragment;

import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.sdk.R;
import com.evrizo.mobile.android.AppJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The web note editor's link: the toolbar's link button opens the link dialog, and Insert puts the
 * typed address into the note, also when the phone turned while the dialog was open.
 */
@RunWith(RobolectricTestRunner.class)
public class WebNoteLinkJobsTest {

    @Test
    public void insertsALinkAfterTheEditorTurned() {
        ChatJobs chat = ChatJobs.openConversation();
        AppJobs.tap(chat.host.findViewById(R.id.iv_addbutton));
        ChatJobs.clickEntry(chat.host, chat.host.getString(R.string.Web_Note));
        ActivityController<WebNoteActivity> note = Robolectric.buildActivity(WebNoteActivity.class,
                shadowOf(chat.host).getNextStartedActivity()).setup().visible();
        View linkButton = note.get().findViewById(R.id.cw_btn_link);
        // This assumes the link button sits two levels inside the toolbar's HorizontalScrollView;
        // a change to that nesting breaks the cast.
        HorizontalScrollView toolbar = (HorizontalScrollView) linkButton.getParent().getParent();
        toolbar.scrollTo(toolbar.getChildAt(0).getWidth(), 0); // swipes the toolbar to its end
        // The touch lands at the button's middle through the window's root, so the button must
        // first be scrolled into view for the touch to hit it.
        AppJobs.tap(linkButton);
        assertNotNull("link dialog shown", note.get().getSupportFragmentManager().findFragmentByTag("link_edit_dialog"));
        note.recreate(); // the phone turns

        // After recreate, note.get() returns the new activity, and the dialog must be fetched from
        // its fragment manager again.
        DialogFragment link = (DialogFragment) note.get().getSupportFragmentManager().findFragmentByTag("link_edit_dialog");
        assertNotNull("link dialog shown again", link);
        ((EditText) link.getDialog().findViewById(R.id.cw_et_link_url)).setText("example.com");
        AppJobs.tap(link.getDialog().findViewById(R.id.cw_btn_insert));
        WEditorFragment we = (WEditorFragment) note.get().getSupportFragmentManager().findFragmentByTag("WEditorFragment");
        String script = shadowOf((WebView) we.getView().findViewById(R.id.cw_wv_editor)).getLastEvaluatedJavascript();
        assertTrue(script, script != null && script.contains("http://example.com"));
    }
}
