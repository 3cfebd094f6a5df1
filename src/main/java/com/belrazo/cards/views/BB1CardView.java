/*
 * Builds a card from the title followed by the field rows; it passes false to addFields, where
 * BE1CardView passes true, and gives no listener.
 */
package com.belrazo.cards.views;

import android.content.Context;

import com.belrazo.cards.entity.ComponentEntity;

/**
 * Card component BB1: labelled values, one per line.
 */
public class BB1CardView extends AbsCardView {
    public BB1CardView(Context context, ComponentEntity component, String viewStyle, boolean isMyMsg) {
        super(context, component, viewStyle, isMyMsg, null);
    }

    @Override
    protected void build() {
        addTitle();
        addFields(false);
    }
}
