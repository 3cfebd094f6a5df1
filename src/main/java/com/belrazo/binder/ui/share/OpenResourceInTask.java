/*
 * Copies one binder resource, or its annotated PDF version, into the app temp folder under the
 * resource name and offers the copy to other apps. onPreExecute either starts the matching
 * download and shows a progress dialog, or, for an annotated version already on disk, records its
 * path in downloadedPath. doInBackground tries the copy; if that fails, it polls every 500 ms
 * until the download listener empties pendingResources, then tries again. saveResource also sets
 * mimeType, which onPostExecute reads on the UI thread when it shares the file.
 */
package com.belrazo.binder.ui.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;
import com.belrazo.util.FileUtilsCompat;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class OpenResourceInTask extends AsyncTask<Void, Integer, File> {
    private final static String logTag = OpenResourceInTask.class.getSimpleName();
    /**
     * Holds the resource while its download runs. The listener drops callbacks once the resource
     * is gone, and doInBackground waits for the list to empty.
     */
    private final Vector<BinderResource> pendingResources = new Vector<BinderResource>();
    private String mimeType;
    private final BinderResource resource;
    private final boolean withAnnotation;
    private final Context context;
    private ProgressDialog progressDialog;
    /**
     * Source path for the annotated copy, set either from the existing annotated path or by the
     * download's onComplete; the plain copy reads resource.getPath instead.
     */
    private String downloadedPath;

    public OpenResourceInTask(Context context, BinderResource resource, boolean withAnnotation) {
        this.context = context;
        this.resource = resource;
        this.withAnnotation = withAnnotation;
    }

    @Override
    protected void onPreExecute() {
        Log.d(logTag, "onPreExecute()");
        if (needsDownload()) {
            pendingResources.add(resource);
            showProgressDialog(100);
            startDownload();
        } else if (withAnnotation && resource != null) {
            // Preloading the path here lets saveResource succeed on the first try without a
            // download.
            downloadedPath = resource.getWithAnnotationPath();
        }
    }

    private boolean needsDownload() {
        if (resource == null) {
            return false;
        }
        if (withAnnotation) {
            return TextUtils.isEmpty(resource.getWithAnnotationPath());
        } else {
            return TextUtils.isEmpty(resource.getPath());
        }
    }

    @Override
    protected File doInBackground(Void... params) {
        File file = prepareLocalFile();
        if (file != null) {
            Log.d(logTag, "doInBackground(), local path: " + file);
            return file;
        }
        Log.d(logTag, "doInBackground(), downloading...");
        // Wait until the pending download is done
        try {
            // With no pending download the list is empty and the loop is skipped, so a failed
            // first copy is simply retried once.
            while (!pendingResources.isEmpty()) {
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d(logTag, "doInBackground(), downloaded");
        return prepareLocalFile();
    }

    @Override
    protected void onPostExecute(File file) {
        Log.d(logTag, "onPostExecute(), local path: " + file);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        shareFile(file, mimeType);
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

    private File prepareLocalFile() {
        if (resource == null) {
            Log.w(logTag, "process(), no this file");
            return null;
        }

        return saveResource(resource);
    }

    private File saveResource(BinderResource resource) {
        if (resource == null) {
            Log.w(logTag, "saveResource(), failed");
            return null;
        }

        String path = null;
        // With annotations, the source is the existing annotated path or the one this task's
        // download callback reported.
        if (withAnnotation) {
            path = downloadedPath;
        } else {
            path = resource.getPath();
        }

        // An empty path means nothing is local yet, so the caller either waits or gives up.
        if (!TextUtils.isEmpty(path)) {
            // Set before the name checks, so mimeType can hold a value even when no file is
            // returned.
            mimeType = getMimeType(resource);
            String name = resource.getName();
            if (TextUtils.isEmpty(name)) {
                return null;
            }

            // The annotated version is shared as a PDF, so the name gets a .pdf suffix; for
            // example, notes becomes notes.pdf.
            if (withAnnotation) {
                name = name + ".pdf";
            }

            String tempFolderPath = ApplicationDelegate.getTempFolder();
            if (TextUtils.isEmpty(tempFolderPath)) {
                return null;
            }

            File src = new File(path);
            File target = new File(tempFolderPath, name);
            try {
                // Rejects names that resolve outside the temp folder, such as one containing ../,
                // before anything is copied.
                if (!isInsideFolder(new File(tempFolderPath), target)) {
                    Log.w(logTag, "saveResource(), invalid name");
                    return null;
                }
                FileUtilsCompat.copyFile(src, target, false);
                return target;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Compares canonical paths, so .. segments are resolved first. The trailing separator keeps a
     * sibling folder whose name merely begins with the same text from matching the base.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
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

    private void shareFile(File file, String mimeType) {
        if (context == null) {
            return;
        }

        if (file != null && file.exists()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM,
                FileUriParser.fileToUri(ApplicationDelegate.getContext(), file));
            intent.setType(mimeType);
            context.startActivity(Intent.createChooser(intent,
                ApplicationDelegate.getString(R.string.Open_in))
            );
            return;
        }

        // Shown when no copy could be made.
        UIDevice.showLongToast(ApplicationDelegate.getContext(),
                ApplicationDelegate.getString(R.string.Resource_are_not_ready_for_sharing_Please_try_again));
    }

    private EntityBase.OnDownloadListener getDownoadListener() {
        return new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String key, long bytesDownloaded, long totalBytes) {
                // Each callback is ignored once the resource has left the pending list, so late
                // events after completion or an error change nothing.
                if (resource == null || !pendingResources.contains(resource)) {
                    return;
                }
                updateProgress(bytesDownloaded, totalBytes);
            }

            @Override
            public void onError(String key, int errCode, String errMsg) {
                if (resource == null || !pendingResources.contains(resource)) {
                    return;
                }
                removePending(resource);
            }

            @Override
            public void onComplete(String key, String localPath) {
                if (resource == null || !pendingResources.contains(resource)) {
                    return;
                }
                // The path is stored before the entry is removed, so when the polling loop sees an
                // empty list, downloadedPath already holds the result.
                downloadedPath = localPath;

                onDownloadComplete(resource);
            }
        };
    }

    private void startDownload() {
        if (withAnnotation) {
            resource.downloadWithAnnotation(getDownoadListener());
        } else {
            resource.download(getDownoadListener());
        }
    }

    private void onDownloadComplete(BinderResource resource) {
        // Fills the bar before removing the entry, so the dialog shows 100 just before it is
        // dismissed.
        this.publishProgress(100);
        pendingResources.remove(resource);
    }

    private void updateProgress(long bytesDownloaded, long totalBytes) {
        // Example: 512 of 2048 bytes publishes 25, while a zero total publishes nothing. Byte
        // counts never end the wait here; only onComplete or onError do.
        if (totalBytes == 0) {
            return;
        }
        int progress = (int) (bytesDownloaded * 1.0 / totalBytes * 100);
        this.publishProgress(progress);
    }

    private String getMimeType(BinderResource resource) {
        if (resource == null) {
            return null;
        }

        // A PDF content type wins over every other rule.
        if (resource.getContentType() != null && resource.getContentType().equals(
                "application/pdf")) {
            return resource.getContentType();
        }

        // The annotated output is treated as a PDF.
        if (withAnnotation) {
            return "application/pdf";
        }

        // Other resources are typed by their file's first page. Type 50 maps to application/pdf
        // here because the original file is copied rather than rendered, and anything unmatched,
        // including a missing first page, falls back to text/plain.
        BinderPage page = resource.getFile().getFirstPage();
        if (page != null) {
            int type = page.getType();
            switch (type) {
                case 50:
                    return "application/pdf";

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
            }
        }
        return "text/plain";
    }

    private void removePending(BinderResource resource) {
        // Vector.remove takes out only the first equal element, if there is one.
        pendingResources.remove(resource);
    }
}
