/*
 * Final screen after a signature request is sent. It shows a Document Sent title and a finish
 * button that closes the adaptive UI.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.widget.BrandingBgButton;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

public class SignSendFragment extends MXFragment implements SimpleBarConfigurationFactory {
    private BrandingBgButton finishButton;

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean leftBarIcon) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Document_Sent);
            }
        };
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.sign_field_send, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        finishButton = (BrandingBgButton) mRootView.findViewById(R.id.send_finish);
        // Finish closes the flow without setting an activity result.
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIDevice.destroyAdaptiveUI(getActivity());
            }
        });
    }
}
