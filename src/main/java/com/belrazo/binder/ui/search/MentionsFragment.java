/*
 * Shows the mention feeds in a list. onViewCreated hides the empty view, attaches a
 * PinFavoriteAdapter in mode 0 and asks a UserFeedsInteractor for the mentions; the reply fills
 * and sorts the adapter. A row tap opens its feed through Navigator, and the right bar button,
 * labelled Close, goes to onClick. The interactor lives from onViewCreated until onDestroy.
 */
package com.belrazo.binder.ui.search;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserFeedsInteractor;
import com.belrazo.binder.model.interactor.UserFeedsInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.List;

/**
 * The messages in the user's binders that @-mention the user, newest first. Tapping one opens it
 * where it was posted.
 */
public class MentionsFragment extends MXListFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, SimpleBarConfigurationFactory {
    private static final String TAG = "MentionsFragment";
    private PinFavoriteAdapter adapter;
    private UserFeedsInteractor interactor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_favorite_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setEmptyView(view.findViewById(R.id.empty));
        // Hidden while loading; the reply shows it only when no feeds came back.
        getListView().getEmptyView().setVisibility(View.GONE);
        // Mode 0 hides the bookmark indicator, and with a null listener a tap on it does nothing.
        // The provider gives each row its binder's display title.
        adapter = new PinFavoriteAdapter(getActivity(), 0, null, new PinFavoriteAdapter.OnPinFavoriteProvider() {
            @Override
            public String getBinderTitle(DecoratedFeed feed) {
                return BinderUtil.getDisplayTitle(feed.getOriginalFeed());
            }
        });
        getListView().setAdapter(adapter);
        getListView().setOnItemClickListener(this);
        interactor = new UserFeedsInteractorImpl();
        showProgress();
        interactor.retrieveMentionFeeds(new Interactor.Callback<List<BinderFeed>>() {
            @Override
            public void onCompleted(List<BinderFeed> feeds) {
                hideProgress();
                // A reply after the fragment is detached only hides progress and leaves the
                // adapter untouched.
                if (!isAdded()) {
                    return;
                }
                // With notifications off, clear and addAll don't redraw the list; sort() orders
                // and notifies once. Example: feeds with timestamps 100, 300 and 200 show as 300,
                // 200, 100.
                adapter.setNotifyOnChange(false);
                adapter.clear();
                adapter.addAll(DecoratedFeed.wrap(feeds));
                adapter.sort();
                getListView().getEmptyView().setVisibility(feeds.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "retrieveMentionFeeds: errorCode={}, message={}", errorCode, message);
                // On failure the list stays empty and the empty view stays hidden.
                hideProgress();
            }
        });
    }

    @Override
    public void onDestroy() {
        // The check covers a fragment destroyed before onViewCreated created the interactor.
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items are DecoratedFeed wrappers, so the BinderFeed is unwrapped for Navigator.
        DecoratedFeed feed = (DecoratedFeed) parent.getAdapter().getItem(position);
        Navigator.navigateToFlow(getActivity(), feed.getOriginalFeed(), true);
    }

    @Override
    public void onClick(View view) {
        // Only the right button, labelled Close by the bar configuration, is handled; it tears
        // down the adaptive UI.
        if (view.getId() == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean push) {
        // The push flag is ignored, so the bar looks the same however the fragment was shown.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView bar) {
                bar.setTitle(R.string.Mentions);
                bar.hideLeftButton();
                bar.showRightButtonAsNormal(R.string.Close);
                bar.setHeaderbarBackgroundColor(ApplicationDelegate.getColor(R.color.search_action_bar_bg));
                bar.setTitleTextColor(Color.WHITE);
                bar.setRightButtonTextColor(Color.WHITE);
            }
        };
    }
}
