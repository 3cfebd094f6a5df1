/*
 * Sorts a meeting's session rosters and splits them into three fixed sections, waiting, joined and
 * invited, for a grouped recycler view. Rosters arrive through groupingSessionRoster or the add,
 * addAll, remove, removeAll and update methods. Each of these re-sorts the shared rosters list
 * with compareRosters, rebuilds groups, and the mutators then call changeDataSet. Binding relies
 * on the group index: getChildViewType turns it into a row type, which picks both the layout and
 * how onBindChildViewHolder styles the row. Approve and deny taps on waiting rows go to an
 * optional WaitingUserUpdateListener. The mutators lock mLock, while the lookup methods read
 * rosters without it.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXRosterAvatarView;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ParticipantListAdapter extends GroupedRecyclerViewAdapter {

    /**
     * Sentinel returned by getVoipResIdByRoster when a roster has no audio icon; the joined-row
     * binder then hides the microphone indicator.
     */
    public static final int INVALID_RESOURCE = -1;

    /**
     * Guards rosters during the mutating calls. Those calls reach sort, which locks mLock again;
     * this works because Java monitors are reentrant.
     */
    protected final Object mLock = new Object();
    /**
     * Rebuilt by each groupingSessionRoster call. Indices 0, 1 and 2 always mean waiting, joined
     * and invited, because getChildViewType and the approve and deny handlers depend on that
     * order. A list handed in through setGroups is cleared and refilled in place by the next
     * grouping.
     */
    private List<ParticipantGroupEntity> groups = new ArrayList<>();
    /**
     * The master list that the groups are derived from. After groupingSessionRoster it is the
     * caller's own list, not a copy, so add and remove also change that caller's list.
     */
    private List<SessionRoster> rosters = new ArrayList<>();

    /**
     * Shared, stateless comparator that delegates to compareRosters, so sorting and the ordering
     * rules stay in one place.
     */
    private static Comparator<SessionRoster> rosterComparator = new Comparator<SessionRoster>() {
        @Override
        public int compare(final SessionRoster a, final SessionRoster b) {
            return compareRosters(a, b);
        }
    };

    /**
     * Optional; while it is null, taps on approve and deny do nothing.
     */
    private WaitingUserUpdateListener waitingUserUpdateListener;

    public interface WaitingUserUpdateListener {
        void onApproved(SessionRoster sessionRoster);
        void onDenied(SessionRoster sessionRoster);
    }


    public ParticipantListAdapter(Context context) {
        super(context);
    }

    public void setWaitingUserUpdateListener(WaitingUserUpdateListener listener) {
        waitingUserUpdateListener = listener;
    }

    public void setGroups(List<ParticipantGroupEntity> groups) {
        this.groups = groups;
    }

    public List<ParticipantGroupEntity> getGroups() {
        return groups;
    }

    @Override
    public int getGroupCount() {
        // Reports zero groups before any grouping and when the last grouping had no rosters,
        // because groups is then left empty.
        return (groups == null ? 0 : groups.size());
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<SessionRoster> items = groups.get(groupPosition).getChildren();
        return (items == null ? 0 : items.size());
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        // Only non-empty sections get a header, so an empty section takes no space in the list at
        // all.
        return (groups.get(groupPosition).getChildren().size() > 0 ? true : false);
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public int getHeaderLayout(int groupPosition) {
        return R.layout.layout_participant_type;
    }

    @Override
    public int getFooterLayout(int groupPosition) {
        return 0;
    }

    @Override
    public int getChildLayout(int childType) {
        // Types 1 (waiting) and 3 (invited) share one layout that contains the approve and deny
        // buttons; invited rows hide them while binding. Any other type yields layout 0.
        if (childType == 2) {
            return R.layout.item_meet_participant_list;
        } else if (childType == 1) {
            return R.layout.item_meet_participant_list_waiting;
        } else if (childType == 3) {
            return R.layout.item_meet_participant_list_waiting;
        }
        return 0;
    }


    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        ParticipantGroupEntity item = groups.get(groupPosition);
        TextView textView = holder.get(R.id.tv_header);
        // Skips the text when the header layout has no tv_header view.
        if (null != textView) {
            holder.setText(R.id.tv_header, item.getTitle());
        }
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public int getChildViewType(int groupPosition, int childPosition) {
        // The row type depends only on the group index, not on the roster: any child of group 0 is
        // a waiting row, whatever its state.
        if (groupPosition == 0)
            //Waiting
            return 1;
        if (groupPosition == 1)
            //Joined
            return 2;
        if (groupPosition == 2)
            //invited
            return 3;
        return super.getChildViewType(groupPosition, childPosition);
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        SessionRoster roster = groups.get(groupPosition).getChildren().get(childPosition);
        int type = getChildViewType(groupPosition, childPosition);
        if (roster != null) {

            MXRosterAvatarView roster_avatar = holder.get(R.id.iv_avatar);
            // Leaves the row unbound when the inflated layout has no avatar view.
            if (null == roster_avatar) {
                return;
            }
            TextView name = holder.get(R.id.tv_title);
            TextView title = holder.get(R.id.tv_subtitle);
            // Team rosters get a fixed team avatar and no subtitle, and they skip the
            // external-member and "me" handling below.
            if (roster.isTeamRoster()) {
                String sRoster_name = roster.getName();
                name.setText(TextUtils.isEmpty(sRoster_name) ? ApplicationDelegate.getString(R.string.Unknown) : sRoster_name);
                roster_avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                title.setVisibility(View.GONE);
            } else {
                roster_avatar.setAvatarPicture(roster.getAvatar2x(), ContactInfo.getInitials(roster));
                title.setVisibility(View.VISIBLE);
                String roster_name = roster.getName();
                ImageView external_indicator = holder.get(R.id.external_indicator);
                if (external_indicator != null) {
                    // The external badge shows only when the feature flag is on, the current user
                    // belongs to an org, and the roster's org id differs from the current user's.
                    if (Flaggr.getInstance().isEnabled(R.bool.enable_external_indicator) && MyProfileInteractorImpl.getInstance().isOrgMember() && !roster.getOrgId().equals(MyProfileInteractorImpl.getInstance().getOrgId())) {
                        external_indicator.setVisibility(View.VISIBLE);
                    } else {
                        external_indicator.setVisibility(View.GONE);
                    }
                }
                if (TextUtils.isEmpty(roster_name)) {
                    name.setText(R.string.Unknown);
                } else {
                    //When displaying the current name, add (me) after it
                    if (roster.isMyself()) {
                        // Appends the localized "Me" label in parentheses with no space, as in
                        // name + "(" + label + ")".
                        name.setText(roster_name + String.format("(%s)", ApplicationDelegate.getString(R.string.Me)));
                    } else {
                        name.setText(roster_name);
                    }
                }
            }
            // Invited rows are drawn at half opacity, and their subtitle follows the invite state:
            // both pending states read "Invited", and LEFT reads "Left".
            if (type == 3) {
                //invitation
                roster_avatar.setAlpha(0.5f);
                name.setAlpha(0.5f);
                title.setAlpha(0.5f);
                if (roster.getInvitedState() == SessionRoster.InviteState.WAIT_FOR_RESPONSE) {
                    title.setText(ApplicationDelegate.getString(R.string.Invited));
                } else if (roster.getInvitedState() == SessionRoster.InviteState.NO_RESPONSE) {
                    title.setText(ApplicationDelegate.getString(R.string.Invited));
                } else if (roster.getInvitedState() == SessionRoster.InviteState.LEFT) {
                    title.setText(ApplicationDelegate.getString(R.string.Left));
                }
                holder.get(R.id.iv_participant_deny).setVisibility(View.GONE);
                holder.get(R.id.iv_participant_participant_approve).setVisibility(View.GONE);
            } else if (type == 1) {
                // Waiting rows set full opacity explicitly, the counterpart of the 0.5 fade set on
                // invited rows in the shared layout.
                roster_avatar.setAlpha(1f);
                name.setAlpha(1f);
                title.setAlpha(1f);
                title.setText(ApplicationDelegate.getString(R.string.Waiting_to_join));
                int reject_id = R.id.iv_participant_deny;
                holder.get(reject_id).setVisibility(View.VISIBLE);
                holder.get(reject_id).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (waitingUserUpdateListener != null) {
                            // The group is read at click time rather than at bind time. With more
                            // than one waiting roster, every waiting entry whose user id matches
                            // is reported, so duplicates of one user each get onDenied. With one
                            // or none, the roster captured at bind time is reported.
                            List<SessionRoster> children = groups.get(0).getChildren();
                            if (children.size() > 1) {
                                for (SessionRoster sessionRoster : children) {
                                    if (TextUtils.equals(sessionRoster.getUserId(), roster.getUserId())) {
                                        waitingUserUpdateListener.onDenied(sessionRoster);
                                    }
                                }
                            } else {
                                waitingUserUpdateListener.onDenied(roster);
                            }
                        }
                    }
                });
                int accept = R.id.iv_participant_participant_approve;
                holder.get(accept).setVisibility(View.VISIBLE);
                holder.get(accept).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (waitingUserUpdateListener != null) {
                            // Same lookup as the deny handler, except that each match is passed to
                            // onApproved.
                            List<SessionRoster> children = groups.get(0).getChildren();
                            if (children.size() > 1) {
                                for (SessionRoster sessionRoster : children) {
                                    if (TextUtils.equals(sessionRoster.getUserId(), roster.getUserId())) {
                                        waitingUserUpdateListener.onApproved(sessionRoster);
                                    }
                                }
                            } else {
                                waitingUserUpdateListener.onApproved(roster);
                            }
                        }
                    }
                });
            } else { //online
                name.setTextColor(ApplicationDelegate.getColor(R.color.mxGrey90));
                title.setTextColor(ApplicationDelegate.getColor(R.color.mxGrey40));
                // Subtitle choices: a host shows "Host", or "Host, Presenter" when also
                // presenting; a presenter who is not a host shows "Presenter"; anyone else has no
                // subtitle.
                if (roster.isHost()) {
                    title.setVisibility(View.VISIBLE);
                    if (!roster.isPresenter()) {
                        title.setText(String.format("%s", ApplicationDelegate.getString(R.string.Host)));
                    } else {
                        title.setText(String.format("%s, %s", ApplicationDelegate.getString(R.string.Host), ApplicationDelegate.getString(R.string.Presenter)));
                    }
                } else if (roster.isPresenter()) {
                    title.setVisibility(View.VISIBLE);
                    title.setText(String.format("%s", ApplicationDelegate.getString(R.string.Presenter)));
                } else {
                    title.setVisibility(View.GONE);
                }
                ImageView micro = holder.get(R.id.iv_indicator);
                micro.setVisibility(View.VISIBLE);
                //judge whether the participant is in Audio channel
                boolean isInMeetChannel = false;
                // Only participants on a phone or VoIP connection count as in the audio channel;
                // the network warning below depends on this.
                if (roster.isInTelephonyChannel() || roster.isInVoipChannel()) {
                    isInMeetChannel = true;
                }
                //judge whether the participant voip is mute
                if (getVoipResIdByRoster(roster, false) == INVALID_RESOURCE) {
                    ((ImageView) holder.get(R.id.iv_indicator)).setVisibility(View.INVISIBLE);
                } else {
                    ((ImageView) holder.get(R.id.iv_indicator)).setVisibility(View.VISIBLE);
                    ((ImageView) holder.get(R.id.iv_indicator)).setColorFilter(ApplicationDelegate.getColor(R.color.mxGrey40));
                    ((ImageView) holder.get(R.id.iv_indicator)).setImageResource(getVoipResIdByRoster(roster, false));
                }
                //Whether audio channel Network is weak or not, network signal ico
                boolean isNetOk = true;
                //If you are on Audio Channel and audio channel is poor. should show the bad network image ico
                if (isInMeetChannel && (LiveMeetManager.getInst().getQualityByParticipantId(roster.getParticipantId()) == VoipProvider.VoipQuality.Bad)) {
                    isNetOk = false;
                }
                // The weak-network icon appears only for a participant in the audio channel whose
                // quality reported by LiveMeetManager is Bad; in every other case it is hidden.
                holder.get(R.id.iv_network_indicator).setVisibility(isNetOk ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * VoIP takes precedence over telephony: a roster in both channels gets a VoIP icon. A VoIP
     * status other than Mute or Unmute, or being in neither channel, returns INVALID_RESOURCE.
     */
    protected int getVoipResIdByRoster(SessionRoster roster, boolean voiceClose) {
        int resId = INVALID_RESOURCE;
        if (roster.isInVoipChannel()) {
            if (roster.getVoipStatus() == Participant.VoipStatus.Mute) {
                resId = R.drawable.audio_state_muted;
            } else if (roster.getVoipStatus() == Participant.VoipStatus.Unmute) {
                resId = R.drawable.audio_state_unmuted;
            }
        } else if (roster.isInTelephonyChannel()) {
            if (roster.isTelephonyMuted()) {
                resId = R.drawable.phone_state_muted;
            } else {
                resId = R.drawable.phone_state_unmuted;
            }
        }
        return resId;
    }

    public void groupingSessionRoster(List<SessionRoster> sessionRosterList) {
        // Sorting happens before the split, so each section keeps compareRosters order because
        // rosters are appended in iteration order.
        rosters = sessionRosterList;
        sort(rosterComparator);
        // Clears before refilling. An empty or null input therefore leaves groups empty, not three
        // empty sections.
        groups.clear();
        List<SessionRoster> accepted = new ArrayList<>();
        List<SessionRoster> wantjoin = new ArrayList<>();
        List<SessionRoster> invite = new ArrayList<>();
        if (rosters != null && rosters.size() > 0) {
            for (SessionRoster roster : rosters) {
                // The waiting check comes first, so a pending roster lands in Waiting even when
                // its invite state is JOINED. A roster that matches none of the three tests, for
                // example JOINED with a waiting status other than pending or none, appears in no
                // section.
                if (roster.getWaitingStatus() == Constants.WaitingStatus.pending) {
                    wantjoin.add(roster);
                } else if (roster.getInvitedState() == SessionRoster.InviteState.WAIT_FOR_RESPONSE || roster.getInvitedState() == SessionRoster.InviteState.NO_RESPONSE || roster.getInvitedState() == SessionRoster.InviteState.LEFT) {
                    invite.add(roster);
                } else if (roster.getInvitedState() == SessionRoster.InviteState.JOINED && roster.getWaitingStatus() == Constants.WaitingStatus.none) {
                    accepted.add(roster);
                }
            }

            groups.add(new ParticipantGroupEntity(ApplicationDelegate.getString(R.string.Waiting), wantjoin));

            groups.add(new ParticipantGroupEntity(ApplicationDelegate.getString(R.string.Joined), accepted));

            groups.add(new ParticipantGroupEntity(ApplicationDelegate.getString(R.string.Invited), invite));
        }
    }

    /**
     * Sorts the list in place under the lock and skips a null list. The raw Comparator accepts any
     * comparator the caller passes.
     */
    public void sort(Comparator comparator) {
        synchronized (mLock) {
            if (rosters != null) {
                Collections.sort(rosters, comparator);
            }
        }
    }

    public void add(SessionRoster object) {
        synchronized (mLock) {
            rosters.add(object);
            // Re-groups the whole list instead of inserting into a section, so the new roster
            // takes its sorted position and section.
            groupingSessionRoster(rosters);
            changeDataSet();
        }
    }

    public void update() {
        synchronized (mLock) {
            // Re-runs grouping on the current list, for callers that changed roster fields in
            // place.
            groupingSessionRoster(rosters);
            changeDataSet();
        }
    }

    public void addAll(List<SessionRoster> sessionRosterList) {
        synchronized (mLock) {
            rosters.addAll(sessionRosterList);
            groupingSessionRoster(rosters);
            changeDataSet();
        }
    }

    public void remove(SessionRoster roster) {
        synchronized (mLock) {
            Iterator<SessionRoster> it = rosters.iterator();
            while (it.hasNext()) {
                SessionRoster entity = it.next();
                // Matches on participant id and removes every entry that matches, not only the
                // first.
                if (entity.getParticipantId().equals(roster.getParticipantId())) {
                    it.remove();
                }
            }
            groupingSessionRoster(rosters);
            changeDataSet();
        }
    }

    public void removeAll(List<SessionRoster> sessionRosterList) {
        synchronized (mLock)
        {
            for (SessionRoster removeEntity : sessionRosterList) {
                Iterator<SessionRoster> it = rosters.iterator();
                while (it.hasNext()) {
                    SessionRoster entity = it.next();
                    // Unlike remove, matches on getId rather than participant id; for each
                    // requested roster, every entry with that id is removed.
                    if (entity.getId().equals(removeEntity.getId())) {
                        it.remove();
                    }
                }
            }
            groupingSessionRoster(rosters);
            changeDataSet();
        }
    }

    public SessionRoster getRosterBySSRC(long ssrc) {
        SessionRoster find = null;
        // Linear scan returning the first roster whose SSRC equals the argument and skipping null
        // entries. It runs without mLock.
        int length = rosters.size();
        for(int i = 0; i < length; i++){
            find = rosters.get(i);
            if(find != null && ssrc == find.getSsrc()){
                return find;
            }
        }
        return null;// not found!!!
    }

    //get the participant info when click the recycler view
    public SessionRoster getSessionRosterByPosition(int position) {
        // Only a position for which judgeType returns TYPE_CHILD yields a roster. Any other position
        // returns null.
        int type = judgeType(position);
        if (type == TYPE_CHILD) {
            // The base class turns the flat adapter position into a group index and then an index
            // inside that group's children.
            int groupPosition = getGroupPositionForPosition(position);
            int childPosition = getChildPositionForPosition(groupPosition, position);
            return groups.get(groupPosition).getChildren().get(childPosition);
        }
        return null;
    }

    /**
     * Orders rosters as: myself first, then hosts, then presenters, then by name using
     * case-sensitive String.compareTo. A null name sorts after a non-null one; two null names count
     * as equal.
     */
    static int compareRosters(SessionRoster a, SessionRoster b) {
        // Each tier is tested only when both rosters tie on the tier above. Example: a roster for
        // myself that is not a host still sorts before another participant's host roster. Two
        // hosts where only one presents put the presenter first.
        if (a.isMyself() && !b.isMyself()) {
            return -1;
        } else if (!a.isMyself() && b.isMyself()) {
            return 1;
        } else if (a.isHost() && !b.isHost()) {
            return -1;
        } else if (!a.isHost() && b.isHost()) {
            return 1;
        } else if (a.isPresenter() && !b.isPresenter()) {
            return -1;
        } else if (!a.isPresenter() && b.isPresenter()) {
            return 1;
        } else {
            String nameA = a.getName();
            String nameB = b.getName();
            if (nameA != null && nameB != null) {
                return nameA.compareTo(nameB);
            } else {
                // Reached only when at least one name is null: both null gives 0, a null first
                // name gives 1, so it sorts after a non-null name.
                return nameA == nameB ? 0 : (nameA == null ? 1 : -1);
            }
        }
    }
}
