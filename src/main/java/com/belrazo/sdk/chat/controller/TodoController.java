package com.belrazo.sdk.chat.controller;

import androidx.fragment.app.Fragment;

/** The controller of a to-do's detail screen. */
public interface TodoController {

    /** Told when the user leaves the to-do's detail screen. */
    interface TodoDetailActionListener {
        void onClose();
    }

    /** The to-do's detail screen, to add to the host's layout. */
    Fragment createTodoDetailFragment();

    void setTodoDetailActionListener(TodoDetailActionListener listener);

    /** Releases the screen's resources; the controller is not used after. */
    void cleanup();
}
