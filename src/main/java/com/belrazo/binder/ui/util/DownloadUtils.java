package com.belrazo.binder.ui.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.ui.files.PageElementsDataProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Saving what a feed, file or page holds to the device. The download* methods decide what to
 * fetch: a file that keeps its original document is fetched as that resource (onDownloadResource);
 * otherwise its pages are (onDownloadPages). The caller then asks the server for the address, and
 * download hands it to the system's download manager.
 */
public final class DownloadUtils {
    /** What to fetch, chosen by the download* methods. */
    public interface OnDownloadCallback {
        /** Pages of the feed (or file) feedId; fullText asks for them with their annotations. */
        void onDownloadPages(String feedId, List<BinderPage> pages, boolean fullText);

        /** The original document, by its path on the server. */
        void onDownloadResource(String url, BinderResource resource);
    }

    private DownloadUtils() {
    }

    public static void downloadByFeed(FragmentActivity activity, PageElementsDataProvider provider, BinderFeed feed,
            OnDownloadCallback callback) {
        BinderResource resource = feed.getResource();
        if (resource == null && feed.getFile() != null) {
            resource = feed.getFile().getOriginalResource();
        }
        if (resource != null) {
            callback.onDownloadResource(resource.getPath(), resource);
        } else {
            callback.onDownloadPages(feed.getId(), feed.getPages(), true);
        }
    }

    public static void downloadByFile(FragmentActivity activity, PageElementsDataProvider provider, BinderFile file,
            OnDownloadCallback callback) {
        BinderResource resource = file.getOriginalResource();
        if (resource != null) {
            callback.onDownloadResource(resource.getPath(), resource);
        } else {
            callback.onDownloadPages(file.getId(), new ArrayList<>(file.getPages()), true);
        }
    }

    public static void downloadByPage(FragmentActivity activity, PageElementsDataProvider provider, BinderPage page,
            OnDownloadCallback callback) {
        BinderResource resource = page.getOriginalResource();
        if (resource != null) {
            callback.onDownloadResource(resource.getPath(), resource);
        } else {
            callback.onDownloadPages(page.getId(), Collections.singletonList(page), true);
        }
    }

    /** Queues the download into the Downloads folder under the name, with a notification. */
    public static void download(Context context, Uri uri, String name) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (dm == null) {
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(name);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
        dm.enqueue(request);
    }
}
