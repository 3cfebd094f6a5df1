/*
 * Builds its layout in code: a centred vertical column with a hint label, the address as
 * selectable text, and a Copy button whose listener holds the address read once from the
 * arguments. Copy puts the address on the clipboard and shows a short confirmation toast. The
 * action bar gets a title and a Close button. Taps on that button reach the fragment's own
 * onClick, which tears down the adaptive UI.
 */
package com.belrazo.binder.ui.chat;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

/**
 * Shows the address mail to the conversation goes to ("binder_email" argument), with a button
 * that copies it.
 */
public class BinderEmailFragment extends MXFragment implements SimpleBarConfigurationFactory, View.OnClickListener {

    @Override
    protected void onCreateView(@Nullable Bundle savedInstanceState) {
        // Null when the arguments are missing; the address view is then blank and Copy passes null
        // to the clipboard helper.
        final String email = getArguments() != null ? getArguments().getString("binder_email") : null;
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // 16 dp converted to pixels for the device, used as padding on all four sides.
        int pad = UIDevice.dip2px(requireContext(), 16);
        root.setPadding(pad, pad, pad, pad);
        TextView hint = new TextView(getContext());
        hint.setText(R.string.Email_to_this_conversation);
        root.addView(hint);
        TextView address = new TextView(getContext());
        address.setText(email);
        // Selectable, so part of the address can also be copied by hand.
        address.setTextIsSelectable(true);
        root.addView(address);
        Button copy = new Button(getContext());
        copy.setText(R.string.Copy);
        // The Copy button has its own listener, so its taps never reach the fragment's onClick.
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardUtil.copyToClipboard(requireContext(), email);
                UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
            }
        });
        root.addView(copy);
        setContentView(root);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean flag) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Email);
                actionBar.showRightButtonAsNormal(R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View view) {
        // Only the bar's right text button, the Close shown in getBarConfiguration, closes the
        // screen; other ids are ignored.
        if (view.getId() == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }
}
