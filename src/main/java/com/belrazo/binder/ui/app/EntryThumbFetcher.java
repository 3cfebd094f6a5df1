/*
 * Feeds Glide the thumbnail produced by a transfer task. loadData runs the task and, when it
 * reports a file path, opens that file and hands the stream to Glide's callback. The open stream
 * is kept in a field so cleanup can close it once Glide is done. Failures from the task, or from
 * opening the file, reach the callback as load failures.
 */
package com.belrazo.binder.ui.app;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.GlideException;
import com.belrazo.binder.ui.transfer.TransferGetThumbnailTask;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class EntryThumbFetcher implements DataFetcher<InputStream> {

    private final TransferGetThumbnailTask task;
    private InputStream stream;

    public EntryThumbFetcher(TransferGetThumbnailTask task) {
        this.task = task;
    }

    /**
     * Cancelling does nothing, so a running task still finishes and may still call the callback.
     */
    @Override
    public void cancel() {

    }

    @Override
    public void cleanup() {
        // Called by Glide after the data is used or the load fails; if no stream was opened,
        // closing is skipped.
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        // Reported as local data because the stream is read from a file on the device.
        return DataSource.LOCAL;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull final DataCallback<? super InputStream> callback) {
        // With a null task, neither callback method is ever called.
        if (this.task != null) {
            this.task.execute(new TransferGetThumbnailTask.OnGetThumbnailTaskListener() {
                @Override
                public void onGetThumbnailFailed(String path, int code, String msg) {
                    if (callback != null) {
                        // The task's error code is dropped; only its message goes into the
                        // exception.
                        callback.onLoadFailed(new GlideException(msg));
                    }
                }

                @Override
                public void onGetThumbnailSuccess(String path) {
                    // An empty path calls neither onDataReady nor onLoadFailed. If the file cannot
                    // be opened, onLoadFailed receives the exception.
                    if (!TextUtils.isEmpty(path)) {
                        try {
                            stream = new FileInputStream(path);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onLoadFailed(e);
                            }
                            return;
                        }
                        if (callback != null) {
                            callback.onDataReady(stream);
                        }
                    }
                }
            });
        }
    }
}
