/*
 * Drives activation from the first launch against a stub server started once for the class on port
 * 0, with the chosen port read back through server.port(). Each test builds the activation screen
 * and passes it to requestCode, which types the server address and mobile number and waits until
 * the stub server has set that user's activation code. The test then types a code and taps
 * activate. The success test follows the intents from main to activation and back to main, prints
 * the visible texts through collectTexts and may save a PNG through save. The other test types a
 * code that differs in its first digit.
 */
package com.evrizo.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.type;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrizo.mobile.android.ui.GettingStartedActivity;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import androidx.appcompat.app.AlertDialog;

import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;
import stubserver.StubServer;

/**
 * The start, as a user goes through it: the app opens on activation, the server address of this machine and
 * the phone number are typed in, the SMS code is typed in, and the main screen shows. README's start command
 * runs this test alone; it prints the texts the main screen shows and, with -Dstart.png=FILE, saves a PNG.
 * A wrong SMS code gets the activation screen's error instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {
    static StubServer server;
    /**
     * Each test uses its own user and mobile number, so the code the stub server sets for one has
     * no bearing on the other.
     */
    static Store.User anna;
    static Store.User bo;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        anna = server.store().addUser("evrizo.test", "anna", "Anna", "Berg", "+46700000001");
        bo = server.store().addUser("evrizo.test", "bo", "Bo", "Ek", "+46700000002");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The device is online: the app sends nothing unless the active network is validated. */
    @Before
    public void online() {
        AppJobs.online();
    }

    @Test
    public void activatesWithTheSmsCodeAndShowsTheMainScreen() throws Exception {
        MainFragmentActivity first = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        // An unconfigured main screen hands off to activation, and the activation screen is built
        // from that same intent.
        Intent started = shadowOf(first).getNextStartedActivity();
        assertEquals(GettingStartedActivity.class.getName(), started.getComponent().getClassName());

        GettingStartedActivity activation = requestCode(Robolectric.buildActivity(GettingStartedActivity.class, started).setup().get(), anna);
        type(activation, R.id.activation_code_input, anna.activationCode);
        tap(activation.findViewById(R.id.activate_button));
        // waitFor returns whether the condition became true in time, so a stalled activation fails
        // here rather than hanging.
        assertTrue("activation finished", waitFor(() -> AppSettings.getInstance().isConfigured()));

        Intent toMain = shadowOf(activation).getNextStartedActivity();
        // visible() attaches the window, so the views are laid out with a real size before
        // collectTexts reads them and save draws them.
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, toMain).setup().visible().get();
        // isLoggedIn turns true only once the user config has loaded, which comes after
        // isConfigured.
        assertTrue("user config loaded", waitFor(() -> AppSettings.getInstance().isLoggedIn()));
        StringBuilder texts = new StringBuilder();
        collectTexts(main.getWindow().getDecorView(), texts);
        System.out.println("Main screen:\n" + texts);
        String png = System.getProperty("start.png");
        if (png != null) {
            save(main, png);
        }
        assertFalse(main.isFinishing());
    }

    @Test
    public void aWrongSmsCodeShowsInvalidActivationCode() throws Exception {
        GettingStartedActivity activation = requestCode(Robolectric.buildActivity(GettingStartedActivity.class).setup().get(), bo);
        // Changes only the first character, so the code always differs: "1234" becomes "9234", and
        // "9876" becomes "0876". It relies on requestCode having waited for a non-null code, and
        // an empty code would throw here.
        String wrong = (bo.activationCode.charAt(0) == '9' ? "0" : "9") + bo.activationCode.substring(1);
        type(activation, R.id.activation_code_input, wrong);
        tap(activation.findViewById(R.id.activate_button));
        assertTrue("error shown", waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activation.getString(R.string.invalid_activation_code), message.getText().toString());
        // A rejected code must leave the app unconfigured.
        assertFalse(AppSettings.getInstance().isConfigured());
    }

    /** Types this machine's server address and the user's mobile number, and waits for the SMS code. */
    static GettingStartedActivity requestCode(GettingStartedActivity activation, Store.User user) throws InterruptedException {
        type(activation, R.id.server_address_input, "localhost:" + server.port());
        type(activation, R.id.phone_number_input, user.mobile);
        tap(activation.findViewById(R.id.request_code_button));
        // Both conditions are needed: the store must have set the code the test reads next, and
        // the screen must have moved on to code entry.
        assertTrue("SMS code sent", waitFor(() -> user.activationCode != null && activation.findViewById(R.id.activate_button).isShown()));
        return activation;
    }

    /**
     * Depth-first walk in view-tree order. A view that is not VISIBLE is skipped together with its
     * whole subtree, and empty texts are skipped. Each text goes on its own line with a two-space
     * indent.
     */
    static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static void save(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a width or height of 0, so an unlaid-out window yields a 1x1 image
        // instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
