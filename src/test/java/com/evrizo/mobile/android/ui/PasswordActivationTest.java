/*
 * Each test goes through login, which builds GettingStartedActivity, reveals the password form,
 * fills in the domain, user and password, checks the form's state and taps Login. It returns the
 * controller so a test can also pause and resume the activity. One stub server and carla are
 * created for the whole class. The outcome is read from AppSettings and from the server's store,
 * where the devices map is keyed by the ticket the app saved.
 */
package com.evrizo.mobile.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.evrizo.mobile.android.AppJobs.tap;
import static com.evrizo.mobile.android.AppJobs.type;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Activation by user name and password on the activation screen's password login: the right password
 * activates the device, a wrong one gets the screen's error.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordActivationTest {
    /**
     * Shared by every test in the class and started once before any of them.
     */
    static StubServer server;
    static Store.User carla;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        carla = server.store().addUser("evrizo.test", "carla", "Carla", "Dahl", "+46700000003");
        // The server accepts only this password for carla, and the wrong-password test relies on
        // that.
        carla.password = "secret-123";
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void activatesWithThePassword() throws Exception {
        // The login reply arrives asynchronously, so isConfigured is polled rather than read once.
        GettingStartedActivity activation = login(carla, "secret-123").get();
        assertTrue("activated", waitFor(() -> AppSettings.getInstance().isConfigured()));
        Intent toMain = shadowOf(activation).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), toMain.getComponent().getClassName());
        // Only "localhost:port" was typed, yet the stored address carries the https scheme.
        assertEquals("https://localhost:" + server.port(), AppSettings.getInstance().getString(AppSettings.SettingKey.ServerAddress, ""));
        String ticket = AppSettings.getInstance().getString(AppSettings.SettingKey.Ticket, "");
        // The ticket saved in settings is the key into the store's devices map, which records the
        // device type the app registered.
        assertEquals("registered as Android", "MOBILE_ANDROID", server.store().devices.get(ticket).deviceType);
    }

    @Test
    public void aWrongPasswordShowsInvalidUsernameOrPassword() throws Exception {
        GettingStartedActivity activation = login(carla, "wrong-pass").get();
        // The error is looked up as the latest dialog, and its text is read from the platform's
        // android.R.id.message view.
        assertTrue("error shown", waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activation.getString(R.string.invalid_username_or_password), message.getText().toString());
        // A rejected password must leave the device unconfigured.
        assertFalse(AppSettings.getInstance().isConfigured());
    }

    /** Two-factor: the code is asked for once the password is right; a code typed before the user leaves and comes back still lets Login go. */
    @Test
    public void twoFactorAsksForTheCode() throws Exception {
        // dora is added inside this test so that carla stays without two-factor for the other
        // tests.
        Store.User dora = server.store().addUser("evrizo.test", "dora", "Dora", "Falk", "+46700000013");
        dora.password = "secret-456";
        dora.twoFactor = true;
        ActivityController<GettingStartedActivity> controller = login(dora, "secret-456");
        GettingStartedActivity activation = controller.get();
        // The code field appears only after the server has accepted the password.
        assertTrue("code asked", waitFor(() -> activation.findViewById(R.id.verification_code_input).isShown()));
        type(activation, R.id.verification_code_input, dora.verificationCode);
        // The activity is paused and resumed to mimic leaving and coming back, and the typed code
        // must keep Login enabled.
        controller.pause().resume();
        assertTrue("login enabled", activation.findViewById(R.id.login_button).isEnabled());
    }

    /** Opens the password login from the activation screen and logs in as the user with the password. */
    static ActivityController<GettingStartedActivity> login(Store.User user, String password) {
        AppJobs.online();
        ActivityController<GettingStartedActivity> controller = Robolectric.buildActivity(GettingStartedActivity.class).setup().visible();
        GettingStartedActivity activation = controller.get();
        // The link shows only after seven taps on the screen (here on its version line).
        assertFalse("link hidden", activation.findViewById(R.id.password_login_link).isShown());
        // The seventh tap on the version line is the one that reveals the link.
        for (int i = 0; i < 7; i++) {
            tap(activation, R.id.version_text);
        }
        tap(activation, R.id.password_login_link);
        assertTrue("password login shown", activation.findViewById(R.id.login_layout).isShown());
        assertFalse("one server field: the SMS form's is hidden", activation.findViewById(R.id.server_address_layout).isShown());
        // The domain is typed as host and port only, with no scheme.
        type(activation, R.id.domain_input, "localhost:" + server.port());
        type(activation, R.id.username_input, user.name);
        type(activation, R.id.password_input, password);
        assertTrue("password hidden", ((TextView) activation.findViewById(R.id.password_input)).getTransformationMethod()
                instanceof PasswordTransformationMethod);
        assertTrue("login enabled", activation.findViewById(R.id.login_button).isEnabled());
        // Before Login is tapped, neither the code field nor the reset link may be shown.
        assertFalse("no code asked for yet", activation.findViewById(R.id.verification_code_input).isShown()
                || activation.findViewById(R.id.reset_verification_link).isShown());
        tap(activation, R.id.login_button);
        // Nothing is awaited here; each caller polls for its own outcome.
        return controller;
    }
}
