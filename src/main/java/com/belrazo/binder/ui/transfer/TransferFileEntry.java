package com.belrazo.binder.ui.transfer;

/**
 * One entry of a desktop agent's files: a drive, a folder or a file, with its size, modification
 * time (as the agent wrote it), MIME type and whether the agent has a thumbnail of it
 * (mThumbnail: the thumbnail's local path once fetched, "" while it could not be).
 */
public class TransferFileEntry {
    public enum FileEntryType {
        ENTRY_DRIVE,
        ENTRY_FOLDER,
        ENTRY_FILE
    }

    public FileEntryType mType;
    public String mId;
    public String mFileName;
    public long mSize;
    public String mModified;
    public String mMimeType;
    public boolean mHasThumbnail;
    public String mThumbnail;
}
