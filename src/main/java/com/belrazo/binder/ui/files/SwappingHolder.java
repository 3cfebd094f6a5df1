package com.belrazo.binder.ui.files;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row that shows whether its MultiSelector has it selected, by its view's activated state.
 */
public class SwappingHolder extends RecyclerView.ViewHolder {
    protected final MultiSelector mMultiSelector;

    public SwappingHolder(View itemView, MultiSelector multiSelector) {
        super(itemView);
        mMultiSelector = multiSelector;
    }

    public boolean isActivated() {
        return itemView.isActivated();
    }

    public void setActivated(boolean activated) {
        itemView.setActivated(activated);
    }

    /** Shows the selection of the row's position. */
    public void bindHolderToSelector() {
        setActivated(mMultiSelector.isSelected(getAdapterPosition(), getItemId()));
    }
}
