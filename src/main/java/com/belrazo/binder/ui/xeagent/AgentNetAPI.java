/*
 * Browses one desktop agent's files for the transfer screen. listEntries asks the agent interactor
 * for a folder's entries, converts each one to a TransferFileEntry and remembers the original
 * Entry in a shared list. getThumbnail and importEntry then find that remembered Entry by id, so
 * they work only for entries that some listEntries call has already returned. The interactor is
 * initialised for the current user with no change callback.
 */
package com.belrazo.binder.ui.xeagent;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.XeAgentInteractor;
import com.belrazo.binder.model.interactor.XeAgentInteractorImpl;
import com.belrazo.binder.ui.transfer.TransferAPI;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.transfer.TransferFileEntry;
import com.belrazo.binder.ui.transfer.TransferFileListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The files of one desktop agent, through the SDK: its drives, the entries of a folder, and file
 * thumbnails. The entries' ids are the SDK's entry ids.
 */
public class AgentNetAPI implements TransferAPI {
    private final XeAgent agent;
    private final XeAgentInteractor interactor = new XeAgentInteractorImpl();
    /**
     * Holds every entry returned by any listEntries call, across all folders. Lookups scan it
     * linearly by id and take the first match.
     */
    private final List<Entry> entries = new ArrayList<>();

    /** fragment: the list screen the entries are shown on. */
    public AgentNetAPI(XeAgent agent, TransferFileListFragment fragment) {
        this.agent = agent;
        interactor.init(MyProfileInteractorImpl.getInstance().getCurrentUser(), null);
    }

    @Override
    public void listEntries(String parentId, final Interactor.Callback<List<TransferFileEntry>> callback) {
        interactor.listEntries(agent, parentId, new Interactor.Callback<List<Entry>>() {
            @Override
            public void onCompleted(List<Entry> response) {
                List<TransferFileEntry> result = new ArrayList<>();
                for (Entry e : response) {
                    // Removing before adding keeps one copy of an entry that equals the new one by
                    // Entry's equals, and moves it to the end. Listing a folder again therefore
                    // refreshes its entries rather than duplicating them.
                    entries.remove(e);
                    entries.add(e);
                    result.add(toTransferEntry(e));
                }
                // The result keeps the interactor's order, and errors pass through unchanged.
                callback.onCompleted(result);
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onError(errorCode, message);
            }
        });
    }

    @Override
    public void getThumbnail(String parentId, TransferFileEntry entry, final Interactor.Callback<String> callback) {
        Entry found = null;
        for (Entry e : entries) {
            if (e.getId().equals(entry.mId)) {
                found = e;
                break;
            }
        }
        // An entry that was never listed, or one without a thumbnail, fails at once with code 404
        // and the SDK is not asked.
        if (found == null || !found.hasThumbnail()) {
            callback.onError(404, "no thumbnail");
            return;
        }
        found.downloadThumbnail(new EntityBase.OnDownloadListener() {
            @Override
            public void onError(String itemId, int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }

            @Override
            public void onComplete(String itemId, String destPath) {
                callback.onCompleted(destPath);
            }
        });
    }

    /** Posts the import event XeAgentManager was given: the agent as its source, the entry as its tag. */
    @Override
    public void importEntry(TransferFileEntry entry) {
        // An id with no remembered entry posts nothing.
        for (Entry e : entries) {
            if (e.getId().equals(entry.mId)) {
                ActionEvent event = new ActionEvent(agent, XeAgentManager.getEventId());
                event.setTag(e);
                BusProvider.getInstance().post(event);
                return;
            }
        }
    }

    private static TransferFileEntry toTransferEntry(Entry e) {
        TransferFileEntry t = new TransferFileEntry();
        // Entry type 0 becomes a drive and 1 a folder; any other value, such as 2 or -1, becomes a
        // file.
        switch (e.getEntryType()) {
            case 0:
                t.mType = TransferFileEntry.FileEntryType.ENTRY_DRIVE;
                break;
            case 1:
                t.mType = TransferFileEntry.FileEntryType.ENTRY_FOLDER;
                break;
            default:
                t.mType = TransferFileEntry.FileEntryType.ENTRY_FILE;
                break;
        }
        t.mId = e.getId();
        t.mFileName = e.getName();
        t.mSize = e.getSize();
        t.mModified = e.getModified();
        t.mMimeType = e.getMimeType();
        t.mHasThumbnail = e.hasThumbnail();
        return t;
    }
}
