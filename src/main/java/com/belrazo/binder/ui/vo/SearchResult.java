package com.belrazo.binder.ui.vo;

/**
 * One row of the search results tree: a section root (contacts, binders), a contact, a binder, or
 * a feed, to-do, page, file or member found in a binder. Rows refer to their parent by id; level is
 * the indent the adapter gives them. itemObject is the found thing (UserBinder, BinderFeed,
 * UserContact, ...).
 */
public class SearchResult {

    /** The row kinds; getVal() is the adapter's view type. */
    public enum E_SearchItemType {
        ItemNone(0),
        ItemContact(1),
        ItemBinder(2),
        ItemBinderFeed(3),
        ItemBinderTodo(4),
        ItemBinderPage(5),
        ItemBinderFile(6),
        ItemBinderUser(7),
        ItemBinderSearchRoot(8),
        /** The number of view types, not a row kind. */
        ItemMaxId(9);

        private final int val;

        E_SearchItemType(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }
    }

    /** Whether a binder row's matches inside it are fetched. */
    public enum E_SearchItemStatus {
        ItemNone,
        ItemReadyToLoad,
        ItemLoading,
        ItemLoaded
    }

    public enum E_SearchSectionType {
        SectionNone,
        SectionContact,
        SectionBinder
    }

    public E_SearchItemType itemType = E_SearchItemType.ItemNone;
    public E_SearchItemStatus itemStatus = E_SearchItemStatus.ItemNone;
    public E_SearchSectionType sectionType = E_SearchSectionType.SectionNone;
    /** The found thing. */
    public Object itemObject;
    /** The text searched for, to highlight in the title. */
    public String searchString;

    private final int id;
    private String title;
    private boolean hasChild;
    private boolean expanded;
    private int parent;
    private int level;

    public SearchResult(int id, String title) {
        this(id, title, false, false, 0, 0, false);
    }

    /**
     * @param readyToLoad the row starts ItemReadyToLoad (its children can be fetched) rather than ItemNone
     */
    public SearchResult(int id, String title, boolean hasChild, boolean expanded, int parent, int level,
                        boolean readyToLoad) {
        this.id = id;
        this.title = title;
        this.hasChild = hasChild;
        this.expanded = expanded;
        this.parent = parent;
        this.level = level;
        if (readyToLoad) {
            this.itemStatus = E_SearchItemStatus.ItemReadyToLoad;
        }
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The parent row's id; 0 for a section root. */
    public int getParent() {
        return parent;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isHasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    public boolean isReadyToLoad() {
        return itemStatus == E_SearchItemStatus.ItemReadyToLoad;
    }

    public boolean isLoading() {
        return itemStatus == E_SearchItemStatus.ItemLoading;
    }

    public boolean isLoaded() {
        return itemStatus == E_SearchItemStatus.ItemLoaded;
    }

    @Override
    public String toString() {
        return title;
    }
}
