package com.belrazo.binder.ui.transfer;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentManager;

/**
 * Holds the source whose files the desktop file list shows (for example a desktop agent, set
 * by its login screen before the list is pushed).
 */
public class TransferManager {
    private static final TransferManager instance = new TransferManager();

    private TransferManagerInterface curManager;

    /** A file source: its API for a list screen, its title and how its session ends. */
    public interface TransferManagerInterface {
        TransferAPI getAPI(TransferFileListFragment fragment);

        /** The text of the button that leaves the source. */
        int getSignOutNameRes();

        void reLogin(FragmentManager fragmentManager, Context context, String name, String key);

        void logout(Activity activity);

        /** The title of the list. */
        String getName();
    }

    public static TransferManager getInstance() {
        return instance;
    }

    public TransferManagerInterface getCurManager() {
        return curManager;
    }

    public void setCurManager(TransferManagerInterface manager) {
        curManager = manager;
    }
}
