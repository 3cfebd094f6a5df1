/*
 * Shows a preview in a web view. HTML passed as the "bbcode" argument is rendered directly;
 * otherwise the page at "img_url" is loaded. The action bar shows a Close button, and a click on
 * the btn_right_text view tears down the adaptive UI hosting this fragment.
 */
package com.belrazo.binder.ui.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.webnote.MXWebView;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

public class BBCodePreviewFragment extends MXFragment implements SimpleBarConfigurationFactory, View.OnClickListener {
    private MXWebView webView;

    /**
     * Returns null when the fragment has no arguments or no value under this key.
     */
    private String getBbcode() {
        if(super.getArguments() == null) {
            return null;
        }

        return super.getArguments().getString("bbcode");
    }

    private String getImageUrl() {
        if(super.getArguments() == null) {
            return null;
        }

        return super.getArguments().getString("img_url");
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean flag) {
        return new SimpleBarConfiguration() {
            public void configure(ActionBarView actionbar) {
                actionbar.showRightButtonAsNormal(R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(this.getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is stored in mRootView as well as returned.
        return this.mRootView = inflater.inflate(R.layout.fragment_bbcode_preview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.webView = (MXWebView) view.findViewById(R.id.webView);
        // Zoom support and the built-in zoom controls let the user zoom large previews.
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setBuiltInZoomControls(true);

        String bbcode = this.getBbcode();
        // The markup takes priority: when it is non-empty, the image URL is never loaded.
        if (!TextUtils.isEmpty(bbcode)) {
            // With a null base URL, the markup is loaded as UTF-8 HTML with no base for relative
            // references.
            this.webView.loadDataWithBaseURL(null, bbcode, "text/html", "utf-8", null);
            return;
        }

        String url = this.getImageUrl();
        // With neither argument set, the web view stays blank.
        if (!TextUtils.isEmpty(url)) {
            this.webView.loadUrl(url);
        }
    }
}
