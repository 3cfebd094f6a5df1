package com.belrazo.binder.ui.imagecache;

/**
 * The address schemes of pictures the image loader is given: wrap turns a path into an address
 * ("file" + "/a/b.png" gives "file:///a/b.png"; "android.resource" + "pkg/123" gives
 * "android.resource://pkg/123").
 */
public enum Scheme {
    FILE("file"),
    ANDROID_RESOURCE("android.resource");

    private final String prefix;

    Scheme(String scheme) {
        this.prefix = scheme + "://";
    }

    public String wrap(String path) {
        return prefix + path;
    }
}
