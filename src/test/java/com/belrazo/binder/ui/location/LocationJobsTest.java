/*
 * Robolectric tests of sharing a location from a conversation. Each test taps the add panel's
 * Location entry through ChatJobs, builds the map activity from the started intent (classOf
 * resolves its class), and sends with btn_right_text until the screen finishes. The first picks a
 * place with a touch from tapAside. It returns the result to the conversation and follows it into
 * MxStore (file, page, geo_location tag) and into the page viewer. The second types into the
 * search box and reads the MXPlace from the result intent. It then checks that the add panel's
 * last four entries have distinct icon colours.
 */
package com.belrazo.binder.ui.location;

import static com.evrizo.mobile.android.AppJobs.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.diversion.ui.MeetNowJobsTest;

import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.location.google.map.LocationPageContainerImpl;
import com.belrazo.binder.ui.pageview.PageViewJobTest;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.isdk.core.MxStore;
import com.belrazo.sdk.R;
import com.evrizo.mobile.android.AppJobs;
import com.google.android.gms.maps.MapView;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Sharing a location in a conversation: the add button's Location opens the map screen, a place is
 * picked on the map by touch and sent; it becomes a location file of the conversation whose page
 * carries the place as its geo_location tag, its row shows in the timeline, and the page viewer shows
 * it on the map. A place's name typed into the search box is suggested; its suggestion shows the place
 * and is what Send hands back.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {

    @Test
    public void aPlacePickedOnTheMapBecomesALocationFileOfTheConversation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Fine location is granted before the map screen is started.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ChatJobs chat = ChatJobs.openConversation();
        chat.tapAddEntry(app.getString(R.string.Location));
        ShadowActivity.IntentForResult open = shadowOf(chat.host).getNextStartedActivityForResult();
        @SuppressWarnings("unchecked")
        Activity screen = Robolectric.buildActivity((Class<? extends Activity>) classOf(open.intent), open.intent)
                .setup().visible().get();
        assertTrue("map shown", AppJobs.waitFor(() -> AppJobs.find(screen.getWindow().getDecorView(), MapView.class) != null));
        tapAside(AppJobs.find(screen.getWindow().getDecorView(), MapView.class));
        tap(screen.findViewById(R.id.btn_right_text));
        assertTrue("sent", AppJobs.waitFor(screen::isFinishing));
        // Without passing the map screen's result back, the conversation would never receive the
        // picked place to upload.
        shadowOf(chat.host).receiveResult(open.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        assertTrue("location uploaded as a file", ChatJobs.waitFor(() -> !MxStore.getInstance()
                .itemIds(chat.binderId, "file").isEmpty()));
        // The first file is taken; the wait above only guarantees that at least one exists.
        String file = MxStore.getInstance().itemIds(chat.binderId, "file").get(0);
        List<String> pages = MxStore.getInstance().findItems(chat.binderId, "page", "parent_id", file);
        Object tags = MxStore.getInstance().value(chat.binderId, pages.get(0), "tags");
        // The page's tags come back as a map whose geo_location value is JSON text holding
        // location.lat and location.lng.
        JSONObject geo = new JSONObject(String.valueOf(((Map<?, ?>) tags).get("geo_location")));
        // With a delta of 1e-6, this fails only if the latitude lies within 1e-6 of zero; the next
        // line checks the longitude the same way.
        assertNotEquals(0, geo.getJSONObject("location").getDouble("lat"), 1e-6);
        assertNotEquals(0, geo.getJSONObject("location").getDouble("lng"), 1e-6);
        assertEquals(app.getString(R.string.Location), MxStore.getInstance().value(chat.binderId, file, "name"));
        PagerActivity viewer = Robolectric.buildActivity(PagerActivity.class,
                PageViewJobTest.open(chat, chat.waitForFeedRow(chat.lastFeed(200)))).setup().get();
        assertTrue("shown on the map", PageViewJobTest.shownPage(viewer) instanceof LocationPageContainerImpl);
    }

    @Test
    @Config(shadows = MeetNowJobsTest.WorkerThreadFilter.class) // the platform's filtering on a worker thread
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a list's scroll bars stop fading (the legacy mode's fade never ends, so frames never stop)
    public void aPlaceTypedIntoTheSearchBoxIsSuggestedAndSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ChatJobs chat = ChatJobs.openConversation();
        chat.tapAddEntry(app.getString(R.string.Location));
        Intent open = shadowOf(chat.host).getNextStartedActivityForResult().intent;
        @SuppressWarnings("unchecked")
        Activity screen = Robolectric.buildActivity((Class<? extends Activity>) classOf(open), open)
                .setup().visible().windowFocusChanged(true).get(); // the window on top, for the box's drop-down
        assertTrue("map shown", AppJobs.waitFor(() -> AppJobs.find(screen.getWindow().getDecorView(), MapView.class) != null));
        tap(screen.findViewById(R.id.et_search));
        // The virtual keyboard map turns each character into the key events that type it;
        // dispatching them to the decor view delivers them to the focused search box.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("freedom".toCharArray())) {
            screen.getWindow().getDecorView().dispatchKeyEvent(key);
        }
        // The suggestion is looked up across all windows because the drop-down shows in a popup
        // window, not in the screen's own view tree.
        assertTrue("suggested", AppJobs.waitFor(() -> AppJobs.findInWindows("Freedom Monument") != null));
        tap(AppJobs.findInWindows("Freedom Monument"));
        assertTrue("the place shown", AppJobs.waitFor(() -> "Freedom Monument".contentEquals(
                ((TextView) screen.findViewById(R.id.tv_place_title)).getText())));
        tap(screen.findViewById(R.id.btn_right_text));
        assertTrue("sent", AppJobs.waitFor(screen::isFinishing));
        MXPlace sent = (MXPlace) shadowOf(screen).getResultIntent().getSerializableExtra("place");
        // The sent place must lie within 1e-5 degrees of the expected latitude and longitude.
        assertEquals(56.95139, sent.getLatitude(), 1e-5);
        assertEquals(24.11333, sent.getLongitude(), 1e-5);

        RecyclerView entries = chat.openAddPanel(); // the menu again, at its end: Photos, Videos, Take Photo and Take Video
        // Scrolled to the end so that the Take Video row, among the last entries, is bound and can
        // be found.
        entries.scrollToPosition(entries.getAdapter().getItemCount() - 1);
        assertTrue(AppJobs.waitFor(() -> AppJobs.find(entries, app.getString(R.string.Take_Video)) != null));
        Set<Integer> colours = new HashSet<>();
        for (int label : new int[] {R.string.Photos, R.string.Videos, R.string.Take_Photo, R.string.Take_Video}) {
            colours.add(AppJobs.ink(((ImageView) AppJobs.clickable(AppJobs.find(entries, app.getString(label))).findViewById(R.id.item_icon)).getDrawable()));
        }
        // The set drops repeated colours, so a size of 4 shows that no two of the four icons share
        // an ink.
        assertEquals("Photos, Videos, Take Photo and Take Video each in a colour of its own", 4, colours.size());
    }

    /** A finger's tap on the view, a quarter of its size up and left of its middle (a place off the map's centre). */
    private static void tapAside(View view) {
        // Guard: the touch coordinates below only make sense for a view that is shown and has a
        // non-zero size.
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        // Window coordinates are used because the events are dispatched to the root view. For
        // example, a 400x300 view at (0,100) gets x=100 and y=175.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 4f;
        float y = at[1] + view.getHeight() / 4f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event reuses the point of the down event, 60 ms after it, so the pair reads as a
        // short tap.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x, y, 0));
        // The main looper is advanced 300 ms so that delayed handling of the tap runs before the
        // caller goes on.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as an AssertionError, so the test fails without callers
            // having to declare ClassNotFoundException.
            throw new AssertionError(e);
        }
    }
}
