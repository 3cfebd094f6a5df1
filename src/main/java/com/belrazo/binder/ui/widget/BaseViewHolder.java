package com.belrazo.binder.ui.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.sdk.R;

/**
 * Base holder that can wire click and long click on the item view to the holder's adapter
 * position.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * Calls constructor {@link #BaseViewHolder(View, boolean)} with {@code eventEnabled} true
     * @param itemView {@link #itemView} view for view holder.
     */
    public BaseViewHolder(View itemView) {
        this(itemView, true);
    }

    /**
     * Calls super and hooks long click and click listeners for itemView
     * @param itemView {@link #itemView} view for view holder.
     * @param eventEnabled set it false if you don't want the itemView {@link #onItemClick(View, int)} be triggered
     */
    public BaseViewHolder(View itemView, boolean eventEnabled) {
        super(itemView);
        if (eventEnabled) {
            itemView.setLongClickable(true);
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long click only tags the view with a marker and its position, for the
                    // long-press handler to read back.
                    view.setTag(R.id.tag_key_1, "item_view");
                    view.setTag(R.id.tag_key_2, getAdapterPosition());
                    // Returning false leaves the long click unconsumed, so the view's own
                    // long-press handling such as a context menu still runs.
                    return false;
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) while a layout is
                    // pending; it is passed on unchanged.
                    onItemClick(v, getAdapterPosition());
                }
            });
        }
    }

    /**
     * Called when the item view is clicked, if {@code eventEnabled} is not {@code false}
     * @param view the click target
     * @param position position of the clicked item
     */
    public abstract void onItemClick(View view, int position);

    /**
     * Attach model to view holder at specific position
     * @param position position to bind the model with {@link #itemView}
     */
    public abstract void onBindViewHolder(int position);
}
