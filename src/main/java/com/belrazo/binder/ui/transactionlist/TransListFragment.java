/*
 * Shows the transactions of one binder that are assigned to the current user, with the most
 * recently updated first. onCreate builds the presenter and passes it the binderId from the
 * fragment arguments. onViewCreated creates the adapter and then tells the presenter the view is
 * ready. The presenter then fills the list through setListItems and keeps it current through the
 * notifyTransactions* calls. The bar's close button tears down the adaptive UI, and tapping a row
 * fetches that transaction's flow and opens it.
 */
package com.belrazo.binder.ui.transactionlist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.Comparator;
import java.util.List;

/**
 * View half of the transaction-list contract; mPresenter is assigned in onCreate and used by the
 * list click handler.
 */
public class TransListFragment extends MvpListFragment<TransListContract.Presenter>
        implements TransListContract.View, SimpleBarConfigurationFactory, View.OnClickListener {
    private static final String TAG = "TransListFragment";
    /**
     * the adapter for list view
     */
    private TransListAdapter adapter;

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isLandscape) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Title_Transactions);
                actionBarView.showRightButtonAsNormal(R.string.Close);
            }
        };
    }

    /***************************** View Interfaces ****************************/

    private String getBinderId() {
        // With no argument bundle the binderId is null, and that null is still logged and passed
        // to the presenter.
        return (getArguments() == null) ? null : getArguments().getString("binderId");
    }

    @Override
    public void onClick(View view) {
        // Only the view with id btn_right_text is handled; any other click is ignored.
        if (view.getId() == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    /** define time comparator to sort Transaction item by updated time */
    private Comparator<BinderTransaction> timeComparator = new Comparator<BinderTransaction>() {
        @Override
        public int compare(BinderTransaction item1, BinderTransaction item2) {
            long time1 = item1.getUpdatedTime();
            long time2 = item2.getUpdatedTime();
            // Explicit comparisons invert the natural order without casting a long difference to
            // int, which could truncate. Example: updated times 200 and 100 give compare(item100,
            // item200) = 1, so item200 sorts first.
            if (time1 < time2) return 1;
            else if (time1 > time2) return -1;
            else return 0;
        }
    };

    /**
     * Define the list adapter for listing Transaction items
     */
    private class TransListAdapter extends EnhancedArrayAdapter<BinderTransaction> {

        public TransListAdapter(Context context) {
            super(context);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent, int viewType) {
            // The holder is stored as the view's tag so bindView can reuse the looked-up TextView
            // instead of searching again.
            TransListItemHolder holder = new TransListItemHolder();
            /** inflate the list item view */
            View view = LayoutInflater.from(context).inflate(R.layout.transaction_list_item, null);
            /** text view to display transaction title */
            holder.titleView = (TextView) view.findViewById(R.id.tv_title);
            view.setTag(holder);
            return view;
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            BinderTransaction item = getItem(position);
            // This relies on the tag set in newView; every row view comes from newView.
            TransListItemHolder holder = (TransListItemHolder) view.getTag();
            holder.bind(item);
        }

        private class TransListItemHolder {
            /** text view to display transaction title */
            public TextView titleView;

            // Bind data to UI
            void bind(BinderTransaction item) {
                // A null item leaves whatever title the row already shows.
                if (item == null) return;
                titleView.setText(item.getTitle());
            }
        }
    }

    @Override
    public void notifyTransactionsCreated(List<BinderTransaction> transactions) {
        // After the fragment leaves its activity, incoming changes are dropped.
        if (getActivity() == null) return;
        if (adapter != null && transactions != null) {
            boolean needRefresh = false;
            for (BinderTransaction transaction : transactions) {
                // Only non-null items assigned to me are added; needRefresh skips the sort when
                // nothing was added.
                if (transaction != null && transaction.isAssignedToMe()) {
                    adapter.add(transaction);
                    needRefresh = true;
                }
            }
            /** sort adapter to update the Transaction items by updated time */
            if (needRefresh) {
                // New items are appended first, so this sort is what moves them to their place by
                // updated time.
                adapter.sort(timeComparator);
            }
        }
    }

    @Override
    public void notifyTransactionsDeleted(List<BinderTransaction> transactions) {
        if (getActivity() == null) return;
        if (adapter != null && transactions != null) {
            // Turning off per-change notification batches all removals into the single refresh
            // below.
            adapter.setNotifyOnChange(false);
            for (BinderTransaction transaction : transactions) {
                if (transaction != null && transaction.isAssignedToMe()) {
                    adapter.remove(transaction);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyTransactionsUpdated(List<BinderTransaction> transactions) {
        // Nothing is added, removed or re-sorted here, so order stays as it was. A redraw happens
        // only if at least one updated item is assigned to me, and the loop stops at the first
        // match.
        if (getActivity() == null) return;
        if (adapter != null) {
            boolean needRefresh = false;
            if (transactions != null) {
                for (BinderTransaction transaction : transactions) {
                    if (transaction != null && transaction.isAssignedToMe()) {
                        needRefresh = true;
                        break;
                    }
                }
            }
            if (needRefresh) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setListItems(List<BinderTransaction> transactions) {
        // This replaces the whole list and then sorts it. A null list leaves the current items in
        // place, while an empty list clears them.
        if (transactions != null && adapter != null) {
            adapter.clear();
            adapter.addAll(transactions);
            adapter.sort(timeComparator);
        }
    }

    /***************************** Controller ****************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // presenter
        mPresenter = new TransListPresenterImpl();
        String binderId = getBinderId();
        Log.i(TAG, "onCreate: binderId={}", binderId);

        mPresenter.initialize(binderId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trans_list, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // adapter
        adapter = new TransListAdapter(getContext());
        setListAdapter(adapter);

        // This call comes after setListAdapter, so results the presenter pushes land in an
        // attached adapter.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        BinderTransaction transaction = adapter.getItem(position);
        if (mPresenter != null) {
            // If there is no presenter, the tap does nothing.
            mPresenter.fetchFlow(transaction, new Interactor.Callback<BinderFlow>() {
                @Override
                public void onCompleted(BinderFlow flow) {
                    // The flow may arrive after the fragment has left its activity, and navigating
                    // then needs a context.
                    if (getActivity() == null) return;

                    if(flow != null) {
                        Navigator.navigateToFlow(getContext(), flow, false);
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    // Fetch errors are only logged, and the user gets no feedback.
                    Log.e(TAG, "fetchFlow: errorCode={}, message={}", errCode, errMsg);
                }
            });
        }
    }
}
