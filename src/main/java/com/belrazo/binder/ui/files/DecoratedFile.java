package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;

/**
 * A row of a file list: a folder, a file, or the header over the folders or over the files. A
 * file whose pages are not there yet is still uploading (a placeholder).
 */
public class DecoratedFile {
    private static final int KIND_FOLDER_HEADER = 1;
    private static final int KIND_FILE_HEADER = 2;
    private static final int KIND_FOLDER = 3;
    private static final int KIND_FILE = 4;
    private static final int FOLDER_TYPE_SIGN = 20;

    private final int kind;
    private final EntityBase source;
    private final String title;
    private int flagColor;

    private DecoratedFile(int kind, EntityBase source, String title) {
        this.kind = kind;
        this.source = source;
        this.title = title;
    }

    public static DecoratedFile newFolderHeader(String title) {
        return new DecoratedFile(KIND_FOLDER_HEADER, null, title);
    }

    public static DecoratedFile newFileHeader(String title) {
        return new DecoratedFile(KIND_FILE_HEADER, null, title);
    }

    public static DecoratedFile wrap(BinderFolder folder) {
        return new DecoratedFile(KIND_FOLDER, folder, null);
    }

    public static DecoratedFile wrap(BinderFile file) {
        return new DecoratedFile(KIND_FILE, file, null);
    }

    /** The folder or file, or null for a header. */
    public EntityBase getSource() {
        return source;
    }

    /** Whether this wraps that folder or file. */
    public boolean isSame(EntityBase entity) {
        return source != null && source.equals(entity);
    }

    public String getName() {
        if (source instanceof BinderFolder) {
            return ((BinderFolder) source).getName();
        }
        if (source instanceof BinderFile) {
            return ((BinderFile) source).getName();
        }
        return title;
    }

    /** The file's first page, or null. */
    public BinderPage getPage() {
        return source instanceof BinderFile ? ((BinderFile) source).getFirstPage() : null;
    }

    public long getUpdatedTime() {
        if (source instanceof BinderFolder) {
            return ((BinderFolder) source).getUpdatedTime();
        }
        if (source instanceof BinderFile) {
            return ((BinderFile) source).getUpdatedTime();
        }
        return 0;
    }

    public boolean isFolderHeader() {
        return kind == KIND_FOLDER_HEADER;
    }

    public boolean isFileHeader() {
        return kind == KIND_FILE_HEADER;
    }

    public boolean isFolder() {
        return kind == KIND_FOLDER;
    }

    /** The folder's type: 10 the emails folder, 20 the documents for signing; 0 otherwise. */
    public int getFolderType() {
        return source instanceof BinderFolder ? ((BinderFolder) source).getFolderType() : 0;
    }

    public boolean isSignFolder() {
        return isFolder() && getFolderType() == FOLDER_TYPE_SIGN;
    }

    public boolean isSignFile() {
        return source instanceof SignatureFile;
    }

    /** A file still uploading: it has no pages yet. */
    public boolean isPlaceholder() {
        return kind == KIND_FILE && ((BinderFile) source).getPageCount() == 0;
    }

    public boolean isProgressDone() {
        return !isPlaceholder();
    }

    /** A file shown as a group of pages: it has more than one. */
    public boolean isFileSection() {
        return kind == KIND_FILE && ((BinderFile) source).getPageCount() > 1;
    }

    /** The files' header carries the switch between list and tiles. */
    public boolean isViewModeIconVisible() {
        return isFileHeader();
    }

    /** A folder of documents where it is the signed-in user's turn to sign. */
    public boolean isShowSignIndicator() {
        if (!isSignFolder()) {
            return false;
        }
        for (SignatureFile file : ((BinderFolder) source).getSignatureFiles()) {
            BinderSignee signee = file.getCurrentSignee();
            if (signee != null && signee.getActor() != null && signee.getActor().isMyself()) {
                return true;
            }
        }
        return false;
    }

    public int getFlagColor() {
        return flagColor;
    }

    /** The colour of the file's group, set when the list shows it. */
    public void setFlagColor(int flagColor) {
        this.flagColor = flagColor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DecoratedFile)) {
            return false;
        }
        DecoratedFile other = (DecoratedFile) o;
        return kind == other.kind && (source != null ? source.equals(other.source) : other.source == null);
    }

    @Override
    public int hashCode() {
        return kind * 31 + (source != null ? source.hashCode() : 0);
    }
}
