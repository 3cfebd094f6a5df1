package com.belrazo.binder.ui.meet;

import static com.belrazo.binder.ui.meet.LiveSharingJobsTest.shareWhiteboard;
import static com.belrazo.binder.ui.meet.LiveSharingJobsTest.sharingPage;
import static com.belrazo.binder.ui.meet.LiveSharingJobsTest.strokes;
import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.sdk.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        LiveMeetActivity screen = MeetScreen.fromHost().get();
        shareWhiteboard(screen, R.string.Share_Pages);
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
}
