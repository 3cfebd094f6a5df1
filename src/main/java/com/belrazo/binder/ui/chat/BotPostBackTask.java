/*
 * Runs the postback off the main thread. doInBackground builds a JSON body from the feed's binder
 * id, the feed id and the three button fields, POSTs it as UTF-8 to callbackUrl, and returns the
 * status code. onPostExecute then runs on the main thread, logs the status and hides the view's
 * progress. Failures while building the body, connecting or writing are logged and become -1, so
 * onPostExecute runs either way. As with any AsyncTask, an instance can be executed only once.
 */
package com.belrazo.binder.ui.chat;

import android.os.AsyncTask;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends a bot button's postback: a JSON POST of the feed and the button's method, action and
 * value to the bot's callback address. The view's progress is hidden when it is done.
 */
public class BotPostBackTask extends AsyncTask<Void, Void, Integer> {
    private static final String TAG = "BotPostBackTask";

    private final BinderFeed feed;
    private final String method;
    private final String actionId;
    private final String actionValue;
    private final String callbackUrl;
    /**
     * May be null; onPostExecute checks it before hiding progress.
     */
    private final MvpView view;

    public BotPostBackTask(BinderFeed feed, String method, String actionId, String actionValue, String callbackUrl,
            MvpView view) {
        this.feed = feed;
        this.method = method;
        this.actionId = actionId;
        this.actionValue = actionValue;
        this.callbackUrl = callbackUrl;
        this.view = view;
    }

    /** The HTTP status, or -1 when the request could not be sent. */
    @Override
    protected Integer doInBackground(Void... params) {
        HttpURLConnection conn = null;
        try {
            JSONObject body = new JSONObject();
            // board_id carries the feed's binder id, and feed_id carries the feed's own id.
            body.put("board_id", feed.getBinderId());
            body.put("feed_id", feed.getId());
            body.put("method", method);
            body.put("action_id", actionId);
            body.put("action_value", actionValue);
            conn = (HttpURLConnection) new URL(callbackUrl).openConnection();
            conn.setRequestMethod("POST");
            // Required before getOutputStream, so that the body is sent with the POST.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            // try-with-resources closes the stream once the body is written, before
            // getResponseCode sends the request and waits for the answer.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            return conn.getResponseCode();
        } catch (IOException | JSONException e) {
            Log.e(TAG, "postback to {} failed", callbackUrl, e);
            // A malformed callbackUrl throws MalformedURLException, which is an IOException, so it
            // ends here too; a JSON or network failure alike yields -1.
            return -1;
        } finally {
            // conn stays null if the URL could not be opened; otherwise the connection is
            // disconnected on both success and failure.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Integer status) {
        // status is the HTTP code, for example 200, or -1 from the failure path.
        Log.i(TAG, "postback answered {}", status);
        if (view != null) {
            view.hideProgress();
        }
    }
}
