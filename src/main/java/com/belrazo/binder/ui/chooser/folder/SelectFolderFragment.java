/*
 * Shows the folders and files of one binder so the user can pick a destination folder for a copy,
 * move, save or snapshot action, and hands that pick to its presenter. onCreate builds the
 * presenter from the "UserBinderVO" argument, and onViewCreated wires the list and buttons and
 * then calls the presenter's onViewCreate. From then on the presenter drives this view through
 * loadFiles, navigateTo and setListItems. Tapping a folder row or the back button goes through
 * loadFiles, which records currentFolder (null stands for the binder root) and has the presenter
 * open it. The create-folder and confirm dialogs share this fragment as view provider and button
 * listener, and are told apart by their tags.
 */
package com.belrazo.binder.ui.chooser.folder;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.chooser.file.FilesAdapter;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.DividerItemDecoration;
import com.belrazo.sdk.R;

import java.util.List;

import org.parceler.Parcels;

public class SelectFolderFragment extends MvpFragment<SelectFolderPresenter> implements SelectFolderView,
        SimpleBarConfigurationFactory, View.OnClickListener, FilesAdapter.OnFileItemClickListener,
        DividerItemDecoration.OnDividerListener {
    /**
     * The expected values of the ARG_ACTION_TYPE argument; they pick the action button's label and
     * tag and the confirm dialog's title.
     */
    public static final String ACTION_COPY = "action_copy";
    public static final String ACTION_COPY_FEED_RESOURCE = "action_copy_feed_resource";
    public static final String ACTION_COPY_PAGES = "action_copy_pages";
    public static final String ACTION_MOVE_FILES = "action_move_files";
    public static final String ACTION_MOVE_PAGES = "action_move_pages";
    public static final String ACTION_SAVE = "action_save";
    public static final String ACTION_SNAP_PAGE = "action_snap_page";
    public static final String ACTION_SNAP_SCREEN = "action_snap_screen";
    public static final String ARG_ACTION_TYPE = "action_type";
    /**
     * Argument flag; when true, the back button is hidden at the root, and back at the root
     * destroys the adaptive UI instead of popping the fragment.
     */
    public static final String ARG_JUMP_TO_SELECT_FOLDER_FRAGMENT = "arg_jump_to_select_folder_fragment";
    public static final String TAG = SelectFolderFragment.class.getName();
    private SelectFolderAdapter adapter;
    private Button actionButton;
    private ActionBarView actionBarView;
    private Button createFolderButton;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private Handler handler = new Handler();
    /**
     * Registered on the adapter in onCreate and unregistered in onDestroy; onChanged takes no
     * action.
     */
    private RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
        }
    };
    /**
     * Folder currently shown, null for the binder root; decides whether back goes up a level or
     * leaves the screen, and what the confirm dialog names as the target.
     */
    private BinderFolder currentFolder = null;
    /**
     * Read from ARG_JUMP_TO_SELECT_FOLDER_FRAGMENT in onCreate; false when there are no arguments.
     */
    private boolean jumpToSelectFolder = false;

    public SelectFolderFragment() {
    }

    @Override
    public void declineSignFile(int position) {
    }

    //-- SimpleBarConfigurationFactory
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isAdaptive) {
        // configure stores the bar view so that later updateTitle calls can reach it; before this
        // runs, updateTitle does nothing.
        return new SimpleBarConfiguration() {
            public void configure(ActionBarView barView) {
                actionBarView = barView;
                updateTitle(currentFolder);
                barView.showDefaultBackButton(R.string.Back);
                if (jumpToSelectFolder) {
                    barView.hideLeftButton();
                }
                barView.showRightButtonAsBold(R.string.Cancel);
            }
        };
    }

    /**
     * Returns false for every row.
     */
    @Override
    public boolean isDividerEnabled(RecyclerView parent, int view, long position) {
        return false;
    }

    /**
     * currentFolder changes and the folder opens only when a presenter exists; without the
     * "UserBinderVO" argument onCreate never makes one, so the call then only adjusts the left
     * button.
     */
    @Override
    public void loadFiles(BinderFolder folder) {
        if (mPresenter != null) {
            currentFolder = folder;
            mPresenter.openFolder(folder);
        }
        // Example in jump mode: opening a subfolder shows the back button, and returning to the
        // root (null) hides it, because back at the root would close the whole screen.
        if (jumpToSelectFolder) {
            if (folder != null) {
                setLeftButtonVisible(true);
            }
            else {
                setLeftButtonVisible(false);
            }
        }
    }

    @Override
    public void navigateTo(BinderFolder folder) {
        updateTitle(folder);
    }

    @Override
    public void notifyFolderChanged(BinderFolder oldFolder, BinderFolder newFolder) {
    }

    /**
     * Created folders arrive already filtered to the current folder by the presenter; null entries
     * are skipped and the list is re-sorted after each add so it stays ordered.
     */
    @Override
    public void notifyFolderItemsAdded(List<BinderFolder> latestFolders) {
        if (latestFolders != null && this.adapter != null) {
            for (BinderFolder folder : latestFolders) {
                if (folder != null) {
                    adapter.add(folder);
                    adapter.sort();
                }
            }
        }
    }

    @Override // Fragment
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override // View.OnClickListener
    public void onClick(View v) {
        final int id = v.getId();
        // Back inside a folder moves up to its parent through loadFiles. At the root it pops this
        // fragment, or in jump mode tears down the adaptive UI.
        if (id == R.id.btn_left_text) {
            if (currentFolder != null) {
                loadFiles(currentFolder.getParent());
            }
            else {
                if (!jumpToSelectFolder) {
                    UIDevice.popFragment(getActivity());
                }
                else {
                    UIDevice.destroyAdaptiveUI(getActivity());
                }
            }
        }
        else {
            if (id == R.id.btn_action) {
                showConfirmDialog();
            }
            else {
                if (id == R.id.btn_create_new_folder) {
                    showCreateFolderDialog();
                }
                else {
                    // The bar's right button (Cancel) closes the screen with RESULT_CANCELED and
                    // no data.
                    if (id == R.id.btn_right_text) {
                        UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_CANCELED, null);
                    }
                }
            }
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialogFragment) {
        final String tag = dialogFragment.getTag();
        // The tag is the one passed to showDialog by showCreateFolderDialog or showConfirmDialog.
        if ("create_folder_dlg".equals(tag)) {
            EditText editText = (EditText) dialogFragment.getDialog().findViewById(R.id.editText);
            String folderName = editText.getText().toString();
            // An empty name creates nothing, but the keyboard is hidden either way.
            if (!TextUtils.isEmpty(folderName) && mPresenter != null) {
                mPresenter.createFolder(folderName);
            }
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        }
        else {
            // The presenter adds the current folder to this same arguments bundle and posts it as
            // an event, then the screen closes whether or not a presenter exists.
            if ("action_confirm_dlg".equals(tag)) {
                if (mPresenter != null) {
                    UserBinder binder = getUserBinder();
                    mPresenter.onFolderSelected(binder, getArguments());
                }
                UIDevice.destroyAdaptiveUI(getActivity());
            }
        }
    }

    @Override // Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            jumpToSelectFolder = getArguments().getBoolean(ARG_JUMP_TO_SELECT_FOLDER_FRAGMENT, false);
            // The presenter is created only when "UserBinderVO" is present; the BinderObject it
            // gets carries just the binder id, which the presenter later uses to load the binder.
            UserBinderVO vo = (UserBinderVO) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
            if (vo != null) {
                UserBinder binder = vo.toUserBinder();
                BinderObject object = new BinderObject();
                object.setObjectId(binder.getBinderId());
                mPresenter = new SelectFolderPresenterImpl();
                mPresenter.initialize(object);
            }
        }
        // adapter
        this.adapter = new SelectFolderAdapter(this);
        this.adapter.registerAdapterDataObserver(adapterObserver);
    }

    @Override // Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_files, container, false);
        return mRootView;
    }

    @Override // Fragment
    public void onDestroy() {
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(adapterObserver);
        }
        super.onDestroy();
    }

    @Override // FilesAdapter.OnFileItemClickListener
    public void onFileCellClick(View view, int position, long id) {
        // Only folder rows navigate; taps on file rows are ignored.
        if (adapter == null) {
            return;
        }
        final DecoratedFile decoratedFile = adapter.getItem(position);
        if (decoratedFile == null) {
            return;
        }
        if (decoratedFile.isFolder()) {
            openDecoratedFolder(decoratedFile);
        }
    }

    @Override // FilesAdapter.OnFileItemClickListener
    public void onFileCellSelected(View view, int position, long id, boolean checked) {
    }

    @Override // FilesAdapter.OnFileItemClickListener
    public void onFileInfoClick(View view, int position, long id) {
    }

    @Override // FilesAdapter.OnFileItemClickListener
    public void onFileUploadCanceled(View view, int position, long id) {
    }

    @Override // Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // RecyclerView
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        // emptyView
        this.emptyView = (TextView) view.findViewById(android.R.id.empty);
        this.emptyView.setVisibility(View.GONE);

        // createFolderButton
        this.createFolderButton = (Button) view.findViewById(R.id.btn_create_new_folder);
        this.createFolderButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
        this.createFolderButton.setOnClickListener(this);

        // actionButton
        this.actionButton = (Button) view.findViewById(R.id.btn_action);
        this.actionButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
        this.actionButton.setOnClickListener(this);

        // The action type picks the button's label and tag. For example ACTION_MOVE_PAGES gives
        // "Move here", and a missing or unknown type hides the button, leaving only navigation and
        // folder creation.
        final String actionType = getActionType();
        if (ACTION_COPY.equals(actionType) || ACTION_COPY_PAGES.equals(actionType) || ACTION_COPY_FEED_RESOURCE.equals(actionType)) {
            this.actionButton.setTag(actionType);
            this.actionButton.setText(R.string.Copy_here);
        }
        else if (ACTION_MOVE_FILES.equals(actionType)) {
            this.actionButton.setTag(ACTION_MOVE_FILES);
            this.actionButton.setText(R.string.Move_here);
        }
        else if (ACTION_MOVE_PAGES.equals(actionType)) {
            this.actionButton.setTag(ACTION_MOVE_PAGES);
            this.actionButton.setText(R.string.Move_here);
        }
        else {
            if (ACTION_SAVE.equals(actionType) || ACTION_SNAP_SCREEN.equals(actionType) || ACTION_SNAP_PAGE.equals(actionType)) {
                this.actionButton.setTag(actionType);
                this.actionButton.setText(R.string.Save_here);
            }
            else {
                this.actionButton.setVisibility(View.GONE);
            }
        }

        LinearLayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(getActivity());

        // This fragment is the divider listener, and isDividerEnabled returns false for every row.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), null);
        dividerItemDecoration.setOnDividerListener(this);
        this.recyclerView.addItemDecoration(dividerItemDecoration);

        this.recyclerView.setLayoutManager(layoutManager);

        // Selection is turned off on the adapter before it is attached.
        this.adapter.setSelectable(false);
        this.recyclerView.setAdapter(adapter);
        // Starts the binder load; the list fills once the presenter opens the root after the load
        // succeeds.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override // FilesAdapter.OnFileItemClickListener
    public void onViewModeClick(View view, int position, long id) {
    }

    /**
     * Rebuilds the whole list: clear, then folders, then files, with one sort at the end. Either
     * list may be null while its subscription is still pending, and openFolder calls this more
     * than once per folder.
     */
    @Override
    public void setListItems(List<BinderFolder> subFolders, List<BinderFile> subFiles) {
        if (this.adapter != null) {
            this.adapter.clear();
            if (subFolders != null) {
                for (BinderFolder folder : subFolders) {
                    this.adapter.add(folder);
                }
            }
            if (subFiles != null) {
                for (BinderFile file : subFiles) {
                    this.adapter.add(file);
                }
            }
            this.adapter.sort();
        }
    }

    @Override
    public void signFile(int position) {
    }

    //=================================================================================
    @Override
    public View getView(AlertDialogFragment dialogFragment) {
        final String tag = dialogFragment.getTag();
        if ("create_folder_dlg".equals(tag)) {
            Activity activity = getActivity();
            LayoutInflater inflater = activity.getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText editText = (EditText) view.findViewById(R.id.editText);
            editText.setHint(R.string.Enter_Folder_Name);
            return view;
        }
        return null;
    }

    //=================================================================================
    private String getActionType() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString(ARG_ACTION_TYPE);
    }

    /**
     * Unwraps the same "UserBinderVO" argument that onCreate used, and returns null when it is
     * absent.
     */
    private UserBinder getUserBinder() {
        UserBinderVO vo = (UserBinderVO) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        if (vo != null) {
            return vo.toUserBinder();
        }
        return null;
    }

    /**
     * Acts only when hosted in an MXStackActivity, and uses that activity's action bar rather than
     * the stored actionBarView.
     */
    private void setLeftButtonVisible(boolean visible) {
        final Activity activity = getActivity();
        if (activity instanceof MXStackActivity) {
            if (!visible) {
                ((MXStackActivity) activity).getActionBarView().hideLeftButton();
            }
            else {
                ((MXStackActivity) activity).getActionBarView().showLeftButton();
            }
        }
    }

    private void showConfirmDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        final String actionType = getActionType();
        // Only copy and move actions get a title; save and snapshot actions show the dialog
        // without one.
        if (ACTION_COPY.equals(actionType) || ACTION_COPY_PAGES.equals(actionType) || ACTION_COPY_FEED_RESOURCE.equals(actionType)) {
            builder.setTitle(R.string.Copy_to);
        }
        else if (ACTION_MOVE_FILES.equals(actionType)) {
            builder.setTitle(R.string.Move_to);
        }
        else if (ACTION_MOVE_PAGES.equals(actionType)) {
            builder.setTitle(R.string.Move_to);
        }
        // The message names the target: the current folder's name, or the binder's display title
        // at the root.
        if (currentFolder != null) {
            builder.setMessage(currentFolder.getName());
        }
        else {
            UserBinder binder = getUserBinder();
            if (binder != null) {
                builder.setMessage(BinderUtil.getDisplayTitle(binder));
            }
        }
        // getView returns null for this dialog's tag.
        builder.setView(this);
        builder.setPositiveButton(R.string.OK, this);
        builder.setNegativeButton(R.string.Cancel, this);
        AlertDialogFragment dlg = builder.create();
        super.showDialog(dlg, "action_confirm_dlg");
    }

    /**
     * The "create_folder_dlg" tag links this dialog to the EditText view in getView and to the
     * name handling in onClickPositive.
     */
    private void showCreateFolderDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Folder_Name);
        builder.setView(this);
        builder.setPositiveButton(R.string.Done, this);
        builder.setNegativeButton(R.string.Cancel, this);
        AlertDialogFragment dlg = builder.create();
        super.showDialog(dlg, "create_folder_dlg");
    }

    /**
     * Falls back to the Select_Folder string for the root or an unnamed folder; does nothing until
     * getBarConfiguration has stored the bar.
     */
    private void updateTitle(BinderFolder folder) {
        if (this.actionBarView != null) {
            if (folder != null && !TextUtils.isEmpty(folder.getName())) {
                this.actionBarView.setTitle(folder.getName());
            }
            else {
                this.actionBarView.setTitle(R.string.Select_Folder);
            }
        }
    }

    /**
     * The caller has already checked isFolder, so the row's source is cast to BinderFolder.
     */
    private void openDecoratedFolder(DecoratedFile file) {
        if (file != null) {
            loadFiles((BinderFolder) file.getSource());
        }
    }
}
