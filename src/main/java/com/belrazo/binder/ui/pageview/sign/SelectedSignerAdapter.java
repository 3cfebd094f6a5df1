/*
 * Backs the list of chosen signers. It keeps them in an ordered list, drops duplicate adds,
 * supports removal and moving an item by position, and binds each row with a name, an email, a
 * position number and a circular avatar. getUserObjects returns the adapter's own list, and the
 * fragment reads it for removal and for continue. A reorder flag set from outside decides whether
 * handles and order numbers show. Callers must notify after changing that flag or after swapData,
 * because neither notifies.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.drawable.SignerCircleCrop;
import com.belrazo.binder.ui.drawable.SignerCirclePlaceholder;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.sdk.R;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class SelectedSignerAdapter extends RecyclerView.Adapter<SelectedSignerAdapter.SignerViewHolder> {

    /**
     * Signing order is list order; each row shows its index plus one.
     */
    private List<UserObject> signers = new ArrayList<>();
    /**
     * Starts true; setCanReorder changes it without rebinding any row.
     */
    private boolean canReorder = true;
    /**
     * Colors picked by row position and parsed with Color.parseColor for the avatar ring and
     * placeholder.
     */
    private String[] signerColors;

    public SelectedSignerAdapter() {
        super();

        signerColors = ApplicationDelegate.getContext().getResources().getStringArray(R.array.signer_color);
    }

    /**
     * Users with no anonymous email are deduplicated by equals through contains. Anonymous users
     * are deduplicated by comparing anonymous emails, so two entries with the same anonymous email
     * count as one even if they differ otherwise.
     */
    public void addUserObject(UserObject user) {
        if (TextUtils.isEmpty(user.getAnonymousEmail())) {
            if (!signers.contains(user)) {
                signers.add(user);
                notifyDataSetChanged();
            }
        } else {
            //Anonymous
            for (UserObject so : signers) {
                if (TextUtils.equals(user.getAnonymousEmail(), so.getAnonymousEmail())) {
                    return;
                }
            }
            signers.add(user);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return signers.size();
    }

    /**
     * Returns the backing list itself, so callers see later changes and their own changes affect
     * the adapter.
     */
    public List<UserObject> getUserObjects() {
        return signers;
    }

    @Override
    public SignerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.row_select_signer_item, parent, false);
        return new SignerViewHolder(root);
    }

    /**
     * Out-of-range positions are ignored. Every row is rebound, so order numbers after the removed
     * row shift down by one.
     */
    public void removeSigner(int position) {
        if (position >= 0 && position < signers.size()) {
            signers.remove(position);
            notifyDataSetChanged();
        }
    }

    public void setCanReorder(boolean canReorder) {
        this.canReorder = canReorder;
    }

    /**
     * Moves rather than swaps: the item leaves fromPos and is inserted at toPos, shifting the
     * items in between, so [A,B,C,D] with 3 to 1 gives [A,D,B,C]. An out-of-range index throws
     * inside the try and is only printed.
     */
    public void swapData(int fromPos, int toPos) {
        try {
            UserObject so = signers.get(fromPos);
            signers.remove(fromPos);
            signers.add(toPos, so);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(SignerViewHolder holder, int position) {
        UserObject user = signers.get(position);
        if (user == null) {
            return;
        }
        holder.reorderHandler.setVisibility(canReorder ? View.VISIBLE : View.GONE);
        // With no name, the row shows the anonymous email and its prefix. With a name but no user
        // id, it shows the regular email and its prefix. Otherwise it shows the name and email.
        if (TextUtils.isEmpty(user.getName())) {
            holder.userName.setText(StringUtils.getEmailPrefix(user.getAnonymousEmail()));
            holder.userEmail.setText(user.getAnonymousEmail());
        } else {
            if (TextUtils.isEmpty(user.getUserId())) {
                holder.userName.setText(StringUtils.getEmailPrefix(user.getEmail()));
                holder.userEmail.setText(user.getEmail());
            } else {
                holder.userName.setText(user.getName());
                holder.userEmail.setText(user.getEmail());
            }
        }
        holder.orderNumber.setVisibility(canReorder ? View.VISIBLE : View.GONE);
        // The number is 1-based, so position 0 shows 1.
        holder.orderNumber.setText("" + (position + 1));
        DrawableCrossFadeFactory fadeFactory =
                new DrawableCrossFadeFactory.Builder()
                        .setCrossFadeEnabled(true)
                        .build();
        // Anonymous or id-less users get the generic email icon, and others load their picture4x
        // image. Both use an initials placeholder and error drawable and a circle crop ringed in
        // the row's color, with disk caching off and a cross-fade.
        if (!TextUtils.isEmpty(user.getAnonymousEmail()) || TextUtils.isEmpty(user.getUserId())) {
            Glide.with(ApplicationDelegate.getContext())
                    .asDrawable()
                    .load(R.drawable.email_user_icon)
                    .apply(RequestOptions
                            .diskCacheStrategyOf(DiskCacheStrategy.NONE)
                            .centerInside()
                            .placeholder(new SignerCirclePlaceholder(UserNameUtil.getInitials(user),
                                    3,
                                    Color.parseColor(signerColors[position]), 3, ApplicationDelegate.getColor(R.color.white)))
                            .error(new SignerCirclePlaceholder(UserNameUtil.getInitials(user),
                                    3,
                                    Color.parseColor(signerColors[position]), 3, ApplicationDelegate.getColor(R.color.white)))
                            .transform(new SignerCircleCrop(3,
                                    Color.parseColor(signerColors[position]), 3, ApplicationDelegate.getColor(R.color.white))))
                    .transition(DrawableTransitionOptions.withCrossFade(fadeFactory))
                    .into(holder.userAvatar);
        } else {
            Glide.with(ApplicationDelegate.getContext())
                    .asDrawable()
                    .load(user.getPicture4x())
                    .apply(RequestOptions
                            .diskCacheStrategyOf(DiskCacheStrategy.NONE)
                            .centerInside()
                            .placeholder(new SignerCirclePlaceholder(UserNameUtil.getInitials(user),
                                    3,
                                    Color.parseColor(signerColors[position]), 3, ApplicationDelegate.getColor(R.color.white)))
                            .error(new SignerCirclePlaceholder(UserNameUtil.getInitials(user),
                                    3,
                                    Color.parseColor(signerColors[position]), 3, ApplicationDelegate.getColor(R.color.white)))
                            .transform(new SignerCircleCrop(3,
                                    Color.parseColor(signerColors[position]), 3, ApplicationDelegate.getColor(R.color.white))))
                    .transition(DrawableTransitionOptions.withCrossFade(fadeFactory))
                    .into(holder.userAvatar);
        }

    }

    /**
     * Looks up the row's child views once for each inflated row.
     */
    class SignerViewHolder extends RecyclerView.ViewHolder {
        private TextView userName;
        private TextView userEmail;
        private ImageView userAvatar;
        private ImageView reorderHandler;
        private TextView orderNumber;

        public SignerViewHolder(View itemView) {
            super(itemView);
            reorderHandler = (ImageView) itemView.findViewById(R.id.reorder_handler);
            userAvatar = (ImageView) itemView.findViewById(R.id.user_avatar);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            userEmail = (TextView) itemView.findViewById(R.id.user_email);
            orderNumber = (TextView) itemView.findViewById(R.id.order_number);
        }
    }
}
