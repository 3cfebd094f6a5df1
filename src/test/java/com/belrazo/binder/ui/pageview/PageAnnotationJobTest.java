package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.isdk.core.MxStore;
import com.evrizo.mobile.android.AppJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Annotating a page in the page viewer: a line drawn by touch on a whiteboard is added to the
 * page's annotations.
 */
@RunWith(RobolectricTestRunner.class)
public class PageAnnotationJobTest {

    @Test
    public void aLineDrawnOnAWhiteboardIsStoredAsAnAnnotationOfThePage() throws InterruptedException {
        ChatJobs chat = ChatJobs.openConversation();
        Intent started = PageViewJobTest.open(chat, chat.addWhiteboard());
        PagerActivity viewer = Robolectric.buildActivity(PagerActivity.class, started).setup().get();
        PagerFragmentImpl pages = (PagerFragmentImpl) viewer.getSupportFragmentManager().findFragmentByTag("PageView");
        AtomicReference<PageContainer> shown = new AtomicReference<>();
        assertTrue("page shown", ChatJobs.waitFor(() -> {
            for (Fragment f : pages.getChildFragmentManager().getFragments()) {
                if (f instanceof PageFragment && ((PageFragment) f).getPageContainer() != null
                        && ((PageFragment) f).getPageContainer().isAttachedToWindow()) {
                    shown.set(((PageFragment) f).getPageContainer());
                    return true;
                }
            }
            return false;
        }));
        PageContainer container = shown.get();
        BinderPage page = (BinderPage) container.getTag();

        pages.switchToAnnotationTray(true);
        assertTrue("editing", container.isEditing());
        container.setAnnotationTool(ShapeDrawStyle.Line);
        BinderPager pager = (BinderPager) ((ViewGroup) pages.getView()).getChildAt(0);
        View layer = container.getChildAt(container.getChildCount() - 1);
        assertTrue("drawing layer laid out", AppJobs.waitFor(() -> layer.getWidth() > 0));
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 120, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 125, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300, 130, 0));

        MxStore store = MxStore.getInstance();
        assertTrue("annotation stored", ChatJobs.waitFor(() ->
                !store.findItems(page.getObjectId(), "page_element", "parent_id", page.getId()).isEmpty()));
        List<String> elements = store.findItems(page.getObjectId(), "page_element", "parent_id", page.getId());
        assertEquals(1, elements.size());
        String svg = String.valueOf(store.value(page.getObjectId(), elements.get(0), "svg_tag"));
        assertTrue(svg, svg.startsWith("<line x1=\"100\" y1=\"120\" x2=\"300\" y2=\"130\""));

        pages.switchToAnnotationTray(false);
        assertFalse("editing done", container.isEditing());
    }
}
