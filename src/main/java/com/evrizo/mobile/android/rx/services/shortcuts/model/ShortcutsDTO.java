/*
 * Wraps the list of shortcuts that Gson reads from the presenceShortcut key. The list starts
 * empty, and the getter returns it directly rather than a copy.
 */
package com.evrizo.mobile.android.rx.services.shortcuts.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ShortcutsDTO {
    @SerializedName("presenceShortcut")
    private List<ShortcutDTO> presenceShortcut = new ArrayList<>();

    public List<ShortcutDTO> getPresenceShortcut() {
        return presenceShortcut;
    }
}
