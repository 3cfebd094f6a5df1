package com.belrazo.binder.ui.annotation.pageview.layer.callback;

import com.belrazo.binder.model.interactor.Interactor;

/**
 * Finds the files an element refers to by name (the pictures of image elements), among the
 * resources of the page it belongs to.
 */
public interface ModelCallback {
    /** The local path of the resource, or null when it is not here yet. */
    String getResourcePath(String resourceName);

    /** Fetches the resource of the element when needed; the callback gets its local path. */
    void getResourcePath(String elementId, String resourceName, Interactor.Callback<String> callback);
}
