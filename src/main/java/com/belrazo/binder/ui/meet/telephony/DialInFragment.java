/*
 * Shows the dial-in details for the current live meeting (location, phone number, meeting ID,
 * participant number) and places the phone call. DialInPresenterImpl is created in onCreate with
 * the last saved call-in pair. Once the views are bound in onViewCreated, the presenter pushes
 * values back through the DialInView setters. Tapping the location row opens SelectRegionFragment
 * for a result with request code 11; the chosen pair comes back through onActivityResult, where it
 * is saved and shown. Tapping the number asks for confirmation, the presenter builds the full dial
 * string, and dial() requests call permission before launching an ACTION_CALL intent.
 */
package com.belrazo.binder.ui.meet.telephony;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.sdk.R;

import util.StringUtils2;

public class DialInFragment extends MXFragment implements DialInView, SimpleBarConfigurationFactory,
        View.OnClickListener {

    /**
     * Bundle keys shared with SelectRegionFragment, used both for the arguments sent to it and for
     * the result extras it returns.
     */
    public static final String EXTRA_KEY_LOCATION = "extra_key_location";
    public static final String EXTRA_KEY_NUMBER = "extra_key_number";

    /**
     * Created in onCreate and set to null in onDestroy; every use null-checks it so calls after
     * onDestroy do nothing.
     */
    private DialInPresenter presenter;

    private TextView locationView;
    private TextView numberView;
    private TextView meetIdView;
    private TextView participantNumberView;
    private TextView meetInfoView;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        presenter = new DialInPresenterImpl();
        // Seeds the presenter with the saved location/number pair before any view exists; the
        // presenter reads it only later, in onViewCreate.
        presenter.initialize(LiveMeetManager.readLastCallInData(getContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_dial_in, container, false);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRootView.findViewById(R.id.layout_location).setOnClickListener(this);
        locationView = mRootView.findViewById(R.id.tv_location);
        numberView = mRootView.findViewById(R.id.tv_number);
        numberView.setOnClickListener(this);
        meetIdView = mRootView.findViewById(R.id.tv_meet_id);
        participantNumberView = mRootView.findViewById(R.id.tv_participant_number);
        meetInfoView = mRootView.findViewById(R.id.tv_meet_info);
        String meetInfo = ApplicationDelegate.getString(R.string.information);
        meetInfoView.setText(meetInfo);

        // Must run after all findViewById calls, because the presenter immediately calls
        // setLocationNumber, setMeetId and setParticipantNumber, and those skip views that are
        // still null.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Drops the presenter's view reference before the views go away, so a later
            // onSelectPhoneNumber does not call dial on a destroyed view.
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
                actionBar.setTitle(R.string.Dial_in);
                actionBar.hideLeftButton();
                actionBar.showRightButtonAsNormal(R.string.Close);
            }
        };
    }

    /**
     * Each field is updated independently and only for non-empty values, so a null or empty
     * argument leaves the previous text in place.
     */
    @Override
    public void setLocationNumber(String location, String number) {
        if (locationView != null && !StringUtils2.isEmpty(location)) {
            locationView.setText(location);
        }
        if (numberView != null && !StringUtils2.isEmpty(number)) {
            numberView.setText(number);
        }
    }

    @Override
    public void setMeetId(String meetId) {
        if (meetIdView != null && !TextUtils.isEmpty(meetId)) {
            // Inserts a space after every full group of three characters: "123456789" becomes "123
            // 456 789 " and "12345678" becomes "123 456 78".
            String formattedMeetId = meetId.replaceAll("(.{3})", "$1 ");
            meetIdView.setText(formattedMeetId);
        }
    }

    @Override
    public void setParticipantNumber(String participantNumber) {
        if (participantNumberView != null && !StringUtils2.isEmpty(participantNumber)) {
            participantNumberView.setText(participantNumber);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // btn_right_text is the bar's right Close button configured in getBarConfiguration.
        if (i == R.id.btn_right_text) {
            onClose();
        } else if (i == R.id.layout_location) {
            Bundle bundle = new Bundle();
            // Passes the currently shown pair so the region list can mark it as selected.
            if (locationView != null) {
                bundle.putString(EXTRA_KEY_LOCATION, locationView.getText().toString());
                bundle.putString(EXTRA_KEY_NUMBER, numberView.getText().toString());
            }
            // Request code 11 must match the check in onActivityResult.
            UIDevice.showAdaptiveUIForResult(getActivity(), this, 11,
                    Navigator.getActivity(Navigator.ACTIVITY_CONTAINER),
                    SelectRegionFragment.class.getName(), bundle, null);
        } else if (i == R.id.tv_number) {
            onNumberClicked(v);
        }
    }

    public void onNumberClicked(View view) {
        if (view == null) {
            return;
        }
        // Reads the number from the clicked TextView rather than from presenter state, so it dials
        // whatever setLocationNumber last displayed.
        final String number = ((TextView) view).getText().toString();
        if (StringUtils2.isEmpty(number)) {
            return;
        }

        // The app's label is formatted into the R.string.Dial_return text of the confirmation
        // dialog.
        String appName = ApplicationDelegate.getContext().getPackageManager().getApplicationLabel(
                ApplicationDelegate.getContext().getApplicationInfo()).toString();
        String content = getString(R.string.Dial_confirm) +
                "\n" + String.format(getString(R.string.Dial_return), appName);
        MXAlertDialog.showConfirmDialog(getActivity(), null, content, R.string.Dial, new MXAlertDialog.OnConfirmDialogListener() {
            @Override
            public void onConfirmed() {
                if (presenter != null) {
                    // Runs only on confirmation; the presenter appends the meeting ID and
                    // participant number and then calls back into dial.
                    presenter.onSelectPhoneNumber(number);
                }
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    @Override
    public void dial(String number) {
        if (!TextUtils.isEmpty(number)) {
            // ACTION_CALL places the call directly, which needs call permission. The string may
            // contain comma pauses and an encoded #.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The intent starts only from onCompleted; if permission is not granted or the
            // activity is gone, nothing is dialed.
            requestCallPermission(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void data) {
                    startActivity(intent);
                }

                @Override
                public void onFailed(SessionError error) {

                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the region picker started with code 11 in onClick; cancelled or other
        // results are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 11) {
            final String location = (String) data.getExtras().get(DialInFragment.EXTRA_KEY_LOCATION);
            final String number = (String) data.getExtras().get(DialInFragment.EXTRA_KEY_NUMBER);

            // Persists the pick so the next DialInFragment's presenter receives it through
            // readLastCallInData in onCreate.
            LiveMeetManager.writeLastCallInData(getContext(), location, number);
            setLocationNumber(location, number);
        }
    }

    @Override
    public void requestCallPermission(ApiCallback<Void> callback) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Without a callback the permission is still requested, but nothing runs once it is
        // granted.
        PermissionHelper.ResultListener resultListener = null;
        if (callback != null) {
            resultListener = new PermissionHelper.ResultListener() {
                @Override
                public void onAllPermissionsGranted(int requestCode) {
                    callback.onCompleted(null);
                }
            };
        }
        // 20230 is the request code handed to the permission helper; the listener fires only when
        // every requested permission is granted.
        mPermissionHelper.checkAndRequestPermissions(activity,
                20230,
                resultListener);
    }
}
