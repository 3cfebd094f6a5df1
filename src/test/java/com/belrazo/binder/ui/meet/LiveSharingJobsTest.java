package com.belrazo.binder.ui.meet;

import static com.evrizo.mobile.android.AppJobs.find;
import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.isdk.core.MxStore;
import com.belrazo.meetsdk.share.SharingPageFragment;
import com.belrazo.sdk.R;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sharing in a meet: the host shares a new whiteboard page from the meet screen's share menu and
 * the page shows in the sharing panel; a page shared next is shown in its place, and is annotated
 * with the panel's pen in a colour, undone and redone.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveSharingJobsTest {

    @Test
    public void sharesAWhiteboardPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LiveMeetActivity screen = MeetScreen.fromHost().get();

        shareWhiteboard(screen, R.string.Share_Pages);
        assertTrue("page shared", waitFor(() -> LiveMeetManager.getInst().getSharingPage() != null));
        assertTrue("page shown", waitFor(() -> sharingPage(screen) != null
                && sharingPage(screen).getCurrentPage() != null));
        String first = LiveMeetManager.getInst().getSharingPage().getId();
        assertEquals(first, sharingPage(screen).getCurrentPage().getId());
        View page = sharingPage(screen).getView();
        assertTrue("page shown in the sharing panel", page.isShown() && page.getHeight() > 0);

        // Another whiteboard shared: the panel moves to its page, the second of the meet's.
        shareWhiteboard(screen, R.string.Add_File);
        assertTrue("another page shared", waitFor(() -> !first.equals(LiveMeetManager.getInst().getSharingPage().getId())));
        assertTrue("it is shown", waitFor(() -> sharingPage(screen) != null && sharingPage(screen).getCurrentPage() != null
                && LiveMeetManager.getInst().getSharingPage().getId().equals(sharingPage(screen).getCurrentPage().getId())));

        // The tools: a red pen stroke drawn on it by touch is stored; undo takes it off, redo puts it back.
        tap(screen.findViewById(R.id.page_annotation));
        tap(screen.findViewById(R.id.annotation_draw));
        tap(screen.findViewById(R.id.page_detail_selected_color));
        tap(screen.findViewById(R.id.page_detail_color_3));
        PageContainer container = sharingPage(screen).getPrimaryFragment().getPageContainer();
        View layer = container.getChildAt(container.getChildCount() - 1);
        ChatJobs.swipe(layer, -layer.getWidth() / 3f);
        BinderPage shown = LiveMeetManager.getInst().getSharingPage();
        MxStore store = MxStore.getInstance();
        assertTrue("stroke stored", waitFor(() -> store.findItems(shown.getObjectId(), "page_element", "parent_id", shown.getId()).size() == 1));
        String stroke = store.findItems(shown.getObjectId(), "page_element", "parent_id", shown.getId()).get(0);
        assertTrue("red", String.valueOf(store.value(shown.getObjectId(), stroke, "svg_tag")).contains("stroke:rgb(255,0,0)"));
        tap(screen.findViewById(R.id.page_detail_undo));
        assertTrue("undone", waitFor(() -> store.findItems(shown.getObjectId(), "page_element", "parent_id", shown.getId()).isEmpty()));
        tap(screen.findViewById(R.id.page_detail_redo));
        assertTrue("redone", waitFor(() -> store.findItems(shown.getObjectId(), "page_element", "parent_id", shown.getId()).size() == 1));
    }

    /** Share › the menu's item (Share Pages, or Add File while sharing) › Whiteboard, by touch. */
    private static void shareWhiteboard(LiveMeetActivity screen, int item) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        tap(screen.findViewById(R.id.btn_sharing));
        assertTrue("share menu", waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        MeetScreen.tapItem((AlertDialog) ShadowDialog.getLatestDialog(), app.getString(item));
        AtomicReference<TextView> whiteboard = new AtomicReference<>();
        assertTrue("whiteboard offered", waitFor(() -> {
            whiteboard.set(find(screen.findViewById(R.id.layout_chat_buttons), app.getString(R.string.Whiteboard)));
            return whiteboard.get() != null;
        }));
        tap(clickable(whiteboard.get()));
    }

    /** The view of the row that takes the tap. */
    private static View clickable(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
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
