// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// an uploaded original (document, image, audio, video, recording).
package com.belrazo.binder.model.entity;

/** A "resource" item: the uploaded content of a file (parent_id) at a local path. */
public class BinderResource extends EntityBase {
    public BinderResource() {
    }

    /** The name without its extension. */
    public String getName() {
        String name = getNameWithExt();
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public String getNameWithExt() {
        return str("name");
    }

    public String getPath() {
        return str("path");
    }

    /** The annotated copy; annotations are drawn on the page itself here, so there is none. */
    public String getWithAnnotationPath() {
        return str("annotated_path");
    }

    public String getUrl() {
        return str("url");
    }

    public String getContentType() {
        return str("content_type");
    }

    public long getContentLength() {
        return num("content_length");
    }

    public BinderMember getCreator() {
        return member("creator_id");
    }

    public BinderFile getFile() {
        return item("parent_id", BinderFile::new);
    }

    public void download(OnDownloadListener listener) {
        deliver(getPath(), listener);
    }

    /** The annotated copy, as the original where there is none (see getWithAnnotationPath). */
    public void downloadWithAnnotation(OnDownloadListener listener) {
        String path = getWithAnnotationPath();
        deliver(path != null ? path : getPath(), listener);
    }
}
