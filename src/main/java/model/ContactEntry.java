package model;

import android.os.Bundle;

/**
 * A contact picked in the contacts screen: its contact id (null for a number that is no contact),
 * the name shown and the number.
 */
public class ContactEntry {

    private final String id;
    private final String displayName;
    private final String number;

    public ContactEntry(String id, String displayName, String number) {
        this.id = id;
        this.displayName = displayName;
        this.number = number;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The arguments of the external number details screen.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("number", number);
        bundle.putString("displayName", displayName);
        return bundle;
    }
}
