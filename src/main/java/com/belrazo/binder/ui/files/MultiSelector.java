package com.belrazo.binder.ui.files;

import android.util.SparseBooleanArray;

/**
 * Which rows of a list are selected, while selecting is on: by adapter position. In single
 * selection, selecting a row drops the others. Files still uploading can be selected only when
 * that is allowed.
 */
public class MultiSelector {
    private final SparseBooleanArray selections = new SparseBooleanArray();
    private boolean selectable;
    private boolean singleSelection;
    private boolean uploadingSelectable;

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isSingleSelection() {
        return singleSelection;
    }

    public void setSingleSelection(boolean singleSelection) {
        this.singleSelection = singleSelection;
    }

    public boolean isUploadingSelectable() {
        return uploadingSelectable;
    }

    public void setUploadingSelectable(boolean uploadingSelectable) {
        this.uploadingSelectable = uploadingSelectable;
    }

    public boolean isSelected(int position, long id) {
        return selections.get(position, false);
    }

    public void setSelected(int position, long id, boolean selected) {
        if (selected && singleSelection) {
            selections.clear();
        }
        if (selected) {
            selections.put(position, true);
        } else {
            selections.delete(position);
        }
    }

    public void clearSelections() {
        selections.clear();
    }

    /**
     * A tap on the row while selecting toggles it (and the row shows it); false, leaving the row
     * as it is, when selecting is off.
     */
    public boolean tapSelection(SwappingHolder holder) {
        if (!selectable) {
            return false;
        }
        int position = holder.getAdapterPosition();
        boolean selected = !isSelected(position, holder.getItemId());
        setSelected(position, holder.getItemId(), selected);
        holder.setActivated(selected);
        return true;
    }
}
