/*
 * Produces a local file for one binder page and offers it to other apps, downloading the page's
 * source first when it is not yet local. On the UI thread, onPreExecute queues the page in
 * pendingPages, shows a 0 to 100 progress dialog and starts the downloads. doInBackground first
 * tries to render; if that yields nothing, it polls until the download callbacks have emptied the
 * list and then renders once more. onPostExecute dismisses the dialog and passes the file and a
 * MIME string based on the page type to shareFile. execute must be given one Boolean, which
 * selects rendering with annotations; with none, doInBackground returns null.
 */
package com.belrazo.binder.ui.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.JSONUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import fileutil.FileNameUtil;

public class OpenPageInTask extends AsyncTask<Boolean, Integer, File> {
    private final static String logTag = OpenPageInTask.class.getSimpleName();
    /**
     * Download wait list polled by doInBackground. An entry leaves it through updateProgress, when
     * progress reaches the total or reports -1, or when a download completes or fails.
     */
    private final Vector<BinderPage> pendingPages = new Vector<BinderPage>();
    private final BinderPage page;
    private final Context context;
    /**
     * Created only when a download is needed, so it stays null for pages that are already local,
     * and every use checks for null.
     */
    private ProgressDialog progressDialog;

    // The source element reader.
    private PageElementsDataProvider dataProvider;

    public OpenPageInTask(Context context, PageElementsDataProvider dataProvider, BinderPage page) {
        this.context = context;
        this.dataProvider = dataProvider;
        this.page = page;
    }

    @Override
    protected void onPreExecute() {
        Log.d(logTag, "onPreExecute()");
        if (needsDownload()) {
            pendingPages.add(page);
            showProgressDialog(100);
            startDownloads();
        }
    }

    /**
     * Checks only the file that rendering reads. Type 0 and 10 pages need a background path, the
     * vector types need a vector path, and every other type, or a null page, skips downloading.
     */
    private boolean needsDownload() {
        if (page == null) {
            return false;
        }
        // Page types 0 and 10 use a background file, 20, 30, 50 and 70 a vector file.
        int type = page.getType();
        if (type == 0 || type == 10) {
            return TextUtils.isEmpty(page.getBackgroundPath());
        } else if (type == 20 || type == 30
                || type == 50 || type == 70) {
            return TextUtils.isEmpty(page.getVectorPath());
        }
        return false;
    }

    /**
     * Matches with equals, so a different page object equal to the queued one also counts as
     * pending.
     */
    private boolean isPending(BinderPage binderPage) {
        if (pendingPages == null || pendingPages.isEmpty()) {
            return false;
        }
        for (BinderPage bp : pendingPages) {
            if (bp != null && bp.equals(binderPage)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected File doInBackground(Boolean... params) {
        // Returns null without a flag, so onPostExecute falls through to the cases in shareFile
        // that need no file.
        if (params == null || params.length == 0) {
            return null;
        }
        boolean withAnn = params[0];
        // A first attempt with whatever is already local. For a page that was never queued the
        // list is empty, so a failure here skips the wait below at once.
        File file = renderToFile(withAnn);
        if (file != null) {
            Log.d(logTag, "doInBackground(), local path: " + file);
            return file;
        }
        Log.d(logTag, "doInBackground(), downloading...");
        // Wait until the pending downloads are done
        try {
            // Polls every 500 ms until the download callbacks empty the list. An interrupt stops the
            // wait and renders with whatever is local.
            while (!pendingPages.isEmpty()) {
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d(logTag, "doInBackground(), downloaded");
        // Rendered again after the wait. If a vector path is still empty, this returns null and
        // shareFile falls back to its other cases.
        return renderToFile(withAnn);
    }

    @Override
    protected void onPostExecute(File file) {
        Log.d(logTag, "onPostExecute(), local path: " + file);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The MIME type comes from the page type, not from the file, and it matches the PNG that
        // renderToFile writes for rendered types.
        shareFile(file, getMimeType(page));
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (values != null && values.length > 0) {
            int progress = values[0];
            if (progressDialog != null) {
                progressDialog.setProgress(progress);
            }
        }
    }

    private void onPageDownloadComplete(BinderPage binderPage) {
        // Pushes the bar to full before the entry is removed, so the dialog shows 100 just before
        // it is dismissed.
        this.publishProgress(100);
        removePending(binderPage);
    }

    private void onPageDownloadFailed(BinderPage binderPage) {
        removePending(binderPage);
    }

    private void removePending(BinderPage binderPage) {
        if (pendingPages != null) {
            // Breaking right after the removal stops iterating a Vector that was just modified,
            // which would otherwise throw ConcurrentModificationException.
            for (BinderPage bp : pendingPages) {
                if (bp != null && bp.equals(binderPage)) {
                    pendingPages.remove(bp);
                    break;
                }
            }
        }
    }

    /**
     * Types 0 and 10 fetch the background and then fall through to also fetch the vector file.
     * Types 20, 30, 50 and 70 fetch only the vector file, and other types fetch nothing. Pending
     * state is cleared from progress updates and from completion or error callbacks.
     */
    private void startDownloads() {
        if (page == null) {
            return;
        }
        int type = page.getType();
        // Both listeners clear the same single entry for the page, so the first completion or
        // error of either download ends the wait in doInBackground.
        if (type == 0 || type == 10) {
            page.downloadBackgroundPath(new EntityBase.OnDownloadListener() {

                @Override
                public void onProgressUpdate(String itemId, long bytesDownloaded, long totalBytes) {
                    // Progress that arrives after the entry is gone is ignored, so late events
                    // cannot move the bar after completion.
                    if (isPending(page)) {
                        updateProgress(page, bytesDownloaded, totalBytes);
                    }
                }

                @Override
                public void onError(String itemId, int errCode, String errMsg) {
                    onPageDownloadFailed(page);
                }

                @Override
                public void onComplete(String itemId, String destPath) {
                    onPageDownloadComplete(page);
                }
            });
        } else if (type != 20 && type != 30
                && type != 50 && type != 70) {
            return;
        }
        page.downloadVectorPath(new EntityBase.OnDownloadListener() {

            @Override
            public void onProgressUpdate(String itemId, long bytesDownloaded, long totalBytes) {
                if (isPending(page)) {
                    updateProgress(page, bytesDownloaded, totalBytes);
                }
            }

            @Override
            public void onError(String itemId, int errCode, String errMsg) {
                onPageDownloadFailed(page);
            }

            @Override
            public void onComplete(String itemId, String destPath) {
                onPageDownloadComplete(page);
            }
        });
    }

    private void updateProgress(BinderPage binderPage, long bytesDownloaded, long totalBytes) {
        // A zero total would divide by zero, so no progress is published until the size is known.
        if (totalBytes == 0) {
            return;
        }
        // Reaching the total counts as completion, so the wait can end before onComplete arrives;
        // the progress is still published below.
        if (bytesDownloaded == totalBytes) {
            onPageDownloadComplete(binderPage);
        }
        // A count of -1 on either side is treated as a failure and clears the entry.
        if (bytesDownloaded == -1 || totalBytes == -1) {
            onPageDownloadFailed(binderPage);
        }
        // Example: 250 of 1000 bytes gives 250 * 1.0 / 1000 * 100 = 25; the 1.0 forces
        // floating-point division so a fraction does not truncate to 0 before scaling.
        int progress = (int) (bytesDownloaded * 1.0 / totalBytes * 100);
        this.publishProgress(progress);
    }

    /**
     * Types 50 and 20 get fixed extensions. Other types take the extension of the original
     * document name, then of the page name, and get an empty string when neither name is set.
     */
    private String fileExtension(BinderPage page) {
        int type = page.getType();
        switch (type) {
            case 50:
                return ".pdf";

            case 20:
                return ".html";

        }
        String name = page.getOriginalDocumentName();
        if (!TextUtils.isEmpty(name)) {
            return "." + FileNameUtil.getFileExtension(name);
        }
        name = page.getName();
        if (!TextUtils.isEmpty(name)) {
            return "." + FileNameUtil.getFileExtension(name);
        }
        return "";
    }

    private void showProgressDialog(int maxProgress) {
        this.progressDialog = new ProgressDialog(context);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setTitle(ApplicationDelegate.getString(R.string.Downloading));
        this.progressDialog.setMax(maxProgress);
        this.progressDialog.setProgress(0);
        this.progressDialog.setIndeterminate(false);
        this.progressDialog.show();
    }

    private String getMimeType(BinderPage page) {
        if (page == null) {
            return null;
        }
        int type = page.getType();
        switch (type) {
            case 50:
                // Type 50 maps to image/png because renderToFile rasterizes type 50 pages to PNG
                // rather than sharing the vector file.
                return "image/png";

            case 0:
            case 10: {
                return "image/*";
            }

            case 30:
            case 70: {
                return "video/*";
            }

            case 40: {
                return "audio/*";
            }

            case 20: {
                return "text/html";
            }

            case 80: {
                return "image/*";
            }

            case 60: {
                return "text/plain";
            }

            // Unlisted types give null, and shareFile still sends the intent with that type.
            default:
                return null;
        }
    }

    private void shareFile(File file, String mimeType) {
        if (context == null) {
            return;
        }

        // Type 90 pages open as a map location whatever file was produced. Their geo_location tag
        // holds JSON with a title and a location object that has lat and lng.
        if (page != null && page.getType() == 90) {
            String geoLocation = (String) page.getPageTags().get("geo_location");
            if (TextUtils.isEmpty(geoLocation)) {
                Log.e(logTag, "getLocation() geoLocation null ");
                return;
            }
            Map<String, Object> map = JSONUtil.parse(geoLocation);
            if (map == null) {
                Log.e(logTag, "getLocation() map null ");
                return;
            }
            String title = (String) map.get("title");
            if (TextUtils.isEmpty(title)) {
                title = "";
            }
            Object location = map.get("location");
            if (location instanceof JSONObject) {
                double latitude = 0;
                double longitude = 0;
                // A missing lat or lng leaves that coordinate at 0 instead of aborting.
                try {
                    latitude = ((JSONObject) location).getDouble("lat");
                    longitude = ((JSONObject) location).getDouble("lng");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Example: lat 1.5, lng 2.5 and the title "A B" give geo:1.5,2.5?q=A%20B.
                String locationStr =
                        "geo:" + latitude + "," + longitude + "?q=" + Uri.encode(title);
                Uri locUri = Uri.parse(locationStr);
                Intent intent = new Intent(Intent.ACTION_VIEW, locUri);
                context.startActivity(intent);
            } else {
                Log.e(logTag, "getLocation() ! location instanceof JSONObject ");
            }
            return;
        }

        // Any other page with a real file is offered through a chooser, using ACTION_SEND with the
        // file as EXTRA_STREAM.
        if (file != null && file.exists()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, FileUriParser.fileToUri(context, file));
            intent.setType(mimeType);
            context.startActivity(Intent.createChooser(intent,
                ApplicationDelegate.getString(R.string.Open_in))
            );
            return;
        }

        if (page != null) {
            if (page.getType() == 60) {
                String url = page.getUrl();
                Uri uri = Uri.parse(url);
                if (TextUtils.isEmpty(uri.getScheme())) {
                    uri = Uri.parse("http://" + url);
                }
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(urlIntent);
                return;
            }
        }

        // Reached when no file exists and the page is neither a location nor a link.
        UIDevice.showLongToast(ApplicationDelegate.getContext(),
                ApplicationDelegate.getString(R.string.Resource_are_not_ready_for_sharing_Please_try_again));
    }

    private File createTempFile(Context context, BinderPage page, String suffix) {
        try {
            // Prefers the sanitized display name and falls back to the page id when sanitizing
            // leaves nothing.
            String name = FileNameUtil.sanitizeFileName(BinderPageUtil.getPageName(page));
            if (TextUtils.isEmpty(name)) {
                name = page.getId();
            }
            if (TextUtils.isEmpty(suffix)) {
                suffix = fileExtension(page);
            }

            // The tmp_ prefix keeps the prefix at least three characters long, which
            // File.createTempFile requires. The file lands in the app cache directory, with a
            // generated number between the prefix and the suffix.
            return File.createTempFile("tmp_" + name, suffix, context.getCacheDir());
        } catch (IOException e) {
            Log.e(logTag, "Error when create temp file.", e);
        }
        return null;
    }

    private File renderToFile(boolean anno) {
        if (page == null) {
            Log.w(logTag, "process(), no this page");
            return null;
        }
        int type = page.getType();
        // Types 20, 30 and 70 are returned as the downloaded file itself. Types 0, 10 and 50 are
        // drawn to a bitmap, with annotations when anno is true, and saved as PNG. Any other type
        // yields null.
        switch (type) {
            case 20:
            case 30:
            case 70: {
                String path = page.getVectorPath();
                if (!TextUtils.isEmpty(path)) {
                    return new File(path);
                }
            }
                // An empty vector path ends here and yields null.
                break;
            case 0:
            case 10:
            case 50: {
                Bitmap bitmap = BinderPageUtil.renderPage(dataProvider, page, anno);
                if (bitmap == null) {
                    return null;
                }

                File file = null;
                FileOutputStream fos = null;
                try {
                    file = createTempFile(ApplicationDelegate.getContext(), page, ".png");
                    if (file == null) {
                        return null;
                    }

                    fos = new FileOutputStream(file);
                    // PNG is lossless, so the quality argument of 100 does not change the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    return file;
                } catch (IOException e) {
                    Log.e(logTag, "Error when save bitmap.", e);
                } finally {
                    // Closing in finally releases the stream on both the success return and the
                    // error path.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }
        }
        return null;
    }
}
