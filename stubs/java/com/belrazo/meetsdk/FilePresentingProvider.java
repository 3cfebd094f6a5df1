// Stand-in for the meeting SDK's public API (shipped with the native meeting core, not in the sources):
// the meet's file presenting component.
package com.belrazo.meetsdk;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.BinderPage;

public interface FilePresentingProvider {
    interface OnFilePresentingEventListener {
        /** The presenter turned to another page. */
        void onPresentingPageChanged(BinderPage page);
    }

    /** The fragment that shows the presented page. */
    Fragment createFilePresentingFragment();

    /** Presents the page to everyone; presenter only. */
    void presentPage(BinderPage page, ApiCallback<Void> callback);

    BinderPage getPresentingPage();

    void quitShare(ApiCallback<Void> callback);
}
