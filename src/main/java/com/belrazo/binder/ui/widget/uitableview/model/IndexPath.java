package com.belrazo.binder.ui.widget.uitableview.model;

/**
 * Where a cell sits in a table: its section and its row within the section.
 */
public class IndexPath {
    private final int section;
    private final int row;

    public IndexPath(int section, int row) {
        this.section = section;
        this.row = row;
    }

    public int getSection() {
        return section;
    }

    public int getRow() {
        return row;
    }
}
