/*
 * Plays one video full screen: open starts this screen with the id, onCreate puts a WebView on a
 * black layout and loads the player address from embedUrl, and the pause, resume and destroy
 * callbacks pass the screen's lifecycle on to the WebView.
 */
package com.belrazo.binder.ui.bbcode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays a YouTube video of a rich text message full screen, in YouTube's embedded player.
 * Extra: EXTRA_VIDEO_ID.
 */
public class YoutubePlayActivity extends AppCompatActivity {
    public static final String EXTRA_VIDEO_ID = "video_id";

    private WebView webView;

    public static void open(Context context, String videoId) {
        if (context == null || TextUtils.isEmpty(videoId)) {
            return;
        }
        Intent intent = new Intent(context, YoutubePlayActivity.class);
        intent.putExtra(EXTRA_VIDEO_ID, videoId);
        // A context that is not an Activity, such as the application, can only start an activity
        // with FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The embedded player's address for the video, starting at once. */
    static String embedUrl(String videoId) {
        // Percent-encoding keeps characters such as '?' or '&' in the id from changing the query;
        // id "a b" gives .../embed/a%20b?autoplay=1&playsinline=1.
        return "https://www.youtube.com/embed/" + android.net.Uri.encode(videoId) + "?autoplay=1&playsinline=1";
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String videoId = getIntent().getStringExtra(EXTRA_VIDEO_ID);
        // Without an id the screen closes at once and webView stays null, which the lifecycle
        // methods check.
        if (TextUtils.isEmpty(videoId)) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Lets autoplay in the address start the video without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setBackgroundColor(Color.BLACK);
        root.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        webView.loadUrl(embedUrl(videoId));
    }

    @Override
    protected void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Releases the WebView with the screen; the null check covers a screen that finished
            // before the view was made.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
