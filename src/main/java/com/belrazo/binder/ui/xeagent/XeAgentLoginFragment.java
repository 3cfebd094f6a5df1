/*
 * Shows the desktop agents that the presenter reports and lets the user open one of them.
 * Presenter callbacks add, remove or replace rows in the adapter, redraw the table, and switch
 * between an empty-state child and a list child. Tapping an online agent makes XeAgentManager the
 * current transfer manager, stores that agent in it and pushes the desktop file list. The
 * presenter is created in onCreate but is only attached in onViewCreated, after the switcher,
 * table and adapter are set up.
 */
package com.belrazo.binder.ui.xeagent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewAnimator;
import android.widget.ViewSwitcher;

import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.transfer.DesktopFileListFragment;
import com.belrazo.binder.ui.transfer.TransferManager;
import com.belrazo.binder.ui.util.LocalMailClient;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.view.UITableView;
import com.belrazo.sdk.R;

import java.util.List;

public class XeAgentLoginFragment extends MvpFragment<XeAgentPresenter> implements XeAgentView, View.OnClickListener,
        SimpleBarConfigurationFactory, OnCellClickListener {

    /**
     * Created in onCreate and handed this fragment as its view in onViewCreated; onClick asks it
     * for the download link.
     */
    private XeAgentPresenter presenter;
    /**
     * Child index 0 is shown when there are no agents and index 1 when there are; it stays null
     * until onViewCreated runs.
     */
    private ViewSwitcher switcher = null;
    /**
     * Kept across view rebuilds: onViewCreated only creates it when null, so rows survive while
     * the fragment instance lives.
     */
    private ComputerListAdapter adapter = null;
    private UITableView tableView = null;

    private void showAgentsOrEmpty(boolean foundAgents) {
        final ViewAnimator animator = switcher;
        // Callbacks that arrive before onViewCreated, or a layout without the switcher, leave the
        // display untouched.
        if (animator == null) return;

        animator.setDisplayedChild(foundAgents ? 1 : 0);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isPortrait) {
        // Title "Desktops", no left button and a Cancel right button; onClick closes the screen
        // for the btn_right_text id.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Desktops);
                actionBarView.hideLeftButton();
                actionBarView.showRightButtonAsNormal(R.string.Cancel);
            }
        };
    }

    /**
     * fill the adapter with the items in the list
     *
     * @param items the list of items to fill
     */
    @Override
    public void setListItems(List<XeAgent> items) {
        // A null or empty list only switches to the empty state; rows already in the adapter are
        // not cleared.
        if (items == null || items.isEmpty()) {
            showAgentsOrEmpty(false);
            return;
        }

        showAgentsOrEmpty(true);
        // Replaces the adapter contents wholesale (clear, then add all) and then redraws the
        // table.
        if (adapter != null) {
            adapter.clear();
            adapter.addAllAgent(items);
            if (tableView != null) {
                tableView.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void notifyItemsAdded(List<XeAgent> items) {
        if (items == null) return;

        // Null agents are skipped. Example: the adapter holds 0 rows and two agents arrive, so the
        // count becomes 2 and child 1 is shown.
        for (XeAgent agent : items) {
            if (adapter != null && agent != null) {
                adapter.addAgent(agent);
            }
        }
        if (tableView != null) {
            tableView.notifyDataSetChanged();
        }
        showAgentsOrEmpty(adapter.getCount() > 0);
    }

    @Override
    public void notifyItemsDeleted(List<XeAgent> items) {
        if (items == null) return;

        // Removing the last remaining agent drops the count to 0, which flips the switcher back to
        // the empty state.
        for (XeAgent agent : items) {
            if (adapter != null && agent != null) {
                adapter.removeAgent(agent);
            }
        }
        if (tableView != null) {
            tableView.notifyDataSetChanged();
        }
        showAgentsOrEmpty(adapter.getCount() > 0);
    }

    @Override
    public void notifyItemsUpdated(List<XeAgent> items) {
        // Only redraws and re-checks the empty state from the current adapter count; the adapter
        // contents are left as they are.
        if (tableView != null) {
            tableView.notifyDataSetChanged();
        }
        showAgentsOrEmpty(adapter.getCount() > 0);
    }

    @Override
    public void onShareDownloadLink(String downloadLink) {
        final String title = getString(R.string.Download_link_for_Belrazo_Desktop_App);
        // The link is formatted into the message string, and the mail is sent with a null
        // recipient, a subject and the body.
        final String message = getString(R.string.Belrazo_Desktop_App_is_available_for_download_from, downloadLink);
        LocalMailClient.send(ApplicationDelegate.getContext(), null, title, message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each fragment instance gets its own presenter, initialized with null.
        presenter = new XeAgentPresenterImpl();
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_agent_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout must supply a ViewSwitcher under this id, or the cast fails.
        switcher = (ViewSwitcher) view.findViewById(R.id.layout_switcher);

        View sendLinkBtn = view.findViewById(R.id.btn_email_download_link);
        if (sendLinkBtn != null) {
            sendLinkBtn.setOnClickListener(this);
            // The button is shown only when the enable_email_download_link flag is on; otherwise
            // it is GONE.
            sendLinkBtn.setVisibility(Flaggr.getInstance().isEnabled(R.bool.enable_email_download_link) ? View.VISIBLE : View.GONE);
        }

        tableView = (UITableView) view.findViewById(R.id.lv_computers);
        if (tableView != null) {
            tableView.setOnCellClickListener(this);

            // Reuses an existing adapter so a recreated view keeps its rows.
            if (adapter == null) {
                adapter = new ComputerListAdapter();
            }
            tableView.setAdapter(adapter);
        }

        // Attached last so that presenter callbacks such as setListItems find the switcher, table
        // and adapter ready.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onCellClick(View view, IndexPath indexPath) {
        if (adapter != null) {
            // The row index of the tapped cell is used directly as the adapter position.
            XeAgent agent = adapter.getAgent(indexPath.getRow());
            if (agent != null) {
                // XeAgentManager.getAPI builds its API from the stored agent, so the manager and
                // agent are set before the file list is pushed with this fragment's arguments.
                if (agent.isOnline()) {
                    TransferManager.getInstance().setCurManager(XeAgentManager.getInstance());
                    XeAgentManager.getInstance().setAuthSuccess(agent);
                    UIDevice.pushFragment(getActivity(), new DesktopFileListFragment(), super.getArguments(), true);
                } else {
                    UIDevice.showToastMessage(getActivity(), getString(R.string.This_computer_is_offline));
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Cancel in the action bar tears down the adaptive UI rather than popping one fragment.
        if (id == R.id.btn_right_text) {
            closeLoginScreen();
        } else if (id == R.id.btn_email_download_link) {
            if (presenter != null) {
                presenter.requestDownloadLink();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void closeLoginScreen() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }
}
