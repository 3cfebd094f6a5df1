package com.belrazo.sdk.chat.controller;

import androidx.fragment.app.Fragment;

/** The controller of a search in one chat's messages. */
public interface ChatSearchController {
    /** The search screen, to add to the host's layout. */
    Fragment createSearchFragment();

    /** Releases the screen's resources; the controller is not used after. */
    void cleanup();
}
