/*
 * Hosts a WebView that fills the container, with JavaScript on and a plain WebViewClient. On
 * attach it loads content from the BinderPage tag. A type 20 page with a local vector file loads
 * that file by its file URI; otherwise the page's URL loads if it has one. onDestroy destroys the
 * view, and saveAsBitMap draws what the view shows now into a new bitmap.
 */
package com.belrazo.binder.ui.page.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.page.PageContainer;

import java.io.File;

/**
 * Shows a web page (a link page, type 60) or a web note (type 20, its saved HTML) in a web view.
 */
public class WebPageContainer extends PageContainer {
    private final WebView webView;

    public WebPageContainer(Context context) {
        super(context);
        webView = new WebView(context);
        // A default WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected int getLayoutRes() {
        return 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getTag() instanceof BinderPage) {
            mPage = (BinderPage) getTag();
            String path = mPage.getVectorPath();
            // A type 20 page whose file is not stored yet falls through to its URL, if it has one.
            if (mPage.getType() == 20 && !TextUtils.isEmpty(path)) {
                webView.loadUrl(Uri.fromFile(new File(path)).toString());
            } else if (!TextUtils.isEmpty(mPage.getUrl())) {
                webView.loadUrl(mPage.getUrl());
            }
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is unusable after this, so nothing may be loaded into it or drawn from it
        // afterwards.
        webView.destroy();
    }

    /** A picture of what the page shows now. */
    public Bitmap saveAsBitMap() {
        // createBitmap rejects a zero size. For a view not yet laid out, Math.max makes the
        // picture 1 × 1 instead.
        int width = Math.max(1, webView.getWidth());
        int height = Math.max(1, webView.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        webView.draw(new Canvas(bitmap));
        return bitmap;
    }
}
