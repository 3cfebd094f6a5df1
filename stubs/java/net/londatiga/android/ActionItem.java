// Stand-in for QuickAction's net.londatiga.android.ActionItem (no registry serves the library).
package net.londatiga.android;

/**
 * One entry of an action menu, an id and a title string resource.
 */
public class ActionItem {

    private final int actionId;
    private final int title;

    public ActionItem(int actionId, int title) {
        this.actionId = actionId;
        this.title = title;
    }

    public int getActionId() {
        return actionId;
    }

    /** The title's string resource. */
    public int getTitle() {
        return title;
    }
}
