// Stand-in for the native meeting core (media engine and meeting server), not in the sources:
// the file presenting component as the session drives it.
package com.belrazo.meetsdk.fileshare;

import androidx.fragment.app.Fragment;

import com.belrazo.meetsdk.FilePresentingProvider;

public interface MxFilePresentingProvider extends FilePresentingProvider {
    interface OnLifecycleEventListener {
        void onFilePresentingStopped();
    }

    /** A fragment showing the presented pages was created. */
    void onSharingFragmentCreated(Fragment fragment);

    void onSharingFragmentDestroyed(Fragment fragment);
}
