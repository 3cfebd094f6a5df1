/*
 * Base dialog fragment that builds its dialog with no title in the action bar theme, then tints
 * the dialog window's status bar with the action bar color before returning it.
 */
package app.diversion.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.evrizo.mobile.android.R;

import app.call.ui.UiUtils;

public class ActionBarDialogFragment extends DialogFragment {

    public ActionBarDialogFragment() {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyActionbarTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        UiUtils.setStatusBarColor(dialog.getWindow(), R.color.actionbar_color);
        return dialog;
    }

}
