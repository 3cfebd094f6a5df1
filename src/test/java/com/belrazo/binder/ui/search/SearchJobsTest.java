/*
 * Drives the global search screen in two tests, each over a freshly opened conversation, with a
 * controller whose open-feed listener records the FeedData handed out on a tap. One test types a
 * query and fires the keyboard's search action; the other seeds one bookmarked and one plain
 * comment and taps a shortcut row. Both then tap the result's list row, found by climbing from its
 * text with row(), and poll until the listener has recorded the item.
 */
package com.belrazo.binder.ui.search;

import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.search.global.GlobalSearchFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.model.FeedData;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The global search as the host shows it (the general container, with the host's global search
 * controller set): a query finds the conversation, and the bookmarks shortcut lists the
 * bookmarked messages; what the user taps goes to the host's open-feed listener.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    @Test
    public void findsAConversationAndHandsItToTheHost() throws Exception {
        ChatJobs chat = ChatJobs.openConversation();
        AtomicReference<FeedData> opened = hostController();
        Activity search = ChatJobs.openShown(chat.host, GlobalSearchFragment.class.getName(), null);

        EditText box = search.findViewById(R.id.msb_keyword);
        box.setText("tea");
        // Fires the keyboard's search action on the box, as pressing Search would, so the query
        // runs without tapping a button.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue("conversation found", waitFor(() -> ChatJobs.find(search.getWindow().getDecorView(), "Team") != null));
        View team = row(ChatJobs.find(search.getWindow().getDecorView(), "Team"));
        // A row's top within the list stays below its own height only when no whole row-sized gap
        // sits above it; for example, top 0 with height 80 passes.
        assertTrue("no blank rows above it", team.getTop() < team.getHeight());
        TextView cancel = search.findViewById(R.id.btn_cancel);
        // The contrast ratio of the Cancel text against light gray must exceed 3, so a text color
        // too close to gray fails.
        assertTrue("Cancel readable", ColorUtils.calculateContrast(cancel.getCurrentTextColor(), Color.LTGRAY) > 3);
        tap(team);
        assertTrue("handed to the host", waitFor(() -> opened.get() != null));
        assertEquals(chat.binderId, opened.get().getChat().getId());
    }

    @Test
    public void listsBookmarkedMessagesAndOpensOne() throws Exception {
        ChatJobs chat = ChatJobs.openConversation();
        JsonResponse comment = ChatJobs.request(chat.binderId, null, "CREATE_COMMENT", "text", "Lunch at noon");
        String feedId = comment.getDatas().stringValueWithKey("feed_id");
        // Only the first comment is marked favorite; the second stays plain so the check below
        // shows that the list filters.
        ChatJobs.request(chat.binderId, feedId, "FEED_SET_FAVORITE", "is_favorite", true);
        ChatJobs.request(chat.binderId, null, "CREATE_COMMENT", "text", "Not this one");
        AtomicReference<FeedData> opened = hostController();
        Activity search = ChatJobs.openShown(chat.host, GlobalSearchFragment.class.getName(), null);

        ListView shortcuts = search.findViewById(R.id.main_search_result_listview);
        // getChildAt counts only the rows on screen, so index 2 is the third visible row.
        tap(shortcuts.getChildAt(2));
        assertTrue("bookmark listed", waitFor(() -> ChatJobs.shows(search, "Lunch at noon")));
        assertFalse(ChatJobs.shows(search, "Not this one"));
        tap(row(ChatJobs.find(search.getWindow().getDecorView(), "Lunch at noon")));
        assertTrue("handed to the host", waitFor(() -> opened.get() != null));
        assertEquals(feedId, opened.get().getFeedId());
    }

    /** The host's global search controller, with its open-feed listener. */
    private static AtomicReference<FeedData> hostController() {
        AtomicReference<FeedData> opened = new AtomicReference<>();
        GlobalSearchControllerImpl controller = new GlobalSearchControllerImpl();
        // The listener stores whatever FeedData it receives; the tests poll this reference for
        // non-null rather than inspecting the controller.
        controller.setOpenFeedActionListener((view, data) -> opened.set(data));
        return opened;
    }

    /** The list row holding the view. */
    private static View row(View v) {
        // Climbs until the parent is the ListView, which leaves the row view itself; a view
        // outside any ListView reaches the window root, whose parent is not a View, and the cast
        // throws.
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }
}
