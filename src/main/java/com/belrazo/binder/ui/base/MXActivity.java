package com.belrazo.binder.ui.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.LayoutInflaterCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;

import java.util.List;

/**
 * Base activity of the embedded UI. Phones stay in portrait unless the activity says
 * isAutoRotate; back goes first to the visible fragment that is an IBackPressedListener;
 * permission results and the rationale dialog's button go to mPermissionHelper.
 */
public class MXActivity extends AppCompatActivity implements AlertDialogFragment.OnClickListener {

    /** A fragment that handles back itself; onBack returns true when it did. */
    public interface IBackPressedListener {
        boolean onBack();
    }

    protected final PermissionHelper<MXActivity> mPermissionHelper = PermissionHelper.newInstance(this);

    /** The content root (R.id.MX_RootView), for subclasses that look it up after setContentView. */
    protected View mRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new MXInflaterFactory(this));
        super.onCreate(savedInstanceState);
        if (!isAutoRotate() && !AndroidUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /** Whether the activity follows the device's rotation on a phone; false keeps it portrait. */
    protected boolean isAutoRotate() {
        return false;
    }

    public void showDialog(DialogFragment dialog, String tag) {
        if (isFinishing()) {
            return;
        }
        dialog.show(getSupportFragmentManager(), tag);
    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof IBackPressedListener && f.isVisible()) {
                if (((IBackPressedListener) f).onBack()) {
                    return;
                }
                break;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        if (PermissionHelper.DIALOG_TAG.equals(dialog.getTag())) {
            mPermissionHelper.onPositiveButtonClicked();
        }
    }

    @Override
    public void onClickNegative(AlertDialogFragment dialog) {
    }

    @Override
    public void onClickNeutral(AlertDialogFragment dialog) {
    }
}
