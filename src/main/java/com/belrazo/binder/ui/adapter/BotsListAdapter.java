/*
 * Shows business-group members as selectable rows in a filterable bot list. newView inflates the
 * shared people row and keeps its widgets in a PeopleRowHolder tag. bindView fills in the name,
 * the avatar, and a subtitle built from the organisation, the job title or the email. The
 * chatWithBot flag, set by setChatWithBot, decides whether rows show a check box. The call button,
 * catalog header and status label from the shared layout are hidden on every bind.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

public class BotsListAdapter extends FilterableArrayAdapter<BizGroupMember> {

    /**
     * False by default, so check boxes show until setChatWithBot(true) is called; only bindView
     * reads it, so a change shows on rows as they are next bound.
     */
    private boolean chatWithBot = false;

    public BotsListAdapter(Context context) {
        super(context);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        PeopleRowHolder rowHolder = new PeopleRowHolder();
        View v = LayoutInflater.from(context).inflate(R.layout.people_list_item, null);
        rowHolder.catalogView = (TextView) v.findViewById(R.id.catalog);
        rowHolder.nameView = (TextView) v.findViewById(R.id.tv_title);
        rowHolder.orgView = (TextView) v.findViewById(R.id.tv_subtitle);
        rowHolder.avatarView = (MXAvatarImageView) v.findViewById(R.id.user_avatar);
        rowHolder.callButton = (ImageButton) v.findViewById(R.id.btn_call);
        rowHolder.checkBox = (CheckBox) v.findViewById(R.id.checkbox);
        rowHolder.statusView = (TextView) v.findViewById(R.id.tv_status);
        // This text is set once when the view is made, but bindView hides the status label every
        // time, so it never shows through this adapter's binding.
        rowHolder.statusView.setText(R.string.Pending);
        ImageRecycler.addAdapterView(this, v);
        v.setTag(rowHolder);
        return v;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        final BizGroupMember people = super.getItem(position);
        final PeopleRowHolder rowHolder = (PeopleRowHolder) view.getTag();
        rowHolder.catalogView.setVisibility(View.GONE);
        rowHolder.nameView.setText(people.getName());
        rowHolder.avatarView.setShapeType(0);
        rowHolder.avatarView.setAvatarPicture2x(people.getPicture2x(),
                UserNameUtil.getInitials(people));
        rowHolder.callButton.setVisibility(View.GONE);
        // The check box is hidden when chatting with a bot; when it is shown, its tick follows the
        // member's checked state, which is set on every bind.
        if (chatWithBot) {
            rowHolder.checkBox.setVisibility(View.GONE);
        } else {
            rowHolder.checkBox.setVisibility(View.VISIBLE);
        }

        rowHolder.checkBox.setChecked(people.isChecked());
        rowHolder.statusView.setVisibility(View.GONE);
        String subTitle = people.getOrgName();
        String jobTitle = people.getJobTitle();
        // How the subtitle is chosen: organisation and job give "Sales | Manager"; organisation
        // alone stays as it is; job alone gives the job; neither gives the email.
        if (!TextUtils.isEmpty(subTitle) && !TextUtils.isEmpty(jobTitle)) {
            subTitle = String.format("%s | %s", subTitle, jobTitle);
        } else if (TextUtils.isEmpty(subTitle)) {
            if (!TextUtils.isEmpty(jobTitle)) {
                subTitle = jobTitle;
            } else {
                subTitle = people.getEmail();
            }
        }
        // If no text is left, for example when the email is empty too, the subtitle line is hidden
        // instead of shown blank.
        if (!TextUtils.isEmpty(subTitle)) {
            rowHolder.orgView.setVisibility(View.VISIBLE);
            rowHolder.orgView.setText(subTitle);
        } else {
            rowHolder.orgView.setVisibility(View.GONE);
        }
    }

    private class PeopleRowHolder {
        TextView catalogView;
        TextView nameView;
        TextView orgView;
        MXAvatarImageView avatarView;
        ImageButton callButton;
        CheckBox checkBox;
        TextView statusView;
    }

    public void setChatWithBot(boolean chatWithBot) {
        this.chatWithBot = chatWithBot;
    }
}
