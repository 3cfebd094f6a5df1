package com.belrazo.binder.ui.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.util.Log;

import java.util.List;

/**
 * The entries of one folder (or the drives) of a desktop agent, through the TransferAPI given
 * with setTransferAPI; the folder's id comes as "parent_id".
 */
public class TransferFileListFragment extends MXFragment {
    private static final String TAG = "TransferFileListFragment";
    private TransferAPI api;
    private TransferFileListAdapter adapter;

    public void setTransferAPI(TransferAPI api) {
        this.api = api;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        String parentId = getArguments() == null ? null : getArguments().getString("parent_id");
        adapter = new TransferFileListAdapter(inflater.getContext(), api, parentId, this);
        list.setAdapter(adapter);
        // A folder or drive opens its entries; a file is imported and the screen closes.
        list.setOnItemClickListener((parent, view, position, id) -> {
            TransferFileEntry entry = adapter.getItem(position);
            if (entry.mType != TransferFileEntry.FileEntryType.ENTRY_FILE) {
                Bundle args = new Bundle();
                args.putString("parent_id", entry.mId);
                UIDevice.pushFragment(requireActivity(), new DesktopFileListFragment(), args, true);
            } else if (api != null) {
                api.importEntry(entry);
                UIDevice.destroyAdaptiveUI(getActivity());
            }
        });
        if (api != null) {
            api.listEntries(parentId, new Interactor.Callback<List<TransferFileEntry>>() {
                @Override
                public void onCompleted(List<TransferFileEntry> entries) {
                    adapter.setItems(entries);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "listEntries: errorCode={}, message={}", errorCode, message);
                }
            });
        }
        return list;
    }
}
