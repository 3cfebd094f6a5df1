package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belrazo.isdk.core.MxStore;
import com.evrizo.mobile.android.AppJobs;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The item menu of a message in the timeline (a long press on its row): Copy puts its text on the
 * clipboard, Favorite marks the message on the server, Delete takes it off the timeline.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatItemMenuTest {

    @Test
    public void copiesFavouritesAndDeletesAMessageFromItsMenu() throws InterruptedException {
        ChatJobs chat = ChatJobs.openConversation();
        chat.sendText("Lunch at noon");

        pick(chat, "Lunch at noon", 100); // Copy
        ClipboardManager clipboard = (ClipboardManager) chat.host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Lunch at noon", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        String feedId = chat.lastFeed(102);
        pick(chat, "Lunch at noon", 110); // Favorite
        assertTrue("marked favourite", ChatJobs.waitFor(
                () -> Boolean.TRUE.equals(MxStore.getInstance().value(chat.binderId, feedId, "is_favorite"))));

        pick(chat, "Lunch at noon", 101); // Delete (Recall), then Delete in "Delete Message"
        assertTrue("asked to confirm", AppJobs.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()));
        AppJobs.tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        assertTrue("gone from the timeline", ChatJobs.waitFor(() -> chat.row("Lunch at noon") == null));
    }

    /** Long-presses the row showing the text and clicks the menu item (ChatFragment's ids). */
    public static void pick(ChatJobs chat, String rowText, int itemId) throws InterruptedException {
        View row = chat.row(rowText);
        assertNotNull("row " + rowText, row);
        pick(chat, row, itemId);
    }

    /** Long-presses the row's bubble (its first shown view that takes a long press) and taps the menu item. */
    public static void pick(ChatJobs chat, View row, int itemId) throws InterruptedException {
        AppJobs.waitFor(() -> !chat.timeline().isLayoutRequested()); // a relayout during the press would cancel it
        View bubble = bubble(row);
        assertNotNull("a bubble to long-press in " + ChatJobs.texts(row), bubble);
        Object before = ReflectionHelpers.getField(chat.host.getWindow(), "mContextMenuHelper");
        AppJobs.longPress(bubble);
        // The window's context menu: a dialog, or a popup at the finger where the press lands on a view that takes a point.
        Object helper = ReflectionHelpers.getField(chat.host.getWindow(), "mContextMenuHelper");
        assertTrue("item menu shown", helper != null && helper != before);
        Object menu = helper.getClass().getSimpleName().equals("MenuDialogHelper")
                ? ReflectionHelpers.getField(helper, "mDialog") : ReflectionHelpers.callInstanceMethod(helper, "getPopup");
        ListView items = ReflectionHelpers.callInstanceMethod(menu, "getListView");
        ListAdapter adapter = items.getAdapter();
        StringBuilder shown = new StringBuilder();
        Set<String> labels = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // No two entries read alike (the favourite and the flow's bookmark are told apart).
            assertTrue("one entry labelled " + adapter.getItem(i), labels.add(String.valueOf(((MenuItem) adapter.getItem(i)).getTitle())));
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.append(' ').append(((MenuItem) adapter.getItem(i)).getItemId());
            if (((MenuItem) adapter.getItem(i)).getItemId() == itemId) {
                int position = i;
                assertTrue("entry laid out", AppJobs.waitFor(() -> items.getChildAt(position - items.getFirstVisiblePosition()) != null));
                AppJobs.tap(items.getChildAt(position - items.getFirstVisiblePosition()));
                // The list takes the tap once its pressed state has shown.
                AppJobs.waitFor(() -> !(Boolean) ReflectionHelpers.callInstanceMethod(menu, "isShowing"));
                return;
            }
        }
        throw new AssertionError("no item " + itemId + " in the menu:" + shown);
    }

    private static View bubble(View view) {
        if (view.isLongClickable() && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = bubble(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
