/*
 * Drives the floating mini meeting from a hosted meet. The switch button finishes the meet screen
 * and adds a MeetFloatViewImpl window to the WindowManager, and a tap on the window's mask starts
 * the meet screen again and removes the window. Both tests turn the overlay setting on first and
 * take the finished screen through pause, stop and destroy before looking for the window. The
 * first test adds another user's screen share while the meet floats; the second sends a cancelled
 * touch before the tap.
 */
package com.belrazo.binder.ui.meet.floating;

import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetScreen;
import com.belrazo.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The floating mini meeting: closing the meet screen while the meet goes on shows the floating
 * window over other apps, and a tap on it opens the meet screen again, showing the screen another began to
 * share meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetFloatingJobsTest {

    @Test
    public void goesOnInTheFloatingWindowAndBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The floating window is drawn over other apps, so this setting is turned on before the
        // meet starts.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<LiveMeetActivity> screen = MeetScreen.fromHost();

        tap(screen.get().findViewById(R.id.btn_switch_to_floating));
        assertTrue(screen.get().isFinishing());
        // Robolectric does not take a finishing activity through its lifecycle by itself, so the
        // controller does it here, as the system would.
        screen.pause().stop().destroy();
        WindowManager windows = app.getSystemService(WindowManager.class);
        View window = floatingWindow(windows);
        assertNotNull("floating window shown", window);
        // Meanwhile Bob, on his device, shares his screen.
        MeetScreen.bobShares(true);

        tap(window.findViewById(R.id.layout_mask));
        Intent back = MeetScreen.nextScreen();
        assertEquals(LiveMeetActivity.class.getName(), back.getComponent().getClassName());
        assertNull("window gone", floatingWindow(windows));
        assertTrue("meet goes on", LiveMeetManager.isMeetInProgress());
        LiveMeetActivity again = Robolectric.buildActivity(LiveMeetActivity.class, back).setup().visible().get();
        // panels idles the main looper for a second and then counts the fragments in the pager
        // holder; a count of one means Bob's share, begun while the meet floated, is on screen.
        assertTrue("his screen shown", waitFor(() -> MeetScreen.panels(again) == 1));
    }

    @Test
    public void aTapAfterACancelledTouchOpensTheMeet() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<LiveMeetActivity> screen = MeetScreen.fromHost();
        tap(screen.get().findViewById(R.id.btn_switch_to_floating));
        screen.pause().stop().destroy();
        WindowManager windows = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        View window = floatingWindow(windows);
        // Runs the pending main-thread tasks first, so they have finished before the touches
        // arrive.
        shadowOf(Looper.getMainLooper()).idle();
        // A touch at the window's corner that the system takes over (its edge swipe) is cancelled.
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        // The cancel, 100 ms after the down at the same point (2, 2), ends that gesture; the tap
        // below must still count as a new one.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_CANCEL, 2, 2, 0));

        tap(window.findViewById(R.id.layout_mask));
        assertNull("the tap opened the meet screen: window gone", floatingWindow(windows));
    }

    /**
     * Scans the views held by the shadow window manager for the first MeetFloatViewImpl. It
     * returns null once the window is removed, which the tests take as proof that the meet screen
     * was opened.
     */
    private static View floatingWindow(WindowManager windows) {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view instanceof MeetFloatViewImpl) {
                return view;
            }
        }
        return null;
    }
}
