/*
 * Glide calls buildLoadData for each page to get a cache key and a new PageThumbFetcher. The
 * fetcher looks for a local file in a set order and opens it as a FileInputStream. The stream is
 * kept until cleanup closes it. When no local file exists, loadData starts a download and returns
 * at once. Glide's callback is then answered from the download listener.
 */
package com.belrazo.binder.ui.app;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lets Glide load a BinderPage as its thumbnail's InputStream: the page's thumbnail file when it
 * has one, otherwise its background image, fetched first when it is not local yet. The cache key
 * is the page and its update time, so an edited page gets a new thumbnail.
 */
public class PageThumbModelLoader implements ModelLoader<BinderPage, InputStream> {

    /**
     * Only Factory creates loaders; a loader keeps no state, so each build can return a new one.
     */
    private PageThumbModelLoader() {
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull BinderPage model, int width, int height, @NonNull Options options) {
        // For example, object id "b1", page id "p7" and updated time 42 give "b1/p7@42"; a newer
        // updated time gives a different key.
        String key = model.getObjectId() + "/" + model.getId() + "@" + model.getUpdatedTime();
        return new LoadData<>(new ObjectKey(key), new PageThumbFetcher(model));
    }

    @Override
    public boolean handles(@NonNull BinderPage model) {
        // Every page is accepted; a page without any file is settled in the fetcher, by download
        // or failure.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<BinderPage, InputStream> {
        @NonNull
        @Override
        public ModelLoader<BinderPage, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new PageThumbModelLoader();
        }

        @Override
        public void teardown() {
        }
    }

    static class PageThumbFetcher implements DataFetcher<InputStream> {
        private final BinderPage page;
        private InputStream stream;
        /**
         * cancel writes the flag and deliver reads it, possibly on different threads, so volatile
         * makes the write visible.
         */
        private volatile boolean cancelled;

        PageThumbFetcher(BinderPage page) {
            this.page = page;
        }

        private static boolean isFile(String path) {
            // A null or empty path, a missing path or a directory all count as no file.
            return !TextUtils.isEmpty(path) && new File(path).isFile();
        }

        private void deliver(String path, DataCallback<? super InputStream> callback) {
            // After cancel nothing is opened and the callback is not called.
            if (cancelled) {
                return;
            }
            try {
                // The stream stays in the field so cleanup can close it after Glide has read it; a
                // FileNotFoundException here is an IOException and becomes onLoadFailed.
                stream = new FileInputStream(path);
                callback.onDataReady(stream);
            } catch (IOException e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull final DataCallback<? super InputStream> callback) {
            String thumb = page.getThumbnailPath();
            if (isFile(thumb)) {
                deliver(thumb, callback);
                return;
            }
            String background = page.getBackgroundPath();
            if (isFile(background)) {
                deliver(background, callback);
                return;
            }
            // The download answers the callback later, from the listener; loadData itself returns
            // without a result.
            page.downloadBackgroundPath(new EntityBase.OnDownloadListener() {
                @Override
                public void onComplete(String itemId, String destPath) {
                    // A download that completes but leaves no file at destPath still ends as a
                    // failure.
                    if (isFile(destPath)) {
                        deliver(destPath, callback);
                    } else {
                        callback.onLoadFailed(new GlideException("no thumbnail for page " + itemId));
                    }
                }

                @Override
                public void onError(String itemId, int errorCode, String errorMessage) {
                    // Code and message are joined by a space, e.g. 404 and "not found" give "404
                    // not found".
                    callback.onLoadFailed(new GlideException(errorCode + " " + errorMessage));
                }
            });
        }

        @Override
        public void cleanup() {
            // The stream is null when nothing was opened: after cancel, after a failure, or while
            // a download is pending.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }

        @Override
        public void cancel() {
            // Only sets the flag. A download already started goes on, and deliver skips its
            // result.
            cancelled = true;
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }
    }
}
