/*
 * Shows the user's call recordings in a list and offers a dashboard menu item that opens a portal
 * page. Recordings arrive from the repository on the main thread and go through showRecordings,
 * which adds a header entry before handing the list to the adapter. The subscriptions live only
 * between onResume and onPause. When the links API setting is on, the portal URL comes from
 * LinkManager: it replies through the main-thread handler, where message 1000 refreshes the menu
 * and message 1001 opens an ExternalLink. Otherwise the URL is read straight from a setting.
 */
package app.diversion.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.MenuProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.event.ui.CallRecordingRepository;
import io.reactivex.disposables.CompositeDisposable;
import links.LinkManager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import recordings.CallRecordingListener;
import recordings.RecordingsAdapter;

import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.rx.services.calls.model.CallRecordingDTO;
import com.evrizo.mobile.android.rx.services.externallinks.model.ExternalLink;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class CallRecordingsFragment extends BaseFragment implements CallRecordingListener {
    /**
     * Inflated only on the first onCreateView; later view creations reuse the same view tree.
     */
    private View rootView;
    private RecordingsAdapter adapter;
    private CallRecordingRepository callsViewModel;
    private TextView emptyView;
    /**
     * Replaced on every resume, because a disposed CompositeDisposable immediately disposes
     * anything added to it afterwards.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Runs on the main looper and is passed to LinkManager, so link replies reach this fragment on
     * the UI thread.
     */
    private final Handler handler = new CallsMessageHandler(this);

    /**
     * Called from onResume after the previous set was disposed in onPause, so it starts a fresh
     * set first. The links request here passes no handler, unlike the one in onCreateView.
     */
    private void subscribeToCalls() {
        disposables = new CompositeDisposable();
        disposables.add(callsViewModel.fetchRecordings().observeOn(AndroidSchedulers.mainThread()).subscribe(recordings -> showRecordings(recordings)));
        if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureLinksAPI, false)) {
            LinkManager.INSTANCE.requestLinks(null);
        }
    }


    /**
     * ACTION_VIEW lets the system choose the app that handles the URI; callers pass either a
     * non-empty setting value or a link's URL.
     */
    private void openUrl(String callLink) {
        Uri uri = Uri.parse(callLink);
        if (uri != null) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    uri));
        }
    }
    /**
     * Changes the given list in place. For example, 3 recordings become 4 items with the header at
     * position 0. An empty list gets no header, and only the empty view is shown.
     */
    private void showRecordings(List<CallRecordingDTO> recordings) {
        if (recordings.size() > 0) {
            CallRecordingDTO dto = recordings.get(0);
            emptyView.setVisibility(View.GONE);
            CallRecordingDTO header = new CallRecordingDTO();
            header.setId("header");
            // Relies on CallRecordingDTO equality, so a list that already holds an equal header
            // entry does not get a second one.
            if (!recordings.contains(header))
                recordings.add(0, header);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        adapter.setItems(recordings);
    }

    /**
     * After this call, loadRecordings adds to a disposed set until the next onResume, so such a
     * load is cancelled at once.
     */
    private void disposeSubscriptions() {
        disposables.dispose();
    }

    /**
     * Uses the repository's loadRecordings rather than fetchRecordings, but results go through the
     * same showRecordings path. The subscription joins the current set, so the next onPause
     * cancels it.
     */
    @Override
    public void loadRecordings() {
        disposables.add(callsViewModel.loadRecordings().observeOn(AndroidSchedulers.mainThread()).subscribe(recordings -> showRecordings(recordings)));
    }

    /**
     * Builds a new repository and adapter on each call and gives the adapter this fragment as its
     * CallRecordingListener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null)
            rootView = inflater.inflate(R.layout.call_recordings_layout, container, false);
        emptyView = rootView.findViewById(R.id.empty_view);
        callsViewModel = new CallRecordingRepository(getActivity());

        RecyclerView callsRecyclerView = rootView.findViewById(R.id.calls_recyclerview);
        adapter = new RecordingsAdapter(getActivity(), callsViewModel, this);
        callsRecyclerView.setAdapter(adapter);
        callsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Turning off change animations makes updated rows redraw in place. The cast below holds
        // because a DefaultItemAnimator was just set.
        callsRecyclerView
                .setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator) callsRecyclerView
                .getItemAnimator()).setSupportsChangeAnimations(false);
        // Stays visible until showRecordings receives a non-empty list.
        emptyView.setVisibility(View.VISIBLE);

        // Passing the handler lets a later message 1000 show the dashboard item once links have
        // loaded.
        if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureLinksAPI, false)) {
            LinkManager.INSTANCE.requestLinks(handler);
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with subscribeToCalls in onResume, so no recording results reach the UI while the
        // fragment is paused.
        disposeSubscriptions();
    }

    @Override
    public void onResume() {
        super.onResume();
        subscribeToCalls();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered with the view lifecycle owner, so the provider is removed when the view is
        // destroyed.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                menuInflater.inflate(R.menu.call_recording_fragment_menu, menu);
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.menu_dashboard) {
                    boolean isLinkRESTEnabled = AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureLinksAPI, false);
                    String analyticsPortalUrl = AppSettings.getInstance().getString(AppSettings.SettingKey.AnalyticsPortalUrl, null);
                    String ucLink = AppSettings.getInstance().getString(AppSettings.SettingKey.LINK_UC_ANALYTICS, null);
                    String recordingPortalLink = AppSettings.getInstance().getString(AppSettings.SettingKey.LINK_RECORDING_PORTAL, null);

                    // With links enabled, the UC analytics link is preferred and the recording
                    // portal link is the fallback. The reply is handled asynchronously by the
                    // handler rather than opened here. With links disabled, only the analytics
                    // portal URL is used.
                    if (isLinkRESTEnabled) {
                        if (!TextUtils.isEmpty(ucLink)) {
                            LinkManager.INSTANCE.requestLink(ucLink, handler);
                        } else if (!TextUtils.isEmpty(recordingPortalLink)) {
                            LinkManager.INSTANCE.requestLink(recordingPortalLink, handler);
                        }
                    } else {
                        if (!TextUtils.isEmpty(analyticsPortalUrl)) {
                            openUrl(analyticsPortalUrl);
                        }
                    }
                    // Reports the item as handled even when no URL was set and nothing opens.
                    return true;
                }
                return false;
            }

            @Override
            public void onPrepareMenu(Menu menu) {
                MenuProvider.super.onPrepareMenu(menu);
                MenuItem portalMenu = menu.findItem(R.id.menu_dashboard);
                String analyticsPortalUrl = AppSettings.getInstance().getString(AppSettings.SettingKey.AnalyticsPortalUrl, null);
                String ucLink = AppSettings.getInstance().getString(AppSettings.SettingKey.LINK_UC_ANALYTICS, null);
                String recordingPortalLink = AppSettings.getInstance().getString(AppSettings.SettingKey.LINK_RECORDING_PORTAL, null);
                boolean isLinkRESTEnabled = AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureLinksAPI, false);
                // Example: links enabled, ucLink empty, recordingPortalLink set gives true. With
                // links disabled, only a non-empty analyticsPortalUrl can make the item visible.
                boolean shouldDisplay = isLinkRESTEnabled && (!TextUtils.isEmpty(ucLink) || !TextUtils.isEmpty(recordingPortalLink));
                shouldDisplay = shouldDisplay || !TextUtils.isEmpty(analyticsPortalUrl);

                portalMenu.setVisible(shouldDisplay);
            }
        }, getViewLifecycleOwner());
    }

    /**
     * Non-static inner class, so the getActivity and openUrl calls below refer to the enclosing
     * fragment.
     */
    private class CallsMessageHandler extends Handler {
        private final WeakReference<CallRecordingsFragment> activityRef;

        CallsMessageHandler(CallRecordingsFragment activityRef) {
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<>(activityRef);
        }

        @Override
        public void handleMessage(Message msg) {
            // A cleared reference drops the message.
            CallRecordingsFragment activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    // links were loaded, so the dashboard item may now be shown
                    case 1000: {
                        // invalidateOptionsMenu makes the menu prepare again, re-running
                        // onPrepareMenu with the freshly loaded link settings; it is skipped when
                        // detached.
                        if (getActivity() != null)
                            getActivity().invalidateOptionsMenu();
                    }
                    break;

                    case 1001: {
                        ExternalLink externalLink = (ExternalLink) msg.obj;
                        // Requires isAdded because starting an activity from a detached fragment
                        // throws an IllegalStateException.
                        if (externalLink != null && activity.isAdded())
                            openUrl(externalLink.getUrl());
                    }
                    break;
                }
            }
        }
    }
}
