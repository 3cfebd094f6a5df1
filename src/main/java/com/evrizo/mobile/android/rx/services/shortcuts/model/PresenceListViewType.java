package com.evrizo.mobile.android.rx.services.shortcuts.model;

/**
 * The kinds of rows in the presence panel's list: a section title, the presence row, a saved
 * shortcut and the row that adds a new shortcut.
 */
public enum PresenceListViewType {
    HeaderTitle,
    Presence,
    Shortcut,
    AddNewShortcut
}
