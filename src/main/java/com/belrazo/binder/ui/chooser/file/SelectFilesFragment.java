/*
 * Shows one binder's folders and files so the user can move through folders and pick files;
 * folders open on tap and only file rows can be chosen. onCreate builds the binder reference from
 * the binder_id argument and sets up the presenter. onViewCreated builds the adapter and only then
 * calls presenter.onViewCreate. The presenter answers openFolder with setListItems, which rebuilds
 * the adapter's rows and filters files against an optional page-type whitelist. Each change to the
 * selection shows or hides the action bar's Select button, which passes the chosen files to the
 * presenter and closes the screen.
 */
package com.belrazo.binder.ui.chooser.file;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.DividerItemDecoration;
import com.belrazo.sdk.R;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Lets the user browse folders and pick files; only files can be selected.
 */
public class SelectFilesFragment extends MvpFragment<SelectFilesPresenter> implements SimpleBarConfigurationFactory,
        View.OnClickListener, FilesAdapter.OnFileItemClickListener,
        DividerItemDecoration.OnDividerListener, MXActivity.IBackPressedListener, SelectFilesView {

    private RecyclerView recyclerView;

    private ActionBarView actionBar;

    /**
     * Set only when the binder_id argument is present; loadFiles does nothing while it is null.
     */
    private BinderObject binderObject;
    /**
     * Null stands for the binder's top level; back handling and the title both read it.
     */
    private BinderFolder currentFolder = null;

    private SelectFilesAdapter adapter;

    private RequestBuilder<Drawable> thumbnailRequest;

    /**
     * Taken from the mode given to getBarConfiguration; when true, the left button reads Cancel at
     * the top level and Back inside a folder.
     */
    private boolean cancelMode;

    /**
     * Null accepts every file; a non-null list keeps only files whose first page type is in it, so
     * an empty list rejects every file.
     */
    private ArrayList<Integer> pageTypeWhiteList;
    public static final String ARG_PAGE_TYPE_WHITE_LIST = "page_type_white_list";

    /**
     * If this value is true, then it means that only one item can be selected
     */
    private boolean isSingleSelect() {
        return getArguments().getBoolean("single_select", false);
    }

    private boolean isUploadingSelect() {
        return getArguments().getBoolean("uploading_select", false);
    }

    /**
     * Hands the selected list and this fragment's own arguments to the presenter, then closes the
     * screen; nothing happens while the adapter is null.
     */
    private void submitSelection() {
        List<DecoratedFile> selectedFiles = null;
        if (adapter != null) {
            selectedFiles = adapter.getSelectedFiles();

            mPresenter.onFilesSelected(selectedFiles, getArguments());

            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    /**
     * currentFolder is set before the bar and the presenter are updated, so the title and back
     * handling follow the new folder. The presenter then fills the list through setListItems.
     */
    private void loadFiles(BinderFolder folder) {
        if (binderObject == null) {
            return;
        }

        currentFolder = folder;
        // The left button is swapped only in cancel mode; otherwise the Back button set in
        // getBarConfiguration stays for every folder.
        if (cancelMode && actionBar != null) {
            if (folder != null) {
                actionBar.showDefaultBackButton("back", R.string.Back);
            } else {
                actionBar.showLeftButtonAsNormal(R.string.Cancel, "cancel");
            }
        }
        updateTitle(folder);
        mPresenter.openFolder(folder);
    }

    @Override
    public void closeView() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(final boolean mode) {
        // Keeps the bar so later folder changes and selections can update it; the right button
        // stays hidden until a file is selected.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                cancelMode = mode;

                SelectFilesFragment.this.actionBar = actionBar;
                updateTitle(currentFolder);

                if (mode) {
                    actionBar.showLeftButtonAsNormal(R.string.Cancel, "cancel");
                } else {
                    actionBar.showDefaultBackButton("back", R.string.Back);
                }

                actionBar.hideRightButton();
            }
        };
    }

    @Override
    public boolean isDividerEnabled(RecyclerView recyclerView, int position, long itemId) {
        if (adapter == null) {
            return false;
        }

        DecoratedFile item = adapter.getItem(position);
        if (item == null) {
            return false;
        }

        if (item.isFolderHeader() || item.isFileHeader() || item.isFolder()) {
            return false;
        }
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getRequestFrom();
    }

    @Override
    public boolean onBack() {
        boolean handled = false;
        if (currentFolder != null) {
            loadFiles(currentFolder.getParent());
            handled = true;
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.btn_left_text) {
            String tag = (String) v.getTag();
            // The tags "back" and "cancel" are the ones given to showDefaultBackButton and
            // showLeftButtonAsNormal, so the tag alone tells the two left buttons apart.
            if ("back".equals(tag)) {
                if (currentFolder != null) {
                    loadFiles(currentFolder.getParent());
                } else {
                    // At the top level, Back removes this fragment instead of moving up a folder.
                    UIDevice.popFragment(getActivity());
                }
            } else if ("cancel".equals(tag)) {
                // Cancel closes the screen with RESULT_CANCELED and no data.
                UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_CANCELED, null);
            }
        } else if (vid == R.id.btn_right_text) {
            submitSelection();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String binderId = getArguments().getString("binder_id", null);
        // Read before the presenter is set up, so the whitelist is ready when the first
        // setListItems arrives.
        pageTypeWhiteList = getArguments().getIntegerArrayList(ARG_PAGE_TYPE_WHITE_LIST);
        if (binderId != null) {
            binderObject = new BinderObject();
            binderObject.setObjectId(binderId);
        }

        mPresenter = new SelectFilesPresenterImpl();
        // binderObject may still be null here when no binder_id was passed.
        mPresenter.initialize(binderObject);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_files, container, false);
        return mRootView;
    }

    @Override
    public void onFileCellClick(View v, int position, long itemId) {
        if (adapter == null) {
            return;
        }

        DecoratedFile item = adapter.getItem(position);
        if (item != null && item.isFolder()) {
            loadFiles((BinderFolder) item.getSource());
        }
    }

    @Override
    public void onFileCellSelected(View v, int position, long itemId, boolean isSelected) {
        boolean hasSelectedFiles = false;

        if (adapter != null) {
            List<DecoratedFile> selectedFiles = adapter.setSelectedFilesByPosition(position, isSelected);
            hasSelectedFiles = !selectedFiles.isEmpty();
        }

        if (actionBar != null) {
            if (hasSelectedFiles) {
                actionBar.showRightButtonAsBold(R.string.Select);
            } else {
                actionBar.hideRightButton();
            }
        }
    }

    @Override
    public void onFileInfoClick(View v, int position, long itemId) {

    }

    @Override
    public void onFileUploadCanceled(View view, int position, long itemId) {
        // ignore cancel upload in this import mode
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        // Thumbnails use automatic disk caching, are scaled centerInside, show the unknown-file
        // drawable while loading and cross-fade in.
        thumbnailRequest = Glide.with(ApplicationDelegate.getContext())
                .asDrawable()
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)
                        .centerInside()
                        .placeholder(R.drawable.file_unknownfile))
                .transition(DrawableTransitionOptions.withCrossFade());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        DividerItemDecoration itemDecoration = new DividerItemDecoration(ApplicationDelegate.getContext(), null);
        itemDecoration.setOnDividerListener(this);

        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter's flags are set before it is attached, so the first rows bind with selection
        // already on.
        adapter = new SelectFilesAdapter(this, thumbnailRequest);
        adapter.setSelectable(true);
        adapter.setSingleSelection(isSingleSelect());
        adapter.setUploadingSelectable(isUploadingSelect());

        recyclerView.setAdapter(adapter);

        view.findViewById(R.id.bottom_container).setVisibility(View.GONE);

        // Runs last, after the adapter exists, so the presenter's setListItems calls have a
        // target.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void onViewModeClick(View view, int position, long itemId) {

    }

    @Override
    public void setListItems(List<BinderFolder> folders, List<BinderFile> files) {
        if (adapter != null) {
            adapter.clear();
            // setSelectable(true) has no effect when the adapter is already selectable, so
            // existing selections are kept.
            adapter.setSelectable(true);
            adapter.setSingleSelection(isSingleSelect());

            if (folders != null) {
                for (BinderFolder folder : folders) {
                    adapter.add(folder);
                }
            }

            if (files != null) {
                for (BinderFile file : files) {
                    if (isFileAccepted(file)) {
                        adapter.add(file);
                    }
                }
            }

            adapter.sort();
        }
    }

    @Override
    public void declineSignFile(int position) {

    }

    @Override
    public void signFile(int position) {

    }

    /**
     * Falls back to the generic Select Files title at the top level or when the folder name is
     * empty; nothing happens before the bar is configured.
     */
    private void updateTitle(BinderFolder folder) {
        if (actionBar != null) {
            if (folder != null && !TextUtils.isEmpty(folder.getName())) {
                actionBar.setTitle(folder.getName());
            } else {
                actionBar.setTitle(R.string.Select_Files);
            }
        }
    }

    /**
     * Returns null when the fragment has no arguments.
     */
    private String getRequestFrom() {
        if (super.getArguments() == null) {
            return null;
        }
        else {
            return super.getArguments().getString("REQUEST_FROM");
        }
    }

    /**
     * A null file is never accepted; without a whitelist every other file is. For example, with a
     * whitelist of [2, 5], a file whose first page has type 5 is kept and one with type 3 is
     * dropped.
     */
    private boolean isFileAccepted(BinderFile file) {
        if (file == null) {
            return false;
        }
        if (pageTypeWhiteList != null) {
            return isPageTypeAllowed(file.getFirstPage());
        }
        return true;
    }

    /**
     * A file with no first page is rejected whenever a whitelist is set.
     */
    private boolean isPageTypeAllowed(BinderPage page) {
        if (page == null) {
            return false;
        }
        for (Integer type : pageTypeWhiteList) {
            if (type.intValue() == page.getType()) {
                return true;
            }
        }
        return false;
    }
}
