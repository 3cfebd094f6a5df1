/*
 * Drives the conversation's transaction list through its screens, using transactions made through
 * ChatJobs requests for the signed-in user. Robolectric only records the intent each tap starts,
 * so every next screen is built by hand from that intent. The first test sets everything up before
 * the list opens. The second makes transactions while the list is already shown.
 */
package com.belrazo.binder.ui.transactionlist;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flow.HalfFlowDetailActivity;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.sdk.R;
import com.evrizo.mobile.android.AppJobs;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The conversation's transaction list, opened from its banner of open transactions: those waiting on
 * the user are listed, finished ones are not; a tap opens the transaction's thread with its steps,
 * whose attachments open in the page viewer at the attached file.
 */
@RunWith(RobolectricTestRunner.class)
public class TransListJobsTest {

    @Test
    public void listsOpenTransactionsOfTheUserAndOpensOne() throws InterruptedException {
        // Each test opens its own conversation, and its binderId is the target of every request
        // below.
        ChatJobs chat = ChatJobs.openConversation();
        // The signed-in user's id is set as assignee, so these transactions wait on this user.
        String me = SdkFactory.getBinderSdk().getUserId();
        // The response's item_id is kept, because the reference request below is made on this
        // transaction.
        String open = ChatJobs.request(chat.binderId, null, "CREATE_TRANSACTION", "title", "Approve budget", "assignee_id", me)
                .getDatas().stringValueWithKey("item_id");
        String file = ChatJobs.request(chat.binderId, null, "CREATE_FILE", "name", "budget.pdf")
                .getDatas().stringValueWithKey("file_id");
        // The transaction id goes in the second argument, where the other requests pass null, so
        // the file is referenced from this transaction; the attachment tapped at the end opens it.
        ChatJobs.request(chat.binderId, open, "FLOW_CREATE_REFERENCE", "files", Collections.singletonList(file));
        // It has the same assignee but is made with status 50; this is the transaction the list is
        // expected to leave out when it first loads.
        ChatJobs.request(chat.binderId, null, "CREATE_TRANSACTION", "title", "Old request", "assignee_id", me, "status", 50L);

        // The conversation's banner of open transactions waiting on me opens the list.
        assertTrue("banner shown", ChatJobs.waitFor(() -> chat.host.findViewById(R.id.transaction_holder).isShown()));
        // The wait above is needed first: tap asserts that the view is shown and has a size, and
        // fails otherwise.
        AppJobs.tap(chat.host, R.id.transaction_holder);
        // The shadow hands out each started intent once, so reading it here uses it up.
        Intent intent = shadowOf(chat.host).getNextStartedActivity();
        // The list activity class comes from Navigator.getActivity(8), and the intent the banner
        // started carries what the list loads.
        Activity list = Robolectric.buildActivity(Navigator.getActivity(8), intent).setup().visible().get();

        assertTrue("open transaction listed", ChatJobs.waitFor(() -> ChatJobs.shows(list, "Approve budget")));
        // This is checked only after the wait above has seen the list loaded, so an empty list
        // cannot pass it.
        assertFalse(ChatJobs.shows(list, "Old request"));
        ListView rows = list.findViewById(android.R.id.list);
        // Only one transaction is expected in the list, so the first row view is the one for
        // "Approve budget".
        AppJobs.tap(rows.getChildAt(0));
        // This array gives the lambda a place to store the intent it reads, since a captured local
        // must be effectively final.
        Intent[] next = new Intent[1];
        // Each intent polled is used up, so intents without the fragment extra are dropped until
        // the thread's intent arrives, for up to ten seconds.
        assertTrue("its thread opened", AppJobs.waitFor(() -> (next[0] = shadowOf(list).getNextStartedActivity()) != null
                && next[0].hasExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS)));
        Activity thread = Robolectric.buildActivity(HalfFlowDetailActivity.class, next[0]).setup().visible().get();
        assertTrue("the transaction on top", AppJobs.waitFor(() -> ChatJobs.shows(thread, "Approve budget")));

        AppJobs.tap(thread, R.id.layout_transaction_attachment);
        assertTrue("its file opened", AppJobs.waitFor(() -> {
            // Intents without a component, or for another activity, are skipped on later polls
            // until one targets PagerActivity.
            Intent viewer = shadowOf(thread).getNextStartedActivity();
            return viewer != null && viewer.getComponent() != null
                    && PagerActivity.class.getName().equals(viewer.getComponent().getClassName());
        }));
    }

    /** Transactions made while the list is open: the one waiting on the user joins it, a finished one does not. */
    @Test
    public void addsOnlyOpenTransactionsMadeWhileShown() throws InterruptedException {
        // This test needs no transaction made in advance except one open transaction, so that the
        // banner shows.
        ChatJobs chat = ChatJobs.openConversation();
        String me = SdkFactory.getBinderSdk().getUserId();
        ChatJobs.request(chat.binderId, null, "CREATE_TRANSACTION", "title", "Approve budget", "assignee_id", me);
        assertTrue("banner shown", ChatJobs.waitFor(() -> chat.host.findViewById(R.id.transaction_holder).isShown()));
        AppJobs.tap(chat.host, R.id.transaction_holder);
        Intent intent = shadowOf(chat.host).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(Navigator.getActivity(8), intent).setup().visible().get();
        assertTrue("open transaction listed", ChatJobs.waitFor(() -> ChatJobs.shows(list, "Approve budget")));

        // It is made before "Sign contract", so once that one shows, the check below follows both
        // requests.
        ChatJobs.request(chat.binderId, null, "CREATE_TRANSACTION", "title", "Old request", "assignee_id", me, "status", 50L);
        ChatJobs.request(chat.binderId, null, "CREATE_TRANSACTION", "title", "Sign contract", "assignee_id", me);
        assertTrue("new open transaction listed", ChatJobs.waitFor(() -> ChatJobs.shows(list, "Sign contract")));
        assertFalse(ChatJobs.shows(list, "Old request"));
    }
}
