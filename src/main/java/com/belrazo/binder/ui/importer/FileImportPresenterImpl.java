/*
 * Decides which add-file options exist and which of them are shown. reloadEntries runs every id
 * through the request-source, organization, edition, availability and (once a binder is loaded)
 * binder filters, then reads the user's on/off switches from the "apps" preferences. With no
 * binder id the list loads at once. Otherwise the binder is loaded first, then owner capabilities
 * are fetched into orgConfig before a reload, which also happens if the fetch fails. A change to
 * the "ids-v2" preference triggers a reload between initialize and cleanup.
 */
package com.belrazo.binder.ui.importer;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.vo.FileImportEntry;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileImportPresenterImpl implements FileImportPresenter, SharedPreferences.OnSharedPreferenceChangeListener,
        BinderInteractor.OnBinderCallback {

    private static final String TAG = FileImportPresenterImpl.class.getSimpleName();
    private FileImportView view;
    private BinderInteractor binderInteractor;

    private final String binderId;
    private final SharedPreferences preferences;
    private final AddFileManager.RequestSourceFilter requestSourceFilter;
    /**
     * visibleEntries holds the rows handed to the view. availableEntries holds every allowed
     * configurable id, including ones the user has switched off.
     */
    private final List<FileImportEntry> visibleEntries = new ArrayList<>();
    private final List<FileImportEntry> availableEntries = new ArrayList<>(20);
    /**
     * Built from null tags until the owner-capability fetch supplies a "tags" map.
     */
    private AddFileManager.OrgConfig orgConfig = new AddFileManager.OrgConfig(null);

    public FileImportPresenterImpl(final Context context, final String binderId, String requestFrom) {
        this.binderId = binderId;
        this.requestSourceFilter = new AddFileManager.RequestSourceFilter(requestFrom);
        this.preferences = context.getSharedPreferences("apps", Context.MODE_PRIVATE);
    }

    private void fetchOwnerCap() {
        if (binderInteractor != null) {
            binderInteractor.fetchOwnerCap(new Interactor.Callback<Map<String, Object>>() {
                @Override
                public void onCompleted(Map<String, Object> receipt) {
                    // Without a "tags" key, the previous orgConfig is kept; the list is reloaded
                    // either way.
                    if (receipt.containsKey("tags")) {
                        Map tags = (Map) receipt.get("tags");
                        orgConfig = new AddFileManager.OrgConfig(tags);
                    }
                    reloadEntries();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // A failed fetch still reloads, so the list shows with the current orgConfig
                    // rather than staying empty.
                    reloadEntries();
                }
            });
        }
    }

    @Override
    public void cleanup() {
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        // Matches the registration made in initialize, so preference changes stop triggering
        // reloads.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public List<FileImportEntry> getAvailableEntries() {
        // Returns the live list, so callers see the contents of the latest reload.
        return availableEntries;
    }

    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onBinderLoadError(int errCode, String errMessage) {

    }

    @Override
    public void onBinderLoadFailed(int errCode, String errMessage) {

    }

    @Override
    public void onBinderLoadSuccess(boolean binder) {
        // A binder load success is the only binder callback that acts here; it starts the
        // capability fetch that leads to the reload.
        fetchOwnerCap();
    }

    @Override
    public void onBinderMemberTyping(BinderMember binderMember, long time) {

    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> binderMembers) {

    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> binderMembers) {

    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> binderMembers) {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderUpToDateFailed(int errCode, String errMessage) {

    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences preferences, final String key) {
        Log.d(TAG, "onSharedPreferenceChanged(), key={}", key);
        if ("ids-v2".equals(key)) {
            reloadEntries();
        }
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {

    }

    @Override
    public void onViewDestroy() {
        // reloadEntries checks for a view, so reloads after this point update the lists without
        // touching any view.
        view = null;
    }

    @Override
    public void initialize(final String requestFrom) {
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onViewCreate(final FileImportView view) {
        this.view = view;
        visibleEntries.clear();
        // With no binder id, no interactor is created, so isEntryAllowed skips the binder filter.
        if (TextUtils.isEmpty(binderId)) {
            reloadEntries();
        } else {
            binderInteractor = new BinderInteractorImpl();
            binderInteractor.init(this);
            binderInteractor.load(binderId, null);
        }
    }

    private void reloadEntries() {
        final SparseBooleanArray entrySwitches = AddFileManager.UserConfig.read(preferences);
        visibleEntries.clear();
        availableEntries.clear();

        // Id 0 is checked separately from the configurable ids. When allowed it is always shown
        // first, marked not user-enabled and left out of availableEntries.
        if (isEntryAllowed(0)) {
            visibleEntries.add(new FileImportEntry(0, false));
        }
        final int size = AddFileManager.UserConfig.SAVE_ID_MAP.size();
        // Walks the configurable ids in the map's key order. Each allowed id is added to
        // availableEntries, but only user-enabled ones become visible, and cloud storage ones have
        // their color filter turned off.
        for (int i = 0; i < size; i++) {
            final int id = AddFileManager.UserConfig.SAVE_ID_MAP.keyAt(i);
            if (isEntryAllowed(id)) {
                final boolean userEnabled = AddFileManager.UserConfig.isUserEnabled(id, entrySwitches);
                FileImportEntry entry = new FileImportEntry(id, userEnabled);
                availableEntries.add(entry);
                if (userEnabled) {
                    if (AddFileManager.isCloudStorageEntry(id)) {
                        entry.setColorFilter(false);
                    }
                    visibleEntries.add(entry);
                }
            }
        }

        // When allowed, the shared "more" entry always goes last.
        if (isEntryAllowed(FileImportEntry.ID_MORE)) {
            visibleEntries.add(FileImportEntry.MORE);
        }

        if (view != null) {
            view.setListItems(visibleEntries);
        }
    }

    private boolean isEntryAllowed(final int entryId) {
        boolean allowed = requestSourceFilter.isAllowed(entryId)
                && orgConfig.isAllowed(entryId)
                && AddFileManager.EditionFilter.isAllowed(entryId)
                && AddFileManager.EntryAvailabilityFilter.isAllowed(entryId);
        // The binder filter applies only while an interactor exists, that is, after a binder id
        // led to a load and before cleanup.
        if (binderInteractor != null) {
            allowed = allowed && AddFileManager.BinderEntryFilter.isAllowed(binderInteractor.getBinder(), entryId);
        }
        return allowed;
    }
}
