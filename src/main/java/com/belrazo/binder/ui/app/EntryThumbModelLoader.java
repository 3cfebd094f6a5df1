/*
 * Lets Glide load thumbnails for a TransferGetThumbnailTask by pairing each task with an
 * EntryThumbFetcher. Glide calls the nested factory to create the loader.
 */
package com.belrazo.binder.ui.app;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.belrazo.binder.ui.transfer.TransferGetThumbnailTask;

import java.io.InputStream;

import com.bumptech.glide.signature.ObjectKey;

import com.bumptech.glide.load.model.ModelLoaderFactory;

public class EntryThumbModelLoader implements ModelLoader<TransferGetThumbnailTask, InputStream> {

    private EntryThumbModelLoader() {}

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull TransferGetThumbnailTask model, int width, int height, @NonNull Options options) {
        // The cache key wraps the task object itself, so caching depends on that class's equals
        // and hashCode; width, height and options are not used.
        return new LoadData<InputStream>(new ObjectKey(model), new EntryThumbFetcher(model));
    }

    @Override
    public boolean handles(@NonNull TransferGetThumbnailTask model) {
        return true;
    }

    public static class Factory implements ModelLoaderFactory<TransferGetThumbnailTask, InputStream> {

        @NonNull
        @Override
        public ModelLoader<TransferGetThumbnailTask, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new EntryThumbModelLoader();
        }

        /**
         * Nothing to release, since the loaders hold no resources.
         */
        public void teardown() {

        }
    }
}
