/*
 * Lets the user pick a call-in location from LiveMeetManager's list and returns it to
 * DialInFragment. The location and number shown before are read from the fragment arguments and
 * handed to DialInListAdapter so that row is marked. SelectRegionPresenterImpl fills the adapter
 * once the list view exists. Tapping a row closes the screen with RESULT_OK and the pair as extras
 * under DialInFragment's keys; the bar's Cancel button closes it with no result intent.
 */
package com.belrazo.binder.ui.meet.telephony;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.sdk.R;

import java.util.List;

public class SelectRegionFragment extends MXFragment implements SelectRegionView, SimpleBarConfigurationFactory,
        AdapterView.OnItemClickListener, View.OnClickListener {

    private SelectRegionPresenter presenter;
    private DialInListAdapter adapter;

    private ListView regionList;
    /**
     * Pair shown by DialInFragment when this screen opened, used only to mark the matching row.
     */
    private String lastLocation;
    private String lastNumber;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // Arguments come from the bundle DialInFragment builds in onClick; if its location view
        // was null, that bundle is empty and both values are null.
        lastLocation = (String) super.getArguments().get(DialInFragment.EXTRA_KEY_LOCATION);
        lastNumber = (String) super.getArguments().get(DialInFragment.EXTRA_KEY_NUMBER);

        presenter = new SelectRegionPresenterImpl();
        // This presenter takes no initial data, so null is passed for its Void parameter.
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_select_region, container, false);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        regionList = (ListView) mRootView.findViewById(android.R.id.list);
        // The adapter must exist before presenter.onViewCreate below, because setListItems does
        // nothing while it is null.
        adapter = new DialInListAdapter(getActivity(), lastLocation, lastNumber);
        regionList.setAdapter(adapter);
        regionList.setOnItemClickListener(this);

        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    private void onClose() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean fullscreen) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.country_or_region);
                actionBar.hideLeftButton();
                actionBar.showRightButtonAsNormal(R.string.Cancel);
            }
        };
    }

    @Override
    public void setListItems(List<MxSession.PhoneNumberInfo> items) {
        if (adapter != null) {
            adapter.addAll(items);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Cancel closes through destroyAdaptiveUI without passing a result intent, so
        // DialInFragment keeps its current pair.
        if (i == R.id.btn_right_text) {
            onClose();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's items in the order setListItems added them.
        MxSession.PhoneNumberInfo info = adapter.getItem(position);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString(DialInFragment.EXTRA_KEY_LOCATION, info.location);
        bundle.putString(DialInFragment.EXTRA_KEY_NUMBER, info.number);
        intent.putExtras(bundle);
        // Returns RESULT_OK with the chosen pair; DialInFragment reads these extras with the same
        // keys in onActivityResult.
        UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_OK, intent);
    }
}
