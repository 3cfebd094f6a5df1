/*
 * Builds a card holding only the base class's divider, taking the same four constructor arguments
 * as its siblings and passing a null listener.
 */
package com.belrazo.cards.views;

import android.content.Context;

import com.belrazo.cards.entity.ComponentEntity;

/**
 * Card component BF1: a divider line.
 */
public class BF1CardView extends AbsCardView {
    public BF1CardView(Context context, ComponentEntity component, String viewStyle, boolean isMyMsg) {
        super(context, component, viewStyle, isMyMsg, null);
    }

    @Override
    protected void build() {
        addDivider();
    }
}
