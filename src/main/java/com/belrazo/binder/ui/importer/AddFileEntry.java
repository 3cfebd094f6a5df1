package com.belrazo.binder.ui.importer;

import android.view.View;

/**
 * One entry of the "add file" chooser as it is shown: its id (the built-in entries'), label, icon
 * and what a tap does. An app adds entries of its own with a label and icon resource (its id is
 * -1).
 */
public class AddFileEntry {
    private int id = -1;
    private String label;
    private int iconResId;
    private int labelStringRes;
    private View.OnClickListener onClickListener;

    public AddFileEntry() {
    }

    public AddFileEntry(String label, int iconResId, View.OnClickListener onClickListener) {
        this.label = label;
        this.iconResId = iconResId;
        this.onClickListener = onClickListener;
    }

    public AddFileEntry(int id, String label, int iconResId, View.OnClickListener onClickListener) {
        this(label, iconResId, onClickListener);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public int getIconResId() {
        return iconResId;
    }

    /** The icon of an app's own entry. */
    public int getIconDrawableRes() {
        return iconResId;
    }

    public void setIconDrawableRes(int iconResId) {
        this.iconResId = iconResId;
    }

    /** The label of an app's own entry. */
    public int getLabelStringRes() {
        return labelStringRes;
    }

    public void setLabelStringRes(int labelStringRes) {
        this.labelStringRes = labelStringRes;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
