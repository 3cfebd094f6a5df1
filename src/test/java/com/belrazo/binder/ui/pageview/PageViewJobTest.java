package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;
import com.evrizo.mobile.android.AppJobs;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Viewing a file of the conversation: tapping a whiteboard in the timeline opens the page viewer
 * (PagerActivity) on its page.
 */
@RunWith(RobolectricTestRunner.class)
public class PageViewJobTest {

    @Test
    public void opensAFileOfTheTimelineInThePageViewer() {
        ChatJobs chat = ChatJobs.openConversation();
        Intent started = open(chat, chat.addWhiteboard());
        assertNotNull("page viewer started", started);
        assertEquals(PagerActivity.class.getName(), started.getComponent().getClassName());

        PagerActivity viewer = Robolectric.buildActivity(PagerActivity.class, started).setup().get();
        Fragment pages = viewer.getSupportFragmentManager().findFragmentByTag("PageView");
        assertNotNull("pages shown", pages);
        BinderPager pager = (BinderPager) ((ViewGroup) pages.getView()).getChildAt(0);
        if (!ChatJobs.waitFor(() -> pager.getAdapter().getCount() == 1)) {
            throw new AssertionError("pages: " + pager.getAdapter().getCount());
        }
        assertTrue("its page shown", ChatJobs.waitFor(() -> {
            for (Fragment f : pages.getChildFragmentManager().getFragments()) {
                if (f instanceof PageFragment && ((PageFragment) f).getPageContainer() != null) {
                    return true;
                }
            }
            return false;
        }));
    }

    /** Taps the file row (its thumbnail when shown); the screen the conversation starts for it. */
    static Intent open(ChatJobs chat, View row) {
        ListView timeline = chat.timeline();
        Object feed = timeline.getItemAtPosition(timeline.getPositionForView(row));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        row = chat.waitForFeedRow(((DecoratedFeed) feed).getOriginalFeed().getId());
        View thumbnail = row.findViewById(R.id.iv_pic_src);
        AppJobs.tap(thumbnail != null && thumbnail.isShown() ? thumbnail : row.findViewById(R.id.layout_info_container));
        return shadowOf(chat.host).getNextStartedActivity();
    }
}
