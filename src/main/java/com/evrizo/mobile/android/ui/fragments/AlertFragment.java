/*
 * Shows app alerts as header views inside an AlertContainer, which is the fragment's whole view.
 * While the fragment is resumed, a non-exported broadcast receiver listens for
 * EvrizoAlertsManager.ACTION. An intent with an Alert extra is rendered and one with a remove
 * extra clears the container, both on the UI thread. Each rendered view is tagged with its alert
 * key, so a later alert with the same key only updates the existing text. Touches on buttons, text
 * and the close icon report back to EvrizoAlertsManager using that key.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoAlertsManager.Alert;
import com.evrizo.mobile.android.ui.AlertContainer;

import app.diversion.ui.BaseFragment;

public class AlertFragment extends BaseFragment {

  AlertContainer alertContainer;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Created fresh each time the view is created and kept in the field that the receiver and
    // renderAlert use.
    alertContainer = new AlertContainer(getActivity());
    return alertContainer;
  }

  @Override
  public void onPause() {
    // Any exception from unregistering is swallowed, so a pause without a prior registration does
    // not crash.
    try {
      getActivity().unregisterReceiver(alertReceiver);
    }catch (Exception e){

    }
    super.onPause();
  }

  @Override
  public void onResume() {
    // Registered on every resume and dropped on every pause, so alerts render only while the
    // fragment is in the foreground. RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
    ContextCompat.registerReceiver(getActivity(), alertReceiver, new IntentFilter(EvrizoAlertsManager.ACTION),
        ContextCompat.RECEIVER_NOT_EXPORTED);
    EvrizoAlertsManager.getInstance().resetCurrent();
    super.onResume();
  }

  private final BroadcastReceiver alertReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, final Intent intent) {
      // The action is compared ignoring case. The Alert extra is tested before remove, so an
      // intent carrying both is rendered, not cleared.
      if (intent.getAction().equalsIgnoreCase(EvrizoAlertsManager.ACTION)) {
        if (intent.hasExtra("Alert")) {
          // Rendering touches views, so it is posted to the activity's UI thread.
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Bundle b = intent.getExtras();
              renderAlert((Alert) b.getParcelable("Alert"));
            }
          });
        } else if (intent.hasExtra("remove")) {
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              alertContainer.hideAndClear();
            }
          });
        }
      }
    }
  };

  private View inflateLayout(LayoutInflater infl, int layout) {
    // Inflates with no parent, so the layout comes back unattached and showView adds it later.
    return infl.inflate(layout, null);
  }

      private void renderAlert(final Alert alert) {
        View infl = null;
        // The three TYPE_INFO kinds make the container not hideable, while warning, error and
        // confirmation make it hideable. An alert.code of -1 keeps the layout's own image; any
        // other value is used as the image resource.
        switch (alert.type) {
          case TYPE_INFO:
            infl = inflateLayout(getActivity().getLayoutInflater(), R.layout.alert_info_header);
            if (alert.code != -1) {
              ((ImageView) infl.findViewById(R.id.warning_image)).setImageResource(alert.code);
            }
            alertContainer.setHideable(false);
            break;
          case TYPE_INFO_ACTION:
            infl = inflateLayout(getActivity().getLayoutInflater(), R.layout.alert_info_action_header);
            if (alert.code != -1) {
              ((ImageView) infl.findViewById(R.id.warning_image)).setImageResource(alert.code);
            }

            alertContainer.setHideable(false);
            if (!TextUtils.isEmpty(alert.actionLabel)) {
              ((Button) infl.findViewById(R.id.action_button)).setText(alert.actionLabel);
              // Acts only on ACTION_UP and returns true, so the whole touch gesture is consumed
              // here. The manager receives the key with no result bundle.
              infl.findViewById(R.id.action_button).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                  if (event.getAction() == MotionEvent.ACTION_UP) {
                    EvrizoAlertsManager.getInstance().dispatchResult(alert.key, null);
                  }
                  return true;
                }
              });
            } else {
              infl.findViewById(R.id.action_button_layout).setVisibility(View.GONE);
            }
            break;
          case TYPE_INFO_DUBBLE_ACTION:
            infl = inflateLayout(getActivity().getLayoutInflater(), R.layout.alert_info_double_action_header);

            if (alert.code != -1) {
              ((ImageView) infl.findViewById(R.id.warning_image)).setImageResource(alert.code);
            }
            alertContainer.setHideable(false);
            // In the two-button layout, the message also labels the first button, which reports
            // actionButton 1, and the action label drives the second, which reports 2. An empty
            // text leaves that button without a listener.
            if (!TextUtils.isEmpty(alert.message)) {
              View action1 = infl.findViewById(R.id.action1_layout);

              ((Button) action1.findViewById(R.id.action1_button)).setText(alert.message);
              action1.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                  if (event.getAction() == MotionEvent.ACTION_UP) {
                    Bundle b = new Bundle();
                    b.putInt("actionButton", 1);
                    EvrizoAlertsManager.getInstance().dispatchResult(alert.key, b);
                  }
                  return true;
                }
              });
            }

            if (!TextUtils.isEmpty(alert.actionLabel)) {
              View action2 = infl.findViewById(R.id.action2_layout);
              ((Button) action2.findViewById(R.id.action2_button)).setText(alert.actionLabel);
              action2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                  if (event.getAction() == MotionEvent.ACTION_UP) {
                    Bundle b = new Bundle();
                    b.putInt("actionButton", 2);
                    EvrizoAlertsManager.getInstance().dispatchResult(alert.key, b);
                  }
                  return true;
                }
              });
            }
            break;
          case TYPE_WARNING:
            infl = inflateLayout(getActivity().getLayoutInflater(), R.layout.alert_warning_header);
            if (alert.code != -1) {
              ((ImageView) infl.findViewById(R.id.warning_image)).setImageResource(alert.code);
            }
            alertContainer.setHideable(true);
            break;
          case TYPE_ERROR:
            infl = inflateLayout(getActivity().getLayoutInflater(), R.layout.alert_error_header);
            if (alert.code != -1) {
              ((ImageView) infl.findViewById(R.id.warning_image)).setImageResource(alert.code);
            }
            alertContainer.setHideable(true);
            break;
          case TYPE_CONFIRMATION:
            infl = inflateLayout(getActivity().getLayoutInflater(), R.layout.alert_confirmation_header);
            if (alert.code != -1) {
              ((ImageView) infl.findViewById(R.id.warning_image)).setImageResource(alert.code);
            }
            alertContainer.setHideable(true);
            break;
          default:
            break;
        }
        // Messages containing these markers are swapped for localized strings before any text is
        // set, so both a new view and an existing one show the replacement.
        if (alert.message.contains("701 BCS")) {
          alert.message = getString(R.string.http_warning_701);
        } else if (alert.message.contains("702 BCS")) {
          alert.message = getString(R.string.http_warning_702);
        }
        infl.setTag(alert.key);


        // An existing view with the same key keeps its layout, close icon and listeners; only its
        // text is updated, and the freshly inflated view is dropped.
        if (alertContainer.findViewWithTag(alert.key) != null) {
          TextView tvMsg = (TextView) alertContainer.findViewWithTag(alert.key).findViewById(R.id.error_header_text);
          if (tvMsg != null) {
            tvMsg.setText(alert.message);
          }
          return;
        } else {
          TextView tvMsg = (TextView) infl.findViewById(R.id.error_header_text);
          if (tvMsg != null) {
            tvMsg.setText(alert.message);
            // Only the WARNING_702 alert makes its text tappable. A tap opens an ACTION_VIEW
            // intent for a path appended to the ServerAddress setting, which is empty when unset.
            if (alert.key.equals(EvrizoAlertsManager.WarningCode.WARNING_702.name())) {
              infl.findViewById(R.id.error_header_text).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                  if (event.getAction() == MotionEvent.ACTION_UP) {
                    Uri uri = Uri.parse(AppSettings.getInstance().getString(AppSettings.SettingKey.ServerAddress, "") + "/forgot-pwd");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                  }
                  return true;
                }
              });
            }
          }
        }

        // Cancelable alerts show the close icon, and releasing it asks the manager to dismiss the
        // alert by key; for other alerts the icon is hidden.
        if (alert.cancelable) {
          infl.findViewById(R.id.cross_icon).setVisibility(View.VISIBLE);
          infl.findViewById(R.id.cross_icon).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
              if (event.getAction() == MotionEvent.ACTION_UP) {
                EvrizoAlertsManager.getInstance().dismiss(alert.key);
              }
              return true;
            }
          });

        } else {
          infl.findViewById(R.id.cross_icon).setVisibility(View.GONE);
        }


        // Reached only for keys not yet shown, since an existing key returned above.
        alertContainer.showView(infl);
      }

}
