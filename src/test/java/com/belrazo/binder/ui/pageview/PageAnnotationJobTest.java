/*
 * Annotates a whiteboard page with synthesized touches. The action panel selects the rectangle,
 * pen, line and eraser tools, and each drag enters at the window root and reaches the top drawing
 * layer. Results are read back two ways: as pixels drawn into bitmaps, and as the svg_tag of
 * page_element items in MxStore. NATIVE graphics mode makes drawing into a Bitmap produce real
 * pixels, which middle and drawsAt depend on. drag is also used by PageViewJobTest to draw a
 * signature.
 */
package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.isdk.core.MxStore;
import com.belrazo.sdk.R;
import com.evrizo.mobile.android.AppJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Annotating a page in the page viewer: from its action panel a user starts annotating, draws a
 * rectangle, a freehand stroke (in a colour and size picked on the panel, which its button shows) and
 * a line by touch; each is added to the page's annotations and the line shows to where the finger lifted; the eraser dragged across the stroke takes it off the page;
 * the line stays shown after Done and when the page is reopened.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageAnnotationJobTest {

    @Test
    public void aRectangleAndAPenStrokeDrawnByTouchAreStoredAsAnnotationsOfThePage() {
        ChatJobs chat = ChatJobs.openConversation();
        Intent started = PageViewJobTest.open(chat, chat.addWhiteboard());
        PagerActivity viewer = Robolectric.buildActivity(PagerActivity.class, started).setup().get();
        PageContainer container = PageViewJobTest.shownPage(viewer);
        // The container's tag holds the page entity, whose object id and id key the stored
        // annotations.
        BinderPage page = (BinderPage) container.getTag();

        AppJobs.tap(viewer, R.id.page_annotation);
        AppJobs.tap(viewer, R.id.annotation_rectangle);
        assertTrue("editing", container.isEditing());
        // The container's last child is taken as the layer that receives the touches.
        View layer = container.getChildAt(container.getChildCount() - 1);
        // Drag offsets are measured inside the layer, and a zero-size layer would also make
        // Bitmap.createBitmap throw below.
        assertTrue("drawing layer laid out", ChatJobs.waitFor(() -> layer.getWidth() > 0));
        // A drag from (100,120) to (300,220) becomes the rectangle stored with x 100, y 120, width
        // 200 and height 100.
        drag(layer, 100, 120, 300, 220);
        AppJobs.tap(viewer, R.id.page_detail_selected_tool);
        AppJobs.tap(viewer, R.id.annotation_draw);
        View pen = viewer.findViewById(R.id.page_detail_selected_color);
        // A freshly chosen pen's button must draw index 3 of the panel's colours at its centre.
        assertEquals("the button shows the pen's blue", AbsActionPanel.COLORS[3], middle(pen));
        AppJobs.tap(pen);
        // The size popup is the latest one the application shadow recorded; its stroke_value text
        // is the current width.
        TextView size = shadowOf(viewer.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.stroke_value);
        assertEquals("the pen's size", "3", size.getText().toString());
        // A tap on the seek bar changes the size, and the stored stroke-width is later checked
        // against this label's text as it reads then.
        AppJobs.tap(((View) size.getParent()).findViewById(R.id.seek_stroke_size));
        // page_detail_color_3 picks COLORS[2], which both the button and the stroke are then
        // checked for.
        AppJobs.tap(viewer, R.id.page_detail_color_3);
        assertEquals("the button shows the red picked", AbsActionPanel.COLORS[2], middle(pen));
        // drag sends down, one move at the midpoint, then up, so the stroke passes (120,300),
        // (160,320) and (200,340), the three points of the stored path.
        drag(layer, 120, 300, 200, 340);
        AppJobs.tap(viewer, R.id.page_detail_selected_tool);
        AppJobs.tap(viewer, R.id.annotation_line);
        // A horizontal line from x 100 to x 300 at y 400; its move point falls at (200,400).
        drag(layer, 100, 400, 300, 400);
        Bitmap drawn = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
        layer.draw(new Canvas(drawn));
        // (290,400) lies past the move point at (200,400), so ink there shows the line reaches the
        // lift point and does not stop at the midpoint.
        assertTrue("the line shown to where the finger lifted", Color.alpha(drawn.getPixel(290, 400)) > 0);
        // (160,320) is the stroke's middle point, so that pixel must be exactly the picked colour.
        assertEquals("the stroke drawn red", AbsActionPanel.COLORS[2], drawn.getPixel(160, 320));

        MxStore store = MxStore.getInstance();
        // The store is polled because it may lag the drawing, and three elements means the
        // rectangle, the stroke and the line.
        assertTrue("annotations stored", ChatJobs.waitFor(() ->
                store.findItems(page.getObjectId(), "page_element", "parent_id", page.getId()).size() == 3));
        StringBuilder svg = new StringBuilder();
        for (String element : store.findItems(page.getObjectId(), "page_element", "parent_id", page.getId())) {
            svg.append(store.value(page.getObjectId(), element, "svg_tag")).append('\n');
        }
        assertTrue(svg.toString(), svg.indexOf("<rect x=\"100\" y=\"120\"  width=\"200\" height=\"100\"") >= 0);
        // The path lists the down, move and up points, and its width must match the popup label's
        // text.
        assertTrue(svg.toString(), svg.indexOf("<path d=\"M120 300 L160 320 L200 340\" style=\"stroke:rgb(255,0,0);stroke-width:"
                + size.getText() + ";") >= 0);

        // Checked before erasing, so the false result after the eraser drag is due to the eraser.
        assertTrue("the stroke shown", drawsAt(layer, 160, 320));
        AppJobs.tap(viewer, R.id.page_detail_selected_tool);
        AppJobs.tap(viewer, R.id.annotation_eraser);
        // This vertical drag at x 160 from y 290 to 350 crosses the stroke's middle point. It
        // misses the line at y 400 and the rectangle, which ends at y 220.
        drag(layer, 160, 290, 160, 350);
        assertFalse("the stroke erased from the layer", drawsAt(layer, 160, 320));
        // Two elements left means the stroke's element is removed and the rectangle and line stay.
        assertTrue("the stroke erased from the page", ChatJobs.waitFor(() ->
                store.findItems(page.getObjectId(), "page_element", "parent_id", page.getId()).size() == 2));
        StringBuilder left = new StringBuilder();
        for (String element : store.findItems(page.getObjectId(), "page_element", "parent_id", page.getId())) {
            left.append(store.value(page.getObjectId(), element, "svg_tag")).append('\n');
        }
        // None of the remaining svg tags may hold the stroke's first point.
        assertTrue(left.toString(), left.indexOf("M120 300") < 0);

        AppJobs.tap(viewer, R.id.page_annotation_done);
        assertFalse("editing done", container.isEditing());
        // After Done the line is looked for on the container itself, not on the drawing layer.
        assertTrue("the line still shown on the page", drawsAt(container, 200, 400));
        // A fresh viewer built from the same intent shows the page again, so a line found there
        // comes from what was stored.
        PageContainer reopened = PageViewJobTest.shownPage(Robolectric.buildActivity(PagerActivity.class, started).setup().get());
        assertTrue("the stored line shown on the reopened page", ChatJobs.waitFor(() -> drawsAt(reopened, 200, 400)));
    }

    /** The colour the view draws at its middle. */
    private static int middle(View view) {
        // Renders the view into an ARGB bitmap and samples its centre; for a 48 by 48 view that is
        // pixel (24,24).
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /** Whether the page shows something at the point other than what it shows a little below it. */
    private static boolean drawsAt(View page, int x, int y) {
        Bitmap drawn = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(drawn));
        // A mark counts only where the point and the pixel 30 below differ, so ink at both points
        // reads as false. y + 30 must lie inside the view, or getPixel throws.
        return drawn.getPixel(x, y) != drawn.getPixel(x, y + 30);
    }

    /** A finger drawn across the view from one point to another, through its window. */
    static void drag(View view, int x1, int y1, int x2, int y2) {
        int[] at = new int[2];
        // The offsets become window coordinates so the events can enter at the root and be routed
        // down like real touches.
        view.getLocationInWindow(at);
        View root = view.getRootView();
        // The three events share one down time, with event times 20 ms apart.
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x1, at[1] + y1, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE,
                at[0] + (x1 + x2) / 2f, at[1] + (y1 + y2) / 2f, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, at[0] + x2, at[1] + y2, 0));
        ChatJobs.waitFor(() -> true);
    }
}
