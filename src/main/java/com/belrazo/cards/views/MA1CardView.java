/*
 * Builds a message card: the body, then the component's buttons with both flags false. The style
 * is always detail and isMyMsg always false, and the caller's action listener is passed on to the
 * base class.
 */
package com.belrazo.cards.views;

import android.content.Context;

import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * Card component MA1: a message: text and its buttons.
 */
public class MA1CardView extends AbsCardView {
    public MA1CardView(Context context, ComponentEntity component, CardsFactory.CardsFactoryActionListener listener) {
        super(context, component, "detail", false, listener);
    }

    @Override
    protected void build() {
        addBody();
        addButtons(component.getButtons(), false, false);
    }
}
