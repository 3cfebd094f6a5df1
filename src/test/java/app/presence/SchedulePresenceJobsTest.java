/*
 * Robolectric tests that drive the app's scheduled presence screens against a stub server started
 * once for the class and stopped after it. The server and its two users are static and shared, so
 * events one test puts into a user's presenceEvents stay in the store for the tests that run after
 * it. Each test signs in as Anna through activatedMain, reaches a schedule (from the menu or from
 * Bo's details) and polls with waitFor until the views or the server's store show the expected
 * state. The event helper builds stored events for the store, and collect counts matching shown
 * text views.
 */
package app.presence;

import static com.evrizo.mobile.android.AppJobs.activatedMain;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;


import app.diversion.ui.SchedulePresenceFragment;
import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;
import stubserver.StubServer;

/** Scheduled presence from the menu. */
@RunWith(RobolectricTestRunner.class)
public class SchedulePresenceJobsTest {
    /**
     * Started once on port 0 by startServer and shared by every test in the class.
     */
    static StubServer server;
    static Store.User me;
    /**
     * The contact whose read-only schedule and events of today the contact tests open.
     */
    static Store.User bo;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        me = server.store().addUser("evrizo.test", "anna", "Anna", "Berg", "+46700000001");
        bo = server.store().addUser("evrizo.test", "bo", "Bo", "Ek", "+46700000002");
        // Putting Bo's address on Anna's list is what lets the contact tests find "Bo Ek" on the
        // main screen.
        me.list.add(bo.address());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** An event with an activity, added on the menu's scheduled presence screen, is stored in the server's calendar and shows in the schedule. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aScheduledPresenceAddedFromTheMenuReachesTheServer() throws Exception {
        AppJobs.drawFrames();
        MainFragmentActivity main = activatedMain(server, me);
        AppJobs.open(main, "Scheduled presence");
        // Waits for the fragment to be resumed, not merely added, before its views are read.
        assertTrue("the schedule shows", waitFor(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof SchedulePresenceFragment && f.isResumed())));
        assertTrue("the menu closed", waitFor(() -> !main.getSlidingMenu().isMenuShowing()));
        View bar = AppJobs.shown(main).getView();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // The four drawables are the two month arrows' backgrounds and the icons of the Today and
        // + menu items.
        Drawable[] shown = {bar.findViewById(R.id.left_arrow_image).getBackground(), bar.findViewById(R.id.right_arrow_image).getBackground(),
                menu.findItem(R.id.menu_current_month).getIcon(), menu.findItem(R.id.menu_add_scheduled_presence).getIcon()};
        // Compares each pair once: with four drawables, i < j gives the six pairs (0,1), (0,2),
        // (0,3), (1,2), (1,3) and (2,3), and a failure names the pair by these indexes.
        for (int i = 0; i < shown.length; i++) {
            for (int j = i + 1; j < shown.length; j++) {
                assertFalse("previous month, next month, Today and + drawn apart: " + i + ", " + j, AppJobs.drawnAlike(shown[i], shown[j]));
            }
        }
        AppJobs.tapMenuItem(main.findViewById(R.id.toolbar), R.id.menu_add_scheduled_presence);
        // The event dialog is looked up by its fragment tag "add"; its view is null until it is
        // created, hence both checks.
        assertTrue("the event dialog shows", waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("add") != null
                && main.getSupportFragmentManager().findFragmentByTag("add").getView() != null));
        // The close on the dialog's bar closes it (the schedule shows again); + opens it anew.
        AppJobs.tapBarClose(main.getSupportFragmentManager().findFragmentByTag("add").getView().findViewById(R.id.toolbar));
        // Closed means the "add" fragment is gone and the schedule's bar shows again.
        assertTrue("the event dialog closed", waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("add") == null && bar.isShown()));
        AppJobs.tapMenuItem(main.findViewById(R.id.toolbar), R.id.menu_add_scheduled_presence);
        assertTrue("the event dialog shows again", waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("add") != null
                && main.getSupportFragmentManager().findFragmentByTag("add").getView() != null));
        // Read only after the reopened dialog's view exists, so these views belong to the second
        // dialog.
        View dialog = main.getSupportFragmentManager().findFragmentByTag("add").getView();
        Spinner activities = dialog.findViewById(R.id.activity_spinner);
        Spinner roles = dialog.findViewById(R.id.role_spinner);
        Spinner notes = dialog.findViewById(R.id.note_options_spinner);
        // A spinner has a selected view only once its rows are laid out, so rows are tapped only
        // after all three have one.
        assertTrue("the dialog is laid out", waitFor(() -> activities.getSelectedView() != null
                && roles.getSelectedView() != null && notes.getSelectedView() != null));
        AppJobs.tapSpinnerRow(activities, "In a meeting");
        AppJobs.tapMenuItem(dialog.findViewById(R.id.toolbar), R.id.rp_picker_done_item);
        // Any stored event with activity "meeting" passes; the events map may also hold events
        // other tests put there.
        assertTrue("the server stores it", waitFor(() -> me.presenceEvents.values().stream()
                .anyMatch(e -> e.has("activity") && "meeting".equals(e.get("activity").getAsString()))));
        // get() throws if no schedule fragment is present, which the earlier wait has ruled out.
        View schedule = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SchedulePresenceFragment).findFirst().get().getView();
        assertTrue("the schedule shows it", waitFor(() -> AppJobs.find(schedule, "In a meeting") != null));
        assertNull("no Join meet below it", AppJobs.find(schedule, "Join meet"));

        // The month bar is at the top; the list fills the rest inside the pull-to-refresh container.
        View months = schedule.findViewById(R.id.months_selector);
        SwipeRefreshLayout swipe = schedule.findViewById(R.id.swipe_container);
        View list = schedule.findViewById(R.id.presence_recyclerview);
        assertEquals("month bar at the top", 0, months.getTop());
        assertSame("the list is pulled to refresh", swipe, list.getParent());
        // The container starts at or below the month bar's bottom, ends at the schedule's bottom,
        // and the list is exactly as tall as the container.
        assertTrue("the list fills below the month bar", swipe.getTop() >= months.getBottom()
                && swipe.getBottom() == schedule.getHeight() && list.getHeight() == swipe.getHeight());
        // An event added on the server meanwhile is pulled in.
        JsonObject lunch = me.presenceEvents.values().iterator().next().deepCopy();
        lunch.addProperty("presenceId", "lunch");
        lunch.addProperty("activity", "lunch");
        me.presenceEvents.put("lunch", lunch);
        // The copy's activity "lunch" is looked for in the list as "Lunch".
        AppJobs.pullsIn(list, "Lunch");
    }

    /** A contact's schedule, which the user may only read (from his details): no "+", and "Today" is on in another month. */
    @Test
    public void aContactsReadOnlyScheduleOffersNoAddButToday() throws Exception {
        MainFragmentActivity main = activatedMain(server, me);
        View root = main.getWindow().getDecorView();
        assertTrue("Bo is listed", waitFor(() -> AppJobs.find(root, "Bo Ek") != null));
        // The name text itself may not take taps, so the tap goes to its clickable view.
        AppJobs.tap(AppJobs.clickable(AppJobs.find(root, "Bo Ek")));
        assertTrue("his schedule offered", waitFor(() -> root.findViewById(R.id.future_more) != null
                && root.findViewById(R.id.future_more).isShown()));
        View more = root.findViewById(R.id.future_more);
        // With immediate true the scroll asked of the parents happens without animation, so the
        // button is in view before the tap.
        more.requestRectangleOnScreen(new Rect(0, 0, more.getWidth(), more.getHeight()), true); // scrolled to
        AppJobs.tap(more);
        assertTrue("his schedule shows", waitFor(() -> AppJobs.shown(main) instanceof SchedulePresenceFragment
                && AppJobs.shown(main).isResumed()));
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // The menu item can be null until the schedule has set its menu, so the wait checks for it
        // before reading isEnabled.
        assertTrue("this month: Today is off", waitFor(() -> menu.findItem(R.id.menu_current_month) != null
                && !menu.findItem(R.id.menu_current_month).isEnabled()));
        assertFalse("no adding to his schedule", menu.findItem(R.id.menu_add_scheduled_presence).isEnabled());
        View next = AppJobs.shown(main).getView().findViewById(R.id.right_arrow_image);
        // The next-month arrow stays disabled until his month has loaded.
        assertTrue("his month loaded", waitFor(next::isEnabled));
        AppJobs.tap(next);
        // Today is enabled only while the shown month is not the current one.
        assertTrue("next month: Today is on", waitFor(() -> menu.findItem(R.id.menu_current_month).isEnabled()));
        assertFalse("still no adding", menu.findItem(R.id.menu_add_scheduled_presence).isEnabled());
    }

    /** A weekly event whose next instance falls in a later month shows in this month's schedule on its own day only. */
    @Test
    public void aWeeklyEventShowsOnlyOnItsDaysInTheShownMonth() throws Exception {
        // The first instance is at noon on the 10th of the current month, in the system's zone.
        ZonedDateTime first = ZonedDateTime.of(LocalDate.now().withDayOfMonth(10), LocalTime.NOON, ZoneId.systemDefault());
        // Five weeks is 35 days, always into the next month: from 10 March it is 14 April, from 10
        // February in a 28-day month it is 17 March.
        ZonedDateTime later = first.plusWeeks(5); // in a later month, on another day number
        JsonObject weekly = event("weekly", "busy", first);
        weekly.add("recur", new JsonObject());
        weekly.getAsJsonObject("recur").addProperty("freq", "WEEKLY");
        JsonArray instances = new JsonArray();
        // The instances carry no activity, so "busy" comes only from the parent event.
        instances.add(event("weekly-1", null, first));
        instances.add(event("weekly-2", null, later));
        weekly.add("instances", instances);
        // Stored before the main screen starts, so the schedule's first load includes it.
        me.presenceEvents.put("weekly", weekly);
        MainFragmentActivity main = activatedMain(server, me);
        AppJobs.open(main, "Scheduled presence");
        assertTrue("the schedule shows", waitFor(() -> AppJobs.shown(main) instanceof SchedulePresenceFragment
                && AppJobs.shown(main).getView() != null));
        View list = AppJobs.shown(main).getView().findViewById(R.id.presence_recyclerview);
        assertTrue("the event shows", waitFor(() -> AppJobs.find(list, "Busy") != null));
        List<TextView> rows = new ArrayList<>();
        // Counts every shown text view starting with "Busy", so a row drawn for the later
        // instance's day would make the count two.
        collect(list, "Busy", rows);
        assertEquals("only on the 10th, not on the later instance's day", 1, rows.size());
    }

    /** A contact's events of today on his details come under their day's header. */
    @Test
    public void aContactsEventsOfTodayShowUnderTheirDayHeader() throws Exception {
        // Under way now, so it is still to come at any hour the test runs (an event at noon had ended by the afternoon).
        bo.presenceEvents.put("away-today", event("away-today", "away",
                ZonedDateTime.now(ZoneId.systemDefault()).truncatedTo(ChronoUnit.MINUTES)));
        MainFragmentActivity main = activatedMain(server, me);
        View root = main.getWindow().getDecorView();
        assertTrue("Bo is listed", waitFor(() -> AppJobs.find(root, "Bo Ek") != null));
        AppJobs.tap(AppJobs.clickable(AppJobs.find(root, "Bo Ek")));
        assertTrue("his event of today shows", waitFor(() -> root.findViewById(R.id.future_events) != null
                && AppJobs.find(root.findViewById(R.id.future_events), "Away") != null));
        TextView header = root.findViewById(R.id.future_events).findViewById(R.id.month_name_textview);
        assertTrue("a day header above it", header != null && header.isShown()
                && header.getText().toString().contains(String.format(" %02d ", LocalDate.now().getDayOfMonth())));
    }

    /** A stored presence event of one hour from start, as the server keeps it. */
    private static JsonObject event(String id, String activity, ZonedDateTime start) {
        // The presenceId also serves as the event's id; callers use the same string as the map
        // key.
        JsonObject e = new JsonObject();
        e.addProperty("presenceId", id);
        // A null activity leaves the key out, as for the weekly event's instances.
        if (activity != null) {
            e.addProperty("activity", activity);
        }
        // Instant.toString gives ISO-8601 in UTC, so noon in a zone at +01:00 is stored as 11:00Z,
        // and the end as 12:00Z.
        e.addProperty("dt-start", start.toInstant().toString());
        e.addProperty("dt-end", start.plusHours(1).toInstant().toString());
        e.addProperty("source", "INTERNAL");
        e.addProperty("deleted", false);
        return e;
    }

    /** The shown TextViews under view whose text starts with text. */
    private static void collect(View view, String text, List<TextView> found) {
        // Invisible and gone views are skipped together with their whole subtree, so a visible
        // child under a hidden parent is never counted.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            found.add((TextView) view);
        }
        // Walks the children depth-first in order, adding matches to found as they are met.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }
}
