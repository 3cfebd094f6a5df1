/*
 * Full-screen, auto-rotating host for the web note editor that guards the back action. Back first
 * syncs the editor model, then checks isDirty. A dirty editor gets a discard confirmation, and the
 * screen stays rotation-locked until the user answers. A clean editor is discarded and the
 * activity goes back at once. The editor is found by the tag "WEditorFragment".
 */
package com.belrazo.binder.ui.webnote;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

public class WebNoteActivity extends MXStackActivity {
    private static final String TAG = "WebNoteActivity";

    @Override
    protected boolean isAutoRotate() {
        return true;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Rotation is locked for as long as the discard question may be open. The clean path,
        // Cancel and YES each unlock it again.
        AndroidUtils.lockScreenRotation(true, this);
        WEditorFragment we = (WEditorFragment) findFragmentByTag("WEditorFragment");
        if (we != null) {
            // The model is synced before isDirty is read, so the flag reflects the latest editor
            // content.
            we.updateModelSync();
            if (we.isDirty) {
                Log.d(TAG, "The editor is dirty.");
                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
                builder.setMessage(ApplicationDelegate.getString(R.string.discard_changes_confirm));
                builder.setPositiveButton(R.string.YES, this);
                builder.setNegativeButton(R.string.Cancel, this);
                showDialog(builder.create(), "discard_changes_confirm");
                return;
            } else {
                // Changes are discarded even when nothing is dirty, before the normal back action
                // runs.
                we.discardChanges();
            }
        }
        AndroidUtils.lockScreenRotation(false, this);
        superOnBackPressed();
    }

    @Override
    public void onClickNegative(AlertDialogFragment dialog) {
        // Only the discard dialog is handled here; other dialogs that use this activity as their
        // listener are ignored.
        if ("discard_changes_confirm".equals(dialog.getTag())) {
            AndroidUtils.lockScreenRotation(false, this);
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        if ("discard_changes_confirm".equals(dialog.getTag())) {
            // The base back action runs first, then rotation is unlocked and the editor's changes
            // are dropped if it can still be found.
            superOnBackPressed();
            AndroidUtils.lockScreenRotation(false, this);
            WEditorFragment we = (WEditorFragment) findFragmentByTag("WEditorFragment");
            if (we != null) {
                we.discardChanges();
            }
        }
    }

    /**
     * Runs the base back action without the dirty check above.
     */
    public void superOnBackPressed() {
        super.onBackPressed();
    }

}
