// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// an endpoint offered by a remote desktop agent.
package com.belrazo.binder.model.entity;

/** An "xe_entry" item of the signed-in user's object, under its agent (parent_id). */
public class Entry extends EntityBase {
    public Entry() {
    }

    /** 0 a drive, 1 a folder, 2 a file. */
    public int getEntryType() {
        return integer("entry_type");
    }

    public String getName() {
        return str("name");
    }

    public long getSize() {
        return num("size");
    }

    /** The modification time as the agent writes it. */
    public String getModified() {
        return str("modified");
    }

    public String getMimeType() {
        return str("mime_type");
    }

    public boolean hasThumbnail() {
        return str("thumbnail_path") != null;
    }

    /** The entry's thumbnail as a local file. */
    public void downloadThumbnail(OnDownloadListener listener) {
        deliver(str("thumbnail_path"), listener);
    }
}
