/*
 * Builds a message card with addImage given the component's image and 180 ahead of the body; the
 * style is fixed to detail, isMyMsg to false, and the listener passes through.
 */
package com.belrazo.cards.views;

import android.content.Context;

import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * Card component MB1: a picture message.
 */
public class MB1CardView extends AbsCardView {
    public MB1CardView(Context context, ComponentEntity component, CardsFactory.CardsFactoryActionListener listener) {
        super(context, component, "detail", false, listener);
    }

    @Override
    protected void build() {
        addImage(component.getImage(), 180);
        addBody();
    }
}
