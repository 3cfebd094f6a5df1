package com.belrazo.binder.ui.transactionlist;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.util.UIDevice;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The conversation's transaction list (as ChatFragment opens it): the open transactions waiting on
 * the user are listed, finished ones are not, and a tap opens the transaction in the page viewer at
 * its attached file.
 */
@RunWith(RobolectricTestRunner.class)
public class TransListJobsTest {

    @Test
    public void listsOpenTransactionsOfTheUserAndOpensOne() {
        ChatJobs chat = ChatJobs.openConversation();
        String me = SdkFactory.getBinderSdk().getUserId();
        String open = ChatJobs.request(chat.binderId, null, "CREATE_TRANSACTION", "title", "Approve budget", "assignee_id", me)
                .getDatas().stringValueWithKey("item_id");
        String file = ChatJobs.request(chat.binderId, null, "CREATE_FILE", "name", "budget.pdf")
                .getDatas().stringValueWithKey("file_id");
        ChatJobs.request(chat.binderId, open, "FLOW_CREATE_REFERENCE", "files", Collections.singletonList(file));
        ChatJobs.request(chat.binderId, null, "CREATE_TRANSACTION", "title", "Old request", "assignee_id", me, "status", 50L);

        Bundle args = new Bundle();
        args.putString("binderId", chat.binderId);
        UIDevice.showAdaptiveUI(chat.host, Navigator.getActivity(8), TransListFragment.class, args);
        Intent intent = shadowOf(chat.host).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(Navigator.getActivity(8), intent).setup().get();

        assertTrue("open transaction listed", ChatJobs.waitFor(() -> ChatJobs.shows(list, "Approve budget")));
        assertFalse(ChatJobs.shows(list, "Old request"));
        ListView rows = list.findViewById(android.R.id.list);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertTrue("steps opened", ChatJobs.waitFor(() -> {
            Intent next = shadowOf(list).getNextStartedActivity();
            return next != null && next.getComponent() != null
                    && PagerActivity.class.getName().equals(next.getComponent().getClassName());
        }));
    }
}
