/*
 * Base screen for searching within one user or binder entity: it inflates a search box, a
 * ViewSwitcher and a tabbed ViewPager whose pages and tab titles come from the subclass. Pressing
 * the keyboard's search action runs the search. So does a delayed HANDLE_MSG_SEARCH message posted
 * after state restore. Either way the results container switches to its second child and the
 * non-empty query goes to onActionSearch. Emptying the box switches back to the first child, and
 * any text change cancels the pending message. The clickOn* helpers stack the mention, to-do and
 * bookmark lists in stack_container on the child back stack, and each gets the entity from
 * setEntity through createBundleWithEntity.
 */
package com.belrazo.binder.ui.search;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.search.global.EmbedMyTodoFragment;
import com.belrazo.binder.ui.todo.MyTodoFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public abstract class AbsSearchFragment<T extends EntityBase> extends MXFragment
        implements ClearableEditText.OnEventListener {

    /**
     * This message code triggers a search of the current box text. It is removed on every text
     * change and after a keyboard search, so an edit or an explicit search cancels the delayed
     * re-run queued in onViewStateRestored.
     */
    public static final int HANDLE_MSG_SEARCH = 200;

    protected ClearableEditText mSearchBox;
    protected ListView mLvTags;
    protected ViewPager mPager;
    protected TabLayout mTabs;
    private Button cancelButton;

    private SearchPagerAdapter pagerAdapter;
    private ViewSwitcher resultSwitcher;
    /**
     * The scope of the search, set through setEntity. Only UserObject and BinderObject values are
     * passed on to the embedded lists; any other type, or null, gives them null arguments.
     */
    private T entity;

    /**
     * Reads the box text when the message arrives, not when it was sent. An empty box does nothing
     * and leaves the switcher as it is.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDLE_MSG_SEARCH) {
                String query = mSearchBox.getText().toString();
                if (!TextUtils.isEmpty(query)) {
                    resultSwitcher.setDisplayedChild(1);
                    onActionSearch(query);
                }
            }
        }
    };

    /**
     * Hides the keyboard, then adds an EmbedMentionsFragment over the search UI rather than
     * replacing it. It goes on the back stack, so its back button (popBackStack) returns to the
     * search with its state intact. commitAllowingStateLoss lets the tap commit even after state
     * has been saved, but the transaction is then missing from that saved state.
     */
    protected void clickOnMentions() {
        AndroidUtils.hideSoftKeyboard(getContext(), mSearchBox);
        Bundle args = createBundleWithEntity();
        MentionsFragment fragment = (MentionsFragment) Fragment.instantiate(
                getContext(), EmbedMentionsFragment.class.getName(), args);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.stack_container, fragment, null);
        transaction.setTransition(0);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Follows the same stacking pattern as clickOnMentions, for the embedded to-do list.
     */
    protected void clickOnMyTodos() {
        AndroidUtils.hideSoftKeyboard(getContext(), mSearchBox);
        Bundle args = createBundleWithEntity();
        MyTodoFragment fragment = (MyTodoFragment) Fragment.instantiate(
                getContext(), EmbedMyTodoFragment.class.getName(), args);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.stack_container, fragment, null);
        transaction.setTransition(0);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Follows the same stacking pattern for bookmarks; FavoritesFragment.onCreate reads the entity
     * argument built here.
     */
    protected void clickOnStarredItems() {
        AndroidUtils.hideSoftKeyboard(getContext(), mSearchBox);
        Bundle args = createBundleWithEntity();
        FavoritesFragment fragment = (FavoritesFragment) Fragment.instantiate(
                getContext(), EmbedFavoritesFragment.class.getName(), args);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.stack_container, fragment, null);
        transaction.setTransition(0);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Only the id and object id are copied into a UserObjectVO or BinderObjectVO, which Parceler
     * wraps under the key "entity". The result is null when no entity is set or the entity has
     * another type; FavoritesFragment then leaves its presenter uninitialized and its controllers
     * null.
     */
    protected Bundle createBundleWithEntity() {
        Bundle args = null;
        if (entity instanceof UserObject) {
            args = new Bundle();
            EntityVO userObjectVO = new UserObjectVO();
            userObjectVO.setItemId(entity.getId());
            userObjectVO.setObjectId(entity.getObjectId());
            args.putParcelable("entity", Parcels.wrap(userObjectVO));
        } else if (entity instanceof BinderObject) {
            args = new Bundle();
            EntityVO binderObjectVO = new BinderObjectVO();
            binderObjectVO.setItemId(entity.getId());
            binderObjectVO.setObjectId(entity.getObjectId());
            args.putParcelable("entity", Parcels.wrap(binderObjectVO));
        }
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns the pages for the result ViewPager in tab order; null gives an empty pager.
     */
    protected abstract List<Fragment> getFragments();

    /**
     * Returns string resource ids for the tabs, indexed like getFragments, so the array must be at
     * least as long as the page list. Null falls back to the adapter's default title.
     */
    protected abstract int[] getPageTitles();

    /**
     * Receives a non-empty query, called after the results child is shown, from either the
     * keyboard search action or the delayed handler message.
     */
    protected abstract void onActionSearch(String query);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view.findViewById(R.id.MX_RootView);
        // The dark background is applied only on API 29 and above when AndroidUtils reports dark
        // mode; otherwise the layout's own background stays.
        if (getContext() != null && Build.VERSION.SDK_INT >= 29 && AndroidUtils.isDarkMode(getContext())) {
            mRootView.setBackgroundColor(getResources().getColor(R.color.gray_dark));
        }
        mLvTags = view.findViewById(R.id.main_search_result_listview);
        mTabs = view.findViewById(R.id.main_search_result_tabs);
        cancelButton = view.findViewById(R.id.btn_cancel);
        // Cancel finishes the whole host activity, not just this fragment, after hiding the
        // keyboard.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIDevice.hideSoftKeyboard(getActivity());
                getActivity().finish();
            }
        });
        mSearchBox = view.findViewById(R.id.msb_keyword);
        // Text change and clear events from the box reach this fragment through this listener.
        mSearchBox.setOnEventListener(this);
        mSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search IME action is handled. Returning false for an empty query or any
                // other action lets the editor apply its default behavior.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String query = mSearchBox.getText().toString();
                    if (TextUtils.isEmpty(query)) {
                        return false;
                    }
                    resultSwitcher.setDisplayedChild(1);
                    UIDevice.hideSoftKeyboard(getContext(), mSearchBox);
                    onActionSearch(query);
                    // Drops any pending delayed search so the same query does not run a second
                    // time.
                    handler.removeMessages(HANDLE_MSG_SEARCH);
                    return true;
                }
                return false;
            }
        });
        mPager = view.findViewById(R.id.vp_pager);
        // Keeps two pages on each side alive, so with three tabs every result page stays created
        // from any tab.
        mPager.setOffscreenPageLimit(2);
        // The child fragment manager makes the page fragments belong to this fragment.
        // getFragments and getPageTitles are called once each time the view is created.
        pagerAdapter = new SearchPagerAdapter(getChildFragmentManager(), getFragments(), getPageTitles());
        mPager.setAdapter(pagerAdapter);
        // The tabs take their labels from the adapter's getPageTitle.
        mTabs.setupWithViewPager(mPager);
        // Looked up last, which works because the listeners above read resultSwitcher only when an
        // event arrives, after this method has returned.
        resultSwitcher = (ViewSwitcher) view.findViewById(R.id.search_result_container);
    }

    @Override
    public void onTextChanged(String s) {
        // Empty text shows the first child again. Any change, empty or not, cancels the delayed
        // restore search, so the user's typing wins.
        if (TextUtils.isEmpty(s)) {
            resultSwitcher.setDisplayedChild(0);
        }
        handler.removeMessages(HANDLE_MSG_SEARCH);
    }

    @Override
    public void onTextCleared() {

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The queued message goes through the handler above, which searches only if the restored
        // box is non-empty.
        if (null != savedInstanceState) {
            // Repeat the search for the restored query once the view has settled
            handler.sendEmptyMessageDelayed(HANDLE_MSG_SEARCH, 800);
        }
    }

    /**
     * Serves a fixed list of page fragments. FragmentPagerAdapter keeps created pages in the
     * fragment manager and calls getItem only when a page is first needed.
     */
    private class SearchPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;
        private int[] pageTitleResIds;

        public SearchPagerAdapter(FragmentManager fm,
                                  List<Fragment> fragments,
                                  int[] pageTitleResIds) {
            super(fm);
            this.fragments = fragments;
            // A null list becomes empty so getCount returns 0.
            if (null == fragments) {
                this.fragments = new ArrayList<Fragment>();
            }
            this.pageTitleResIds = pageTitleResIds;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (null == pageTitleResIds) {
                return super.getPageTitle(position);
            } else {
                // Resolves the title from its resource id on every call.
                return ApplicationDelegate.getString(pageTitleResIds[position]);
            }
        }
    }

    /**
     * Must be called before a clickOn* method for the embedded list to be scoped; the value is
     * read only when the bundle is built.
     */
    protected void setEntity(T entity) {
        this.entity = entity;
    }
}
