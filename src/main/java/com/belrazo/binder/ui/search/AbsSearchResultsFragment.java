/*
 * Base for search result lists: onCreateView inflates the shared result layout, darkens its
 * background on API 29+ in dark mode, and keeps the loading ProgressBar for subclasses. isMatched
 * is a case-insensitive substring test using the default locale. For example, name "Project Plan"
 * matches query "plan", while an empty or null name or query never matches.
 */
package com.belrazo.binder.ui.search;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.sdk.R;

public abstract class AbsSearchResultsFragment extends MXListFragment {

    protected ProgressBar mPbLoading;

    protected boolean isMatched(String name, String query) {
        return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(query)
                && name.toLowerCase().indexOf(query.toLowerCase()) != -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_searchresult_list, container, false);
        if (getContext() != null && Build.VERSION.SDK_INT >= 29 && AndroidUtils.isDarkMode(getContext())) {
            mRootView.setBackgroundColor(getContext().getResources().getColor(R.color.gray_dark));
        }
        mPbLoading = (ProgressBar) mRootView.findViewById(R.id.pb_loading);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
