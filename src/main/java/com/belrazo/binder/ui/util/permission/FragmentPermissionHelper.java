/*
 * Runs the shared permission flow for a fragment host. Requests go through
 * Fragment.requestPermissions, so results arrive at the fragment rather than its activity. The
 * dialog is built on the fragment's activity, with the fragment as the target of its positive
 * button.
 */
package com.belrazo.binder.ui.util.permission;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.sdk.R;

class FragmentPermissionHelper extends PermissionHelper<MXFragment> {

    FragmentPermissionHelper(MXFragment host) {
        super(host);
    }

    @Override
    void requestPermissionsFromHost(int requestCode, String[] perms) {
        getHost().requestPermissions(perms, requestCode);
    }

    @Override
    void showRationaleDialog(String rationaleMessage) {
        FragmentActivity activity = getHost().getActivity();
        // A fragment that is not attached has no activity. The dialog is then skipped silently, so
        // a permanently denied permission produces no visible prompt.
        if (activity == null) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity);
        builder.setMessage(rationaleMessage)
                .setPositiveButton(R.string.Settings, (Fragment) getHost())
                .setNegativeButton(R.string.Dismiss);
        AlertDialogFragment dialog = builder.create();
        getHost().showDialog(dialog, DIALOG_TAG);
    }

    @Override
    boolean shouldShowRationale(String perm) {
        return getHost().shouldShowRequestPermissionRationale(perm);
    }

    @Override
    FragmentActivity getHostActivity() {
        // This may be null while the fragment is detached. onPositiveButtonClicked and
        // getRationaleMessage check for that case.
        return getHost().getActivity();
    }
}
