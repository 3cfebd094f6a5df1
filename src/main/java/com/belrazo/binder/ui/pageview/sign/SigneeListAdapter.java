/*
 * RecyclerView adapter listing a document's signees with an avatar, a name and a checkmark badge,
 * with one row selected. selectedPosition marks the selection; a row click or checkSelectSignee
 * changes it and rebinds every row. The listener's onItemClick fires while the selected row is
 * being bound, not in the click handler, and two flags shape it: notifyOnSelect is passed as the
 * select argument, and skipNextSelectCallback suppresses one callback. Each row's colors come from
 * the signer_color array indexed by position.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.rendarix.svg.SvgElement;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.drawable.SignerCircleCrop;
import com.belrazo.binder.ui.drawable.SignerCirclePlaceholder;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.sdk.R;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class SigneeListAdapter extends RecyclerView.Adapter<SigneeListAdapter.SigneeViewHolder> {

    private List<BinderSignee> signees = new ArrayList<>();
    /**
     * Starts at 0, so the first bind of row 0 fires the listener.
     */
    private int selectedPosition = 0;
    private OnItemClickListener itemClickListener;
    /**
     * False only for the bind that follows checkSelectSignee; passed to the listener, then set
     * back to true.
     */
    private boolean notifyOnSelect = true;
    /**
     * Set by checkSigneeHasElement and cleared once the selected row is bound.
     */
    private boolean skipNextSelectCallback = false;
    /**
     * Indexed by row position and parsed with Color.parseColor, so the array needs at least as
     * many entries as there are signees.
     */
    private String[] signerColors;

    public SigneeListAdapter() {
        this.signerColors = ApplicationDelegate.getContext().getResources().getStringArray(R.array.signer_color);
    }

    /**
     * Maps the element's unique id to an actor through the shared manager and selects the first
     * signee with that actor at an index other than the current one. Example: with row 0 selected
     * and a match at row 2, selection moves to 2 and the rebind calls the listener with select
     * false.
     */
    public void checkSelectSignee(SvgElement element) {
        UserObject actor = AnnotationDataMgr.getInstance().getSignee(element.getUniqueId());
        if (actor != null) {
            for (int i = 0; i < signees.size(); i++) {
                if (actor.equals(signees.get(i).getActor()) && i != selectedPosition) {
                    selectedPosition = i;
                    notifyOnSelect = false;
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Rebinds all rows so badges reflect current element counts, without firing the selection
     * callback that rebind would cause.
     */
    public void checkSigneeHasElement() {
        skipNextSelectCallback = true;
        notifyDataSetChanged();
    }

    /**
     * Returns null for any index outside the list.
     */
    public BinderSignee getBinderSignee(int position) {
        if (position >= 0 && position < signees.size()) {
            return signees.get(position);
        }
        return null;
    }

    @Override
    public SigneeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the application context rather than the parent's.
        Context context = ApplicationDelegate.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.signee_list_item, parent, false);
        return new SigneeViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return signees.size();
    }

    /**
     * Keeps the caller's list itself and does not notify, so the caller must trigger a refresh.
     */
    public void setBinderSignees(List<BinderSignee> binderSignees) {
        this.signees = binderSignees;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(final SigneeViewHolder holder, final int position) {

        BinderSignee signee = signees.get(position);
        // A null signee or actor skips binding, leaving whatever a recycled row showed before.
        if (signee == null) {
            return;
        }

        UserObject user = signee.getActor();
        if (user == null) {
            return;
        }

        DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();

        // Anonymous signees get a fixed icon and their email; others load picture2x and show their
        // name. Both use an initials circle as placeholder and error image and a circle crop in
        // the row's color.
        if (signee.isAnonymousSignee()) {
            Glide.with(ApplicationDelegate.getContext())
                    .asDrawable()
                    .load(R.drawable.email_user_icon)
                    .apply(
                            RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC).centerInside().placeholder(new SignerCirclePlaceholder(UserNameUtil.getInitials(user), 2, Color.parseColor(signerColors[position]), 2,
                                    ApplicationDelegate.getColor(R.color.mxBg1)))
                            .error(new SignerCirclePlaceholder(UserNameUtil.getInitials(user), 2, Color.parseColor(signerColors[position]), 2,
                                    ApplicationDelegate.getColor(R.color.mxBg1)))
                            .transform(new SignerCircleCrop(2, Color.parseColor(signerColors[position]), 2,
                                    ApplicationDelegate.getColor(R.color.mxBg1)))
                    )
                    .transition(DrawableTransitionOptions.withCrossFade(factory))
                    .into(holder.iconView);

            holder.nameView.setText(signee.getActor().getEmail());
        } else {
            Glide.with(ApplicationDelegate.getContext())
                    .asDrawable()
                    .load(user.getPicture2x())
                    .apply(
                            RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC).centerInside()
                                    .placeholder(new SignerCirclePlaceholder(UserNameUtil.getInitials(user), 2, Color.parseColor(signerColors[position]), 2,
                                            ApplicationDelegate.getColor(R.color.mxBg1)))
                                    .error(new SignerCirclePlaceholder(UserNameUtil.getInitials(user), 2, Color.parseColor(signerColors[position]), 2,
                                            ApplicationDelegate.getColor(R.color.mxBg1)))
                                    .transform(new SignerCircleCrop(2, Color.parseColor(signerColors[position]), 2,
                                            ApplicationDelegate.getColor(R.color.mxBg1)))
                    )
                    .transition(DrawableTransitionOptions.withCrossFade(factory))
                    .into(holder.iconView);

            holder.nameView.setText(signee.getActor().getName());
        }

        // The badge shows when the signee has at least one element and is tinted with the row
        // color.
        holder.completedBadge.setVisibility(signee.getElementCount() > 0 ? View.VISIBLE : View.GONE);
        holder.completedBadge.setImageDrawable(new CompletedBadge(Color.parseColor(signerColors[position]), R.drawable.checkmark_icon));

        if (position == selectedPosition) {
            holder.signeeLayout.setBackgroundResource(R.drawable.signee_selected_bg);
            // Fires once per bind of the selected row, so only when that row is bound.
            if (itemClickListener != null && !skipNextSelectCallback) {
                itemClickListener.onItemClick(signee, position, notifyOnSelect);
                notifyOnSelect = true;
            }
            skipNextSelectCallback = false;
        } else {
            holder.signeeLayout.setBackgroundResource(R.drawable.signee_normal_bg);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time; the listener then fires from the rebind
                // of the newly selected row.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    public interface OnItemClickListener {
        /**
         * select is false when the selection came from checkSelectSignee and true otherwise.
         */
        void onItemClick(BinderSignee signee, int position, boolean select);
    }

    class SigneeViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout signeeLayout;
        private ImageView iconView;
        private ImageView completedBadge;
        private TextView nameView;

        public SigneeViewHolder(View itemView) {
            super(itemView);
            signeeLayout = (ConstraintLayout) itemView.findViewById(R.id.signee_layout);
            iconView = (ImageView) itemView.findViewById(R.id.signee_icon);
            completedBadge = (ImageView) itemView.findViewById(R.id.signee_completed_badge);
            nameView = (TextView) itemView.findViewById(R.id.signee_name);
        }
    }
}
