/*
 * Runs the shared permission flow for an activity host. Requests and rationale checks go through
 * ActivityCompat, so results come back to the activity. The settings-rationale dialog is shown by
 * the activity, which is also passed as the target of its positive button.
 */
package com.belrazo.binder.ui.util.permission;

import android.app.Activity;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.sdk.R;

class ActivityPermissionHelper extends PermissionHelper<MXActivity> {

    ActivityPermissionHelper(MXActivity host) {
        super(host);
    }

    @Override
    void requestPermissionsFromHost(int requestCode, String[] perms) {
        ActivityCompat.requestPermissions(getHost(), perms, requestCode);
    }

    @Override
    void showRationaleDialog(String rationaleMessage) {
        // The dialog is built on the activity and shown under the shared DIALOG_TAG.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getHost());
        builder.setMessage(rationaleMessage)
                .setPositiveButton(R.string.Settings, (Activity) getHost())
                .setNegativeButton(R.string.Dismiss);
        AlertDialogFragment dialog = builder.create();
        getHost().showDialog(dialog, DIALOG_TAG);
    }

    @Override
    boolean shouldShowRationale(String perm) {
        return ActivityCompat.shouldShowRequestPermissionRationale(getHost(), perm);
    }

    @Override
    FragmentActivity getHostActivity() {
        return getHost();
    }
}
