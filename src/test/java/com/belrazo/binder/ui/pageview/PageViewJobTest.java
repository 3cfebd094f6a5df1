/*
 * Exercises the page viewer opened from a conversation's timeline. Each test builds a conversation
 * with ChatJobs, opens a file row through open and builds PagerActivity from the intent that tap
 * started. It then waits for the page fragment inside the PageView fragment before acting. Signing
 * tests chain screens by hand: each started intent is read from a shadow, the next activity is
 * built from it, and results go back through receiveResult or callOnActivityResult. Outcomes are
 * checked on screen and in the conversation's MxStore items. shownPage and open are also used by
 * PageAnnotationJobTest.
 */
package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.view.View;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.page.PageFlowDetailsFragment;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.binder.ui.pager.BinderPagerAdapter;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.pageview.sign.SignSendFragment;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.isdk.core.MxStore;
import com.belrazo.sdk.R;
import com.evrizo.mobile.android.AppJobs;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/**
 * Viewing a file of the conversation: tapping a whiteboard in the timeline opens the page viewer
 * (PagerActivity) on its page; from there it is sent for signing, and its signer signs it. An audio
 * page plays on a tap, More makes the page's thread a to-do or deletes the file in view, Comments
 * opens the page's thread, and Record starts a recording.
 */
@RunWith(RobolectricTestRunner.class)
public class PageViewJobTest {

    /**
     * Opens a whiteboard row and checks that the viewer starts, that its pager holds one page, and
     * that the page's fragment gets a container.
     */
    @Test
    public void opensAFileOfTheTimelineInThePageViewer() {
        ChatJobs chat = ChatJobs.openConversation();
        // open returns the intent the timeline tap started, or null if nothing started.
        Intent started = open(chat, chat.addWhiteboard());
        assertNotNull("page viewer started", started);
        assertEquals(PagerActivity.class.getName(), started.getComponent().getClassName());

        PagerActivity viewer = Robolectric.buildActivity(PagerActivity.class, started).setup().get();
        // The pager is the first child of the PageView fragment's root view.
        Fragment pages = viewer.getSupportFragmentManager().findFragmentByTag("PageView");
        assertNotNull("pages shown", pages);
        BinderPager pager = (BinderPager) ((ViewGroup) pages.getView()).getChildAt(0);
        // A failed wait reports the count actually seen instead of a bare assertion.
        if (!ChatJobs.waitFor(() -> pager.getAdapter().getCount() == 1)) {
            throw new AssertionError("pages: " + pager.getAdapter().getCount());
        }
        // Page fragments live in the PageView fragment's child manager, and one counts as shown
        // once its container exists.
        assertTrue("its page shown", ChatJobs.waitFor(() -> {
            for (Fragment f : pages.getChildFragmentManager().getFragments()) {
                if (f instanceof PageFragment && ((PageFragment) f).getPageContainer() != null) {
                    return true;
                }
            }
            return false;
        }));
    }

    /**
     * Sends the page for signing to one picked person. The store must then hold one signature
     * document with one signee, and the conversation must show its pending-documents banner.
     */
    @Test
    public void sendsThePageForSigningToPickedSignersAndThePendingDocumentShows() {
        ChatJobs chat = ChatJobs.openConversation();
        PagerActivity viewer = Robolectric.buildActivity(PagerActivity.class, open(chat, chat.addWhiteboard())).setup().get();
        Fragment pages = viewer.getSupportFragmentManager().findFragmentByTag("PageView");
        assertTrue("its page shown", ChatJobs.waitFor(() -> {
            for (Fragment f : pages.getChildFragmentManager().getFragments()) {
                if (f instanceof PageFragment && ((PageFragment) f).getPageContainer() != null) {
                    return true;
                }
            }
            return false;
        }));

        AppJobs.tap(viewer, R.id.page_sign);
        // The signer picker's intent is read from the viewer's shadow and built as its own
        // activity.
        Intent pick = shadowOf(viewer).getNextStartedActivity();
        Activity signers = Robolectric.buildActivity(MXStackActivity.class, pick).setup().get();
        AppJobs.tap(signers, R.id.select_signer_input);
        RecyclerView people = signers.findViewById(R.id.filter_recyclerview);
        assertTrue("people offered", ChatJobs.waitFor(() -> people.getChildCount() > 0));
        // The first person offered is picked; which one does not matter, only that exactly one
        // signee results.
        AppJobs.tap(people.getChildAt(0));
        AppJobs.tap(signers, R.id.select_signer_continue);
        assertTrue("signers set", ChatJobs.waitFor(signers::isFinishing));
        // Only the picker's result code goes back to the viewer, with no data.
        shadowOf(viewer).receiveResult(pick, shadowOf(signers).getResultCode(), null);

        // Once signers are set, btn_right_text sends, and the screen it starts must host
        // SignSendFragment.
        AppJobs.tap(viewer, R.id.btn_right_text);
        Intent sent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(SignSendFragment.class.getName(), sent.getStringExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS));
        MxStore store = MxStore.getInstance();
        List<String> documents = store.findItems(chat.binderId, "signature_file", "sign_status", 20L);
        // Exactly one signature_file matches sign_status 20 after sending, and exactly one signee
        // sits under it.
        assertEquals(1, documents.size());
        assertEquals(1, store.findItems(chat.binderId, "signee", "parent_id", documents.get(0)).size());
        assertTrue("pending documents shown", ChatJobs.waitFor(() ->
                chat.host.findViewById(R.id.pending_documents_holder).isShown()));
    }

    /**
     * The signed-in user signs first, then a second signer, added by e-mail, submits through a
     * direct request. The completion must appear in exactly one timeline row, and the document's
     * row must read Signed.
     */
    @Test
    public void theSignerDrawsASignatureByTouchAndSignsTheDocumentSentToThem() {
        ChatJobs chat = ChatJobs.openConversation();
        Activity documents = pendingDocuments(chat, "lena.holm@example.com"); // Lena signs after the user
        AppJobs.tap(documents, R.id.btn_sign);
        // Sign starts the initials-and-signature screen, which is built here from its intent.
        Activity initials = Robolectric.buildActivity(MXStackActivity.class, shadowOf(documents).getNextStartedActivity()).setup().get();
        adoptInitialsAndSignature(initials);

        MxStore store = MxStore.getInstance();
        String document = store.findItems(chat.binderId, "signature_file", "sign_status", 20L).get(0);
        // get(0) on each lookup takes the document and the signed-in user's signee entry created
        // by the send above.
        String signee = store.findItems(chat.binderId, "signee", "user_id", SdkFactory.getBinderSdk().getUserId()).get(0);
        assertTrue("signature on the document", ChatJobs.waitFor(() -> store.value(chat.binderId, signee, "signature_path") != null));
        // The drawn signature is saved to a file whose path is stored on the signee, so a
        // zero-length file would mean nothing was written.
        assertTrue(new File((String) store.value(chat.binderId, signee, "signature_path")).length() > 0);
        // initials_text holds the initials typed by adoptInitialsAndSignature.
        assertEquals("AB", store.value(chat.binderId, signee, "initials_text"));
        // After the user accepts, the initials screen opens the viewer so the document can be
        // signed in place.
        Intent signing = shadowOf(initials).getNextStartedActivity();
        assertEquals(PagerActivity.class.getName(), signing.getComponent().getClassName());
        PagerActivity viewer = Robolectric.buildActivity(PagerActivity.class, signing).setup().get();
        AppJobs.tap(viewer, R.id.btn_right_text);
        // Tapping btn_right_text there ends signing and hides the button.
        assertFalse("signing finished", viewer.findViewById(R.id.btn_right_text).isShown());
        // Formatting with an empty argument leaves only the message's fixed wording to search rows
        // for.
        String completed = viewer.getString(R.string.Signing_completed_, "");
        assertTrue("the user signed, Lena's turn", ChatJobs.waitFor(() -> ChatJobs.shows(documents, documents.getString(R.string.SIGNING))));
        // With the second signer still due, the list reads SIGNING and no completion row may exist
        // yet.
        assertNull("no completion while Lena has yet to sign", chat.row(completed));
        // The second signer's submit is sent straight to the server as a request on their signee
        // item.
        ChatJobs.request(chat.binderId, store.findItems(chat.binderId, "signee", "email", "lena.holm@example.com").get(0), "SIGNEE_SUBMIT");
        // The document's sign_status is polled until it reaches 30.
        assertTrue("signed", ChatJobs.waitFor(() -> Long.valueOf(30).equals(store.value(chat.binderId, document, "sign_status"))));
        // The feed returned by lastFeed(1200) must have a row in the timeline before rows are
        // counted.
        assertNotNull("the timeline tells of it", chat.waitForFeedRow(chat.lastFeed(1200)));
        ListView timeline = chat.timeline();
        // Each visible row that holds the completion text adds one, so a count other than 1 means
        // a missing or repeated message, and the failure lists every text.
        int told = 0;
        for (int i = 0; i < timeline.getChildCount(); i++) {
            told += ChatJobs.find(timeline.getChildAt(i), completed) != null ? 1 : 0;
        }
        assertEquals("one row tells of the completion: " + ChatJobs.texts(timeline), 1, told);
        assertTrue("the document's row says so", ChatJobs.waitFor(() -> documents.getString(R.string.Signed).equals(fileStatus(documents))));
    }

    @Test
    public void theSecondPendingDocumentOpensInTheViewerOnItsPage() {
        ChatJobs chat = ChatJobs.openConversation();
        // addWhiteboard and this send, plus the send inside documents, give two documents made
        // from the same whiteboard.
        chat.addWhiteboard();
        sendWhiteboardToMe(chat);
        Activity documents = documents(chat);
        RecyclerView list = AppJobs.find(documents.getWindow().getDecorView(), RecyclerView.class);
        assertTrue("both listed", ChatJobs.waitFor(() -> list.getChildCount() == 3)); // under their header
        // Child 0 is the header, so child 2 is the second document.
        AppJobs.tap(list.getChildAt(2).findViewById(R.id.tv_name));
        Intent started = shadowOf(documents).getNextStartedActivity();
        // The expected page is taken from the started intent's file extra, so the check holds
        // whichever document the list shows second.
        BinderPage page = ((BinderFileVO) Parcels.unwrap(started.getParcelableExtra(PagerActivity.ARG_ENTITY_FILE)))
                .toSignatureFile().getFirstPage();
        PagerActivity viewer = Robolectric.buildActivity(PagerActivity.class, started).setup().get();
        BinderPager pager = (BinderPager) ((ViewGroup) viewer.getSupportFragmentManager().findFragmentByTag("PageView").getView()).getChildAt(0);
        // The pager's current item must be that exact page, not just any page.
        assertTrue("its page in view", ChatJobs.waitFor(() -> page.equals(((BinderPagerAdapter) pager.getAdapter()).getPage(pager.getCurrentItem()))));
    }

    /**
     * Opens a document sent to the signer and checks that its name sits clear of the action bar
     * and is readable. It then signs through the initials screen and finishes.
     */
    @Test
    public void theSignerOpensTheDocumentSentToThemAndSignsItFromTheViewer() {
        PagerActivity viewer = pendingDocumentInViewer();
        TextView name = ChatJobs.find(shownPage(viewer), "contract.pdf");
        assertNotNull("the document's name shown", name);
        Rect at = new Rect();
        Rect bar = new Rect();
        name.getGlobalVisibleRect(at);
        viewer.findViewById(R.id.MX_PageDetail_Primary).getGlobalVisibleRect(bar);
        // The name's visible rect must not overlap the bar's.
        assertFalse("its name " + at + " clear of the action bar " + bar, Rect.intersects(at, bar));
        // The contrast ratio between the text colour and the window background must be at least
        // 4.5. The cast expects the decor background to be a ColorDrawable; any other drawable
        // throws ClassCastException.
        assertTrue("its name readable", ColorUtils.calculateContrast(name.getCurrentTextColor(),
                ((ColorDrawable) viewer.getWindow().getDecorView().getBackground()).getColor()) >= 4.5);
        TextView sign = viewer.findViewById(R.id.btn_right_text);
        assertEquals(viewer.getString(R.string.SIGN), sign.getText().toString());
        AppJobs.tap(sign);
        // Sign starts the initials screen for a result, and its request code is kept so the result
        // can be delivered below.
        ShadowActivity.IntentForResult now = shadowOf(viewer).getNextStartedActivityForResult();
        Activity initials = Robolectric.buildActivity(MXStackActivity.class, now.intent).setup().get();
        adoptInitialsAndSignature(initials);
        assertTrue("back in the viewer", ChatJobs.waitFor(initials::isFinishing));
        // receiveResult finds a request by its intent's filter, which the drawing screen's intent shares: by its code.
        shadowOf(viewer).callOnActivityResult(now.requestCode, shadowOf(initials).getResultCode(), null);
        // Once the result arrives the button reads Finish, and tapping it ends signing and hides
        // it.
        assertEquals(viewer.getString(R.string.Finish), sign.getText().toString());
        AppJobs.tap(sign);
        assertFalse("signing finished", sign.isShown());
    }

    /**
     * The signer closes a document sent to them and chooses to decline. The signee and the
     * document must change status, a decline row must reach the timeline, and the document's row
     * must read VOID.
     */
    @Test
    public void theSignerClosesTheDocumentSentToThemInTheViewerAndDeclinesToSign() {
        ChatJobs chat = ChatJobs.openConversation();
        Activity documents = pendingDocuments(chat);
        AppJobs.tap(documents, R.id.tv_name);
        PagerActivity viewer = Robolectric.buildActivity(PagerActivity.class, shadowOf(documents).getNextStartedActivity()).setup().get();
        TextView close = viewer.findViewById(R.id.btn_left_text);
        assertEquals(viewer.getString(R.string.Close), close.getText().toString());
        AppJobs.tap(close);
        // Close asks through a popup window, read here from the application shadow.
        PopupWindow asked = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppJobs.tap(asked.getContentView().findViewById(R.id.btn_close_and_decline_to_sign));
        assertFalse("the sign panel closed", close.isShown());
        MxStore store = MxStore.getInstance();
        String binderId = viewer.getIntent().getStringExtra("binderId");
        // The decline must show as a signee with status 3 and one signature_file with sign_status
        // 40, both polled while the store updates.
        assertTrue("declined", ChatJobs.waitFor(() -> !store.findItems(binderId, "signee", "status", 3L).isEmpty()
                && store.findItems(binderId, "signature_file", "sign_status", 40L).size() == 1));
        // Declined_to_sign_ is formatted with an empty argument, leaving only its fixed wording to
        // find in the new feed's row.
        assertNotNull("the timeline tells of the decline", ChatJobs.find(chat.waitForFeedRow(chat.lastFeed(1200)),
                viewer.getString(R.string.Declined_to_sign_, "")));
        assertTrue("the document's row says so", ChatJobs.waitFor(() -> documents.getString(R.string.VOID).equals(fileStatus(documents))));
    }

    /** The status the (first) document row of the list shows, or null. */
    private static String fileStatus(Activity documents) {
        ChatJobs.shows(documents, "");
        TextView status = documents.findViewById(R.id.tv_file_status);
        // Only the first tv_file_status found is read, and a hidden or missing one gives null.
        // Callers compare with equals, so null keeps their poll waiting.
        return status != null && status.isShown() ? status.getText().toString() : null;
    }

    @Test
    public void anAudioPageTappedInTheViewerPlaysInTheDevicesPlayer() throws Exception {
        ChatJobs chat = ChatJobs.openConversation();
        // The temp file stays empty, and the request gives the file the name song.mp3.
        File song = File.createTempFile("song", ".mp3");
        ChatJobs.request(chat.binderId, null, "CREATE_FILE", "name", "song.mp3", "path", song.getPath());
        assertTrue("uploaded", ChatJobs.waitFor(() -> chat.lastFeed(200) != null));
        PagerActivity viewer = Robolectric.buildActivity(PagerActivity.class,
                open(chat, chat.waitForFeedRow(chat.lastFeed(200)))).setup().get();
        AppJobs.tap(shownPage(viewer));
        // Advancing the main looper by 400 ms runs the tasks posted within that delay before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent play = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/*", play.getType());
    }

    /**
     * Deleting through More must remove the file from the store and close the viewer.
     */
    @Test
    public void moreDeletesTheFileInViewAndTheViewerCloses() throws Exception {
        ChatJobs chat = ChatJobs.openConversation();
        PagerActivity viewer = Robolectric.buildActivity(PagerActivity.class, open(chat, chat.addWhiteboard())).setup().get();
        // The file id is read from the shown page's entity, so the check targets that exact file.
        String file = ((BinderPage) shownPage(viewer).getTag()).getFile().getId();
        AppJobs.tap(viewer, R.id.page_more);
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The menu has two rows: index 1 deletes here, and index 0 makes a to-do in the next test.
        assertTrue("menu shown", ChatJobs.waitFor(() -> menu.getChildCount() == 2));
        AppJobs.tap(menu.getChildAt(1));
        assertTrue("deleted", AppJobs.waitFor(() -> !MxStore.getInstance().itemIds(chat.binderId, "file").contains(file)));
        assertTrue("viewer closed", ChatJobs.waitFor(viewer::isFinishing));
    }

    /**
     * More's first row must make the page's thread a to-do, and Comments must open
     * PageFlowDetailsFragment on that same flow.
     */
    @Test
    public void moreMakesThePagesThreadATodoAndCommentsOpensIt() {
        ChatJobs chat = ChatJobs.openConversation();
        PagerActivity viewer = Robolectric.buildActivity(PagerActivity.class, open(chat, chat.addWhiteboard())).setup().get();
        String page = ((BinderPage) shownPage(viewer).getTag()).getId();
        AppJobs.tap(viewer, R.id.page_more);
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertTrue("menu shown", ChatJobs.waitFor(() -> menu.getChildCount() == 2));
        AppJobs.tap(menu.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the list takes the tap once its row is no longer pressed
        MxStore store = MxStore.getInstance();
        // The wait passes once any flow based on the page has is_todo set to true.
        assertTrue("the page's thread a to-do", ChatJobs.waitFor(() -> store.findItems(chat.binderId, "flow", "base_object_id", page)
                .stream().anyMatch(flow -> Boolean.TRUE.equals(store.value(chat.binderId, flow, "is_todo")))));

        AppJobs.tap(viewer, R.id.page_comments);
        // The one-element array carries the polled intent out of the lambda.
        Intent[] started = new Intent[1];
        assertTrue("thread started", ChatJobs.waitFor(() -> (started[0] = shadowOf(viewer).getNextStartedActivity()) != null));
        assertEquals(PageFlowDetailsFragment.class.getName(), started[0].getStringExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS));
        // The opened flow must be the first flow the store lists for the page.
        assertEquals(store.findItems(chat.binderId, "flow", "base_object_id", page).get(0),
                ((BinderFlowVO) Parcels.unwrap(started[0].getParcelableExtra("BinderFlowVO"))).toBinderFlow().getId());
    }

    /**
     * A front camera is registered with the camera shadow before the viewer exists, so the record
     * path finds one, and NATIVE graphics let assertDrawnApart compare real pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recordStartsARecordingOfThePage() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        ChatJobs chat = ChatJobs.openConversation();
        PagerActivity viewer = Robolectric.buildActivity(PagerActivity.class, open(chat, chat.addWhiteboard())).setup().get();
        shownPage(viewer);
        // The panel's icons must all look different before recording starts.
        assertDrawnApart(viewer.findViewById(R.id.MX_PageDetail_Primary));
        AppJobs.tap(viewer, R.id.page_record);
        AppJobs.tap(viewer, R.id.clip_toggle);
        assertTrue("recording", ((PagerFragmentImpl) viewer.getSupportFragmentManager().findFragmentByTag("PageView"))
                .isRecordingStarted());
    }

    /** The panel's buttons shown together each draw differently. */
    public static void assertDrawnApart(View panel) {
        List<ImageView> shown = new java.util.ArrayList<>();
        collectShownImages(panel, shown);
        // At least four icons must be shown, so the comparison covers a real panel and not a
        // mostly hidden one.
        assertTrue("buttons shown: " + shown.size(), shown.size() > 3);
        // Each pair is compared once: n icons take n(n-1)/2 checks, which is 10 for five icons.
        for (int i = 0; i < shown.size(); i++) {
            for (int j = i + 1; j < shown.size(); j++) {
                assertFalse(shown.get(i).getContentDescription() + " and " + shown.get(j).getContentDescription() + " drawn alike",
                        AppJobs.drawnAlike(shown.get(i).getDrawable(), shown.get(j).getDrawable()));
            }
        }
    }

    /**
     * Walks the tree depth-first in child order. A shown ImageView with a drawable is collected;
     * any other ImageView is not a ViewGroup, so it is skipped.
     */
    private static void collectShownImages(View view, List<ImageView> shown) {
        if (view instanceof ImageView && view.isShown() && ((ImageView) view).getDrawable() != null) {
            shown.add((ImageView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectShownImages(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }

    /** The page the viewer shows (its current one, the pager resumes it alone), once it is in its window. */
    public static PageContainer shownPage(PagerActivity viewer) {
        Fragment pages = viewer.getSupportFragmentManager().findFragmentByTag("PageView");
        AtomicReference<PageContainer> shown = new AtomicReference<>();
        // Only a resumed fragment whose container is attached to the window counts, so a neighbour
        // page that the pager keeps but does not show is never taken.
        assertTrue("page shown", ChatJobs.waitFor(() -> {
            for (Fragment f : pages.getChildFragmentManager().getFragments()) {
                if (f instanceof PageFragment && f.isResumed() && ((PageFragment) f).getPageContainer() != null
                        && ((PageFragment) f).getPageContainer().isAttachedToWindow()) {
                    shown.set(((PageFragment) f).getPageContainer());
                    return true;
                }
            }
            return false;
        }));
        return shown.get();
    }

    /** A document (contract.pdf) sent to the signer, tapped in their pending list, open in the viewer. */
    private static PagerActivity pendingDocumentInViewer() {
        ChatJobs chat = ChatJobs.openConversation();
        // contract.pdf is created by a request; documents then sends the newest feed's file, this
        // one, to the user for signing.
        ChatJobs.request(chat.binderId, null, "CREATE_FILE", "name", "contract.pdf");
        assertTrue("uploaded", ChatJobs.waitFor(() -> chat.lastFeed(200) != null));
        Activity documents = documents(chat);
        AppJobs.tap(documents, R.id.tv_name);
        return Robolectric.buildActivity(PagerActivity.class, shadowOf(documents).getNextStartedActivity()).setup().get();
    }

    /** The signer's pending documents, from the conversation's banner, once a whiteboard is sent to them. */
    private static Activity pendingDocuments(ChatJobs chat, String... laterSigners) {
        chat.addWhiteboard();
        return documents(chat, laterSigners);
    }

    /** The signer's pending documents, from the conversation's banner, once its whiteboard is sent to them (once more). */
    private static Activity documents(ChatJobs chat, String... laterSigners) {
        // Each call sends the newest feed's file again, which adds one more signature document.
        sendWhiteboardToMe(chat, laterSigners);
        assertTrue("pending documents shown", ChatJobs.waitFor(() ->
                chat.host.findViewById(R.id.pending_documents_holder).isShown()));
        AppJobs.tap(chat.host, R.id.pending_documents_holder);
        // The banner tap starts the documents list, built here as its own activity from the host's
        // started intent.
        Activity documents = Robolectric.buildActivity(MXStackActivity.class, shadowOf(chat.host).getNextStartedActivity()).setup().get();
        assertTrue("its sign button", ChatJobs.waitFor(() -> documents.findViewById(R.id.btn_sign) != null
                && documents.findViewById(R.id.btn_sign).isShown()));
        assertTrue("the signer's turn shown", ChatJobs.shows(documents, documents.getString(R.string.YOUR_TURN)));
        return documents;
    }

    /** The conversation's whiteboard sent to the signed-in user for signing (each time a document of its own), then to the e-mails in turn. */
    public static void sendWhiteboardToMe(ChatJobs chat, String... laterSigners) {
        // The first file id of the newest feed is the one sent; any further ids are ignored.
        Object file = ((List<?>) MxStore.getInstance().value(chat.binderId, chat.lastFeed(200), "file_ids")).get(0);
        ChatJobs.request(chat.binderId, (String) file, "SIGNATURE_FILE_SET_SIGNEES",
                "user_ids", List.of(SdkFactory.getBinderSdk().getUserId()), "emails", List.of(laterSigners));
    }

    /** Types initials, draws a signature by touch and accepts them. */
    public static void adoptInitialsAndSignature(Activity initials) {
        // The typed initials are what the signee's initials_text later holds.
        AppJobs.type(initials, R.id.ab_editText, "AB");
        AppJobs.tap(initials, R.id.signature_layout);
        Intent draw = shadowOf(initials).getNextStartedActivity();
        Activity signature = Robolectric.buildActivity(MXStackActivity.class, draw).setup().get();
        // A drag from (100,100) to (400,160) on the drawing view is the signature.
        PageAnnotationJobTest.drag(signature.findViewById(R.id.mxv_draw), 100, 100, 400, 160);
        AppJobs.tap(signature, R.id.btn_right_text);
        // The drawing screen's result code and data go back to the initials screen before it
        // accepts.
        shadowOf(initials).receiveResult(draw, shadowOf(signature).getResultCode(), shadowOf(signature).getResultIntent());
        AppJobs.tap(initials, R.id.accept_signature);
    }

    /** Taps the file row (its thumbnail when shown); the screen the conversation starts for it. */
    public static Intent open(ChatJobs chat, View row) {
        ListView timeline = chat.timeline();
        // The row passed in is used only to find its feed. After the main looper runs for 100 ms,
        // the row is fetched again by that feed's id, and the tap goes to that row.
        Object feed = timeline.getItemAtPosition(timeline.getPositionForView(row));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        row = chat.waitForFeedRow(((DecoratedFeed) feed).getOriginalFeed().getId());
        View thumbnail = row.findViewById(R.id.iv_pic_src);
        // The thumbnail is tapped when it exists and is shown; otherwise the info container is
        // tapped.
        AppJobs.tap(thumbnail != null && thumbnail.isShown() ? thumbnail : row.findViewById(R.id.layout_info_container));
        // Returns null if the tap started nothing.
        return shadowOf(chat.host).getNextStartedActivity();
    }
}
