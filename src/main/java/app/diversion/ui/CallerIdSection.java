/*
 * Drives the caller id row on a screen. It shows or hides the row by a feature setting, loads and
 * displays the current caller id, dims and disables the row without a validated network, and opens
 * the picker dialog on tap. bind must be called first, because the other methods read the bound
 * fragment and views. The picker reports back to the bound fragment with the request code taken
 * from PresenceFragment. onCallerIdResult handles the returned intent by sending the new id and,
 * on success, reloading the current id for display.
 */
package app.diversion.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.CallerId;
import com.evrizo.mobile.android.CallerIdsManager;
import com.evrizo.mobile.android.CallerIdsManager.CallerIdsCallback;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;

import java.util.ArrayList;

public class CallerIdSection {

    private View contentView;
    private View callerIdView = null;
    private CallerId selectedCallerId = null;
    private ProgressBar progressBar = null;
    private Fragment fragment = null;
    /**
     * Starts at construction time, so a click within the first second after creation is also
     * ignored.
     */
    private long lastClickTime = System.currentTimeMillis();

    // Ignores clicks that come within one second of the last accepted one
    private boolean isRecentClick() {

        long clickTime = System.currentTimeMillis();

        // A rejected click does not move lastClickTime, so the one-second window counts from the
        // last accepted click. Example: with a click accepted at 10000 ms, a click at 10600 is
        // ignored and one at 11000 is accepted, since 1000 is not below 1000.
        if ((clickTime - lastClickTime) < 1000) {
            return true;
        }

        lastClickTime = clickTime;

        return false;
    }

    /**
     * With the feature off, the row is hidden. With it on, the row is shown, and it is marked as
     * an error and dimmed when the activity is attached and the network is not validated. With no
     * activity, the row keeps normal text and stays enabled.
     */
    public void updateVisibility() {
        if(!AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureOutboundCallerId, false)) {
            if(contentView != null) {
                contentView.setVisibility(View.GONE);
            }
        } else {
            if(contentView != null) {
                contentView.setVisibility(View.VISIBLE);
            }

            if(fragment.getActivity() != null &&
                    !AppUtils.isNetworkValidated(fragment.getActivity())) {

                updateCallerIdText(true);
                setCallerIdEnabled(false);

            } else {
                updateCallerIdText(false);
                setCallerIdEnabled(true);
            }
        }
    }

    public void onCallerIdResult(Intent data) {
        // The picker attaches the chosen id under "callerid" only on a real pick, so a cancelled
        // picker leaves this null and nothing is sent.
        CallerId newSelectedCallerId = data.getParcelableExtra("callerid");
        if(newSelectedCallerId != null) {
            CallerIdsManager.getInstance().sendCallerIdUpdate(newSelectedCallerId, new CallerIdsCallback() {

                @Override
                public void onSuccess(ArrayList<CallerId> nothing) {
                    // The update callback returns no list that is used, so the current id is
                    // fetched again to refresh the text.
                    refreshCallerId();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    EvrizoAlertsManager.getInstance().toastResource(R.string.could_not_set_caller_id, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    public void bind(Fragment fragment, View rootView) {
        contentView = rootView;
        this.fragment = fragment;
        callerIdView = rootView.findViewById(R.id.callerid_view);
        progressBar = (ProgressBar) callerIdView.findViewById(R.id.callerid_progress_bar);
        callerIdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRecentClick()) {
                    CallerIdPickerFragment callerIdPickerFragment = new CallerIdPickerFragment();
                    // The picker is shown in the parent fragment manager and told to report to the
                    // bound fragment. The cast means bind works only with a PresenceFragment.
                    callerIdPickerFragment.show(CallerIdSection.this.fragment.getParentFragmentManager().beginTransaction(), "outboundCallerIdFragment");
                    callerIdPickerFragment.setTargetFragment(CallerIdSection.this.fragment, ((PresenceFragment) CallerIdSection.this.fragment).callerIdRequestCode);
                }
            }
        });

    }


    /**
     * Does nothing when the feature is off or the fragment has no activity. Without a validated
     * network, the row shows the error state and is disabled instead of fetching.
     */
    public void refreshCallerId() {
        if(AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureOutboundCallerId, false)) {
            if (fragment.getActivity() != null) {
                if (AppUtils.isNetworkValidated(fragment.getActivity())) {
                    setCallerIdEnabled(true);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    CallerIdsManager.getInstance().fetchCurrentCallerId(new CallerIdsCallback() {

                        @Override
                        public void onSuccess(ArrayList<CallerId> callerIds) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            // Only the first returned id is used; an empty or null result keeps
                            // the previous selection.
                            if (callerIds != null && callerIds.size() > 0) {
                                selectedCallerId = callerIds.get(0);
                            }
                            updateCallerIdText(false);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            updateCallerIdText(true);
                        }
                    });

                } else {
                    updateCallerIdText(true);
                    setCallerIdEnabled(false);
                }
            }
        }
    }


    /**
     * In error mode, the manager's cached current id is shown if there is one, otherwise a
     * load-failure message, with a warning icon at the start. Normal mode shows the last fetched
     * id, falling back to the cached one, and clears the icon.
     */
    public void updateCallerIdText(boolean isError) {
        if (isError) {
            if (callerIdView != null) {
                CallerId currentCallerId = CallerIdsManager.getInstance().getCurrentCallerId();
                TextView callerIdText = (TextView) callerIdView.findViewById(R.id.caller_id_text);
                if(currentCallerId != null) {
                    String cidText = CallerIdsManager.getInstance().formatCallerId(currentCallerId, fragment.getActivity());
                    callerIdText.setText(cidText);
                } else {
                    callerIdText.setText(R.string.could_not_load_caller_ids);
                }
                callerIdText.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_s_content_warning, 0,0,0);
                // The padding value is in pixels.
                callerIdText.setCompoundDrawablePadding(10);
            }
        } else if (callerIdView != null) {
            TextView callerIdText = (TextView) callerIdView
                    .findViewById(R.id.caller_id_text);

            callerIdText.setText(CallerIdsManager.getInstance().formatCallerId(
                    selectedCallerId == null ?
                            CallerIdsManager.getInstance().getCurrentCallerId():selectedCallerId,
                            fragment.getActivity()));
            callerIdText.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0,0,0);
        }
    }

    /**
     * Disabled means half-opacity text and a row that ignores taps, so the picker cannot open.
     */
    public void setCallerIdEnabled(boolean enabled) {
        if (callerIdView != null) {
            TextView callerIdText = (TextView) callerIdView.findViewById(R.id.caller_id_text);
            if (enabled) {
                callerIdText.setAlpha(1);
                callerIdView.setClickable(true);
            } else {
                callerIdText.setAlpha((float)0.5);
                callerIdView.setClickable(false);
            }
        }
    }
}
