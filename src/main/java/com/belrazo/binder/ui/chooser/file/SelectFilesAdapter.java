/*
 * Backs a selectable list of one binder folder's contents as a flat list of rows. The rows are an
 * optional folder header with folder rows, then an optional file header with file rows. The caller
 * fills the list with add() and then calls sort(), which orders rows with FILE_COMPARATOR and
 * redraws. A MultiSelector holds the selectable, single-selection and uploading flags and is
 * shared with every view holder. The chosen files are kept separately in selectedFiles and match
 * by reference or by source. clear() leaves selectedFiles alone, so files picked in one folder
 * stay chosen after moving to another.
 */
package com.belrazo.binder.ui.chooser.file;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.FileViewHolder;
import com.belrazo.binder.ui.files.MultiSelector;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class SelectFilesAdapter extends RecyclerView.Adapter<FileViewHolder> {

    /**
     * Values matched in onCreateViewHolder to thumbnail layouts, each sized by
     * applyThumbnailLayout.
     */
    public static final int ITEM_VIEW_TYPE_GROUP = 7;
    public static final int ITEM_VIEW_TYPE_IMAGE = 4;
    public static final int ITEM_VIEW_TYPE_MEDIA = 3;
    public static final int ITEM_VIEW_TYPE_WEB = 5;
    public static final int ITEM_VIEW_TYPE_WHITEBOARD = 6;

    private FilesAdapter.OnFileItemClickListener itemClickListener;
    /**
     * Rows in display order, header rows included; RecyclerView positions index straight into this
     * list.
     */
    private List<DecoratedFile> items = new ArrayList<>();

    /**
     * Passed to every FileViewHolder made in onCreateViewHolder, so flag changes reach all rows
     * after a rebind.
     */
    private MultiSelector selector = new MultiSelector();
    /**
     * The same list object is returned by getSelectedFiles and setSelectedFilesByPosition, so
     * callers see later changes to it.
     */
    private List<DecoratedFile> selectedFiles = new ArrayList<>();

    /**
     * Each instance keeps its own headers, set once by the constructor. add() and remove()
     * find the headers through these references.
     */
    private DecoratedFile folderHeader;
    private DecoratedFile fileHeader;

    public SelectFilesAdapter(FilesAdapter.OnFileItemClickListener itemClickListener, RequestBuilder<Drawable> thumbnailRequest) {
        super();
        this.itemClickListener = itemClickListener;
        folderHeader = DecoratedFile.newFolderHeader(ApplicationDelegate.getString(R.string.Folders));
        fileHeader = DecoratedFile.newFileHeader(ApplicationDelegate.getString(R.string.Files));
    }

    /**
     * Matches by reference or by isSame on the source, so a row wrapped again after the list is
     * rebuilt still counts as selected.
     */
    private boolean isSelected(DecoratedFile item) {
        if (selectedFiles != null) {
            for (DecoratedFile df : selectedFiles) {
                if (df == item || df.isSame(item.getSource())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns right after the remove, so the for-each never advances over the changed list; only
     * the first match is dropped.
     */
    private void deselect(DecoratedFile item) {
        if (selectedFiles == null) {
            return;
        }
        for (DecoratedFile df : selectedFiles) {
            if (df == item || df.isSame(item.getSource())) {
                selectedFiles.remove(df);
                return;
            }
        }
    }

    /**
     * Counts only real folder rows; null rows and the folder header are skipped, so a list holding
     * just the header gives false.
     */
    private boolean hasFolderItems() {
        for (DecoratedFile item : items) {
            if (item == null || !item.isFolder() || item.isFolderHeader()) continue;
            return true;
        }
        return false;
    }

    /**
     * The header is appended once, before the first folder; rows are added unsorted and nothing is
     * redrawn until the caller runs sort().
     */
    public void add(BinderFolder item) {
        if (!items.contains(folderHeader)) {
            items.add(folderHeader);
        }
        items.add(DecoratedFile.wrap(item));
    }

    /**
     * Sends no change notification and leaves selectedFiles as it is; setListItems follows with
     * sort(), which notifies.
     */
    public void clear() {
        if (items != null) {
            items.clear();
        }

        if (selector != null) {
            selector.clearSelections();
        }
    }

    /**
     * Out-of-range positions give null here, while getItemViewType and isHeader call items.get
     * directly.
     */
    public DecoratedFile getItem(int position) {
        if ((items == null) || (position < 0) || (position >= items.size())) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The values 1, 2 and 9 returned here are the keys onCreateViewHolder switches on.
     */
    @Override
    public int getItemViewType(int position) {
        DecoratedFile item = items.get(position);
        if (item.isFolderHeader() || item.isFileHeader()) {
            // header
            return 1;
        } else if (item.isFolder()) {
            // folder row
            return 2;
        }
        // selectable file row
        return 9;
    }

    public List<DecoratedFile> getSelectedFiles() {
        return selectedFiles;
    }

    public boolean isHeader(int position) {
        DecoratedFile item = items.get(position);
        return item.isFolderHeader() || item.isFileHeader();
    }

    /**
     * A null or empty list leaves the current rows and sends no notification; otherwise the rows
     * are replaced, sorted and redrawn.
     */
    public void reload(List<DecoratedFile> files) {
        if (items != null && files != null && !files.isEmpty()) {
            items.clear();
            items.addAll(files);
            Collections.sort(items, FILE_COMPARATOR);
            super.notifyDataSetChanged();
        }
    }

    /**
     * Removes only the first row whose source is this exact folder object, then drops the folder
     * header once no folder rows remain; no redraw is requested.
     */
    public void remove(BinderFolder folder) {
        Iterator<DecoratedFile> iterator = items.iterator();
        while (iterator.hasNext()) {
            DecoratedFile value = iterator.next();
            if (value != null && value.getSource() == folder) {
                // Remove the current element from the iterator and the list.
                iterator.remove();
                break;
            }
        }

        if (!hasFolderItems()) {
            items.remove(folderHeader);
        }
    }

    /**
     * Acts only when the flag changes; on disabling, selector selections are cleared before the
     * flag flips, and the redraw lets holders rebind.
     */
    public void setSelectable(boolean selectable) {
        if (selector != null && selector.isSelectable() != selectable) {
            if (!selectable) {
                selector.clearSelections();
            }
            selector.setSelectable(selectable);
            super.notifyDataSetChanged();
        }
    }

    /**
     * Adds or removes the row at position in selectedFiles. For example, in single-selection mode
     * with one file chosen, selecting another file empties the list first and leaves only the new
     * one.
     */
    public List<DecoratedFile> setSelectedFilesByPosition(int position, boolean isSelected) {
        DecoratedFile item = items.get(position);
        if (isSelected) {
            // Rows with no source, such as the header rows, cannot be selected.
            if (item == null || item.getSource() == null) return selectedFiles;
            // The isSelected check keeps duplicates out of selectedFiles.
            if (item.isFolder() || isSelected(item)) {
                // ignore the folder item or the selected item
            } else {
                // single selection keeps only the newest item
                if (selector.isSingleSelection()) {
                    selectedFiles.clear();
                }
                selectedFiles.add(item);
            }
        } else {
            // Deselecting a row that is not chosen leaves the list unchanged.
            if (isSelected(item)) {
                deselect(item);
            }
        }

        return selectedFiles;
    }

    public void setSingleSelection(boolean isSingleSelection) {
        selector.setSingleSelection(isSingleSelection);
    }

    public void setUploadingSelectable(boolean isUploadingSelectable) {
        selector.setUploadingSelectable(isUploadingSelectable);
    }

    /**
     * Called after a batch of add() calls; this sort is where the redraw happens.
     */
    public void sort() {
        Collections.sort(items, SelectFilesAdapter.FILE_COMPARATOR);
        super.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        // Every row binds in LIST mode; the selector binding follows the data binding for the same
        // holder.
        holder.bind(items.get(position), position, true, FilesAdapter.FileViewMode.LIST);
        holder.bindHolderToSelector();
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        switch (viewType) {
            case 2: // folder row
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_list_view, parent, false);
                break;
            case 1: // header
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_header, parent, false);
                break;
            case 9: // selectable file row
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_select_file_list_view, parent, false);
                break;
            case 8: // folder tile
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_tile_view, parent, false);
                break;
            case ITEM_VIEW_TYPE_MEDIA:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_media_file, parent, false);
                applyThumbnailLayout(parent.getContext(), itemView);
                break;
            case ITEM_VIEW_TYPE_IMAGE:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_image_file, parent, false);
                applyThumbnailLayout(parent.getContext(), itemView);
                break;
            case ITEM_VIEW_TYPE_WEB:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_web_file, parent, false);
                applyThumbnailLayout(parent.getContext(), itemView);
                break;
            case ITEM_VIEW_TYPE_WHITEBOARD:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_whiteboard_file, parent, false);
                applyThumbnailLayout(parent.getContext(), itemView);
                break;
            case ITEM_VIEW_TYPE_GROUP:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_multi_pages_file, parent, false);
                applyThumbnailLayout(parent.getContext(), itemView);
                break;
            default:
                break;
        }
        // Each holder shares this adapter's selector and the fragment's listener, and is put into
        // import mode.
        FileViewHolder fileViewHolder = new FileViewHolder(itemView, selector, false, itemClickListener, true);
        fileViewHolder.setImportMode(true);
        return fileViewHolder;
    }

    /**
     * Row height is index 1 of the thumbnail size times screen density; for example, a height of
     * 100 at density 2.0 gives a 200 pixel row, and the width fills the parent.
     */
    private void applyThumbnailLayout(Context context, View rootView) {
        float density = UIDevice.getDensity(context);
        float thumbnailHeight;
        if (AndroidUtils.isTablet(context)) {
            thumbnailHeight = AppDefs.PAGE_THUMBNAIL_LARGE_SIZE[1];
        } else {
            thumbnailHeight = AppDefs.PAGE_THUMBNAIL_SMALL_SIZE[1];
        }

        rootView.setLayoutParams(new GridLayoutManager.LayoutParams(GridLayoutManager.LayoutParams.MATCH_PARENT, (int) (thumbnailHeight * density)));
    }

    /**
     * Orders rows as folder header, placeholders, sign folders, folders newest first, file header,
     * then files newest first. The checks on lhs run before the matching checks on rhs.
     */
    public static Comparator<DecoratedFile> FILE_COMPARATOR = new Comparator<DecoratedFile>() {
        @Override
        public int compare(DecoratedFile lhs, DecoratedFile rhs) {
            if (lhs.isFolderHeader())
                return -1;
            if (rhs.isFolderHeader())
                return 1;

            if (lhs.isPlaceholder())
                return -1;
            if (rhs.isPlaceholder())
                return 1;

            if (lhs.isSignFolder())
                return -1;
            if (rhs.isSignFolder())
                return 1;

            // Folders sort by updated time, newest first; for example, lhs at 200 and rhs at 100
            // gives -1, so lhs comes first. A folder also comes before any non-folder.
            if (lhs.isFolder()) {
                if (rhs.isFolder()) {
                    long lhsTime = lhs.getUpdatedTime();
                    long rhsTime = rhs.getUpdatedTime();

                    return lhsTime < rhsTime ? 1 : lhsTime > rhsTime ? -1 : 0;
                } else {
                    return -1;
                }
            } else if (rhs.isFolder()) {
                return 1;
            }

            // Reached only when neither side is a folder header, placeholder, sign folder or
            // folder, so the file header comes after all of those and before the file rows.
            if (lhs.isFileHeader())
                return -1;
            if (rhs.isFileHeader())
                return 1;

            long l = lhs.getUpdatedTime();
            long r = rhs.getUpdatedTime();

            // Comparing with < and > instead of subtracting keeps large long times from
            // overflowing the int result.
            if (l < r)
                return 1;
            else if (l > r)
                return -1;
            // Breaks ties between equal update times so that a file section comes first.
            if (lhs.isFileSection()) //the file section should be on the top of the file list
                return -1;
            if (rhs.isFileSection())
                return 1;
            return 0;
        }
    };

    /**
     * The file header is appended once, before the first file; filtering by page type is done by
     * the caller before this is called.
     */
    public void add(BinderFile file) {
        if (!items.contains(fileHeader)) {
            items.add(fileHeader);
        }
        items.add(DecoratedFile.wrap(file));
    }
}
