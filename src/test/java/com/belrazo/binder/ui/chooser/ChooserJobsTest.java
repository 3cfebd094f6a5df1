/*
 * Drives the two chooser screens end to end under Robolectric. Each test opens a conversation
 * through ChatJobs, seeds one item with a request, registers a Picked subscriber on the bus, then
 * opens the chooser fragment in a shown activity with a Bundle of arguments and taps through it.
 * The result is read only from the ActionEvent the subscriber captured. The test checks that the
 * event's id equals the action_id passed in and that its payload names the seeded item. Picked is
 * registered before the chooser opens so that the event posted at the end is caught.
 */
package com.belrazo.binder.ui.chooser;

import static com.evrizo.mobile.android.AppJobs.clickable;
import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.file.SelectFilesFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.sdk.R;
import com.belrazo.binder.model.SdkFactory;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.parceler.Parcels;

/**
 * The choosers as the conversation opens them in the general container (UIDevice.showAdaptiveUI):
 * copying to a binder picks the binder, then a folder in it, and hands the folder over the bus;
 * adding files to a to-do picks files of the binder and hands them over the bus.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooserJobsTest {

    @Test
    public void picksABinderThenAFolderToCopyTo() throws Exception {
        ChatJobs chat = ChatJobs.openConversation();
        // The folder is seeded before the chooser opens, so the folder list loaded after the
        // binder is tapped can include "Plans".
        ChatJobs.request(chat.binderId, null, "CREATE_FOLDER", "name", "Plans");
        Picked picked = new Picked();
        BusProvider.getInstance().register(picked);

        Bundle args = new Bundle();
        args.putString("sourceBoardId", chat.binderId);
        args.putInt("action_module", 2);
        args.putString("action_type", "action_copy_feed_resource");
        // The test expects this same 124 back as the event's id, which ties the handed-over folder
        // to the action that asked for it.
        args.putInt("action_id", 124);
        args.putBoolean("only_show_folders", true);
        args.putBoolean("show_current_binder", true);
        Activity chooser = ChatJobs.openShown(chat.host, SelectBinderFragment.class.getName(), args);

        ListView binders = chooser.findViewById(android.R.id.list);
        assertTrue("binder listed", ChatJobs.waitFor(() -> ChatJobs.shows(chooser, "Team")));
        // This taps the first row and assumes it is the conversation's own binder "Team", which
        // show_current_binder lets the list include.
        tap(binders.getChildAt(0));
        assertTrue("its folders shown", waitFor(() -> ChatJobs.shows(chooser, "Plans")));
        tap(clickable(ChatJobs.find(chooser.getWindow().getDecorView(), "Plans")));
        // btn_action takes the tapped folder; the chooser then asks for confirmation in a dialog
        // before anything is posted.
        tap(chooser.findViewById(R.id.btn_action));
        assertTrue("asked to confirm", waitFor(() -> ShadowDialog.getLatestDialog() != null));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The cast to the androidx AlertDialog gives access to the positive button, whose tap
        // confirms the copy and posts the event.
        tap(((androidx.appcompat.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue("folder handed over", waitFor(() -> picked.event != null));
        assertEquals(124, picked.event.getId());
        // The folder arrives parceled in the event's arguments under "BinderFolderVO", and
        // Parcels.unwrap turns it back into the VO.
        BinderFolderVO folder = Parcels.unwrap(picked.event.getArguments().getParcelable("BinderFolderVO"));
        assertEquals("Plans", folder.toBinderFolder().getName());
    }

    @Test
    public void picksFilesOfTheBinder() throws Exception {
        ChatJobs chat = ChatJobs.openConversation();
        ChatJobs.request(chat.binderId, null, "CREATE_FILE", "name", "notes.pdf");
        Picked picked = new Picked();
        BusProvider.getInstance().register(picked);

        Bundle args = new Bundle();
        args.putInt("action_id", 113);
        args.putString("binder_id", chat.binderId);
        Activity chooser = ChatJobs.openShown(chat.host, SelectFilesFragment.class.getName(), args);

        assertTrue("file listed", ChatJobs.waitFor(() -> ChatJobs.shows(chooser, "notes.pdf")));
        tap(clickable(ChatJobs.find(chooser.getWindow().getDecorView(), "notes.pdf")));
        // The test waits for the right-hand button to show after a file is selected, and only then
        // taps it.
        assertTrue("Select offered", waitFor(() -> chooser.findViewById(R.id.btn_right_text).isShown()));
        tap(chooser.findViewById(R.id.btn_right_text));
        assertTrue("files handed over", waitFor(() -> picked.event != null));
        assertEquals(113, picked.event.getId());
        // For files the payload is the event's source, a list whose first element is expected to
        // be the seeded BinderFile.
        List<EntityBase> files = (List<EntityBase>) picked.event.getSource();
        assertEquals("notes.pdf", ((BinderFile) files.get(0)).getName());
    }

    /**
     * Bus subscriber that records the ActionEvent. The field is volatile so that a write made on
     * the bus's delivering thread is seen by the polling lambda.
     */
    public static class Picked {
        volatile ActionEvent event;

        @Subscribe
        public void onEvent(ActionEvent e) {
            // Only the latest event is kept, and any earlier one is overwritten.
            event = e;
        }
    }
}
