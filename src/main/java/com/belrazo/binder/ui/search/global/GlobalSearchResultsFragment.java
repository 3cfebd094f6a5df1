/*
 * Runs a search over two sources, the contacts subscription and the user's binders, and fills each
 * source's section of a SearchResultsAdapter as its reply arrives. The latest query sits in a
 * field; each callback compares its own query with it and drops stale replies. A query that
 * arrives before onViewCreated waits in that field and runs once the adapter exists. Tapping a
 * binder row hands that binder to the host through the global search controller; other rows do
 * nothing.
 */
package com.belrazo.binder.ui.search.global;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.binder.model.interactor.UserContactsInteractorImpl;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.search.AbsSearchResultsFragment;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.vo.SearchResult;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.List;

/**
 * The results of a global search: the contacts and then the binders whose name contains the
 * query, each under its section row.
 */
public class GlobalSearchResultsFragment extends AbsSearchResultsFragment {
    private static final String TAG = "GlobalSearchResultsFragment";
    /**
     * Null until onViewCreated; search checks it to decide whether to run now or wait.
     */
    private SearchResultsAdapter adapter;
    private UserContactsInteractor contactsInteractor;
    private UserBindersInteractor bindersInteractor;
    /**
     * The latest query. A callback from an earlier search sees a different value and adds nothing.
     */
    private String query;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new SearchResultsAdapter(getActivity());
        setListAdapter(adapter);
        if (query != null) {
            search(query);
        }
    }

    @Override
    public void onDestroy() {
        // Both stay null if search never ran past the adapter check.
        if (contactsInteractor != null) {
            contactsInteractor.cleanup();
        }
        if (bindersInteractor != null) {
            bindersInteractor.cleanup();
        }
        super.onDestroy();
    }

    /** Searches for the query; before the list exists, the search waits for it. */
    public void search(final String q) {
        query = q;
        if (adapter == null) {
            return;
        }
        // Both sections are emptied first, so rows from the last query are not shown with the new
        // ones.
        adapter.clearAll();
        mPbLoading.setVisibility(View.VISIBLE);
        // Made on the first search and reused afterwards. The binders interactor is created in the
        // same branch, so it is set whenever the contacts interactor is.
        if (contactsInteractor == null) {
            contactsInteractor = new UserContactsInteractorImpl();
            contactsInteractor.init(SdkFactory.getBinderSdk(), null);
            bindersInteractor = new UserBindersInteractorImpl();
        }
        // Both sources are asked at once and each fills its own section whenever it answers. Only
        // the binders reply hides the loading bar.
        contactsInteractor.subscribe(new Interactor.Callback<Collection<UserContact>>() {
            @Override
            public void onCompleted(Collection<UserContact> contacts) {
                // Example: after "an" and then "ann", a late reply for "an" finds query equal to
                // "ann" and returns without adding rows.
                if (adapter == null || !q.equals(query)) {
                    return;
                }
                for (UserContact contact : contacts) {
                    if (isMatched(contact.getName(), q)) {
                        // Each new row gets the adapter's next id and is placed under the contact
                        // section's root id.
                        SearchResult item = new SearchResult(adapter.getNextId(), contact.getName(), false, false,
                                adapter.getContactRootId(), 1, false);
                        item.itemType = SearchResult.E_SearchItemType.ItemContact;
                        item.sectionType = SearchResult.E_SearchSectionType.SectionContact;
                        item.itemObject = contact;
                        item.searchString = q;
                        adapter.getContactsSection().add(item);
                    }
                }
                // Rebuilt after the section changes so the added rows reach the list.
                adapter.resetRootItems();
            }

            @Override
            public void onError(int errorCode, String message) {
                // The contacts section stays empty; the loading bar is left to the binders reply.
                Log.e(TAG, "contacts: errorCode={}, message={}", errorCode, message);
            }
        });
        bindersInteractor.retrieveBinders(new Interactor.Callback<List<UserBinder>>() {
            @Override
            public void onCompleted(List<UserBinder> binders) {
                if (adapter == null || !q.equals(query)) {
                    return;
                }
                for (UserBinder binder : binders) {
                    // Binders are matched by their display title, which is also the row's text.
                    String title = BinderUtil.getDisplayTitle(binder);
                    if (isMatched(title, q)) {
                        SearchResult item = new SearchResult(adapter.getNextId(), title, false, false,
                                adapter.getBinderRootId(), 1, false);
                        item.itemType = SearchResult.E_SearchItemType.ItemBinder;
                        item.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
                        item.itemObject = binder;
                        item.searchString = q;
                        adapter.getBindersSection().add(item);
                    }
                }
                adapter.resetRootItems();
                mPbLoading.setVisibility(View.GONE);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "binders: errorCode={}, message={}", errorCode, message);
                mPbLoading.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Rows whose object is not a UserBinder, such as contacts, are ignored.
        SearchResult item = (SearchResult) l.getItemAtPosition(position);
        if (item == null || !(item.itemObject instanceof UserBinder)) {
            return;
        }
        // The host opens conversations: through the global search controller's open-feed
        // listener, with the binder's chat and no feed.
        GlobalSearchControllerImpl controller = (GlobalSearchControllerImpl) ActionListenerManager.getInstance()
                .getObject(null, GlobalSearchControllerImpl.KIND);
        // If no controller is registered under its kind, or it has no open-feed listener, the tap
        // does nothing.
        if (controller != null && controller.getOpenFeedActionListener() != null) {
            controller.getOpenFeedActionListener().onAction(v,
                    new FeedData(new ChatImpl((UserBinder) item.itemObject), null));
        }
    }
}
