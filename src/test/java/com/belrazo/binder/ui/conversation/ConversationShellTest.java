/*
 * Exercises BinderFragment as it is hosted in the conversation that ChatJobs opens. Tab taps
 * change which child fragment is added and not hidden, and each one is looked up by tag in the
 * shell's child fragment manager. The files tab's sign and decline buttons are driven through the
 * activities they start, which are built by hand from the captured intents. A pick from storage is
 * fed back as an activity result and is expected to appear as a file feed in the timeline. After
 * each tap the main looper is idled or polled with waitFor, so that posted fragment transactions
 * and loads run before the checks.
 */
package com.belrazo.binder.ui.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.chooser.file.SelectFilesAdapter;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.pageview.PageViewJobTest;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.pageview.sign.SignatureInitialsFragment;
import com.belrazo.sdk.R;

import com.evrizo.mobile.android.AppJobs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The conversation shell (BinderFragment): its tab buttons switch between the chat, the files and
 * the to-dos; a file picked from the device's storage is uploaded into the conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationShellTest {

    @Test
    public void switchesTabs() {
        ChatJobs chat = ChatJobs.openConversation();
        BinderFragment shell = (BinderFragment) chat.shell;
        FragmentManager tabs = shell.getChildFragmentManager();

        AppJobs.tap(chat.host.findViewById(R.id.btn_files));
        // Idling runs the fragment transaction committed by the tap; without it, the previous tab
        // could still be the shown one.
        shadowOf(Looper.getMainLooper()).idle();
        // The files and to-do tabs are tagged with fixed strings, but the chat tab's tag is
        // ChatFragment's simple class name.
        assertTrue("files shown", shown(tabs.findFragmentByTag("FilesFragment")));
        assertFalse("chat hidden", shown(tabs.findFragmentByTag(ChatFragment.class.getSimpleName())));
        AppJobs.tap(chat.host.findViewById(R.id.btn_todo));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("to-dos shown", shown(tabs.findFragmentByTag("TodoFragment")));
        AppJobs.tap(chat.host.findViewById(R.id.btn_chat));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("chat shown again", shown(tabs.findFragmentByTag(ChatFragment.class.getSimpleName())));
    }

    @Test
    public void signsOrDeclinesAPendingDocumentInTheFilesTab() {
        ChatJobs chat = ChatJobs.openConversation();
        // Adding a whiteboard and sending it to the user leaves a document waiting for the user's
        // signature, which is what makes the files tab offer sign and decline.
        chat.addWhiteboard();
        PageViewJobTest.sendWhiteboardToMe(chat);
        AppJobs.tap(chat.host.findViewById(R.id.btn_files));
        View files = ((BinderFragment) chat.shell).getChildFragmentManager().findFragmentByTag("FilesFragment").getView();
        // The check requires the button to be both present and shown, because the row may be bound
        // only after the tab's data loads.
        assertTrue("its sign button", ChatJobs.waitFor(() -> files.findViewById(R.id.btn_sign) != null && files.findViewById(R.id.btn_sign).isShown()));
        AppJobs.tap(files.findViewById(R.id.btn_decline));
        // getNextStartedActivity removes the intent from the queue, so the decline's PagerActivity
        // intent is consumed here and the next call returns the sign tap's intent.
        assertEquals(PagerActivity.class.getName(), shadowOf(chat.host).getNextStartedActivity().getComponent().getClassName());
        AppJobs.tap(files.findViewById(R.id.btn_sign));
        Intent initials = shadowOf(chat.host).getNextStartedActivity();
        assertEquals(SignatureInitialsFragment.class.getName(), initials.getStringExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS));
        // The initials screen is built from the captured intent so the initials and signature can
        // be adopted; the activity it starts next is the viewer built below.
        Activity adopt = Robolectric.buildActivity(MXStackActivity.class, initials).setup().get();
        PageViewJobTest.adoptInitialsAndSignature(adopt);
        PagerActivity viewer = Robolectric.buildActivity(PagerActivity.class, shadowOf(adopt).getNextStartedActivity()).setup().get();
        // The viewer's right-hand button is tapped; the checks that follow expect the document to
        // read Signed and to no longer be the user's turn.
        AppJobs.tap(viewer, R.id.btn_right_text);
        AppJobs.tap(chat.host.findViewById(R.id.btn_chat));
        // Switching away and back re-shows the files tab, so its view is fetched again rather than
        // reusing the earlier reference.
        AppJobs.tap(chat.host.findViewById(R.id.btn_files));
        View tab = ((BinderFragment) chat.shell).getChildFragmentManager().findFragmentByTag("FilesFragment").getView();
        assertTrue("no longer the signer's turn", ChatJobs.waitFor(() -> ChatJobs.find(tab, chat.host.getString(R.string.YOUR_TURN)) == null));
        TextView status = tab.findViewById(R.id.tv_file_status);
        assertTrue("its status shown", status != null && status.isShown() && status.getText().toString().equals(chat.host.getString(R.string.Signed)));

        // A newer plain file, then a new document of it, arrive while the tab is open: the plain files' rows (of the
        // documents' view type) show none of a document's parts.
        RecyclerView rows = (RecyclerView) tab;
        // The count taken before the two arrivals lets the wait require exactly two more items:
        // the new plain file and the new document.
        int before = rows.getAdapter().getItemCount();
        ChatJobs.request(chat.binderId, null, "CREATE_FILE", "name", "fuel-tender.pdf");
        PageViewJobTest.sendWhiteboardToMe(chat);
        assertTrue("the new document listed", ChatJobs.waitFor(() -> rows.getAdapter().getItemCount() == before + 2
                && ChatJobs.shows(chat.host, chat.host.getString(R.string.YOUR_TURN))));
        // Only the children attached to the RecyclerView are checked, which means only the rows
        // currently laid out.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Each child is mapped to its adapter position and then to its item; the cast assumes
            // the files tab's adapter is a SelectFilesAdapter.
            DecoratedFile item = ((SelectFilesAdapter) rows.getAdapter()).getItem(rows.getChildAdapterPosition(row));
            // Only plain BinderFile rows that are not sign files are checked. For these, the
            // status, the signee list and the action container must all be hidden.
            if (item.getSource() instanceof BinderFile && !item.isSignFile()) {
                assertFalse("the plain file's row: " + ChatJobs.texts(row), row.findViewById(R.id.tv_file_status).isShown()
                        || row.findViewById(R.id.list_signee).isShown() || row.findViewById(R.id.action_container).isShown());
            }
        }
    }

    @Test
    public void uploadsAFilePickedFromStorage() throws IOException {
        // The storage and media permissions of both the older and the newer Android levels are
        // granted, so the file pick can go ahead without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        ChatJobs chat = ChatJobs.openConversation();
        File notes = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
        // The file is given real content so that the upload has bytes to read.
        Files.write(notes.toPath(), "Agenda".getBytes(StandardCharsets.UTF_8));

        // The add button reveals the chat's entry buttons, and the Files entry is then found among
        // them by its label.
        AppJobs.tap(chat.host.findViewById(R.id.iv_addbutton));
        View entries = chat.host.findViewById(R.id.layout_chat_buttons);
        assertTrue("entries shown", ChatJobs.waitFor(() -> ChatJobs.find(entries, chat.host.getString(R.string.Files)) != null));
        AppJobs.tap(AppJobs.clickable(ChatJobs.find(entries, chat.host.getString(R.string.Files))));
        // The file browser hands back a file:// pick.
        ShadowActivity.IntentForResult browser = shadowOf(chat.host).getNextStartedActivityForResult();
        shadowOf(chat.host).receiveResult(browser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        // lastFeed(200) stays null until a feed of type 200 exists; the next line checks that the
        // feed's row names the picked file.
        assertTrue("uploaded", ChatJobs.waitFor(() -> chat.lastFeed(200) != null));
        assertTrue(ChatJobs.texts(chat.timeline()), ChatJobs.find(chat.waitForFeedRow(chat.lastFeed(200)), "notes.txt") != null);
    }

    /**
     * A fragment counts as shown only when it was found, is added and is not hidden; a null from
     * findFragmentByTag simply counts as not shown.
     */
    private static boolean shown(Fragment f) {
        return f != null && f.isAdded() && !f.isHidden();
    }
}
