/*
 * Adapts PermissionHelper to an MXListFragment host. The request, the rationale check and the host
 * activity lookup all go through that fragment, and the rationale dialog is shown through the
 * fragment's own showDialog.
 */
package com.belrazo.binder.ui.util.permission;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.sdk.R;

/**
 * Requests through a list fragment, so results arrive at its onRequestPermissionsResult and must
 * be forwarded here, as with FragmentPermissionHelper.
 */
class ListFragmentPermissionHelper extends PermissionHelper<MXListFragment> {

    ListFragmentPermissionHelper(MXListFragment host) {
        super(host);
    }

    @Override
    void requestPermissionsFromHost(int requestCode, String[] perms) {
        getHost().requestPermissions(perms, requestCode);
    }

    @Override
    void showRationaleDialog(String rationaleMessage) {
        FragmentActivity activity = getHost().getActivity();
        // getActivity is null while the fragment is detached; no dialog is shown then.
        if (activity == null) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity);
        // The host fragment is handed to the Settings button. Dismiss gets no target.
        builder.setMessage(rationaleMessage)
                .setPositiveButton(R.string.Settings, (Fragment) getHost())
                .setNegativeButton(R.string.Dismiss);
        // The dialog is shown under the helper's DIALOG_TAG.
        getHost().showDialog(builder.create(), DIALOG_TAG);
    }

    @Override
    boolean shouldShowRationale(String perm) {
        return getHost().shouldShowRequestPermissionRationale(perm);
    }

    @Override
    FragmentActivity getHostActivity() {
        // This is null while the fragment is not attached.
        return getHost().getActivity();
    }
}
