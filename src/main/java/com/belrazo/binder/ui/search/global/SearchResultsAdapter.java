/*
 * Shows global search results as one flat list built from a tree: a contacts root and a binders
 * root, each with children kept in the two section lists, linked to a parent by id and nested by
 * level. resetRootItems clears the shown rows, re-adds the roots, and then copies their children
 * in from the sections. The expand methods copy a section row into the shown list only when it is
 * not there yet, so repeated calls are harmless. newView picks a layout per item type and caches
 * its child views in a ViewHolder, and bindView fills them. A click on a binder's expand icon
 * reaches the registered listener with the row's current position.
 */
package com.belrazo.binder.ui.search.global;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.SearchResult;
import com.belrazo.binder.ui.vo.SearchResult.E_SearchItemStatus;
import com.belrazo.binder.ui.vo.SearchResult.E_SearchItemType;
import com.belrazo.binder.ui.vo.SearchResult.E_SearchSectionType;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchResultsAdapter extends EnhancedArrayAdapter<SearchResult> {
    private static final String TAG = SearchResultsAdapter.class.getSimpleName();
    /**
     * Holds every contact result, shown or not. Rows reach the adapter only through the expand
     * methods, in this list's order, which sortContactSection sets.
     */
    private List<SearchResult> contactsSection = new ArrayList<>();
    /**
     * Holds binder results at every depth. Each child names its parent by id, and
     * expandBinderChildren scans this list once per level it descends.
     */
    private List<SearchResult> bindersSection = new ArrayList<>();
    /**
     * Header rows are created once in the constructor and survive clearAll, so their ids 1 and 2
     * stay fixed.
     */
    private SearchResult contactsRoot;
    private SearchResult bindersRoot;
    /**
     * May be null; the expand click handler checks before calling it.
     */
    private OnItemViewsClickListener itemViewsClickListener;
    /**
     * Puts the newest binders first. It uses the last feed timestamp when it is above 0, else the
     * updated time. Example: 200 against 100 returns -1, so the 200 binder sorts ahead. Binders
     * sort ahead of other items, and non-binder items compare as equal.
     */
    private Comparator<SearchResult> binderComparator = new Comparator<SearchResult>() {
        @Override
        public int compare(SearchResult item1, SearchResult item2) {
            if (item1.itemType != item2.itemType) {
                if (item1.itemType == E_SearchItemType.ItemBinder)
                    return -1;
                if (item2.itemType == E_SearchItemType.ItemBinder)
                    return 1;
                return 0;
            }
            if (item1.itemType == item2.itemType) {
                if (item1.itemType == E_SearchItemType.ItemBinder) {
                    UserBinder binder1 = (UserBinder) item1.itemObject;
                    UserBinder binder2 = (UserBinder) item2.itemObject;
                    long time1 = 0l;
                    long time2 = 0l;
                    if (binder1.getLastFeedTimestamp() > 0) {
                        time1 = binder1.getLastFeedTimestamp();
                    } else {
                        time1 = binder1.getUpdatedTime();
                    }
                    if (binder2.getLastFeedTimestamp() > 0) {
                        time2 = binder2.getLastFeedTimestamp();
                    } else {
                        time2 = binder2.getUpdatedTime();
                    }
                    if (time1 < time2) {
                        return 1;
                    } else if (time1 > time2) {
                        return -1;
                    } else
                        return 0;
                }
            }
            return 0;
        }
    };
    /**
     * Orders contact results. Pairs of different item types, non-contact items, objects of kind 3
     * and pairs where either name is empty all compare as equal. For people, the name falls back
     * to the email when empty. The result is name2 compared to name1 ignoring case, so names run
     * from Z to A: for alice and bob, "bob".compareToIgnoreCase("alice") is positive, so bob sorts
     * first.
     */
    private Comparator<SearchResult> contactComparator = new Comparator<SearchResult>() {
        @Override
        public int compare(SearchResult item1, SearchResult item2) {
            if (item1.itemType != item2.itemType)
                return 0;
            if (item1.itemType == item2.itemType) {
                if (item1.itemType == E_SearchItemType.ItemContact) {
                    String name1 = null;
                    String name2 = null;
                    UserObject user1 = null, user2 = null;
                    // Mixed kinds are ordered by kind, teams first; names are compared only
                    // within one kind.
                    int kind1 = contactKind(item1.itemObject);
                    int kind2 = contactKind(item2.itemObject);
                    if (kind1 != kind2) {
                        return kind1 < kind2 ? -1 : 1;
                    }
                    if (item1.itemObject instanceof UserTeam && item2.itemObject instanceof UserTeam) {
                        UserTeam team1 = (UserTeam) item1.itemObject;
                        UserTeam team2 = (UserTeam) item2.itemObject;
                        name1 = team1.getName();
                        name2 = team2.getName();
                    } else if (item1.itemObject instanceof UserContact && item2.itemObject instanceof UserContact) {
                        user1 = (UserContact) item1.itemObject;
                        user2 = (UserContact) item2.itemObject;
                        name1 = user1.getName();
                        if (TextUtils.isEmpty(name1)) {
                            name1 = user1.getEmail();
                        }
                        name2 = user2.getName();
                        if (TextUtils.isEmpty(name2)) {
                            name2 = user2.getEmail();
                        }
                    } else if (item1.itemObject instanceof TeamMember && item2.itemObject instanceof TeamMember) {
                        user1 = (TeamMember) item1.itemObject;
                        user2 = (TeamMember) item2.itemObject;
                        name1 = user1.getName();
                        if (TextUtils.isEmpty(name1)) {
                            name1 = user1.getEmail();
                        }
                        name2 = user2.getName();
                        if (TextUtils.isEmpty(name2)) {
                            name2 = user2.getEmail();
                        }
                    }
                    if (!TextUtils.isEmpty(name1) && !TextUtils.isEmpty(name2)) {
                        return name2.compareToIgnoreCase(name1);
                    }
                }
            }
            return 0;
        }
    };

    /**
     * Ranks the objects a contact row can hold; any other type gets 3 and sorts after all three.
     */
    private static int contactKind(Object object) {
        if (object instanceof UserTeam)
            return 0;
        if (object instanceof UserContact)
            return 1;
        if (object instanceof TeamMember)
            return 2;
        return 3;
    }

    public SearchResultsAdapter(Context context) {
        super(context);
        initRootItems();
    }

    /**
     * Returns the live list, not a copy, so changes made through it are seen by the expand and
     * sort methods.
     */
    public List<SearchResult> getContactsSection() {
        return contactsSection;
    }

    public List<SearchResult> getBindersSection() {
        return bindersSection;
    }

    public SearchResult getContactsRoot() {
        return contactsRoot;
    }

    public SearchResult getBindersRoot() {
        return bindersRoot;
    }

    /**
     * Ids 1 and 2 are reserved for the two roots, and the expand methods pick a root's children by
     * matching this id against each item's parent.
     */
    public int getContactRootId() {
        return 1;
    }

    public int getBinderRootId() {
        return 2;
    }

    /**
     * Counts from 3 because ids 1 and 2 belong to the roots. With 2 contacts and 4 binder results
     * it returns 3 + 2 + 4 = 9, and it grows by one for each entry added to either section.
     */
    public int getNextId() {
        return 3 + contactsSection.size() + bindersSection.size();
    }

    /**
     * Swaps the argument order to match insert(object, index); position is a row of the shown
     * list, not an index into a section.
     */
    public void add(int position, SearchResult object) {
        insert(object, position);
    }

    /**
     * Removes rows from the shown list only; the sections keep the results, so a later expand or
     * reset brings them back.
     */
    public void removeAll(List<SearchResult> results) {
        for (SearchResult item : results) {
            remove(item);
        }
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        SearchResult item = getItem(position);
        Log.d(TAG, "bindView position=" + position + " type=" + item.itemType);
        if (view == null)
            return;
        // The holder is stored as the view's tag in newView, so the view must come from newView
        // for a row of the same view type.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder.expandView != null) {
            // Tagging the expand icon with the item rather than its position lets the click
            // handler find the row's current index, which shifts as rows are inserted above it.
            holder.expandView.setTag(item);
        }
        switch (item.itemType) {
            case ItemContact:
                bindContactView(item, holder);
                break;
            case ItemBinder:
                bindBinderView(item, holder);
                break;
            case ItemBinderFeed:
                bindFeedView(item, holder);
                break;
            case ItemBinderTodo:
                bindTodoView(item, holder);
                break;
            case ItemBinderPage:
                bindPageView(item, holder);
                break;
            case ItemBinderFile:
                bindFileView(item, holder);
                break;
            case ItemBinderUser:
                bindUserView(item, holder);
                break;
            // ItemNone and ItemBinderSearchRoot rows, which include both roots, get the empty
            // layout and need no binding.
            default:
                break;
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        View view = null;
        SearchResult item = getItem(position);
        Log.d(TAG, "newView position=" + position + " type=" + item.itemType);
        switch (item.itemType) {
            case ItemNone:
                view = LayoutInflater.from(context).inflate(R.layout.layout_item_null, null);
                break;
            case ItemContact:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_contact, null);
                break;
            case ItemBinder:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder, null);
                break;
            case ItemBinderFeed:
                // Feeds, pages and files share one detail layout; createViewHolder and the bind
                // methods tell them apart by hiding or showing the avatar and the cover.
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_detail, null);
                break;
            case ItemBinderTodo:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_todo, null);
                break;
            case ItemBinderPage:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_detail, null);
                break;
            case ItemBinderFile:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_detail, null);
                break;
            case ItemBinderUser:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_user, null);
                break;
            case ItemBinderSearchRoot:
                view = LayoutInflater.from(context).inflate(R.layout.layout_item_null, null);
                break;
        }
        // Any item type the switch does not list leaves view null, and no holder is made then.
        if (null != view) {
            ViewHolder holder = createViewHolder(item.itemType, view);
            view.setTag(holder);
            if (null != holder.expandView) {
                holder.expandView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SearchResult item = (SearchResult) v.getTag();
                        // The position is looked up at click time. It is -1 when the item is no
                        // longer shown, and the listener is then skipped.
                        int position = getPosition(item);
                        // call click listener
                        if (null != itemViewsClickListener && position >= 0) {
                            itemViewsClickListener.onExpandViewClicked(v, position);
                        }
                    }
                });
            }
        }
        ImageRecycler.addAdapterView(this, view);
        return view;
    }

    /**
     * Appends the binders root's direct children at the end of the shown list, not after the root,
     * and does not descend into expanded children. checkToExpandBindersSection inserts them in
     * place at every depth.
     */
    public void expandRoot() {
        // get search root item and its level
        int level = bindersRoot.getLevel();
        int rootId = bindersRoot.getId();
        // add children under search root item
        level = level + 1;
        for (SearchResult item : bindersSection) {
            if (item.getParent() == rootId) {
                item.setLevel(level);
                // Rows already shown stay where they are, so repeated calls add nothing twice.
                if (-1 == getPosition(item)) {
                    add(item);
                }
            }
        }
    }

    /**
     * Inserts missing binder rows right after bindersRoot, at every depth under expanded items.
     * bindersRoot should already be in the list, as resetRootItems ensures; otherwise getPosition
     * gives -1 and the first child lands at row 0.
     */
    public void checkToExpandBindersSection() {
        int level = bindersRoot.getLevel();
        int rootId = bindersRoot.getId();
        expandBinderChildren(getPosition(bindersRoot), level, rootId);
    }

    /**
     * Does the same for one item, such as one just expanded: its missing children go right after
     * its row, one level deeper than it.
     */
    public void checkToExpandBinderSectionItem(SearchResult item) {
        expandBinderChildren(getPosition(item), item.getLevel(), item.getId());
    }

    // inserts the missing children of the given parent after pos, recursing into expanded ones; returns the number inserted
    private int expandBinderChildren(int pos, int parentLevel, int parentId) {
        int count = 0;
        int level = parentLevel + 1;// get children item level
        for (SearchResult item : bindersSection) {
            if (item.getParent() == parentId) {
                // The level is set on every pass, including rows already shown, so it always
                // follows the parent's current level.
                item.setLevel(level);
                int position = getPosition(item);
                if (-1 == position) {
                    count = count + 1;
                    // Inserted rows follow the parent in order. With the parent at row 5 and
                    // missing children A and B, A goes to 6. If A is expanded and has one missing
                    // child C, the recursive call puts C at 7 and returns 1, so count becomes 2
                    // and B goes to 5 + 3 = 8.
                    position = pos + count;
                    add(position, item);
                }
                // Recursing also for rows already shown adds any of their own children that are
                // missing; collapsed items are not descended into.
                if (item.isExpanded()) {
                    count = count + expandBinderChildren(position, level, item.getId());
                }
            }
        }
        return count;
    }

    /**
     * Contacts are one level deep: direct children of contactsRoot are appended at the end of the
     * list, rows already shown are skipped, and the root is then marked loaded.
     */
    public void checkToExpandContactsSection() {
        // get search root item and its level
        int level = contactsRoot.getLevel();
        // add children under search root item
        level = level + 1;
        for (SearchResult item : contactsSection) {
            if (item.getParent() == contactsRoot.getId()) {
                item.setLevel(level);
                if (-1 == getPosition(item)) {
                    add(item);
                }
            }
        }
        contactsRoot.itemStatus = E_SearchItemStatus.ItemLoaded;
    }

    /**
     * Both roots use ItemNone, so newView gives them the empty layout and bindView skips them;
     * sectionType tells the two headers apart.
     */
    private void initRootItems() {
        contactsRoot = new SearchResult(getContactRootId(), getContext().getString(R.string.Contacts), false, false, 0, 0, true);
        contactsRoot.itemType = E_SearchItemType.ItemNone;
        contactsRoot.sectionType = E_SearchSectionType.SectionContact;
        bindersRoot = new SearchResult(getBinderRootId(), getContext().getString(R.string.Binders), false, true, 0, 0, true);
        bindersRoot.itemType = E_SearchItemType.ItemNone;
        bindersRoot.sectionType = E_SearchSectionType.SectionBinder;
    }

    /**
     * Rebuilds the shown list from the sections. The roots go in first, then contact rows are
     * appended at the end, then binder rows are inserted right after bindersRoot, giving
     * contactsRoot, bindersRoot, binder rows, contact rows. bindersRoot is set back to loading
     * each time, while the contacts expand marks contactsRoot loaded.
     */
    public void resetRootItems() {
        clear();
        bindersRoot.itemStatus = E_SearchItemStatus.ItemLoading;
        add(contactsRoot);
        add(bindersRoot);
        checkToExpandContactsSection();
        checkToExpandBindersSection();
        notifyDataSetChanged();
    }

    /**
     * Drops the shown rows and both sections but keeps the root objects and their status;
     * resetRootItems shows the roots again.
     */
    public void clearAll() {
        super.clear();
        bindersSection.clear();
        contactsSection.clear();
    }

    /**
     * UserContact is checked before UserTeam and the general UserObject, so contacts get their own
     * branch, and a TeamMember, being a UserObject, takes the last one.
     */
    private void bindContactView(SearchResult item, ViewHolder holder) {
        UserContact contact = null;
        UserTeam team = null;
        UserObject userObject = null;
        if (item.itemObject instanceof UserContact) {
            contact = (UserContact) item.itemObject;
        } else if (item.itemObject instanceof UserTeam) {
            team = (UserTeam) item.itemObject;
        } else if (item.itemObject instanceof UserObject) {
            userObject = (UserObject) item.itemObject;
        }
        holder.titleView.setText(item.getTitle());
        if (team != null) {
            holder.avatarView.setAvatarPictureResource(R.drawable.mx_team_avatar);
            holder.emailView.setText(R.string.Team);
            // Team status is the Members string followed by the count in parentheses, for example
            // the label then (5) for five members.
            String memberCount = getContext().getString(R.string.Members) + "(" + String.valueOf(team.getMemberCount()) + ")";
            holder.statusView.setText(memberCount);
            holder.statusView.setVisibility(View.VISIBLE);
        } else if (contact != null) {
            String url = contact.getPicture2x();
            holder.avatarView.setAvatarPicture2x(url, UserNameUtil.getInitials(contact));
            holder.emailView.setText(contact.getEmail());
            String division = contact.getDivision();
            String department = contact.getDepartment();
            // Shows (division-department). With division Sales and an empty department it reads
            // (Sales-), and the line is hidden only when both parts are empty.
            holder.statusView.setText("(" + division + "-" + department + ")");
            if (TextUtils.isEmpty(contact.getDivision()) && TextUtils.isEmpty(contact.getDepartment())) {
                holder.statusView.setVisibility(View.GONE);
            } else {
                holder.statusView.setVisibility(View.VISIBLE);
            }
        } else if (userObject != null) {
            String url = userObject.getPicture2x();
            holder.avatarView.setAvatarPicture2x(url, UserNameUtil.getInitials(userObject));
            holder.emailView.setText(userObject.getEmail());
            // Team members show their team name in parentheses, hidden when the name is empty.
            if (userObject instanceof TeamMember) {
                String teamName = ((TeamMember) userObject).getTeamName();
                holder.statusView.setText("(" + teamName + ")");
                if (!TextUtils.isEmpty(teamName)) {
                    holder.statusView.setVisibility(View.VISIBLE);
                } else {
                    holder.statusView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void bindBinderView(SearchResult item, ViewHolder holder) {
        holder.titleView.setText(item.getTitle());
        UserBinder binder = (UserBinder) item.itemObject;
        if (null != holder.coverContainer) {
            holder.coverContainer.showCover(binder);
        }
        // Ready or loaded binders show the expand icon, whose image follows the expanded flag.
        // Loading binders show the spinner instead, and any other status shows neither.
        if (item.isReadyToLoad() || item.isLoaded()) {
            holder.expandView.setVisibility(View.VISIBLE);
            holder.loadingView.setVisibility(View.GONE);
            if (item.isExpanded()) {
                holder.expandView.setImageResource(R.drawable.search_expand);
            } else {
                holder.expandView.setImageResource(R.drawable.search_collapse);
            }
            if (item.isLoaded() && !(item.isHasChild())) {
                // not support show collapsed if not has child
                holder.expandView.setVisibility(View.GONE);
            }
        } else if (item.isLoading()) {
            holder.expandView.setVisibility(View.GONE);
            holder.loadingView.setVisibility(View.VISIBLE);
        } else {
            holder.expandView.setVisibility(View.GONE);
            holder.loadingView.setVisibility(View.GONE);
        }
    }

    private void bindFeedView(SearchResult item, ViewHolder holder) {
        BinderFeed feed = (BinderFeed) item.itemObject;
        // The title is set only when the feed carries a comment.
        if (null != holder.titleView && (null != feed.getBinderComment())) {
            holder.titleView.setText(item.getTitle());
            if (holder.titleView instanceof EditText) {
                // When the title view is an EditText, the first case-sensitive match of the search
                // string is selected with the cursor hidden. For the title weekly report and the
                // search report, pos is 7 and the selection runs from 7 to 13.
                int pos = item.getTitle().indexOf(item.searchString);
                if (pos != -1) {
                    EditText editText = (EditText) holder.titleView;
                    editText.setSelection(pos, (pos + item.searchString.length()));
                    editText.setCursorVisible(false);
                }
            }
        }
        // Feed rows show the actor's avatar in place of a cover; with no actor the url passed is
        // empty.
        holder.pageCoverView.setVisibility(View.GONE);
        holder.avatarView.setVisibility(View.VISIBLE);
        UserObject userObject = (null != feed) ? feed.getActor() : null;
        String url = (null != userObject) ? userObject.getPicture() : "";
        holder.avatarView.setAvatarPicture(url, ContactInfo.getInitials(userObject));
    }

    private void bindTodoView(SearchResult item, ViewHolder holder) {
        BinderTodo todo = (BinderTodo) item.itemObject;
        holder.titleView.setText(todo.getName());
    }

    private void bindPageView(SearchResult item, ViewHolder holder) {
        BinderPage page = (BinderPage) item.itemObject;
        // createViewHolder hid the cover, so it is made visible here once the thumbnail load has
        // been started.
        MXImageLoader.loadPageThumbnailForSmallIcon(page, holder.pageCoverView, R.drawable.search_page);
        holder.pageCoverView.setVisibility(View.VISIBLE);
        holder.titleView.setText(item.getTitle());
    }

    private void bindFileView(SearchResult item, ViewHolder holder) {
        BinderFile file = (BinderFile) item.itemObject;
        // The icon is picked from the file's type.
        holder.pageCoverView.setImageResource(CoreFileUtil.getFileTypeIcon(file, false));
        holder.pageCoverView.setVisibility(View.VISIBLE);
        holder.titleView.setText(item.getTitle());
    }

    private void bindUserView(SearchResult item, ViewHolder holder) {
        BinderMember member = (BinderMember) item.itemObject;
        holder.avatarView.setVisibility(View.VISIBLE);
        String url = member.getPicture();
        holder.avatarView.setAvatarPicture(url, ContactInfo.getInitials(member));
        // The title falls back to the email when the first name is empty; the email line shows the
        // email either way.
        if (!TextUtils.isEmpty(member.getFirstName())) {
            holder.titleView.setText(member.getFirstName());
        } else {
            holder.titleView.setText(member.getEmail());
        }
        holder.emailView.setText(member.getEmail());
    }

    @Override
    public int getViewTypeCount() {
        // Gives one view type per E_SearchItemType value below ItemMaxId. Because getItemViewType
        // returns itemType.getVal(), every value in use must lie from 0 to ItemMaxId's value minus
        // one, as ListView requires.
        return E_SearchItemType.ItemMaxId.getVal();
    }

    @Override
    public int getItemViewType(int position) {
        SearchResult item = getItem(position);
        int type = item.itemType.getVal();
        Log.d(TAG, "getItemViewType position=" + position + " type=" + type);
        return type;
    }

    /**
     * Caches the child views of one row. Only the fields for its item type are looked up and the
     * rest stay null, so each bind method touches only the fields its type sets.
     */
    class ViewHolder {
        TextView titleView;
        ImageView expandView;
        ProgressBar loadingView;
        MXAvatarImageView avatarView;
        View spaceView;
        ImageView pageCoverView;
        BinderCoverContainer coverContainer;
        TextView statusView;
        TextView emailView;
    }

    private ViewHolder createViewHolder(E_SearchItemType itemType, View itemView) {
        ViewHolder holder = new ViewHolder();
        holder.titleView = (TextView) itemView.findViewById(R.id.tv_display_name);
        switch (itemType) {
            case ItemNone:
                break;
            case ItemContact:
                holder.avatarView = (MXAvatarImageView) itemView.findViewById(R.id.iv_avatar);
                holder.titleView = (TextView) itemView.findViewById(R.id.tv_display_name);
                holder.statusView = (TextView) itemView.findViewById(R.id.tv_status);
                holder.emailView = (TextView) itemView.findViewById(R.id.tv_email);
                break;
            case ItemBinder:
                holder.coverContainer = (BinderCoverContainer) itemView.findViewById(R.id.avatar_container);
                holder.expandView = (ImageView) itemView.findViewById(R.id.iv_expand);
                // Binder rows start with both the expand icon and the spinner hidden until
                // bindBinderView applies the item's status.
                holder.expandView.setVisibility(View.GONE);
                holder.loadingView = (ProgressBar) itemView.findViewById(R.id.pb_loading);
                holder.loadingView.setVisibility(View.GONE);
                break;
            case ItemBinderFeed:
                holder.spaceView = itemView.findViewById(R.id.v_space);
                holder.avatarView = (MXAvatarImageView) itemView.findViewById(R.id.iv_avatar);
                holder.pageCoverView = (ImageView) itemView.findViewById(R.id.iv_page_cover);
                holder.titleView = (TextView) itemView.findViewById(R.id.tv_display_name);
                break;
            case ItemBinderTodo:
                holder.spaceView = itemView.findViewById(R.id.v_space);
                holder.titleView = (TextView) itemView.findViewById(R.id.tv_display_name);
                break;
            case ItemBinderPage:
                holder.spaceView = itemView.findViewById(R.id.v_space);
                holder.pageCoverView = (ImageView) itemView.findViewById(R.id.iv_page_cover);
                holder.avatarView = (MXAvatarImageView) itemView.findViewById(R.id.iv_avatar);
                holder.titleView = (TextView) itemView.findViewById(R.id.tv_display_name);
                ViewGroup.LayoutParams layoutParams = holder.spaceView.getLayoutParams();
                // Page and file rows get a 30dp spacer and start with the avatar and cover hidden;
                // bindPageView and bindFileView show the cover again. Feed rows share the layout
                // but keep its default spacer.
                layoutParams.width = UIDevice.dip2px(getContext(), 30);
                holder.spaceView.setLayoutParams(layoutParams);
                holder.avatarView.setVisibility(View.GONE);
                holder.pageCoverView.setVisibility(View.GONE);
                break;
            case ItemBinderFile:
                holder.spaceView = itemView.findViewById(R.id.v_space);
                holder.pageCoverView = (ImageView) itemView.findViewById(R.id.iv_page_cover);
                holder.avatarView = (MXAvatarImageView) itemView.findViewById(R.id.iv_avatar);
                holder.titleView = (TextView) itemView.findViewById(R.id.tv_display_name);
                // Reuses the layoutParams local declared in the ItemBinderPage case, since all
                // cases of a switch share one scope; it is assigned afresh here.
                layoutParams = holder.spaceView.getLayoutParams();
                layoutParams.width = UIDevice.dip2px(getContext(), 30);
                holder.spaceView.setLayoutParams(layoutParams);
                holder.avatarView.setVisibility(View.GONE);
                holder.pageCoverView.setVisibility(View.GONE);
                break;
            case ItemBinderUser:
                holder.spaceView = itemView.findViewById(R.id.v_space);
                holder.avatarView = (MXAvatarImageView) itemView.findViewById(R.id.iv_avatar);
                holder.titleView = (TextView) itemView.findViewById(R.id.tv_display_name);
                holder.emailView = (TextView) itemView.findViewById(R.id.tv_email);
                break;
            default:
                break;
        }
        return holder;
    }

    public void sortContactSection() {
        // Sorting the section changes the shown order only once the rows are rebuilt, so the list
        // is reset right after.
        Collections.sort(contactsSection, contactComparator);
        resetRootItems();
    }

    public void sortBinderSection() {
        Collections.sort(bindersSection, binderComparator);
        // Same rebuild after sorting, so binder rows appear in the new order.
        resetRootItems();
    }

    /**
     * position is the row's index in the shown list at the moment of the click.
     */
    public interface OnItemViewsClickListener {
        void onExpandViewClicked(View expandView, int position);
    }

    /**
     * Passing null stops the callbacks, since the click handler checks for it.
     */
    public void setOnItemViewsClickListener(OnItemViewsClickListener l) {
        itemViewsClickListener = l;
    }
}
