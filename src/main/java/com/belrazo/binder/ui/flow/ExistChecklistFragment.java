/*
 * Screen that lists the existing checklist templates of a flow, with a search box that filters
 * them by name prefix. `onCreate` reads the flow from the `BinderFlowVO` argument and sets up the
 * adapter and presenter before any view exists. `onViewCreated` attaches the adapter and then lets
 * the presenter push data through `setListData`. Picking a template hands it to the presenter and
 * pops this fragment.
 */
package com.belrazo.binder.ui.flow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.sdk.R;

import java.util.List;

import org.parceler.Parcels;

public class ExistChecklistFragment extends MvpFragment<ExistChecklistPresenter> implements ExistChecklistView, SimpleBarConfigurationFactory, ExistChecklistAdapter.OnViewsClickListener, View.OnClickListener {
    public final static String TAG = ExistChecklistFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private ExistChecklistAdapter adapter;
    private ClearableEditText searchView;

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean flag) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                // Shows only the default back button and the title; the right button is hidden.
                actionBar.showDefaultBackButton(0);
                actionBar.hideRightButton();

                actionBar.setTitle(getString(R.string.Existing_List));
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the left text button closes the screen; other clicks are ignored.
        if (id == R.id.btn_left_text) {
            onClose();
        }
    }

    protected void onClose() {
        UIDevice.popFragment(getActivity());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ExistChecklistAdapter(this);
        // The arguments must carry a parcel under `BinderFlowVO`; otherwise unwrapping or
        // `toBinderFlow` fails before the presenter exists.
        BinderFlowVO vo = (BinderFlowVO) Parcels.unwrap(super.getArguments().getParcelable("BinderFlowVO"));

        mPresenter = new ExistChecklistPresenterImpl();
        mPresenter.initialize(vo.toBinderFlow());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exist_checklist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is attached before the presenter sees the view, so data the presenter
        // delivers during `onViewCreate` reaches the list.
        recyclerView.setAdapter(adapter);

        searchView = (ClearableEditText) view.findViewById(R.id.search_query);
        searchView.setOnEventListener(new ClearableEditText.OnEventListener() {
            @Override
            public void onTextChanged(String text) {
                // Every text change refilters. Clearing reports an empty string through this path
                // as well, only if the widget does so, because `onTextCleared` itself does
                // nothing.
                applyFilter(text);
            }

            @Override
            public void onTextCleared() {
                // to do nothing
            }
        });

        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void setListData(List<ChecklistTemplate> list) {
        if ( adapter != null ) {
            // `setData` replaces both the shown and the unfiltered list without reapplying the
            // current search text, so the full list shows until the text changes again.
            adapter.setData(list);
            adapter.notifyDataSetChanged();
        }
    }

    private void applyFilter(String filterText) {
        if ( adapter != null ) {
            adapter.setFilterString(filterText);
            // The stored text is applied by the adapter's `Filter`, which filters off the main
            // thread and publishes results back to the list.
            adapter.filter();
        }
    }

    @Override
    public void onItemClick(ChecklistTemplate selectedTemplate) {
        if (selectedTemplate == null) {
            return;
        }
        if(mPresenter != null) {
            // The choice goes to the presenter before the fragment is popped, and the screen
            // closes even when there is no presenter.
            mPresenter.onTemplateSelect(selectedTemplate);
        }
        onClose();
    }
}
