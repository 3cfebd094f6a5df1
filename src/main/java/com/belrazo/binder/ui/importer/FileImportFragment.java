/*
 * Shows a horizontal strip of add-file options, either inline or as a bottom-anchored dialog, and
 * passes taps on them to a listener. onCreate builds a presenter from the binder id and the
 * "REQUEST_FROM" argument. onViewCreated sets up the RecyclerView and then hands the fragment to
 * the presenter, which calls setListItems with the entries to show. setListItems sorts those
 * entries by id and turns them into rows with click handlers. It then appends extra rows from the
 * meet or chat controller config and drops the "more" row when no more-files listener is
 * registered. A tap either opens a photo/video popup menu, or posts an ActionEvent and calls the
 * OnFileImportEntryListener with the fragment arguments, which also carry the current folder when
 * one is set.
 */
package com.belrazo.binder.ui.importer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.Space;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.meet.LiveMeetFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.FileImportEntry;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.parceler.Parcels;

public class FileImportFragment extends DialogFragment implements FileImportView {
    private RecyclerView recyclerView;
    private Space topSpace;
    private FileImportListAdapter listAdapter;

    /**
     * The binder id is stored under this key only when it is non-empty, so getCurrentBinderId
     * returns null for a missing or empty id.
     */
    public static final String ARG_CURRENT_BINDER_ID = "current_binder_id";
    private String requestFrom;

    private FileImportPresenter presenter;
    /**
     * When non-null, each tap copies this folder into a BinderFolderVO and stores it in the
     * arguments under "BinderFolderVO".
     */
    private BinderFolder currentFolder = null;


    /**
     * Both controllers are looked up by getExtraAddFileEntries and read afterwards by
     * removeUnavailableEntries, so they stay null until a list has been built.
     */
    private ChatControllerImpl chatController = null;
    private MeetSessionControllerImpl meetSessionController = null;

    private OnFileImportEntryListener entryListener;

    /**
     * The entryId is either the tapped row's id or, for the two popup rows, the id mapped from the
     * chosen menu item.
     */
    public interface OnFileImportEntryListener {
        void onFileEntryClick(final int entryId, View v, Bundle bundle);
    }

    /**
     * The listener is held only in a field, not in the arguments, so a fragment re-created from
     * its arguments has no listener until setOnFileImportEntryListener is called again.
     */
    public static FileImportFragment newInstance(OnFileImportEntryListener listener, final String binderId, boolean isShowAsDialog) {
        FileImportFragment importer = new FileImportFragment();
        importer.setOnFileImportEntryListener(listener);
        Bundle args = new Bundle();
        args.putBoolean("show_as_dialog", isShowAsDialog);
        if (!TextUtils.isEmpty(binderId)) {
            args.putString(ARG_CURRENT_BINDER_ID, binderId);
        }
        importer.setArguments(args);
        return importer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isShowAsDialog()) {
            int style = DialogFragment.STYLE_NO_TITLE;
            int theme = android.R.style.Theme_Holo_Light_Dialog;
            setStyle(style, theme);
        }

        // Requires arguments to be set, as newInstance does; newInstance does not put
        // "REQUEST_FROM", so this is null unless a caller adds it to the bundle.
        requestFrom = super.getArguments().getString("REQUEST_FROM");
        presenter = new FileImportPresenterImpl(ApplicationDelegate.getContext(), getCurrentBinderId(), requestFrom);
        // Registers the presenter as a shared-preferences listener, and the presenter stays
        // registered until cleanup in onDestroy.
        presenter.initialize(requestFrom);
    }

    public void setOnFileImportEntryListener(OnFileImportEntryListener entryListener) {
        this.entryListener = entryListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_file_import, container, false);
        // Only in dialog mode does getDialog() return a dialog whose window can be positioned.
        if (isShowAsDialog()) {
            applyDialogGravity();
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.add_file_recyclerView);
        if (isShowAsDialog()) {
            // The top spacer shows only in dialog mode and acts as a tap-outside area that
            // dismisses the dialog.
            topSpace = (Space) view.findViewById(R.id.space_top);
            topSpace.setVisibility(View.VISIBLE);
            topSpace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        listAdapter = new FileImportListAdapter(getActivity());
        recyclerView.setAdapter(listAdapter);
        // The adapter must be attached first, because with no binder id the presenter calls
        // setListItems straight from onViewCreate.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    private boolean isShowAsDialog() {
        return super.getArguments() != null && super.getArguments().getBoolean("show_as_dialog");
    }

    /**
     * Anchors the dialog window to the bottom edge, centered horizontally.
     */
    private void applyDialogGravity() {
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        final WindowManager.LayoutParams params = window.getAttributes();
        window.setAttributes(params);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Dialog mode uses a full-width, content-high window with a 0.6 dim behind it and a
        // transparent background, so only the layout's own drawing shows.
        if (isShowAsDialog()) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.dimAmount = 0.6f;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            window.setBackgroundDrawableResource(android.R.color.transparent);

            window.setWindowAnimations(R.style.DialogAnimation);
        }
        if (recyclerView != null) {
            // Returns the strip to its first item 600 ms after each start, so a strip that was
            // scrolled earlier reopens at its beginning.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(0);
                }
            }, 600);
        }
    }

    @Override
    public void onDestroy() {
        // The presenter is released only here; onDestroyView merely detaches the view, so the
        // presenter's lists survive a view rebuild.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Detaches the view so that later reloads from binder or preference callbacks no longer
        // call setListItems on this fragment.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void setListItems(List<FileImportEntry> items) {
        // Sorts the caller's list in place, which reorders the presenter's own visible-entry list
        // as well.
        Collections.sort(items, entryComparator);
        if (listAdapter != null) {
            List<AddFileEntry> entries = createAddFileEntries(items);
            // Extra rows go after the built-in ones. Building them also looks up the meet or chat
            // controller, which removeUnavailableEntries needs next, so this order must be kept.
            entries.addAll(getExtraAddFileEntries());
            removeUnavailableEntries(entries);
            // The adapter receives a new array each time, and notifyDataSetChanged is needed
            // because setEntries does not notify by itself.
            listAdapter.setEntries(entries.toArray(new AddFileEntry[0]));
            listAdapter.notifyDataSetChanged();
        }
    }

    private void removeUnavailableEntries(List<AddFileEntry> entries) {
        if (entries == null) {
            return;
        }
        // Don't hide the options for this user agent
        if (TextUtils.equals("Example Android", ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent())) {
            return;
        }
        ActionListener oActionListener = null;
        // A meet request uses the meet controller's listener only when that controller was found;
        // otherwise it falls back to the chat controller.
        if (TextUtils.equals(requestFrom, "MEET") && meetSessionController != null) {
            oActionListener = meetSessionController.getMoreFilesActionListener();
        } else {
            if (chatController != null) {
                oActionListener = chatController.getMoreFilesActionListener();
            }
        }
        Iterator<AddFileEntry> iter = entries.iterator();
        while (iter.hasNext()) {
            AddFileEntry entry = iter.next();
            // Only the "more" row can be removed here, and only when neither controller supplies a
            // more-files listener.
            if (entry.getId() == FileImportEntry.ID_MORE && oActionListener == null) {
                iter.remove();
            }
        }
    }

    private List<AddFileEntry> getExtraAddFileEntries() {
        List<AddFileEntry> entries = new ArrayList<>();
        List<ChatConfig.AddFileEntry> addFileEntries = null;
        // Inside a LiveMeetFragment, the extras come from the meet session controller registered
        // under the current meet id.
        if (getParentFragment() instanceof LiveMeetFragment) {
            meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().
                    getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
            if (meetSessionController != null) {
                addFileEntries = meetSessionController.getMeetSessionConfig().getExtraAddFileEntries();
            }
        } else if (!TextUtils.isEmpty(getCurrentBinderId())) {
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().
                    getObject(getCurrentBinderId(), "ChatController");
            if (chatController != null && chatController.getChatConfig() != null &&
                    chatController.getChatConfig().getExtraAddFileEntries() != null) {
                addFileEntries = chatController.getChatConfig().getExtraAddFileEntries();
            }
        }
        if (addFileEntries != null) {
            for (ChatConfig.AddFileEntry addFileEntry : addFileEntries) {
                // Null config items are skipped; each remaining item becomes a row with its
                // resolved label, its icon and its own click listener.
                if (addFileEntry != null) {
                    entries.add(new AddFileEntry(getString(addFileEntry.getLabelStringRes()), addFileEntry.getIconDrawableRes(), addFileEntry.getOnClickListener()));
                }
            }
        }
        return entries;
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String errorMessage) {

    }

    public void scrollToFirstItem() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    public void setCurrentFolder(BinderFolder currentFolder) {
        this.currentFolder = currentFolder;
    }

    private String getCurrentBinderId() {
        if (super.getArguments() == null) {
            return null;
        }
        return super.getArguments().getString(ARG_CURRENT_BINDER_ID);
    }

    /**
     * Icon and label are looked up by entry id, and each row gets a FileEntryClickListener bound
     * to that id.
     */
    private List<AddFileEntry> createAddFileEntries(final List<FileImportEntry> selectedEntries) {
        List<AddFileEntry> addFileEntries = new ArrayList<>(selectedEntries.size());
        for (FileImportEntry importEntry : selectedEntries) {
            final int id = importEntry.getId();
            final int iconResId = AddFileManager.UIConfig.getIconResId(id);
            final int labelResId = AddFileManager.UIConfig.getLabelResId(id);
            addFileEntries.add(new AddFileEntry(id, ApplicationDelegate.getString(labelResId), iconResId,
                    new FileEntryClickListener(id)));
        }
        return addFileEntries;
    }

    /**
     * Orders by ascending id, with a null entry placed before a non-null one; for example, ids 30,
     * 0, 20 sort to 0, 20, 30.
     */
    private final Comparator<FileImportEntry> entryComparator = new Comparator<FileImportEntry>() {
        @Override
        public int compare(final FileImportEntry lhs, final FileImportEntry rhs) {
            if (lhs == null) {
                return -1;
            } else if (rhs == null) {
                return 1;
            } else if (lhs.getId() > rhs.getId()) {
                return 1;
            } else if (lhs.getId() < rhs.getId()) {
                return -1;
            } else {
                lhs.getId();
                rhs.getId();
                return 0;
            }
        }
    };

    /**
     * The ids 20 and 30 open popup menus, and every other id is forwarded directly. Each handler
     * works on the fragment's own argument bundle.
     */
    private class FileEntryClickListener implements View.OnClickListener {
        private final int entryId;

        FileEntryClickListener(final int id) {
            this.entryId = id;
        }

        public void onClick(final View v) {
            // getArguments returns the same bundle each time, so a folder from an earlier tap is
            // removed first and is not sent once currentFolder is cleared.
            Bundle args = getArguments();
            if (args.containsKey("BinderFolderVO")) {
                args.remove("BinderFolderVO");
            }

            if (currentFolder != null) {
                BinderFolderVO folder = new BinderFolderVO();
                folder.copyFrom(currentFolder);
                args.putParcelable("BinderFolderVO", Parcels.wrap(folder));
            }
            // Id 20 inflates the gallery menu. Photo maps to 300, video to 310, and any other item
            // to 0.
            if (entryId == 20) {
                PopupMenu popup = new PopupMenu(getActivity(), v);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        ActionEvent event = new ActionEvent(120);
                        event.setArguments(getArguments());
                        BusProvider.getInstance().post(event);
                        if (entryListener != null) {
                            // This local entryId shadows the field, so the listener receives the
                            // id mapped from the menu item rather than 20 or 30.
                            int entryId = 0;
                            if (item.getItemId() == R.id.photo) {
                                entryId = 300;
                            } else if (item.getItemId() == R.id.video) {
                                entryId = 310;
                            }
                            entryListener.onFileEntryClick(entryId, v, getArguments());
                        }
                        // Returning false reports the menu click as not consumed, after the event
                        // and listener call have already run.
                        return false;
                    }
                });
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_addview_gallery, popup.getMenu());
                popup.show();
            } else if (entryId == 30) {
                PopupMenu popup = new PopupMenu(getActivity(), v);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        ActionEvent event = new ActionEvent(120);
                        event.setArguments(getArguments());
                        BusProvider.getInstance().post(event);
                        if (entryListener != null) {
                            int entryId = 0;
                            if (item.getItemId() == R.id.take_photo) {
                                entryId = 320;
                            } else if (item.getItemId() == R.id.take_video) {
                                entryId = 330;
                            }
                            entryListener.onFileEntryClick(entryId, v, getArguments());
                        }
                        return false;
                    }
                });
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_addview_camera, popup.getMenu());
                popup.show();
            } else {
                // Rows other than "more" post ActionEvent 120 at once. The "more" row instead adds
                // the presenter's available entries, encoded as a string, for the listener to use.
                if (entryId != FileImportEntry.ID_MORE) {
                    ActionEvent event = new ActionEvent(120);
                    event.setArguments(args);
                    BusProvider.getInstance().post(event);
                } else {
                    args.putString("available-entries", RepositoriesFragment.entries2String(presenter.getAvailableEntries()));
                }

                if (entryListener != null) {
                    entryListener.onFileEntryClick(entryId, v, args);
                }
            }
        }
    }
}
