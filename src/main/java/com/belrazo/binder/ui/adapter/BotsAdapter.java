/*
 * Lists bot members on a settings screen. One sentinel entry in the list is drawn as an add-bot
 * action row instead of a bot. newView picks the layout for a position and stores a ViewHolder of
 * that layout's widgets as the view tag. bindView reads that tag and fills it from the item at the
 * same position: avatar, name, a faded look for disabled bots, and a divider on every bot row
 * except the last.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

public class BotsAdapter extends EnhancedArrayAdapter<BinderMember> {
    /**
     * A sentinel compared by reference (==), not by equals, so only this exact object produces the
     * add-bot row.
     */
    public static final BinderMember mock_add = new BinderMember();

    public BotsAdapter(Context context) {
        super(context);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        ViewHolder holder = new ViewHolder();
        View contentView = null;
        // The add-bot holder fills only mAddBotTv, and a bot holder fills only the other three
        // view fields, so each holder works only for the kind of row it was made for.
        if (getItem(position) == mock_add) {
            contentView = View.inflate(context, R.layout.row_invited_members_action_bar, null);
            holder.mAddBotTv = (TextView) contentView.findViewById(R.id.tv_title);
            contentView.setTag(holder);
        } else {
            contentView = View.inflate(context, R.layout.row_bot_members_for_settings, null);
            holder.mIconIv = (MXAvatarImageView) contentView.findViewById(R.id.iv_bot_avatar);
            holder.mBotNameTv = (TextView) contentView.findViewById(R.id.tv_bot_name);
            holder.mDivideLineView = contentView.findViewById(R.id.view_divide_line);
            contentView.setTag(holder);
        }
        return contentView;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();

        final BinderMember member = getItem(position);
        holder.mUserTag = member;
        if (member == mock_add) {
            holder.mAddBotTv.setText(R.string.add_bot);
        } else {
            holder.mIconIv.setBorderWidth(2);
            holder.mIconIv.setAvatarPicture2x(member.getPicture2x(),
                    UserNameUtil.getInitials(member.getName(), ""));
            if (member.isDisabled()) {
                // Disabled bots are drawn at 20% opacity, and their name is put into the
                // R.string.disabled format string.
                holder.mIconIv.setAlpha(0.2F);
                holder.mBotNameTv.setAlpha(0.2F);
                holder.mBotNameTv.setText(String.format(
                        context.getResources().getString(R.string.disabled), member.getName()));
            } else {
                // Opacity is set back to full so that a view that last showed a disabled bot does
                // not stay faded when it is bound again.
                holder.mIconIv.setAlpha(1.0F);
                holder.mBotNameTv.setAlpha(1.0F);
                holder.mBotNameTv.setText(member.getName());
            }

            // Only the last position hides its divider: with 4 items, position 3 gets GONE and
            // positions 0 to 2 show it.
            if (position == getCount() - 1) {
                holder.mDivideLineView.setVisibility(View.GONE);
            } else {
                holder.mDivideLineView.setVisibility(View.VISIBLE);
            }
        }

    }

    public static class ViewHolder {
        public BinderMember mUserTag;
        public MXAvatarImageView mIconIv;
        public View mDivideLineView;
        public TextView mAddBotTv;
        public TextView mBotNameTv;
    }

    /**
     * Uses indexOf on the backing list, so matching goes through BinderMember.equals, and a bot
     * that is not in the list gives -1.
     */
    public int getItemPosition(BinderMember bot) {
        return mObjects.indexOf(bot);
    }
}
