/*
 * Sets up the global search with the signed-in user as its entity, a list of three shortcuts, and
 * a single "All" page held by one results fragment. A submitted query is forwarded to that page.
 * The order of the shortcuts array decides which handler a tapped row runs.
 */
package com.belrazo.binder.ui.search.global;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.search.AbsSearchFragment;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The search over everything of the signed-in user: before a query, shortcuts to the mentions,
 * my to-dos and the bookmarks; then the contacts and binders found.
 */
public class GlobalSearchFragment extends AbsSearchFragment<UserObject> {
    /**
     * One instance for the fragment's life, so getFragments and onActionSearch reach the same
     * page.
     */
    private final GlobalSearchResultsFragment resultsFragment = new GlobalSearchResultsFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEntity(MyProfileInteractorImpl.getInstance().getCurrentUser());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final String[] shortcuts = {getString(R.string.Mentions), getString(R.string.My_To_Dos),
                getString(R.string.Bookmarks)};
        mLvTags.setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, shortcuts));
        mLvTags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Positions follow the shortcuts array: 0 is Mentions, 1 is My To-Dos, and any
                // other position (only 2 exists) is Bookmarks.
                if (position == 0) {
                    clickOnMentions();
                } else if (position == 1) {
                    clickOnMyTodos();
                } else {
                    clickOnStarredItems();
                }
            }
        });
    }

    @Override
    protected List<Fragment> getFragments() {
        List<Fragment> pages = new ArrayList<>();
        pages.add(resultsFragment);
        return pages;
    }

    @Override
    protected int[] getPageTitles() {
        // One title per page of getFragments, so a single entry for the single page.
        return new int[]{R.string.All};
    }

    @Override
    protected void onActionSearch(String query) {
        // If its list isn't built yet, the results fragment keeps the query until it is.
        resultsFragment.search(query);
    }
}
