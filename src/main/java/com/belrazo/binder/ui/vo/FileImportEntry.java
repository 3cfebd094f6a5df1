package com.belrazo.binder.ui.vo;

/**
 * One source in the add-file menu, by its id in AddFileManager (0 the camera, 500 "More", the
 * others the SAVE_ID_MAP entries), whether the user switched it on, and whether its icon is drawn
 * tinted (cloud storage icons keep their own colors).
 */
public class FileImportEntry {
    /** The id of the "More" entry. */
    public static final int ID_MORE = 500;
    /** The "More" entry: opens the list of all sources. */
    public static final FileImportEntry MORE = new FileImportEntry(ID_MORE, true);

    private final int id;
    private boolean enabled;
    private boolean colorFilter = true;

    public FileImportEntry(int id, boolean enabled) {
        this.id = id;
        this.enabled = enabled;
    }

    public int getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Whether the icon is tinted with the branding color. */
    public boolean isColorFilter() {
        return colorFilter;
    }

    public void setColorFilter(boolean colorFilter) {
        this.colorFilter = colorFilter;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FileImportEntry && ((FileImportEntry) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
