/*
 * Builds card component AI1: the underlined link, showing the title or else the address, then the
 * body text. The title is not shown separately.
 */
package com.belrazo.cards.views;

import android.content.Context;

import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * Card component AI1: a link with the text under it.
 */
public class AI1CardView extends AbsCardView {
    public AI1CardView(Context context, ComponentEntity component, String viewStyle, boolean isMyMsg,
            CardsFactory.CardsFactoryActionListener listener) {
        super(context, component, viewStyle, isMyMsg, listener);
    }

    @Override
    protected void build() {
        addLink();
        addBody();
    }
}
