/*
 * Shows an upgrade prompt with update and later buttons, and reports the choice to the hosting
 * context when it implements the listener. newInstance packs the upgrade type and APK name into
 * the arguments. The click handler dismisses the dialog, then chooses the listener call from the
 * upgrade type, forced or normal.
 */
package com.belrazo.binder.ui.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.belrazo.sdk.R;

public class ForceUpgradingDialog extends DialogFragment implements View.OnClickListener {

    public static final String UPGRADE_TYPE = "upgrade_type";

    public static final String APK_NAME = "apk_name";
    public static final int NORMAL_UPGRADE_TYPE = 2;
    public static final int FORCE_UPGRADE_TYPE = 1;

    /**
     * Overwritten in onCreateView from the arguments; getInt returns 0 when the key is absent, and
     * 0 matches neither type.
     */
    private int upgradeType = NORMAL_UPGRADE_TYPE;

    private OnForceUpgradingListener listener;

    public interface OnForceUpgradingListener{
        void onVersionUpgradeNow();
        void onVersionUpgradeLater();
        void onNormalVersionUpgradeNow(String apkName);
    }

    public static ForceUpgradingDialog newInstance(int type, String apkName) {
        ForceUpgradingDialog dialog = new ForceUpgradingDialog();
        Bundle args = new Bundle();
        args.putInt(UPGRADE_TYPE, type);
        args.putString(APK_NAME, apkName);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        upgradeType = getArguments().getInt(UPGRADE_TYPE);
        View root = inflater.inflate(R.layout.layout_force_upgrading, container, false);
        Button btnUpgradeNow = (Button) root.findViewById(R.id.btn_update);
        btnUpgradeNow.setOnClickListener(this);
        Button btnUpgradeLater = (Button) root.findViewById(R.id.btn_later);
        btnUpgradeLater.setOnClickListener(this);
        return root;
    }

    @Override
    public void onAttach(Context context) {
        // The listener is taken only from the attached context, and only when it implements the
        // interface.
        if(context instanceof OnForceUpgradingListener) {
            listener = (OnForceUpgradingListener)context;
        }
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Cleared on detach so later clicks reach no listener.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_update) {
            // The dialog is dismissed before the listener is notified, and it is dismissed even
            // when no listener is set.
            dismiss();
            if(listener != null){
                if(upgradeType == FORCE_UPGRADE_TYPE) {
                    listener.onVersionUpgradeNow();
                } else if(upgradeType == NORMAL_UPGRADE_TYPE){
                    listener.onNormalVersionUpgradeNow(getArguments().getString(APK_NAME));
                }
            }
        } else if (viewId == R.id.btn_later) {
            dismiss();
            if(listener != null){
                // Later is reported the same way for both upgrade types.
                listener.onVersionUpgradeLater();
            }
        }
    }
}
