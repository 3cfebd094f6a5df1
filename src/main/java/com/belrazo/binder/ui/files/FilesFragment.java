/*
 * Shows one folder level of a binder in a RecyclerView and keeps this fragment and its
 * FilesPresenter on the same open folder. onCreate unwraps the binder from the arguments and
 * initializes the presenter with it, and onViewCreated attaches this view and asks for
 * currentFolder, which is null at the top level. Each move between folders goes through
 * openFolder, which records the folder here and then asks the presenter for it. The presenter
 * answers through setListItems, which rebuilds the adapter from the folders, the files and the
 * open folder's documents for signing, then sorts it.
 */
package com.belrazo.binder.ui.files;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.chooser.file.FilesAdapter;
import com.belrazo.binder.ui.chooser.file.SelectFilesAdapter;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.pageview.sign.SignatureInitialsFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.R;

import java.util.List;

import org.parceler.Parcels;

/**
 * The files tab of a conversation (argument "UserBinderVO"): the binder's folders and files, one
 * folder at a time. A folder opens in place and back goes up again; a file opens in the page
 * viewer.
 */
public class FilesFragment extends MvpFragment<FilesPresenter> implements FilesView,
        FilesAdapter.OnFileItemClickListener {
    /**
     * The conversation's inner binder; the presenter is initialized with it and every navigation
     * call passes it on.
     */
    private BinderObject binderObject;
    /**
     * The open folder, or null for the top level; kept here as well as in the presenter so back
     * can reach its parent and a recreated view reopens the same folder.
     */
    private BinderFolder currentFolder;
    private SelectFilesAdapter adapter;

    public static FilesFragment newInstance() {
        return new FilesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a parcel under "UserBinderVO"; without arguments getArguments()
        // is null and this throws.
        UserBinderVO vo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        binderObject = vo.toUserBinder().getInnerBinder();
        // The presenter is made once per fragment and holds the binder before any view exists; it
        // is given a view only in onViewCreated.
        mPresenter = new FilesPresenterImpl();
        mPresenter.initialize(binderObject);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // One Glide request is shared by all rows for thumbnails: scaled to fit inside the cell,
        // showing the unknown-file icon until loaded, then cross-faded in. Built on the
        // application context, its loads are not tied to this fragment's lifecycle.
        RequestBuilder<Drawable> thumbnailRequest = Glide.with(ApplicationDelegate.getContext())
                .asDrawable()
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)
                        .centerInside()
                        .placeholder(R.drawable.file_unknownfile))
                .transition(DrawableTransitionOptions.withCrossFade());
        adapter = new SelectFilesAdapter(this, thumbnailRequest);
        // The adapter is used here only for browsing, with selection turned off.
        adapter.setSelectable(false);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is attached before the folder is requested, because the presenter sends lists
        // only while it has a view.
        mPresenter.onViewCreate(this);
        mPresenter.openFolder(currentFolder);
    }

    /** Goes up one folder; false at the top level, where back is the screen's. */
    public boolean onBackPressed() {
        if (currentFolder == null) {
            return false;
        }
        openFolder(currentFolder.getParent());
        return true;
    }

    /** Asks for a name and makes the folder in the open folder. */
    public void showCreateFolderDialog() {
        final EditText nameText = new EditText(getActivity());
        nameText.setSingleLine();
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.New_Folder)
                .setView(nameText)
                .setPositiveButton(R.string.Create, (dialog, which) -> {
                    // Surrounding spaces are dropped; nothing is created for a blank name or when
                    // no presenter is set.
                    String name = nameText.getText().toString().trim();
                    if (!TextUtils.isEmpty(name) && mPresenter != null) {
                        mPresenter.createFolder(name);
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .show();
    }

    private void openFolder(BinderFolder folder) {
        currentFolder = folder;
        mPresenter.openFolder(folder);
    }

    @Override
    public void setListItems(List<BinderFolder> folders, List<BinderFile> files) {
        // The whole list is rebuilt on each call, since the presenter always sends its full lists;
        // a null list, not loaded yet, adds nothing.
        adapter.clear();
        if (folders != null) {
            for (BinderFolder folder : folders) {
                adapter.add(folder);
            }
        }
        if (files != null) {
            for (BinderFile file : files) {
                adapter.add(file);
            }
        }
        // At the top level a new BinderFolder is used, given the binder's object id before its
        // documents for signing are read and added after the files.
        BinderFolder folder = currentFolder != null ? currentFolder : new BinderFolder();
        folder.setObjectId(binderObject.getObjectId());
        for (SignatureFile document : folder.getSignatureFiles()) {
            adapter.add(document);
        }
        // Sorting once after all adds sets the adapter's order, whatever order the three sources
        // came in.
        adapter.sort();
    }

    @Override
    public void onFolderCreated(BinderFolder folder) {
        // Going through openFolder also sets currentFolder, so back returns to the folder the new
        // one was made in.
        openFolder(folder);
    }

    @Override
    public void onFileCellClick(View v, int position, long itemId) {
        DecoratedFile item = adapter.getItem(position);
        // Header rows open nothing, and a null item is ignored.
        if (item == null || item.isFolderHeader() || item.isFileHeader()) {
            return;
        }
        if (item.isFolder()) {
            openFolder((BinderFolder) item.getSource());
        } else {
            // Any other row, a file or a document for signing, opens in the page viewer.
            Navigator.navigateToPageView(getActivity(), binderObject, item.getSource());
        }
    }

    /**
     * Selection, file info, upload cancel and view mode are not offered on this tab, so these
     * callbacks do nothing.
     */
    @Override
    public void onFileCellSelected(View v, int position, long itemId, boolean isSelected) {
    }

    @Override
    public void onFileInfoClick(View v, int position, long itemId) {
    }

    @Override
    public void onFileUploadCanceled(View view, int position, long itemId) {
    }

    @Override
    public void onViewModeClick(View view, int position, long itemId) {
    }

    /** As in the documents list (SignDocListFragment): the viewer's sign screen is where a signer declines. */
    @Override
    public void declineSignFile(int position) {
        Navigator.navigateToViewSignAtFile(getActivity(), binderObject, adapter.getItem(position).getSource(), false);
    }

    /** As in the documents list: the signer first adopts initials and a signature, which then opens the signing step. */
    @Override
    public void signFile(int position) {
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.ACTIVITY_CONTAINER), SignatureInitialsFragment.class.getName(),
                Navigator.signatureInitialsArgs(binderObject, (SignatureFile) adapter.getItem(position).getSource()));
    }
}
