/*
 * Builds a card whose content is only the base class's body block, passing a null action listener
 * to AbsCardView.
 */
package com.belrazo.cards.views;

import android.content.Context;

import com.belrazo.cards.entity.ComponentEntity;

/**
 * Card component BA1: a body of text.
 */
public class BA1CardView extends AbsCardView {
    public BA1CardView(Context context, ComponentEntity component, String viewStyle, boolean isMyMsg) {
        super(context, component, viewStyle, isMyMsg, null);
    }

    @Override
    protected void build() {
        addBody();
    }
}
