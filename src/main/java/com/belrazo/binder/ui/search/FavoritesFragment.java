/*
 * Lists the bookmarked feeds of one user or binder and lets the user open or remove them. onCreate
 * builds a FavoritesPresenterImpl, scopes it with the entity unwrapped from the "entity" argument,
 * and looks up the favorites and global search controllers. onViewCreated attaches a
 * PinFavoriteAdapter and hands this view to the presenter, which fills it through setListItems.
 * Removal, from the context menu or the row indicator, updates the adapter at once and asks the
 * presenter to unfavorite. A tap goes to a controller's open-feed listener when one exists,
 * otherwise to the presenter's jumpToFeed.
 */
package com.belrazo.binder.ui.search;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.search.global.GlobalSearchFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.impl.MyFavoritesControllerImpl;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserBinderUtils;

import java.util.List;

import org.parceler.Parcels;

public class FavoritesFragment extends MXListFragment implements FavoritesView,
        View.OnClickListener, AdapterView.OnItemClickListener,
        PinFavoriteAdapter.OnPinFavoriteListener, SimpleBarConfigurationFactory {

    /**
     * Created in onCreate and released in onDestroy. It is also cast to
     * PinFavoriteAdapter.OnPinFavoriteProvider for the adapter, so the implementation must provide
     * both interfaces.
     */
    protected FavoritesPresenter mPresenter;

    protected PinFavoriteAdapter mAdapter;
    /**
     * Fetched by name only when arguments are present. Otherwise they stay null, and onItemClick
     * falls back to the presenter.
     */
    protected MyFavoritesControllerImpl mMyFavoritesController;
    protected GlobalSearchControllerImpl mGlobalSearchController;

    // Context menu group 10, item 100: remove the bookmark
    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,
                                        ContextMenu.ContextMenuInfo menuInfo) {
            // The ids must match the checks in onContextItemSelected. The title is resolved each
            // time the menu opens.
            menu.add(10, 100, 0, getString(R.string.Remove));
        }
    };

    /**
     * Removes the row locally first, so the list updates without waiting for the presenter, then
     * unfavorites the underlying BinderFeed. Each step is skipped when its object is null, for
     * example after onDestroy.
     */
    private void removeFavorite(DecoratedFeed feed) {
        if (mAdapter != null) {
            mAdapter.remove(feed);
            mAdapter.notifyDataSetChanged();
        }
        if (mPresenter != null) {
            mPresenter.unfavoriteFeed(feed.getOriginalFeed());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new FavoritesPresenterImpl();

        // Without arguments the presenter is never initialized and both controllers stay null.
        Bundle bundle = super.getArguments();
        if (bundle != null) {
            Parcelable parcelable = bundle.getParcelable("entity");
            // Matches the wrap in AbsSearchFragment.createBundleWithEntity; only the two VO types
            // are recognized.
            Object entityObject = Parcels.unwrap(parcelable);
            if (entityObject instanceof UserObjectVO) {
                mPresenter.initialize(((UserObjectVO) entityObject).toUserObject());
            } else if (entityObject instanceof BinderObjectVO) {
                BinderObject binderObject = ((BinderObjectVO) entityObject).toBinderObject();
                mPresenter.initialize(binderObject);
            }
            // The casts throw ClassCastException if a different type is registered under either
            // name.
            mMyFavoritesController = (MyFavoritesControllerImpl) ActionListenerManager.getInstance().
                    getObject(null, "MyFavoritesController");
            mGlobalSearchController = (GlobalSearchControllerImpl) ActionListenerManager.getInstance().
                    getObject(null, "GlobalSearchController");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_favorite_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setEmptyView(view.findViewById(R.id.empty));
        mAdapter = new PinFavoriteAdapter(getActivity(),
                1, this, (PinFavoriteAdapter.OnPinFavoriteProvider) mPresenter);
        getListView().setAdapter(mAdapter);
        getListView().setOnCreateContextMenuListener(contextMenuListener);
        getListView().setOnItemClickListener(this);
        // The empty view stays hidden until setListItems decides whether the list is really empty,
        // so no empty message shows while loading.
        getListView().getEmptyView().setVisibility(View.GONE);
        // Called last so the adapter exists before the presenter can call setListItems.
        mPresenter.onViewCreate(this);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only item 100 of group 10 is handled. Even then, the superclass result is returned.
        if (item.getGroupId() == 10) {
            switch (item.getItemId()) {
                case 100: {
                    // position is the long-pressed row's index in the list view, used to look up
                    // its DecoratedFeed.
                    AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                    DecoratedFeed feed = (DecoratedFeed) getListView().getItemAtPosition(menuInfo.position);
                    removeFavorite(feed);
                    break;
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the right bar button acts, tearing down the adaptive UI through UIDevice.
        if (id == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void onIndicatorClick(DecoratedFeed feed) {
        removeFavorite(feed);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DecoratedFeed decoratedFeed = (DecoratedFeed) parent.getAdapter().getItem(position);
        BinderFeed feed = decoratedFeed.getOriginalFeed();
        ActionListener<FeedData> openFeedActionListener = null;
        EventListener<Long> messageHistoryBeyondPermissionEventListener = null;
        // Listeners come from the global search controller when this list is nested in a
        // GlobalSearchFragment, otherwise from the favorites controller; either may leave them
        // null.
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof GlobalSearchFragment) {
            if (mGlobalSearchController != null) {
                messageHistoryBeyondPermissionEventListener = mGlobalSearchController.getMessageHistoryBeyondPermissionEventListener();
                openFeedActionListener = mGlobalSearchController.getOpenFeedActionListener();
            }
        } else {
            if (mMyFavoritesController != null) {
                messageHistoryBeyondPermissionEventListener = mMyFavoritesController.getMessageHistoryBeyondPermissionEventListener();
                openFeedActionListener = mMyFavoritesController.getOpenFeedActionListener();
            }
        }

        // A true result ends the click without opening anything. The listener picked above,
        // possibly null, is passed along.
        if (UserCapUtil.checkCObjectFeedLimitation(feed, messageHistoryBeyondPermissionEventListener)) {
            return;
        }

        if (openFeedActionListener != null) {
            // chat stays null when no local UserBinder is found, and FeedData is still sent with
            // the feed id.
            UserBinder userBinder = UserBinderUtils.getUserBinder(feed.getBinderId());
            ChatImpl chat = null;
            if (userBinder != null) {
                chat = new ChatImpl(userBinder);
            }
            FeedData data = new FeedData(chat, feed.getId());
            openFeedActionListener.onAction(view, data);
        } else {
            // Without a listener, the tap navigates only when the host is an MXActivity and the
            // presenter is still alive.
            if (getActivity() instanceof MXActivity) {
                if (mPresenter != null) {
                    mPresenter.jumpToFeed(feed);
                }
            }
        }
    }

    @Override
    public void setListItems(List<BinderFeed> feeds) {
        // Ignores results that arrive while the fragment is not added.
        if (!isAdded()) {
            return;
        }
        // Change notifications are switched off for the batch add. The items are appended to any
        // already in the adapter.
        mAdapter.setNotifyOnChange(false);
        mAdapter.addAll(DecoratedFeed.wrap(feeds));
        mAdapter.sort();
        // The empty view shows for null or empty input: an empty list shows it, three feeds hide
        // it.
        getListView().getEmptyView().setVisibility(feeds == null || feeds.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void openBinder(BinderFeed feed) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            // The presenter is nulled after cleanup so later removeFavorite and onItemClick calls
            // skip it.
            mPresenter.cleanup();
            mPresenter = null;
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean push) {
        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView bar) {
                bar.setTitle(R.string.Bookmarks);
                bar.hideLeftButton();
                bar.showRightButtonAsNormal(R.string.Close);
                bar.setHeaderbarBackgroundColor(ApplicationDelegate.getColor(R.color.search_action_bar_bg));
                bar.setTitleTextColor(Color.WHITE);
                bar.setRightButtonTextColor(Color.WHITE);
            }
        };
    }

    @Override
    public void close() {
        Activity activity = getActivity();
        UIDevice.hideSoftKeyboard(activity);
        activity.finish();
    }
}
