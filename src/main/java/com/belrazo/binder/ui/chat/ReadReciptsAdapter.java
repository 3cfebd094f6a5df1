/*
 * Shows a message's read receipts as a grouped list with a "read" section and an "unread" section.
 * setReadStatuses stores the status list and splits it into the two groups. The grouped-adapter
 * callbacks then bind a header per non-empty group and one row per member. onUserEnterBinder
 * changes one member's timestamp in that same list and re-splits it. Group index 0 is always the
 * read group, and index 1 is always the unread group. The header colouring and getChildViewType
 * both depend on that order.
 */
package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.meet.participant.BaseViewHolder;
import com.belrazo.binder.ui.meet.participant.GroupedRecyclerViewAdapter;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class ReadReciptsAdapter extends GroupedRecyclerViewAdapter {

    /**
     * Holds the groups produced by the last rebuildGroups(); it stays empty until setReadStatuses
     * is first called.
     */
    private List<ReadStatusGroup> groups = new ArrayList<>();

    /**
     * Held by reference, not copied; onUserEnterBinder writes timestamps into these same elements.
     */
    private List<BinderInteractor.ReadStatus> readStatuses;

    public ReadReciptsAdapter(Context context) {
        super(context);
    }

    class ReadStatusGroup {
        private String title;
        private List<BinderInteractor.ReadStatus> statuses;

        public ReadStatusGroup(String title, List<BinderInteractor.ReadStatus> statuses) {
            this.title = title;
            this.statuses = statuses;
        }

        public String getTitle() {
            return title;
        }

        public List<BinderInteractor.ReadStatus> getStatuses() {
            return statuses;
        }
    }

    /**
     * Always leaves exactly two groups, read first and unread second, even when the input is null
     * or empty. The empty groups are then hidden by hasHeader and have zero children.
     */
    private void rebuildGroups() {
        groups.clear();

        List<BinderInteractor.ReadStatus> readList = new ArrayList<>();
        List<BinderInteractor.ReadStatus> unreadList = new ArrayList<>();
        if (readStatuses != null && readStatuses.size() > 0) {
            for (BinderInteractor.ReadStatus readStatus : readStatuses) {
                // Any timestamp above zero counts as read. Zero or a negative value counts as
                // unread, so a status with timestamp 0 lands in the unread group.
                if (readStatus.timestamp > 0)
                    readList.add(readStatus);
                else
                    unreadList.add(readStatus);
            }
        }

        ReadStatusGroup readGroup = new ReadStatusGroup(ApplicationDelegate.getString(R.string.Read_by), readList);
        ReadStatusGroup unreadGroup = new ReadStatusGroup(ApplicationDelegate.getString(R.string.Unread), unreadList);
        groups.add(readGroup);
        groups.add(unreadGroup);
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.row_read_receipts_header;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return 0;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.row_read_receipts_child;
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        // Hides the section header of an empty group, so a message nobody has read shows no "Read
        // by" heading.
        boolean result = (groups.get(groupPosition).getStatuses().size() == 0) ? false : true;
        return result;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<BinderInteractor.ReadStatus> statuses = groups.get(groupPosition).getStatuses();
        return statuses == null ? 0 : statuses.size();
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        ReadStatusGroup group = groups.get(groupPosition);
        ImageView unreadStatusIndicatorImg = (ImageView) holder
                .get(R.id.read_receipts_header_icon);
        TextView titleTxt = (TextView) holder.get(R.id.read_receipts_header_name);
        if (titleTxt != null) {
            titleTxt.setText(group.getTitle());
        }
        if (unreadStatusIndicatorImg != null) {
            // Set unread status indicator.
            unreadStatusIndicatorImg.setImageResource(R.drawable.unread_status);
            // Relies on rebuildGroups putting the read group at index 0.
            if (groupPosition == 0) {
                // Branding color for read status.
                unreadStatusIndicatorImg.setColorFilter(OrgBranding.getInstance()
                        .getBrandingColorFilter());
            } else {
                // Gray color for unread status.
                unreadStatusIndicatorImg.setColorFilter(new LightingColorFilter(Color.BLACK,
                        ApplicationDelegate.getColor(R.color.mxGrey60)));
            }
        }
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        ReadStatusGroup group = groups.get(groupPosition);
        BinderInteractor.ReadStatus readStatus = group.getStatuses().get(childPosition);
        UserObject user = readStatus.member;
        MXAvatarImageView avatarImageView = (MXAvatarImageView) holder
                .get(R.id.read_receipts_avatar);
        String initials = UserNameUtil.getInitials(user.getFirstName(), user.getLastName());
        avatarImageView.setAvatarPicture2x(user.getPicture2x(), initials);
        TextView nameTxt = (TextView) holder.get(R.id.read_receipts_name);
        nameTxt.setText(user.getName());

        TextView timeTxt = (TextView) holder.get(R.id.read_receipts_time);
        // Type 1 means the read group, so only read members show a time; unread rows hide the time
        // view entirely.
        if (getChildViewType(groupPosition, childPosition) == 1) {
            timeTxt.setVisibility(View.VISIBLE);
            // exacttime selects a clock-time label; otherwise the label is relative to the current
            // time, such as a days-ago form.
            if (readStatus.exacttime) {
                timeTxt.setText(DateFormatUtil.formatTime(readStatus.timestamp));
            } else {
                timeTxt.setText(DateFormatUtil.formatDaysAgo(System.currentTimeMillis(),
                        readStatus.timestamp));
            }
        } else {
            timeTxt.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public int getChildViewType(int groupPosition,int childPosition) {
        // Types follow group index: 1 for read, 2 for unread, anything else falls back to the base
        // adapter.
        if (groupPosition == 0) {
            return 1;
        } else if (groupPosition == 1) {
            return 2;
        }
        return super.getChildViewType(groupPosition, childPosition);
    }

    /**
     * Finds the entering member by id and copies the new timestamp into the stored status. A
     * status moving from 0 to a positive value therefore moves from the unread group to the read
     * group on rebuild. When the timestamp is unchanged, the method returns early and nothing is
     * rebuilt. When no member matches, or the list is null or empty, the incoming status is not
     * added, but the groups are still rebuilt.
     */
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {
        // Check if readStatuses contain the status of the user who enter binder.
        if (readStatuses != null && readStatuses.size() > 0) {
            for (BinderInteractor.ReadStatus readStatus : readStatuses) {
                if (readStatus.member.getId().equals(status.member.getId())) {
                    if (readStatus.timestamp != status.timestamp) {
                        readStatus.timestamp = status.timestamp;
                    } else {
                        return;
                    }
                    break;
                }
            }
        }
        rebuildGroups();
        changeDataSet();
    }

    /**
     * Rebuilds the groups but, unlike onUserEnterBinder, does not call changeDataSet().
     */
    public void setReadStatuses(List<BinderInteractor.ReadStatus> readStatuses) {
        this.readStatuses = readStatuses;
        this.rebuildGroups();
    }

}
