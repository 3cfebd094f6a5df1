package com.evrizo.mobile.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.view.menu.ShowableListMenu;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.evrizo.mobile.android.ui.GettingStartedActivity;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.SlideMenuItem;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Store;
import stubserver.StubServer;

/** Test helper for the job tests: the device online, the activation as a user goes through it, waiting and finding. */
public final class AppJobs {
    private AppJobs() {
    }

    /** The device is online on Wi-Fi: the app sends nothing unless the active network is validated. */
    public static void online() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** Online, then the activation with the SMS code as StartAppTest drives it; returns the intent to the main screen. */
    public static Intent activate(StubServer server, Store.User user) throws InterruptedException {
        online();
        GettingStartedActivity activation = Robolectric.buildActivity(GettingStartedActivity.class).setup().visible().get();
        type(activation, R.id.server_address_input, "localhost:" + server.port());
        type(activation, R.id.phone_number_input, user.mobile);
        user.activationCode = null;
        tap(activation, R.id.request_code_button);
        assertTrue("SMS code sent", waitFor(() -> user.activationCode != null && activation.findViewById(R.id.activate_button).isShown(), 30));
        type(activation, R.id.activation_code_input, user.activationCode);
        tap(activation, R.id.activate_button);
        assertTrue("activated", waitFor(() -> AppSettings.getInstance().isConfigured(), 30));
        return shadowOf(activation).getNextStartedActivity();
    }

    /** The activated user's main screen, shown. */
    public static MainFragmentActivity activatedMain(StubServer server, Store.User user) throws InterruptedException {
        return Robolectric.buildActivity(MainFragmentActivity.class, activate(server, user)).setup().visible().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Runs the main looper (its messages delayed up to 100 ms too) until the condition holds, for up to ten seconds. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return waitFor(condition, 10);
    }

    /** As waitFor(condition), for up to the seconds given (the first activation in a loaded JVM can take longer). */
    public static boolean waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** The posted notification whose text is text, or null. */
    public static Notification notified(String text) {
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        return shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> text.equals(String.valueOf(shadowOf(n).getContentText()))).findFirst().orElse(null);
    }

    /** The first view of the type under view, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown TextView whose text is text, or null. */
    public static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the left menu and taps the entry with this title. */
    public static void open(MainFragmentActivity main, String title) throws InterruptedException {
        main.toggle();
        ViewGroup menu = main.findViewById(R.id.menu_container);
        for (int i = 0; i < menu.getChildCount(); i++) {
            SlideMenuItem item = (SlideMenuItem) menu.getChildAt(i);
            if (title.equals(item.getItemName())) {
                assertTrue(title + " shown", waitFor(() -> item.getVisibility() == View.VISIBLE));
                tap(item);
                return;
            }
        }
        throw new AssertionError(title + " not in the menu");
    }

    /** The screen shown in the main screen's fragment container. */
    public static Fragment shown(MainFragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static Intent started;

    /** The first intent the main screen started for the activity, once started (kept, as the shadow hands each out once), or null. */
    public static Intent started(MainFragmentActivity main, Class<?> activity) {
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && started == null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                started = next;
            }
            next = shadowOf(main).getNextStartedActivity();
        }
        return started;
    }

    /** Forgets the intent that started kept, so the next one the main screen starts is found (a meet joined again). */
    public static void forgetStarted() {
        started = null;
    }

    /**
     * Taps the view as a finger does: a down and an up at its middle, dispatched through its window's root
     * view, so the touch reaches whatever a user would hit there (fails on a view that is not shown or has no size).
     */
    public static void tap(View view) {
        press(view, 0);
    }

    /** A down at the view's middle, held for the milliseconds given (the looper running meanwhile), then an up. */
    private static void press(View view, long holdMillis) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view + " shown, with a size", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        view.getRootView().dispatchTouchEvent(down);
        if (holdMillis > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        }
        MotionEvent up = MotionEvent.obtain(now, holdMillis > 0 ? SystemClock.uptimeMillis() : now + 60,
                MotionEvent.ACTION_UP, x, y, 0);
        view.getRootView().dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view of the id in the activity's window (see tap(View)). */
    public static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** The view or its nearest ancestor that takes clicks. */
    public static View clickable(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the toolbar's menu item by touch: its view in the bar, else its row in the menu the overflow button opens. */
    public static void tapMenuItem(Toolbar toolbar, int id) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        if (toolbar.findViewById(id) != null) {
            tap(toolbar.findViewById(id));
            return;
        }
        ActionMenuView bar = find(toolbar, ActionMenuView.class);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (((ActionMenuView.LayoutParams) bar.getChildAt(i).getLayoutParams()).isOverflowButton) {
                tap(bar.getChildAt(i));
            }
        }
        String title = toolbar.getMenu().findItem(id).getTitle().toString();
        Object presenter = ReflectionHelpers.getField(bar, "mPresenter");
        Supplier<ListView> list = () -> {
            MenuPopupHelper popup = ReflectionHelpers.getField(presenter, "mOverflowPopup");
            return popup == null || !popup.isShowing() ? null : ((ShowableListMenu) popup.getPopup()).getListView();
        };
        assertTrue(title + " in the overflow menu", waitFor(() -> list.get() != null && find(list.get(), title) != null));
        View row = find(list.get(), title);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        tap(row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // a list clicks its row once the press has shown
    }

    /** Opens the spinner by touch and taps its row with this text in the list that drops down. */
    public static void tapSpinnerRow(View spinner, String text) throws InterruptedException {
        tap(spinner);
        Object popup = ReflectionHelpers.getField(spinner, "mPopup");
        Supplier<ListView> list = () -> ReflectionHelpers.callInstanceMethod(popup, "getListView");
        assertTrue(text + " offered", waitFor(() -> list.get() != null && find(list.get(), text) != null));
        View row = find(list.get(), text);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        tap(row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // a list clicks its row once the press has shown
    }

    /** The shown TextView with the text in any window (popup menus, dialogs, drop-downs), newest window first, or null. */
    public static TextView findInWindows(String text) {
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View root = windows.getRootView(names[i]);
            TextView found = root != null && root.isShown() ? find(root, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the overflow button of the toolbar's menu, then the menu row with the title in the popup it opens. */
    public static void tapOverflowItem(androidx.appcompat.widget.Toolbar toolbar, String title) throws InterruptedException {
        View[] button = new View[1];
        assertTrue("overflow shown", waitFor(() -> {
            androidx.appcompat.widget.ActionMenuView menu = find(toolbar, androidx.appcompat.widget.ActionMenuView.class);
            for (int i = 0; menu != null && i < menu.getChildCount(); i++) {
                if (menu.getChildAt(i).getClass().getSimpleName().equals("OverflowMenuButton")) {
                    button[0] = menu.getChildAt(i);
                }
            }
            return button[0] != null;
        }));
        tap(button[0]);
        assertTrue(title + " in the menu", waitFor(() -> findInWindows(title) != null));
        tap(findInWindows(title));
    }

    /** Presses the view as a finger does for a long press: a down at its middle, held past the long-press timeout, then an up. */
    public static void longPress(View view) {
        press(view, android.view.ViewConfiguration.getLongPressTimeout() + 100);
    }

    /** A finger's slow drag down from near the view's top by half its height, held still before it lifts (a pull to refresh). */
    public static void pullDown(View view) {
        drag(view, 20, view.getHeight() / 2f);
    }

    /** A finger's slow drag by dy from fromY below the view's top, at its middle, held still before it lifts (no fling). */
    public static void drag(View view, float fromY, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + fromY;
        long t = android.os.SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + step * 30, android.view.MotionEvent.ACTION_MOVE, x, y + dy * step / 10, 0));
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 600, android.view.MotionEvent.ACTION_MOVE, x, y + dy, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 610, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Windows draw their frames and views run their animations in them, as on a device (in a test with @GraphicsMode(NATIVE),
     * from before its windows open): a pull's spinner tells the screen to refresh only once its animation has ended in a drawn frame.
     */
    public static void drawFrames() {
        org.robolectric.shadows.ShadowView.setUseRealDrawTraversals(true);
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true);
    }

    /** A finger's pull down on the list (in its pull-to-refresh container) refreshes it: the text then shows in it, and the spinner stops. */
    public static void pullsIn(View list, String text) throws InterruptedException {
        pullDown(list);
        assertTrue(text + " pulled in", waitFor(() -> find(list, text) != null
                && !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) list.getParent()).isRefreshing()));
    }

    /** Whether two drawables, in their current state and tint, draw the same pixels at 48 x 48 (the test runs with @GraphicsMode(NATIVE)). */
    public static boolean drawnAlike(android.graphics.drawable.Drawable a, android.graphics.drawable.Drawable b) {
        return drawn(a).sameAs(drawn(b));
    }

    /**
     * The contrast of what the drawable draws most opaquely (in its current state, tint and bounds, else at 48 x 48) against the
     * colour of the view behind it (@GraphicsMode(NATIVE)).
     */
    public static double contrastOn(android.graphics.drawable.Drawable d, View behind) {
        // A MaterialToolbar paints its colour through a MaterialShapeDrawable.
        int colour = behind.getBackground() instanceof com.google.android.material.shape.MaterialShapeDrawable
                ? ((com.google.android.material.shape.MaterialShapeDrawable) behind.getBackground()).getFillColor().getDefaultColor()
                : ((android.graphics.drawable.ColorDrawable) behind.getBackground()).getColor();
        return androidx.core.graphics.ColorUtils.calculateContrast(androidx.core.graphics.ColorUtils.compositeColors(ink(d), colour), colour);
    }

    /** The button at the start of the bar (its close) shows there, drawn >= 3:1 against it (@GraphicsMode(NATIVE)), and is tapped. */
    public static void tapBarClose(View bar) {
        android.widget.ImageButton close = find(bar, android.widget.ImageButton.class);
        assertTrue("the close shows on the bar", close != null && contrastOn(close.getDrawable(), bar) >= 3);
        tap(close);
    }

    /** The colour the drawable draws most opaquely, in its current state, tint and bounds (else at 48 x 48). */
    public static int ink(android.graphics.drawable.Drawable d) {
        android.graphics.Bitmap bitmap = d.getBounds().isEmpty() ? drawn(d)
                : android.graphics.Bitmap.createBitmap(d.getBounds().right, d.getBounds().bottom, android.graphics.Bitmap.Config.ARGB_8888);
        if (!d.getBounds().isEmpty()) {
            d.draw(new android.graphics.Canvas(bitmap));
        }
        int ink = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                ink = android.graphics.Color.alpha(bitmap.getPixel(x, y)) > android.graphics.Color.alpha(ink) ? bitmap.getPixel(x, y) : ink;
            }
        }
        return ink;
    }

    /** The pixels a drawable draws, in its current state and tint, at 48 x 48 (the test runs with @GraphicsMode(NATIVE)). */
    public static android.graphics.Bitmap drawn(android.graphics.drawable.Drawable d) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(48, 48, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Rect bounds = d.copyBounds();
        d.setBounds(0, 0, 48, 48);
        d.draw(new android.graphics.Canvas(bitmap));
        d.setBounds(bounds);
        return bitmap;
    }

    /**
     * The user answers the activity's last permission request in the system's dialog: the permissions are granted
     * (or not), and the answer reaches the activity as the platform hands it back, which ends the pending request.
     */
    public static void answerPermissions(Activity activity, boolean grant) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, grant ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
