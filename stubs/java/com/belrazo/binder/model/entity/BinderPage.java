// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// a page of a file.
package com.belrazo.binder.model.entity;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A "page" item of a file (parent_id). Page types: 0/10 image, 20 web note, 30 audio, 40 document
 * page, 50 whiteboard, 60 web link, 70 video, 80 desktop share. Content is a local path
 * (background_path for images, vector_path for notes and media) or a url.
 */
public class BinderPage extends EntityBase {
    public BinderPage() {
    }

    public String getBinderId() {
        return getObjectId();
    }

    public int getType() {
        return integer("page_type");
    }

    public String getName() {
        String name = str("name");
        if (name != null) {
            return name;
        }
        BinderFile file = getFile();
        return file != null ? file.getName() : null;
    }

    public String getDescription() {
        return str("description");
    }

    public BinderFile getFile() {
        return item("parent_id", BinderFile::new);
    }

    public long getSequence() {
        return num("sequence");
    }

    public long getCreatedTime() {
        return num("created_time");
    }

    public long getUpdatedTime() {
        return num("updated_time");
    }

    public BinderMember getCreator() {
        return member("creator_id");
    }

    public float getWidth() {
        return num("width");
    }

    public float getHeight() {
        return num("height");
    }

    public int getRotation() {
        return integer("rotation");
    }

    public String getUrl() {
        return str("url");
    }

    public String getBackgroundPath() {
        return str("background_path");
    }

    public String getVectorPath() {
        return str("vector_path");
    }

    public String getVectorUrl() {
        return str("vector_url");
    }

    public String getThumbnailPath() {
        return str("thumbnail_path");
    }

    public boolean hasThumbnail() {
        return str("thumbnail_path") != null;
    }

    /** The uploaded original of the page's file. */
    public BinderResource getOriginalResource() {
        BinderFile file = getFile();
        return file != null ? file.getOriginalResource() : null;
    }

    public String getOriginalDocumentName() {
        BinderResource r = getOriginalResource();
        return r != null ? r.getNameWithExt() : null;
    }

    /** The original image is on this device. */
    public boolean existOriginalImage() {
        BinderResource r = getOriginalResource();
        return r != null && r.getPath() != null && new File(r.getPath()).exists();
    }

    /** Page tags such as geo_location of a location page. */
    public Map<String, String> getPageTags() {
        Map<String, String> tags = new LinkedHashMap<>();
        Map<String, Object> stored = map("tags");
        if (stored != null) {
            for (Map.Entry<String, Object> e : stored.entrySet()) {
                tags.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return tags;
    }

    public boolean isGif() {
        String path = getBackgroundPath();
        return path != null && path.toLowerCase().endsWith(".gif");
    }

    /** Audio and video pages play. */
    public boolean isPlayable() {
        int type = getType();
        return type == 30 || type == 70;
    }

    public boolean isScreenShare() {
        return getType() == 80;
    }

    public boolean isServerPage() {
        return exists();
    }

    public boolean isDeleted() {
        return !exists() || bool("is_deleted");
    }

    public void downloadBackgroundPath(OnDownloadListener listener) {
        deliver(getBackgroundPath(), listener);
    }

    public void downloadVectorPath(OnDownloadListener listener) {
        deliver(getVectorPath(), listener);
    }
}
