/*
 * Tests the user's own profile against a stub server with one user. The first test opens the
 * presence panel and its header, then drives the profile's composed screens through their
 * semantics tree. Nodes are found by text or by action, and are tapped by dispatching real touch
 * events at their middle. The top bar is checked by drawing the compose view into a bitmap and
 * measuring colour contrast. The note and role edits must reach the user's presence record on the
 * server and show in the profile. The second test shares an image with the main screen, answers
 * the cropper it starts with a stored JPEG, and waits for the photo to be uploaded.
 */
package app.diversion.ui;

import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;

import androidx.compose.ui.platform.ComposeView;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.semantics.SemanticsPropertyKey;
import androidx.compose.ui.text.AnnotatedString;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageActivity;
import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.functions.Function1;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubserver.Store;
import stubserver.StubServer;

/** The own profile: opened from the presence panel's header, its note and role edited, and a shared image cropped and uploaded as the photo. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    static StubServer server;
    static Store.User anna;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        anna = server.store().addUser("evrizo.test", "anna", "Anna", "Berg", "+46700000007");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The header opens the profile with the user's name; the note row's edit dialog and the role row's list reach the server and show in the profile. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileNoteAndRoleReachTheServer() throws Exception {
        MainFragmentActivity main = AppJobs.activatedMain(server, anna);
        // The settings must report logged in before the panel's handle is tapped.
        assertTrue("user config loaded", waitFor(() -> AppSettings.getInstance().isLoggedIn()));
        AppJobs.tap(main.findViewById(R.id.right_handle_button));
        PresenceFragment panel = (PresenceFragment) main.getSupportFragmentManager().findFragmentById(R.id.presence_frame);
        pauseBetweenTaps();
        AppJobs.tap(panel.getView().findViewById(R.id.user_profile_layout));
        // shownDialog fails the test unless a fragment with this tag becomes resumed.
        Fragment profile = shownDialog(main, "profileFragment");
        assertTrue(profile instanceof ProfileViewFragment);
        assertTrue("name shown", waitFor(() -> node(profile, "Anna Berg") != null));
        // A contrast of 3 or more against the bar means some pixel in the navigation square stands
        // out clearly, taken as the drawn arrow.
        assertTrue("the back arrow shows on the bar", navigationContrast(profile) >= 3);

        // The note row opens the edit dialog; its close (top left) draws unlike its Save (top right), and a touch on it closes the dialog.
        pauseBetweenTaps();
        touch(profile, node(profile, main.getString(R.string.detail_note_tile)));
        Fragment closing = shownDialog(main, "editProfileItemDialogFragment");
        // The set-text node shows the edit field is composed. Less than half of the pixels drawn
        // by the left and right actions may coincide, so the close is not drawn the same as Save.
        assertTrue("close drawn unlike Save", waitFor(() -> node(closing, SemanticsActions.INSTANCE.getSetText()) != null) && drawnAlike(closing) < 0.5);
        // With right false, topAction gives the top-left clickable node, which is the close.
        touch(closing, topAction(closing, false));
        assertTrue("closed", waitFor(() -> !closing.isAdded()));
        // Opened again, the typed note is saved with the top bar's action.
        pauseBetweenTaps();
        touch(profile, node(profile, main.getString(R.string.detail_note_tile)));
        Fragment edit = shownDialog(main, "editProfileItemDialogFragment");
        assertTrue(edit instanceof EditProfileItemDialogFragment);
        assertTrue("edit shown", waitFor(() -> node(edit, SemanticsActions.INSTANCE.getSetText()) != null));
        AccessibilityAction<Function1<AnnotatedString, Boolean>> setText = SemanticsConfigurationKt.getOrNull(
                node(edit, SemanticsActions.INSTANCE.getSetText()).getConfig(), SemanticsActions.INSTANCE.getSetText());
        // The note is entered through the field's semantics set-text action rather than key
        // events, and the idle that follows lets the new text be applied before Save is touched.
        setText.getAction().invoke(new AnnotatedString("Out to lunch", Collections.emptyList(), Collections.emptyList()));
        shadowOf(Looper.getMainLooper()).idle();
        touch(edit, topAction(edit, true));
        // The note is read from the user's presence record on the server, so this checks what the
        // app actually sent.
        assertTrue("note saved", waitFor(() -> "Out to lunch".equals(anna.presence.get("note").getAsString())));
        assertTrue("edit closed", waitFor(() -> !edit.isAdded()));
        assertTrue("the profile shows the new note", waitFor(() -> node(profile, "Out to lunch") != null));

        // The role row opens the role list; the picked role is saved.
        pauseBetweenTaps();
        touch(profile, node(profile, main.getString(R.string.detail_role_title)));
        Fragment roles = shownDialog(main, "roleViewDialogFragment");
        assertTrue(roles instanceof RoleViewDialogFragment);
        assertTrue("roles listed", waitFor(() -> node(roles, "Support") != null));
        touch(roles, node(roles, "Support"));
        // The list shows Support, but the role is stored on the server in lower case.
        assertTrue("role saved", waitFor(() -> "support".equals(anna.presence.get("role").getAsString())));
        assertTrue("the profile shows the new role", waitFor(() -> !roles.isAdded() && node(profile, "Support") != null));
    }

    /** A shared image opens the cropper; its cropped result is uploaded as the user's photo. */
    @Test
    public void sharedImageCroppedIsUploadedAsPhoto() throws Exception {
        // The main screen is built by hand with the activation intent so that a later newIntent
        // can deliver the share to an activity that is already running.
        ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class, AppJobs.activate(server, anna)).setup().visible();
        assertTrue("photo update allowed", waitFor(() -> AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureUpdateUserPhoto, false)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Uri image = Uri.parse("content://media/external/images/media/7");
        Uri cropped = Uri.parse("content://com.canhub.cropper.test/cropped.jpg");
        // A send intent with a JPEG stream, as another app's share would deliver it, must open the
        // profile dialog and start the cropper for a result.
        main.newIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image));
        shownDialog(main.get(), "profileviewfragment");

        // Robolectric only records the cropper as started for a result, so the test supplies its
        // answer itself.
        Intent crop = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // A 300 by 300 blue bitmap is compressed to JPEG at quality 90 and served by the content
        // resolver at the cropped URI.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(cropped, new ByteArrayInputStream(jpeg.toByteArray()));
        // The result carries the original and cropped URIs and crop rectangles covering the whole
        // 300 by 300 image.
        CropImage.ActivityResult result = new CropImage.ActivityResult(image, cropped, null,
                new float[0], new Rect(0, 0, 300, 300), 0, new Rect(0, 0, 300, 300), 1);
        // receiveResult delivers the cropper's answer back to the main screen as an OK result,
        // together with the crop extra.
        shadowOf(main.get()).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, result));
        // Any non-empty upload passes; the bytes themselves are not compared.
        assertTrue("photo uploaded", waitFor(() -> anna.photo != null && anna.photo.length > 0));
    }

    /** The screens take no second tap within a second of the first. */
    static void pauseBetweenTaps() throws InterruptedException {
        // The main looper's clock is advanced by 1.1 s and 1.1 s of real time is also slept, so
        // the next tap falls more than a second after the last by either clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Thread.sleep(1100);
    }

    /**
     * The fragment is looked up again after the wait, so the returned fragment is the resumed one
     * found by its tag.
     */
    static Fragment shownDialog(MainFragmentActivity main, String tag) throws InterruptedException {
        assertTrue(tag + " shown", waitFor(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.isResumed();
        }));
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The most any drawn pixel of the top bar's navigation button (its first 56 dp) stands out from the bar's colour. */
    static double navigationContrast(Fragment fragment) {
        ComposeView compose = AppJobs.find(fragment.getView(), ComposeView.class);
        Bitmap drawn = Bitmap.createBitmap(compose.getWidth(), compose.getHeight(), Bitmap.Config.ARGB_8888);
        compose.draw(new Canvas(drawn));
        // The bar's colour is taken one pixel down at the right edge, outside the square where the
        // navigation button is scanned.
        int bar = drawn.getPixel(drawn.getWidth() - 1, 1);
        // The 56 dp square is converted to pixels. For example, at density 2 it scans 112 by 112
        // pixels from the top-left corner.
        int size = Math.round(56 * compose.getResources().getDisplayMetrics().density);
        // The count starts at 1, the contrast of a colour with itself, so a square with nothing
        // drawn gives 1.
        double most = 1;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                most = Math.max(most, ColorUtils.calculateContrast(drawn.getPixel(x, y), bar));
            }
        }
        return most;
    }

    /** The composed tree under the fragment's view, measured and laid out as a frame would, or null. */
    static SemanticsNode root(Fragment fragment) {
        // Null when the fragment has no view yet or its compose view has no child yet, so lookups
        // built on this can be polled with waitFor.
        ComposeView compose = fragment.getView() == null ? null : AppJobs.find(fragment.getView(), ComposeView.class);
        if (compose == null || compose.getChildCount() == 0) {
            return null;
        }
        // The compose view's first child is the composition's root. Forcing measure and layout
        // makes the semantics bounds current before they are read.
        ViewRootForTest root = (ViewRootForTest) compose.getChildAt(0);
        root.measureAndLayoutForTest();
        return root.getSemanticsOwner().getUnmergedRootSemanticsNode();
    }

    /** The composed node under the fragment's view whose text is text, or null. */
    static SemanticsNode node(Fragment fragment, String text) {
        SemanticsNode root = root(fragment);
        return root == null ? null : node(root, text);
    }

    /** The first composed node under the fragment's view that has the action, or null. */
    static SemanticsNode node(Fragment fragment, SemanticsPropertyKey<?> action) {
        SemanticsNode root = root(fragment);
        return root == null ? null : node(root, action);
    }

    /**
     * Searches depth first, parent before children, and returns the first node whose configuration
     * holds the key.
     */
    static SemanticsNode node(SemanticsNode node, SemanticsPropertyKey<?> action) {
        if (node.getConfig().contains(action)) {
            return node;
        }
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = node(child, action);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Of the pixels the top bar's left and right actions draw apart from the bar's colour, the share both draw in the same place. */
    static double drawnAlike(Fragment fragment) {
        ComposeView compose = AppJobs.find(fragment.getView(), ComposeView.class);
        Bitmap drawn = Bitmap.createBitmap(compose.getWidth(), compose.getHeight(), Bitmap.Config.ARGB_8888);
        compose.draw(new Canvas(drawn));
        int bar = drawn.getPixel(drawn.getWidth() - 1, 1);
        // a is the top-left clickable node and b is the top-right one. Their areas are compared
        // cell by cell from each top-left corner, over the smaller width and the smaller height of
        // the two.
        androidx.compose.ui.geometry.Rect a = topAction(fragment, false).getBoundsInRoot(), b = topAction(fragment, true).getBoundsInRoot();
        int both = 0, either = 0;
        for (int y = 0; y < Math.min(a.getHeight(), b.getHeight()); y++) {
            for (int x = 0; x < Math.min(a.getWidth(), b.getWidth()); x++) {
                // A pixel counts as drawn when its contrast with the bar colour is above 2.
                boolean inA = ColorUtils.calculateContrast(drawn.getPixel((int) a.getLeft() + x, (int) a.getTop() + y), bar) > 2;
                boolean inB = ColorUtils.calculateContrast(drawn.getPixel((int) b.getLeft() + x, (int) b.getTop() + y), bar) > 2;
                both += inA && inB ? 1 : 0;
                either += inA || inB ? 1 : 0;
            }
        }
        // For example, 30 pixels drawn by both out of 120 drawn by either gives 0.25.
        return both / (double) either;
    }

    /** A finger's tap at the node's middle: a down and an up dispatched through its window's root view. */
    static void touch(Fragment fragment, SemanticsNode node) {
        ComposeView compose = AppJobs.find(fragment.getView(), ComposeView.class);
        int[] at = new int[2];
        compose.getLocationInWindow(at);
        // The node's centre in root coordinates is shifted by the compose view's place in the
        // window, because the events go to the window's root view.
        float x = at[0] + (node.getBoundsInRoot().getLeft() + node.getBoundsInRoot().getRight()) / 2;
        float y = at[1] + (node.getBoundsInRoot().getTop() + node.getBoundsInRoot().getBottom()) / 2;
        long now = android.os.SystemClock.uptimeMillis();
        compose.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // The up is timed 60 ms after the down, which makes a short tap rather than a long press.
        compose.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 60, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // The main looper is drained so the click's handlers have run when touch returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The clickable node highest up and then furthest right (or left): a top bar's action (or its navigation button). */
    static SemanticsNode topAction(Fragment fragment, boolean right) {
        // Every clickable node is collected first, then the node with the smallest top is kept. On
        // equal tops, with right true, a node replaces the current one only if it lies further
        // right. With right false, it replaces it when it is not further right, so the last node
        // with the leftmost position wins. For example, with nodes at left 0 and 300 on the same
        // top, true picks 300 and false picks 0.
        List<SemanticsNode> clickable = new ArrayList<>();
        collect(root(fragment), clickable);
        SemanticsNode best = null;
        for (SemanticsNode n : clickable) {
            if (best == null || n.getBoundsInRoot().getTop() < best.getBoundsInRoot().getTop()
                    || (n.getBoundsInRoot().getTop() == best.getBoundsInRoot().getTop() && (n.getBoundsInRoot().getLeft() > best.getBoundsInRoot().getLeft()) == right)) {
                best = n;
            }
        }
        return best;
    }

    static void collect(SemanticsNode node, List<SemanticsNode> clickable) {
        // Walks the tree in pre-order, adding every node that has an on-click action, parents
        // before their children.
        if (node.getConfig().contains(SemanticsActions.INSTANCE.getOnClick())) {
            clickable.add(node);
        }
        for (SemanticsNode child : node.getChildren()) {
            collect(child, clickable);
        }
    }

    /**
     * Matches a node only if one of its text entries equals the text exactly, so a part of a
     * longer text does not match. Parents are checked before children, depth first.
     */
    static SemanticsNode node(SemanticsNode node, String text) {
        List<AnnotatedString> texts = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText());
        if (texts != null) {
            for (AnnotatedString t : texts) {
                if (text.equals(t.getText())) {
                    return node;
                }
            }
        }
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = node(child, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

}
