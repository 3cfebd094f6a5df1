package com.belrazo.binder.ui.transfer;

import com.belrazo.binder.model.interactor.Interactor;

import java.util.Objects;

/**
 * Fetches the thumbnail of one entry of a desktop agent's folder. It is also the key pictures are
 * cached under: tasks for the same entry of the same folder are equal.
 */
public class TransferGetThumbnailTask {
    public interface OnGetThumbnailTaskListener {
        void onGetThumbnailSuccess(String path);

        void onGetThumbnailFailed(String path, int code, String msg);
    }

    private final TransferAPI api;
    private final TransferFileEntry entry;
    private final String parentId;

    public TransferGetThumbnailTask(TransferAPI api, TransferFileEntry entry, String parentId) {
        this.api = api;
        this.entry = entry;
        this.parentId = parentId;
    }

    /** Fetches the thumbnail; the entry keeps its path ("" when it could not be had). */
    public void execute(final OnGetThumbnailTaskListener listener) {
        api.getThumbnail(parentId, entry, new Interactor.Callback<String>() {
            @Override
            public void onCompleted(String path) {
                entry.mThumbnail = path;
                if (listener != null) {
                    listener.onGetThumbnailSuccess(path);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                entry.mThumbnail = "";
                if (listener != null) {
                    listener.onGetThumbnailFailed(entry.mThumbnail, errorCode, message);
                }
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TransferGetThumbnailTask)) {
            return false;
        }
        TransferGetThumbnailTask other = (TransferGetThumbnailTask) o;
        return Objects.equals(parentId, other.parentId) && Objects.equals(entry.mId, other.entry.mId)
                && Objects.equals(entry.mFileName, other.entry.mFileName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(parentId, entry.mId, entry.mFileName);
    }
}
