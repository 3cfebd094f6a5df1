package com.belrazo.binder.ui.meet;

import static com.evrizo.mobile.android.AppJobs.find;
import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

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
 * Sharing in a meet: the host shares a new whiteboard page from the meet screen's share menu and
 * the page shows alone in the sharing panel, which Stop Sharing empties; a page shared next is shown
 * in its place, and is annotated with the panel's pen as time passes, in the colour and size shown
 * and in those picked on the panel, undone and redone; another's screen share takes the panel, and so does
 * a file another presents; the host stops another's screen share, and another's presenting, for everyone.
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
        assertEquals(LiveMeetManager.getInst().getSharingPage().getId(), sharingPage(screen).getCurrentPage().getId());
        View page = sharingPage(screen).getView();
        assertTrue("page shown in the sharing panel", page.isShown() && page.getHeight() > 0);
        assertEquals("one panel", 1, MeetScreen.panels(screen));

        // Stop Sharing: no panel is left.
        tap(screen.findViewById(R.id.btn_sharing));
        MeetScreen.tapItem((AlertDialog) ShadowDialog.getLatestDialog(), app.getString(R.string.Stop_Sharing));
        assertTrue("sharing stopped", waitFor(() -> LiveMeetManager.getInst().getSharingPage() == null));
        assertEquals("no panel", 0, MeetScreen.panels(screen));

        // Shared again, then another whiteboard added: the panel moves to its page, the only one shown.
        shareWhiteboard(screen, R.string.Share_Pages);
        assertTrue("shared again", waitFor(() -> LiveMeetManager.getInst().getSharingPage() != null));
        String first = LiveMeetManager.getInst().getSharingPage().getId();
        shareWhiteboard(screen, R.string.Add_File);
        assertTrue("another page shared", waitFor(() -> !first.equals(LiveMeetManager.getInst().getSharingPage().getId())));
        assertTrue("it is shown", waitFor(() -> sharingPage(screen) != null && sharingPage(screen).getCurrentPage() != null
                && LiveMeetManager.getInst().getSharingPage().getId().equals(sharingPage(screen).getCurrentPage().getId())));
        assertEquals("one panel", 1, MeetScreen.panels(screen));

        // The tools: Pen, and a second later a stroke drawn by touch is stored in the colour and size the
        // panel shows; a colour and size picked on the panel draw the next; undo takes it off, redo puts it back.
        tap(screen.findViewById(R.id.page_annotation));
        tap(screen.findViewById(R.id.annotation_draw));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        PageContainer container = sharingPage(screen).getPrimaryFragment().getPageContainer();
        View layer = container.getChildAt(container.getChildCount() - 1);
        ChatJobs.swipe(layer, -layer.getWidth() / 3f);
        BinderPage shown = LiveMeetManager.getInst().getSharingPage();
        assertTrue("stroke stored", waitFor(() -> strokes(shown).size() == 1));
        assertTrue("blue, 3", svg(shown, 0).contains("stroke:rgb(0,102,222);stroke-width:3;"));
        tap(screen.findViewById(R.id.page_detail_selected_color));
        PopupWindow sizes = shadowOf(app).getLatestPopupWindow();
        TextView size = sizes.getContentView().findViewById(R.id.stroke_value);
        assertEquals("3", size.getText().toString());
        tap(sizes.getContentView().findViewById(R.id.seek_stroke_size));
        tap(screen.findViewById(R.id.page_detail_color_3));
        ChatJobs.swipe(layer, layer.getWidth() / 3f);
        assertTrue("second stroke stored", waitFor(() -> strokes(shown).size() == 2));
        assertTrue("red, in the size picked", svg(shown, 1).contains("stroke:rgb(255,0,0);stroke-width:" + size.getText() + ";"));
        tap(screen.findViewById(R.id.page_detail_undo));
        assertTrue("undone", waitFor(() -> strokes(shown).size() == 1));
        tap(screen.findViewById(R.id.page_detail_redo));
        assertTrue("redone", waitFor(() -> strokes(shown).size() == 2));

        // Bob, on his device, takes the presenter's role and shares his screen: it shows here in one panel,
        // in the page's place; his Stop takes it off; so again with his next share.
        for (int share = 0; share < 2; share++) {
            MeetScreen.bobShares(true);
            assertTrue("his screen shown", waitFor(() -> MeetScreen.panels(screen) == 1 && sharingPage(screen) == null));
            MeetScreen.bobShares(false);
            assertTrue("his screen gone", waitFor(() -> MeetScreen.panels(screen) == 0));
        }

        // Bob presents a file of his: it shows here in one panel, at its page; his stop takes it off; so again
        // with his next file.
        for (int share = 0; share < 2; share++) {
            String his = MeetScreen.bobPresents("Plan " + share);
            assertTrue("his file shown", waitFor(() -> MeetScreen.panels(screen) == 1 && sharingPage(screen) != null
                    && sharingPage(screen).getCurrentPage() != null && his.equals(sharingPage(screen).getCurrentPage().getId())));
            MeetScreen.bobPresents(null);
            assertTrue("his file gone", waitFor(() -> MeetScreen.panels(screen) == 0));
        }

        // Bob shares his screen, then presents a file: my Sharing warns that it stops his, and Continue stops it for
        // everyone, then offers my share menu.
        String meet = LiveMeetManager.getInst().getBinderObject().getObjectId();
        MeetScreen.bobShares(true);
        assertTrue("his screen shown", waitFor(() -> MeetScreen.panels(screen) == 1));
        stopsOthersSharing(screen);
        assertTrue("his share stopped", waitFor(() -> MxStore.getInstance().value(meet, null, "screen_share_user_id") == null
                && MeetScreen.panels(screen) == 0));
        MeetScreen.bobPresents("Plan 2");
        assertTrue("his file shown", waitFor(() -> MeetScreen.panels(screen) == 1));
        stopsOthersSharing(screen);
        assertTrue("his presenting ended", waitFor(() -> MxStore.getInstance().value(meet, null, "sharing_page_id") == null
                && MeetScreen.panels(screen) == 0));
    }

    /** Sharing while another shares: the warning's Continue, then the share menu that opens, cancelled; by touch. */
    private static void stopsOthersSharing(LiveMeetActivity screen) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        tap(screen.findViewById(R.id.btn_sharing));
        AlertDialog[] warning = new AlertDialog[1];
        assertTrue("warned", waitFor(() -> (warning[0] = (AlertDialog) ShadowDialog.getLatestDialog()) != null
                && warning[0].isShowing() && find(warning[0].getWindow().getDecorView(),
                        app.getString(R.string.Warning_Stop_Others_Sharing)) != null));
        tap(warning[0].getButton(AlertDialog.BUTTON_POSITIVE));
        AlertDialog[] menu = new AlertDialog[1];
        assertTrue("share menu", waitFor(() -> (menu[0] = (AlertDialog) ShadowDialog.getLatestDialog()) != warning[0]
                && menu[0].isShowing() && find(menu[0].getListView(), app.getString(R.string.Share_Pages)) != null));
        tap(menu[0].getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue("menu closed", waitFor(() -> !menu[0].isShowing()));
    }

    /** Share › the menu's item (Share Pages, or Add File while sharing) › Whiteboard, by touch. */
    static void shareWhiteboard(LiveMeetActivity screen, int item) throws InterruptedException {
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

    /** The page's stored strokes, oldest first. */
    static List<String> strokes(BinderPage page) {
        return MxStore.getInstance().findItems(page.getObjectId(), "page_element", "parent_id", page.getId());
    }

    private static String svg(BinderPage page, int stroke) {
        return String.valueOf(MxStore.getInstance().value(page.getObjectId(), strokes(page).get(stroke), "svg_tag"));
    }

    static SharingPageFragment sharingPage(LiveMeetActivity screen) {
        for (Fragment meet : screen.getSupportFragmentManager().getFragments()) {
            Fragment page = meet.getChildFragmentManager().findFragmentById(R.id.fl_pager_holder);
            if (page instanceof SharingPageFragment) {
                return (SharingPageFragment) page;
            }
        }
        return null;
    }
}
