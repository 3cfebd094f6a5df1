/*
 * Shows a video as a thumbnail with a play button and a title that is filled in later. The
 * thumbnail is loaded by Glide from a URL built from videoId. Tapping play opens
 * YoutubePlayActivity with the same id. YoutubeTitleTask requests the video's metadata off the
 * main thread, and onPostExecute writes the title into titleView and makes it visible. Every step
 * in setupViews reads videoId, so the id must be set before setupViews runs.
 */
package com.belrazo.binder.ui.bbcode;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.sdk.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeView extends LinearLayout {

    /**
     * Source of the thumbnail URL, the metadata request and the id passed to the player. Only the
     * two-argument constructor assigns it.
     */
    private String videoId;

    private ImageView thumbnailView;
    private ImageView playButton;
    private TextView titleView;

    public YoutubeView(Context context, String videoId) {
        super(context);
        // Assigned before setupViews because setupViews reads videoId at once for the thumbnail
        // and the title request.
        this.videoId = videoId;
        setupViews(this);
    }

    public YoutubeView(Context context, AttributeSet attrs) {
        // the three-argument constructor already sets up the views
        this(context, attrs, 0);
    }

    public YoutubeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews(this);
    }

    private void setupViews(ViewGroup content) {
        final Context context = content.getContext();
        // Inflated with attachToRoot false, so the inflated view joins this layout only through
        // the addView call below.
        final View videoView = LayoutInflater.from(context)
                .inflate(R.layout.default_youtube_view, content, false);

        thumbnailView = videoView.findViewById(R.id.iv_video_src);
        playButton = videoView.findViewById(R.id.iv_video_play_btn);

        Glide.with(content.getContext()).load(String.format("https://img.youtube.com/vi/%s/sddefault.jpg", videoId))
                .into(thumbnailView);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the videoId field when the tap happens and uses the context captured when
                // the views were set up.
                YoutubePlayActivity.open(context, videoId);
            }
        });
        // Looked up before the task starts because onPostExecute writes the fetched title into
        // this view.
        titleView = videoView.findViewById(R.id.tv_video_title);
        addView(videoView);

        // The task runs fetchTitle on a background thread and hands its result to onPostExecute on
        // the main thread.
        new YoutubeTitleTask().execute();
    }

    /**
     * Inner, non-static class so the task can read videoId and write to titleView of the enclosing
     * view.
     */
    class YoutubeTitleTask extends AsyncTask {

        /**
         * Returns the title from a body shaped like {"items":[{"snippet":{"title":...}}]}. It
         * returns null on a non-200 status, on a JSON error or on any other exception; an empty
         * items array makes get(0) throw, which also yields null.
         */
        public String fetchTitle() {
            String urlString = "https://www.googleapis.com/youtube/v3/videos?part=snippet&id=" + videoId + "&fields=items(id,snippet)&key=YOUR_YOUTUBE_API_KEY";
            URL url;
            HttpURLConnection urlConnection = null;
            InputStream in = null;
            try {
                url = new URL(urlString);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestMethod("GET");

                // Any status other than 200 returns null before the body is read; the finally
                // block still disconnects.
                int responseCode = urlConnection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                in = new BufferedInputStream(urlConnection.getInputStream());
                String response = AndroidUtils.inputStream2String(in);
                JSONObject resultJson = new JSONObject(response);
                // The items value is turned back into a string and parsed again as a JSONArray.
                JSONArray itemsJson = new JSONArray(String.valueOf(resultJson.get("items")));
                resultJson = (JSONObject) itemsJson.get(0);
                resultJson = (JSONObject) resultJson.get("snippet");
                return (String) resultJson.get("title");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit path, including the early return, closing the stream if it
                // was opened and then dropping the connection.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchTitle();
        }


        @Override
        protected void onPostExecute(Object o) {
            // Null means the fetch failed, so the title view keeps the text and visibility it
            // already had.
            if (o != null) {
                titleView.setText((String) o);
                titleView.setVisibility(VISIBLE);
            }

            super.onPostExecute(o);
        }
    }
}
