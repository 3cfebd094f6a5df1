package com.belrazo.binder.ui.meet;

import static com.evrizo.mobile.android.AppJobs.find;
import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.isdk.core.MxStore;
import com.belrazo.meetsdk.share.SharingPageFragment;
import com.belrazo.sdk.R;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Undo and redo on a page shared in a meet (beside LiveSharingJobsTest, as each meet job runs in a
 * JVM of its own): a stroke undone and then a new one drawn leave nothing to redo, so Redo brings
 * the undone stroke back over the new one no more.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveSharingRedoJobsTest {

    @Test
    public void aNewStrokeAfterAnUndoLeavesNothingToRedo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LiveMeetActivity screen = MeetScreen.fromHost().get();
        tap(screen.findViewById(R.id.btn_sharing));
        assertTrue("share menu", waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        MeetScreen.tapItem((AlertDialog) ShadowDialog.getLatestDialog(), app.getString(R.string.Share_Pages));
        AtomicReference<View> whiteboard = new AtomicReference<>();
        assertTrue("whiteboard offered", waitFor(() -> {
            whiteboard.set(find(screen.findViewById(R.id.layout_chat_buttons), app.getString(R.string.Whiteboard)));
            return whiteboard.get() != null;
        }));
        View row = whiteboard.get();
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        tap(row);
        assertTrue("page shown", waitFor(() -> sharingPage(screen) != null && sharingPage(screen).getCurrentPage() != null));

        tap(screen.findViewById(R.id.page_annotation));
        tap(screen.findViewById(R.id.annotation_draw));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        PageContainer container = sharingPage(screen).getPrimaryFragment().getPageContainer();
        View layer = container.getChildAt(container.getChildCount() - 1);
        BinderPage shown = LiveMeetManager.getInst().getSharingPage();
        ChatJobs.swipe(layer, -layer.getWidth() / 3f);
        assertTrue("stroke stored", waitFor(() -> strokes(shown).size() == 1));
        tap(screen.findViewById(R.id.page_detail_undo));
        assertTrue("undone", waitFor(() -> strokes(shown).isEmpty()));
        ChatJobs.swipe(layer, layer.getWidth() / 3f);
        assertTrue("new stroke stored", waitFor(() -> strokes(shown).size() == 1));

        tap(screen.findViewById(R.id.page_detail_redo));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("the undone stroke stays off the page", 1, strokes(shown).size());
    }

    private static List<String> strokes(BinderPage page) {
        return MxStore.getInstance().findItems(page.getObjectId(), "page_element", "parent_id", page.getId());
    }

    private static SharingPageFragment sharingPage(LiveMeetActivity screen) {
        for (Fragment meet : screen.getSupportFragmentManager().getFragments()) {
            Fragment page = meet.getChildFragmentManager().findFragmentById(R.id.fl_pager_holder);
            if (page instanceof SharingPageFragment) {
                return (SharingPageFragment) page;
            }
        }
        return null;
    }
}
