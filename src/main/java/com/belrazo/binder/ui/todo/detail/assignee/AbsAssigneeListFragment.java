package com.belrazo.binder.ui.todo.detail.assignee;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.todo.detail.TodoDetailSubListFragment;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsAssigneeListFragment extends
        TodoDetailSubListFragment<TodoAssigneeListPresenter> implements TodoAssigneeListView,
        SimpleBarConfigurationFactory, View.OnClickListener {

    /**
     * Header rows are type 0 and user rows type 1, matching the count of 2 that getViewTypeCount
     * reports.
     */
    private static int VIEW_TYPE_HEADER = 0;
    private static int VIEW_TYPE_ITEM = VIEW_TYPE_HEADER + 1;

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean presentStyle) {
        // The same bar layout is returned whatever presentStyle is.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.hideLeftButton();
                actionBarView.showRightButtonAsNormal(R.string.Close);
                actionBarView.setTitle(R.string.Assign_to);
            }
        };
    }

    /**
     * Position 0 is always the header and position p > 0 maps to items[p - 1]. For example, 3
     * users give a count of 4, and position 3 reads items[2].
     */
    private class AssigneeAdapter extends BaseAdapter {

        private List<UserObject> items = new ArrayList<UserObject>();

        public void clear() {
            items.clear();
        }

        @Override
        public int getCount() {
            // The count is never zero, so the "No one" row shows even when there are no users.
            return items.size() + 1;// +1 for an headerView
        }

        @Override
        public Object getItem(final int position) {
            if (null == items) {
                return null;
            }

            // The null returned for the header is what the subclasses' click handlers test to
            // recognise the "No one" choice.
            if (position == 0) {
                return null;
            }

            int index = position - 1;
            return items.get(index);
        }

        @Override
        public long getItemId(final int key) {
            // Every row reports id 0, so the click handlers in these subclasses read getItem
            // instead of the id.
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return VIEW_TYPE_HEADER;
            }
            return VIEW_TYPE_ITEM;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            AssigneeViewHolder holder = null;
            // Header and user rows share one layout and holder, so a recycled view of either kind
            // is reused as long as its tag is a holder.
            if ((null == convertView) || !(convertView.getTag() instanceof AssigneeViewHolder)) {
                final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.row_todo_assignee_list, null);

                holder = new AssigneeViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (AssigneeViewHolder) convertView.getTag();
            }

            // The type is chosen from the position alone, so position 0 always gets the header
            // binding.
            if (getItemViewType(position) == VIEW_TYPE_ITEM) {
                final UserObject user = (UserObject) getItem(position);
                holder.bind(user);
            } else {
                holder.bindNoOne();
            }
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Appends to the current items and removes no duplicates, so callers clear first to
         * replace the list. A null list adds nothing, binder members in invited status are
         * skipped, and every other user type is added as it is.
         */
        public void addUsers(List<UserObject> userList) {
            if (userList != null) {
                for (UserObject user : userList) {
                    if (user instanceof BinderMember) {
                        BinderMember member = ((BinderMember) user);
                        if (member.getStatus() != BinderMember.STATUS_INVITED) {
                            items.add(user);
                        }
                    } else {
                        items.add(user);
                    }
                }
            }
        }
    }

    /**
     * A null member counts as neither viewer nor disabled.
     */
    protected boolean isViewer(BinderMember binderMember) {
        return binderMember != null && binderMember.isViewer();
    }

    protected boolean isDisabled(BinderMember binderMember) {
        return binderMember != null && binderMember.isDisabled();
    }

    /**
     * Group and team members are the rows drawn with the spacer visible.
     */
    private boolean isGroupOrTeam(UserObject userObject) {
        return userObject instanceof BizGroupMember || userObject instanceof TeamMember;
    }

    /**
     * Binder members standing for a team or org show the team name, a fixed team avatar and a
     * member count.
     */
    private boolean isTeamOrOrg(UserObject userObject) {
        return userObject instanceof BinderMember
                && (((BinderMember) userObject).isTeam() || ((BinderMember) userObject).isOrg());
    }

    /**
     * Caches the row's child views, and sets the avatar border and hides the indicator once for
     * each inflated row.
     */
    private class AssigneeViewHolder {
        public MXAvatarImageView avatar;
        public TextView title;
        public TextView subtitle;
        public Space spacer;

        public AssigneeViewHolder(View itemView) {
            avatar = (MXAvatarImageView) itemView.findViewById(R.id.iv_avatar);
            avatar.setBorder(1, 0xFFDDDDDD);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            subtitle = (TextView) itemView.findViewById(R.id.tv_subtitle);
            itemView.findViewById(R.id.iv_indicator).setVisibility(View.GONE);
            spacer = (Space) itemView.findViewById(R.id.spacer);
        }

        /**
         * The viewer suffix is added before the disabled format wraps the name, so a disabled
         * viewer "Ann" becomes "Ann (Viewer)" placed inside the disabled string. Both apply only
         * to binder members that are not group or team members.
         */
        public void bind(final UserObject user) {
            String name = user.getName();
            if (isTeamOrOrg(user)) {
                name = ((BinderMember) user).getTeamName();
            }
            StringBuffer subtitleSB = new StringBuffer(10);

            String picture = user.getPicture();
            // The spacer is set on both branches because a recycled row may carry either state
            // from its last use.
            if (isGroupOrTeam(user)) {
                avatar.setAvatarPicture(picture, ContactInfo.getInitials(user));
                spacer.setVisibility(View.VISIBLE);
            } else {
                if (isTeamOrOrg(user)) {
                    avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                } else {
                    avatar.setAvatarPicture(picture, ContactInfo.getInitials(user));
                }

                if (user instanceof BinderMember) {
                    if (isViewer((BinderMember) user)) {
                        name += " (" + getString(R.string.Viewer) + ")";
                    }
                    if (isDisabled((BinderMember) user)) {
                        name = String.format(getString(R.string.disabled), name);
                    }
                }

                spacer.setVisibility(View.GONE);
            }
            title.setText(name);

            // The member count is passed both as the plural quantity and as the format argument;
            // for 3 members the plural form for 3 is chosen and 3 is put into it.
            if (isTeamOrOrg(user)) {
                subtitle.setText(ApplicationDelegate.getQuantityString(R.plurals.team_members,
                        ((BinderMember) user).getTeam().getMemberCount(), ((BinderMember) user)
                                .getTeam().getMemberCount()));
            } else {
                subtitle.setVisibility(View.VISIBLE);
                subtitleSB.append(user.getSubtitle());
                subtitle.setText(subtitleSB.toString());
            }
        }

        /**
         * Only avatar, title and subtitle visibility are set for the header; the spacer keeps
         * whatever state the reused row had.
         */
        public void bindNoOne() {
            avatar.setAvatarPictureResource(R.drawable.todo_no_one);
            title.setText(R.string.No_one);
            subtitle.setVisibility(View.GONE);
        }
    }

    /**
     * Created in onViewCreated before the presenter learns of the view, so the showUsers calls
     * that follow find an adapter.
     */
    protected AssigneeAdapter mListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialize only stores the binder object; users are not built until the view exists.
        mPresenter = new TodoAssigneeListPresenterImpl();
        mPresenter.initialize(mBinderObject);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        mRootView = layoutInflater.inflate(R.layout.fragment_assignee_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListAdapter = new AssigneeAdapter();
        getListView().setAdapter(mListAdapter);
        // Must follow setAdapter: the presenter's onViewCreate rebuilds the users and calls
        // showUsers in the same call.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void showUsers(List<UserObject> users) {
        // Clearing before adding makes each call a full replacement, and notifyDataSetChanged
        // redraws the list.
        mListAdapter.clear();
        mListAdapter.addUsers(users);
        mListAdapter.notifyDataSetChanged();
    }
}
