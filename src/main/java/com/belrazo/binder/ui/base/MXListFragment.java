package com.belrazo.binder.ui.base;

import android.view.View;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.util.Log;

import java.util.HashMap;

/**
 * Same dialog deferral and permission forwarding as MXFragment, but without content view handling.
 */
public abstract class MXListFragment extends ListFragment implements MvpView, AlertDialogFragment.OnClickListener, AlertDialogFragment.ViewDelegate {

    private static final String TAG = "MXListFragment";

    protected View mRootView;

    private HashMap<String, DialogFragment> pendingDialogs = new HashMap<>();

    private boolean paused;

    public MXListFragment() {
        mPermissionHelper = PermissionHelper.newInstance(this);
    }

    protected final PermissionHelper<MXListFragment> mPermissionHelper;


    @Nullable
    @Override
    public View getView(AlertDialogFragment dialog) {
        return null;
    }

    @Override
    public void onClickNeutral(AlertDialogFragment fragment) {

    }

    @Override
    public void onClickNegative(AlertDialogFragment fragment) {

    }

    @Override
    public void onClickPositive(AlertDialogFragment fragment) {
        String tag = fragment.getTag();
        if ("permission_rationale_dialog".equals(tag)) {
            mPermissionHelper.onPositiveButtonClicked();
        }
    }

    @CallSuper
    @Override
    public void hideProgress() {
        MXProgressHUD.dismiss();
    }

    @CallSuper
    @Override
    public void showProgress() {
        MXProgressHUD.show(getActivity());
    }

    @CallSuper
    @Override
    public void showError(String error) {
        Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
    }

    @CallSuper
    @Override
    public void onPause() {
        super.onPause();

        paused = true;
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();

        paused = false;

        // Queued dialogs are shown through this fragment's own manager. The map is cleared only
        // after the loop so that iteration is not disturbed.
        for (String tag : pendingDialogs.keySet()) {
            DialogFragment frag = pendingDialogs.get(tag);
            FragmentManager fm = MXListFragment.super.getFragmentManager();
            frag.show(fm, tag);
        }

        pendingDialogs.clear();
    }

    public void showDialog(DialogFragment dialog, String tag) {
        Log.i(TAG, "showDialog(), tag={}, mPaused={}", tag, paused);
        if (paused) {
            // A later dialog with the same tag replaces the queued one.
            pendingDialogs.put(tag, dialog);
        } else {
            // Note: The Fragment.getFragmentManager() may return null if the Fragment
            // has not been added into the activity:
            //  The FragmentManager for this fragment, which is responsible for
            //  managing the Activity's dynamic fragment state. Note that this
            //  "child" FragmentManager exists only if this Fragment is currently added
            //  dynamically to an Activity. This will be null if the Fragment is not
            //  currently attached, it has been statically added to an Activity
            //  (through the layout), or if it has been added to the activity and then detached.
            FragmentManager fm = MXListFragment.super.getFragmentManager();

            dialog.show(fm, tag);
        }
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        // mRootView must be set by the subclass for its drawables to be unbound.
        super.onDestroyView();

        // Unbind all drawable
        AndroidUtils.unbindDrawables(mRootView);
    }

    @CallSuper
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The framework callback runs first, then the helper sees the same request code and
        // results.
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
