package com.evrizo.mobile.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrizo.mobile.android.ui.GettingStartedActivity;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.SlideMenuItem;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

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
        GettingStartedActivity activation = Robolectric.buildActivity(GettingStartedActivity.class).setup().get();
        type(activation, R.id.server_address_input, "localhost:" + server.port());
        type(activation, R.id.phone_number_input, user.mobile);
        user.activationCode = null;
        activation.findViewById(R.id.request_code_button).performClick();
        assertTrue("SMS code sent", waitFor(() -> user.activationCode != null && activation.findViewById(R.id.activate_button).isShown()));
        type(activation, R.id.activation_code_input, user.activationCode);
        activation.findViewById(R.id.activate_button).performClick();
        assertTrue("activated", waitFor(() -> AppSettings.getInstance().isConfigured()));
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
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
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
                item.performClick();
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

    /** The view or its nearest ancestor that takes clicks. */
    public static View clickable(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }
}
