package com.belrazo.binder.ui.transfer;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * The top of the current source's files (TransferManager.getCurManager()), titled with the
 * source's name.
 */
public class DesktopFileListFragment extends TransferFileListFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TransferManager.TransferManagerInterface manager = TransferManager.getInstance().getCurManager();
        setTransferAPI(manager.getAPI(this));
        requireActivity().setTitle(manager.getName());
    }
}
