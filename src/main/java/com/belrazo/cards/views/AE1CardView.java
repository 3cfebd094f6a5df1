/*
 * Builds card component AE1: the body text, then the component's replies list as one row of
 * equal-width buttons, each tap sent to the listener as a quick reply.
 */
package com.belrazo.cards.views;

import android.content.Context;

import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * Card component AE1: quick replies: tapping one sends its text.
 */
public class AE1CardView extends AbsCardView {
    public AE1CardView(Context context, ComponentEntity component, String viewStyle, boolean isMyMsg,
            CardsFactory.CardsFactoryActionListener listener) {
        super(context, component, viewStyle, isMyMsg, listener);
    }

    @Override
    protected void build() {
        addBody();
        addButtons(component.getReplies(), true, true);
    }
}
