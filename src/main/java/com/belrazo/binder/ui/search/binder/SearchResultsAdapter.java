/*
 * Shows search results as a flat Android list that mirrors a tree of binder results. Each
 * binder-section result sits in bindersSection and points at its parent by id, with
 * binderSearchRoot at the top. resetRootItems clears the list, adds the root and walks the section
 * through insertChildResults, which places each child right after its parent and descends into
 * expanded entries. sortBinderSection reorders the section and rebuilds the list the same way.
 * newView inflates a layout per item type and caches its subviews in a SearchResultViewHolder on
 * the view's tag, which bindView then reads to fill in text, icons and avatars.
 */
package com.belrazo.binder.ui.search.binder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.SearchResult;
import com.belrazo.binder.ui.vo.SearchResult.E_SearchItemType;
import com.belrazo.binder.ui.vo.SearchResult.E_SearchSectionType;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchResultsAdapter extends EnhancedArrayAdapter<SearchResult> {
    private static final String TAG = "SearchResultsAdapter";
    /**
     * Orders binder results newest first, by last feed timestamp, or by updated time when that is
     * not positive. Binders sort ahead of other results, and any other pair compares as equal.
     */
    private Comparator<SearchResult> binderComparator = new Comparator<SearchResult>() {
        @Override
        public int compare(SearchResult lt, SearchResult rt) {
            if (lt.itemType != rt.itemType) {
                if (lt.itemType == E_SearchItemType.ItemBinder) {
                    return -1;
                } else if (rt.itemType == E_SearchItemType.ItemBinder) {
                    return 1;
                }
                return 0;
            } else {
                if ((lt.itemType == rt.itemType)
                        && (lt.itemType == E_SearchItemType.ItemBinder)) {
                    UserBinder ltb = (UserBinder) lt.itemObject;
                    UserBinder rtb = (UserBinder) rt.itemObject;
                    // Each side falls back to its updated time on its own, so a binder with no
                    // feed is ranked by update time against the other's feed time. For example,
                    // ltt 500 from a feed and rtt 800 from an update returns 1, which puts rt
                    // first.
                    long ltt = 0, rtt = 0;
                    if (ltb.getLastFeedTimestamp() > 0) {
                        ltt = ltb.getLastFeedTimestamp();
                    } else {
                        ltt = ltb.getUpdatedTime();
                    }

                    if (rtb.getLastFeedTimestamp() > 0) {
                        rtt = rtb.getLastFeedTimestamp();
                    } else {
                        rtt = rtb.getUpdatedTime();
                    }
                    if (ltt < rtt) {
                        return 1;
                    } else if (ltt > rtt) {
                        return -1;
                    } else {
                        return 0;
                    }
                } else {
                    return 0;
                }
            }
        }
    };
    /**
     * Fixed top entry of the binder section. Its id, 2, is the parent id that top-level binder
     * results must carry to be listed under it.
     */
    private SearchResult binderSearchRoot;
    /**
     * Full set of binder-section results, which includes the root once resetRootItems has run. A
     * rebuild shows the entries reachable from the root through expanded parents, and the order of
     * this list sets their order on screen.
     */
    private List<SearchResult> bindersSection = new ArrayList<SearchResult>();

    public SearchResultsAdapter(Context context) {
        super(context);
        // The root must exist before resetRootItems or checkToExpandBindersSection runs, because
        // both look it up.
        initBinderSearchRoot();
    }

    private void initBinderSearchRoot() {
        // Built with the id from getBinderRootId so that children can match it by parent id. Its
        // item type makes newView give it an empty layout.
        binderSearchRoot = new SearchResult(getBinderRootId(), "", false, false, 0, 0, true);
        binderSearchRoot.itemType = E_SearchItemType.ItemBinderSearchRoot;
        binderSearchRoot.sectionType = E_SearchSectionType.SectionBinder;
    }

    /**
     * Positional add over the adapter's insert, which takes the item first and the position
     * second.
     */
    public void add(int position, SearchResult item) {
        insert(item, position);
    }

    /**
     * Derives an id from the section size. With only the root in the section (size 1) this returns
     * 4. The result is never below 3, so it stays above the root id 2.
     */
    public int getNextId() {
        return bindersSection.size() + 3;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        SearchResult item = getItem(position);
        Log.d(TAG, "bindView position=" + position + " type=" + item.itemType);
        // A null view can come from newView when it has no layout for the type, and nothing is
        // bound then.
        if (view == null)
            return;

        SearchResultViewHolder holder = (SearchResultViewHolder) view.getTag();
        // Root and None items have no case here and keep their empty layout. Recycled views are
        // matched by getItemViewType, so the holder on the tag was built for this same item type.
        switch (item.itemType) {
            case ItemBinderFeed:
                bindFeedItem(item, holder);
                break;
            case ItemBinderTodo:
                bindTodoItem(item, holder);
                break;
            case ItemBinderPage:
                bindPageItem(item, holder);
                break;
            case ItemBinderFile:
                bindFileItem(item, holder);
                break;
            case ItemBinderUser:
                bindUserItem(item, holder);
                break;
        }
    }

    /**
     * Recursively inserts the children of parent right after position and returns how many rows it
     * added, grandchildren included. Example: root at 0 has children A (expanded, with one child
     * A1) and B. A goes to 1, and A1 goes to 2 in the recursive call, which returns 1. B then
     * lands at 0+2+1=3.
     */
    private int insertChildResults(int position, int startLevel, int parent) {
        int childlevel = startLevel + 1;
        int insertPosition = 0;
        int insertCount = 0;

        for (int i = 0; i < bindersSection.size(); i++) {
            SearchResult sr = bindersSection.get(i);
            // Matches entries whose parent id equals parent. Their level is reset to one below
            // startLevel even when they are already listed.
            if (!(sr.getParent() != parent)) {
                sr.setLevel(childlevel);
                insertPosition = getPosition(sr);
                // An entry already listed keeps its place and is not counted, but its position
                // still anchors the recursion into its own children.
                if (insertPosition == -1) {
                    insertPosition = position + insertCount + 1;
                    add(insertPosition, sr);
                    insertCount++;
                }
                if (sr.isExpanded()) {
                    // Adding the recursive count keeps later siblings after the whole expanded
                    // subtree.
                    insertCount += insertChildResults(insertPosition, childlevel, sr.getId());
                }
            }
        }
        return insertCount;
    }

    public void checkToExpandBindersSection() {
        // If the root is not listed, this is -1, and the children then start at index 0 (-1 + 0 +
        // 1).
        int expandPos = getPosition(binderSearchRoot);
        insertChildResults(expandPos, binderSearchRoot.getLevel(), binderSearchRoot.getId());
    }

    public void clearAll() {
        // Unlike clear, which resetRootItems uses, this also empties bindersSection, so the root
        // is dropped from it until the next reset.
        super.clear();
        bindersSection.clear();
    }

    public int getBinderRootId() {
        return 2;
    }

    public SearchResult getBinderSearchRoot() {
        return binderSearchRoot;
    }

    public List<SearchResult> getBindersSection() {
        // Returns the live list, so callers that add or remove entries change what the next
        // resetRootItems or sortBinderSection shows.
        return bindersSection;
    }

    @Override
    public int getItemViewType(int position) {
        SearchResult item = getItem(position);
        E_SearchItemType type = item.itemType;

        Log.d(TAG, "getItemViewType position=" + position + " type=" + type.getVal());
        // Android requires this value to lie between 0 and getViewTypeCount() - 1, so each item
        // type's value must be below that of ItemMaxId.
        return type.getVal();
    }

    @Override
    public int getViewTypeCount() {
        return E_SearchItemType.ItemMaxId.getVal();
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        SearchResult item = getItem(position);
        Log.d(TAG, "newView position=" + position + " type=" + item.itemType);

        View view = null;

        // Feed, page and file share the detail layout and differ only in how createViewHolder and
        // the bind methods set it up. Any type without a case leaves view null.
        switch (item.itemType) {
            case ItemBinderFeed:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.layout_searchresult_binder_detail, null);
                break;
            case ItemBinderTodo:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_todo, null);
                break;
            case ItemBinderPage:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.layout_searchresult_binder_detail, null);
                break;
            case ItemBinderFile:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.layout_searchresult_binder_detail, null);
                break;
            case ItemBinderUser:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.layout_searchresult_binder_user, null);
                break;
            case ItemBinderSearchRoot:
                view = LayoutInflater.from(context).inflate(R.layout.layout_item_null, null);
                break;
            case ItemNone:
                view = LayoutInflater.from(context).inflate(R.layout.layout_item_null, null);
                break;

            default:
                break;
        }

        if (view != null) {
            SearchResultViewHolder holder = createViewHolder(item.itemType, view);
            view.setTag(holder);
            if (holder.rowView != null) {
                holder.rowView.setTag(item);
                holder.rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SearchResult item = (SearchResult) v.getTag();
                        getPosition(item);
                    }
                });
            }
        }

        ImageRecycler.addAdapterView(this, view);
        return view;
    }

    public void removeAll(List<SearchResult> subRoots) {
        // Removes entries from the adapter only. They stay in bindersSection and come back on the
        // next resetRootItems.
        for (SearchResult searchResult : subRoots) {
            remove(searchResult);
        }
    }

    public void resetRootItems() {
        // clear empties the adapter but keeps bindersSection, which is the source for the rebuild.
        clear();
        add(binderSearchRoot);
        // Keeps the root from being added to the section twice across repeated resets.
        if (!bindersSection.contains(binderSearchRoot)) {
            bindersSection.add(binderSearchRoot);
        }
        checkToExpandBindersSection();
        notifyDataSetChanged();
    }

    public void sortBinderSection() {
        // Sorting alone moves no rows. resetRootItems rebuilds the list in the section's new
        // order, because insertChildResults walks the section from the start.
        Collections.sort(bindersSection, binderComparator);
        resetRootItems();
    }

    private SearchResultViewHolder createViewHolder(E_SearchItemType type, View view) {
        SearchResultViewHolder holder = new SearchResultViewHolder();
        // The name view is looked up for every type, including types with no case below.
        holder.nameView = (TextView) view.findViewById(R.id.tv_display_name);
        switch (type) {
            case ItemBinderFeed:
                holder.spaceView = view.findViewById(R.id.v_space);
                holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                holder.coverView = (ImageView) view.findViewById(R.id.iv_page_cover);
                holder.nameView = (TextView) view.findViewById(R.id.tv_display_name);
                break;
            case ItemBinderTodo:
                holder.spaceView = view.findViewById(R.id.v_space);
                holder.nameView = (TextView) view.findViewById(R.id.tv_display_name);
                break;
            case ItemBinderPage:
                holder.spaceView = view.findViewById(R.id.v_space);
                holder.coverView = (ImageView) view.findViewById(R.id.iv_page_cover);
                holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                holder.nameView = (TextView) view.findViewById(R.id.tv_display_name);

                // Page and file rows get a 30 dp spacer, wider than the 5 dp used for the other
                // types, and start with avatar and cover hidden. bindPageItem and bindFileItem
                // show the cover again.
                ViewGroup.LayoutParams params = holder.spaceView.getLayoutParams();
                params.width = UIDevice.dip2px(getContext(), 30);
                holder.spaceView.setLayoutParams(params);
                holder.avatarView.setVisibility(View.GONE);
                holder.coverView.setVisibility(View.GONE);
                break;
            case ItemBinderFile:
                holder.spaceView = view.findViewById(R.id.v_space);
                holder.coverView = (ImageView) view.findViewById(R.id.iv_page_cover);
                holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                holder.nameView = (TextView) view.findViewById(R.id.tv_display_name);

                params = holder.spaceView.getLayoutParams();
                params.width = UIDevice.dip2px(getContext(), 30);
                holder.spaceView.setLayoutParams(params);
                holder.avatarView.setVisibility(View.GONE);
                holder.coverView.setVisibility(View.GONE);
                break;
            case ItemBinderUser:
                holder.spaceView = view.findViewById(R.id.v_space);
                holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                holder.nameView = (TextView) view.findViewById(R.id.tv_display_name);
                holder.emailView = (TextView) view.findViewById(R.id.tv_email);
                break;
            default:
                break;
        }
        // Page and file are left out here so that their 30 dp width set above is not overwritten
        // with 5 dp.
        if (holder.spaceView != null && type != E_SearchItemType.ItemBinderPage
                && type != E_SearchItemType.ItemBinderFile) {
            ViewGroup.LayoutParams params = holder.spaceView.getLayoutParams();
            params.width = UIDevice.dip2px(getContext(), 5);
            holder.spaceView.setLayoutParams(params);
        }
        return holder;
    }

    private void bindFileItem(SearchResult item, SearchResultViewHolder holder) {
        BinderFile bf = (BinderFile) item.itemObject;
        // The icon comes from the file's type, not from a thumbnail.
        holder.coverView.setImageResource(CoreFileUtil.getFileTypeIcon(bf, false));
        holder.coverView.setVisibility(View.VISIBLE);
        holder.nameView.setText(item.getTitle());
    }

    private void bindFeedItem(SearchResult item, SearchResultViewHolder holder) {
        BinderFeed feed = (BinderFeed) item.itemObject;
        // The title is set only when the feed carries a comment. Otherwise the name view's text is
        // left unchanged.
        if ((holder.nameView != null) && ((feed.getBinderComment() != null))) {
            holder.nameView.setText(item.getTitle());
            if (holder.nameView instanceof EditText) {
                // When the name view is an EditText, the first match of the search string is
                // selected to mark it. Example: title "weekly notes" with search "notes" gives
                // sIndex 7 and a selection from 7 to 12.
                int sIndex = item.getTitle().indexOf(item.searchString);
                if (sIndex != -1) {
                    EditText edit = (EditText) holder.nameView;
                    edit.setSelection(sIndex, sIndex + item.searchString.length());
                    edit.setCursorVisible(false);
                }
            }
        }
        holder.coverView.setVisibility(View.GONE);
        holder.avatarView.setVisibility(View.VISIBLE);
        UserObject actor = null;
        if (feed != null)
            actor = feed.getActor();
        // Without an actor the avatar gets an empty picture string, and the initials are taken
        // from the actor as it is.
        String picture = actor != null ? actor.getPicture() : "";
        holder.avatarView.setAvatarPicture(picture, UserNameUtil.getInitials(actor));
    }

    private void bindPageItem(SearchResult item, SearchResultViewHolder holder) {
        BinderPage page = (BinderPage) item.itemObject;
        // The search_page drawable is handed to the loader along with the cover view that receives
        // the thumbnail.
        MXImageLoader.loadPageThumbnailForSmallIcon(page, holder.coverView,
                R.drawable.search_page);
        holder.coverView.setVisibility(View.VISIBLE);
        holder.nameView.setText(item.getTitle());
    }

    private void bindTodoItem(SearchResult item, SearchResultViewHolder holder) {
        BinderTodo todo = (BinderTodo) item.itemObject;
        holder.nameView.setText(todo.getName());
    }

    private void bindUserItem(SearchResult item, SearchResultViewHolder holder) {
        BinderMember member = (BinderMember) item.itemObject;
        holder.avatarView.setVisibility(View.VISIBLE);
        String picture = member.getPicture();
        holder.avatarView.setAvatarPicture(picture, UserNameUtil.getInitials(member));
        // Falls back to the email when there is no first name, so the email can show on both
        // lines.
        if (!TextUtils.isEmpty(member.getFirstName())) {
            holder.nameView.setText(member.getFirstName());
        } else {
            holder.nameView.setText(member.getEmail());
        }
        holder.emailView.setText(member.getEmail());
    }

    /**
     * Caches one row's subviews. createViewHolder fills only the fields that the layout for its
     * type uses, and the rest stay null.
     */
    class SearchResultViewHolder {
        View spaceView;
        MXAvatarImageView avatarView;
        ImageView coverView;
        ImageView rowView;
        TextView nameView;
        TextView emailView;
    }
}
